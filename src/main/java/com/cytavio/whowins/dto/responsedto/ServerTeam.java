/*
 * Holds one team's name, TeamSortName, text colour, flag number, CricBuzz id and tournament id.
 */
package com.cytavio.whowins.dto.responsedto;

public class ServerTeam {
	public String TeamName;


	public int TeamId;
	public String TeamSortName;
    public String TeamTextColor;
    public int TeamFlag;
    public int CricBuzzTeamId;
    public int TournamentId;

}
