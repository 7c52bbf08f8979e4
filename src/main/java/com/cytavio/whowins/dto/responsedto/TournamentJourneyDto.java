/*
 * Holds one match in a user's tournament history: date, teams, the user's team, question, points
 * won, and counts of correct, incorrect and missed quizzes.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class TournamentJourneyDto {

	public Date MatchDate;
	public int UserTeam;
	public String Team1Name; 
	public String Team2Name;
	public String Question; 
	public int MatchPointsWon;
	public int CorrectAnsweredQuizCount;
	public int InCorrectAnsweredQuizCount;
	public int MissedQuizCount;
	public String Team1ShortName;
	public String Team2ShortName;
}
