/*
 * Holds one team's standings row: matches played, won, lost, tied and without result, net run rate
 * and points.
 */
package com.cytavio.whowins.dto.responsedto;

public class PointsTableDto 
{
	public int TeamId;
	public String TeamName;
	public int MatchPlayed;
	public int MatchWon;
	public int MatchLost;
	public int MatchTied;
	public int MatchNoResult;
	public double NetRunRate;
	public int Points;

}
