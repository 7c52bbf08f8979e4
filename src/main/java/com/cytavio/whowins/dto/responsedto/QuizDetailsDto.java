/*
 * Describes one quiz within a tournament and match: the question, start time, duration, status and
 * type. It also holds the correct and user answers as text, with points earned. quizTimeLeft is a
 * long, while Duration is an int.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class QuizDetailsDto {
	public long QuizId;
	public long UserId;
	public String Question;
	public int AnswerNumber;
	public Date StartDateTime;
	public int StatusId;
	public int TournamentId;
	public int Duration;
	public String TournamentName;
	public int QuizTypeId;
	public String TournamentShortName;
	public String MatchName;
	public int PredictedPoint;

	public String CorrectAnswer;
	public String UserAnswer;
	public int Points;
    public long quizTimeLeft;
}
