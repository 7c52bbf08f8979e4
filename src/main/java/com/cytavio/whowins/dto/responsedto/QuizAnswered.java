/*
 * Enumerates quiz states for a user: answered, new, missed and attempt.
 */
package com.cytavio.whowins.dto.responsedto;

public enum QuizAnswered
{
	ANSWERED,
	NEW,
	MISSED,
	ATTEMPT
}
