/*
 * Holds one match's live score view: CricBuzz team names and ids, a score list per team, the
 * current LiveScore and batting team. It also carries schedule, teams, result, venue, match type,
 * number and state, all as text. Id starts at zero.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.ArrayList;

public class LiveScoreDto 
{
	public String CricBuzzTeamOneName;
	public String CricBuzzTeamTwoName;
	public String CricBuzzTeamOneId;
	public String CricBuzzTeamTwoId;
	/**
	 * Both per-team score lists start empty, so entries can be added without first creating the
	 * list.
	 */
	public ArrayList<MatchScoreDto> ScoreTeamOne=new ArrayList<MatchScoreDto>();
	public ArrayList<MatchScoreDto> ScoreTeamTwo=new ArrayList<MatchScoreDto>();
	public String CricBuzzShortTeamOneName;
    public String CricBuzzShortTeamTwoName;
    public String BatttingTeamName;
    public int Id=0;
    public MatchScoreDto LiveScore;
    
    public String MatchStartTime;
	public String MatchStartDate;
	public String TeamOneName;
	public String TeamTwoName;
	public String Team1Id;
	public String Team2Id;
	public String Result;
	public String Location;
	public String MatchType;

	public String MatchNumber;

	public String MatchState;

}
