/*
 * Describes a quiz question as shown for answering: four options, each with text, percent and
 * predicted points, plus status, image URL and the user's point limits. Points is a String here,
 * while FinishedQuizDto holds it as an int.
 */
package com.cytavio.whowins.dto.responsedto;

public class QuizAnswerDto {
	public String Question;
	public int CorrectAnswer;
	public int UserAnswer;
	public String Answer1;
	public int Answer1Percent;
	public long Answer1PredictedPoint;
	public String Answer2;
	public int Answer2Percent;
	public long Answer2PredictedPoint;
	public String Answer3;
	public int Answer3Percent;
	public long Answer3PredictedPoint;
	public String Answer4;
	public int Answer4Percent;
	public long Answer4PredictedPoint;
	public int StatusId;

    public int PredictedPoint;
    public String ImageURL;
    public String Points;
    public int AvailablePoints;
    public int MaxPredictionPoints;
    
}
