/*
 * Holds a football match's live state: status id, start time, name, location, and for each team
 * its score, id, flag and short name as paired Team1 and Team2 fields.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class FootballLiveScoreDto {
	public int Id;
	public String MatchLocation;
	public int StatusId;
	public Date StartDateTime;
	public String MatchName;
	public int Team1Score;
	public int Team2Score;
	public int Team1Id;
	public int Team2Id;
	public String Team1Flag;
	public String Team2Flag;
	public String Team1ShortName;
	public String Team2ShortName;
}
