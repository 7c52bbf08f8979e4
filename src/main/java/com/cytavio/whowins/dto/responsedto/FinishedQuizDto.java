/*
 * Describes a finished quiz question and the user's result: correct and chosen answer numbers,
 * points, and four options. Each option has a parallel set of text, count, percent and
 * predicted-point fields numbered 1 to 4, so supporting another option means adding another full
 * set.
 */
package com.cytavio.whowins.dto.responsedto;

public class FinishedQuizDto {
	public String Question;
	public int CorrectAnswer;
	public int UserAnswer;
	public int Points;
	public String Answer1;
	public int Answer1Count;
	public int Answer1Percent;
	public long Answer1PredictedPoint;
	public String Answer2;
	public int Answer2Count;
	public int Answer2Percent;
	public long Answer2PredictedPoint;
	public String Answer3;
	public int Answer3Count;
	public int Answer3Percent;
	public long Answer3PredictedPoint;
	public String Answer4;
	public int Answer4Count;
	public int Answer4Percent;
	public long Answer4PredictedPoint;
}
