/*
 * Groups blocked points by source: one match's details and an array of quizzes.
 */
package com.cytavio.whowins.dto.responsedto;

public class BlockedPointsDto {
	public MatchDetailsDto BlockedInMatches;
	public QuizDetailsDto[] BlockedInQuizes;
}
