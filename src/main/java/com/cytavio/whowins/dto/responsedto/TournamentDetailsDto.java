/*
 * Describes a tournament for a user: name, short name, image and gift URLs, dates, join count and
 * the user's rank. It also has point-system and live-score flags and a sport id. The static nested
 * enum SportsCategory names three categories.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class TournamentDetailsDto {
	public int TournamentId;
	public String TournamentName;
	public String ImageURL;
	public String GiftURL;
	public long UserJoined;
	public Date StartDate;
	public Date EndDate;
	public boolean IsPointSystem;
    public String PrizeSummary;
    public boolean ShowLiveScore;
    public long UserRank;
    public String ShortName;
    public int SportId;


    public static enum SportsCategory
    {
        Cricket,
        Football,
        MyTourney,
    }

}
