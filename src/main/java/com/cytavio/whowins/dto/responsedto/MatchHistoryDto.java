/*
 * Summarizes one match for a user: quiz points earned and counts of correct, incorrect and missed
 * quizzes.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class MatchHistoryDto {
	
	public int MatchId;
	public String MatchName;
	public int QuizEarnPoints;
	public int CorrectQuiz; 
	public int InCorrectQuiz; 
	public int MissedQuiz;
    public Date MatchDate;
	

}
