/*
 * Summarizes one tournament for a user: rank, short name, matches won and lost, leaderboard prize
 * count, and whether the tournament has ended.
 */
package com.cytavio.whowins.dto.responsedto;

public class UserTournamentDto {

	public int TournamentId;
	public String TournamentName;
	public int UserRank;
	public String ShortName;
	public int MatchWon;
	public int MatchLost;
	public int LeadingBoardPrizeCount;
	public boolean IsTournamentEnd;
}
