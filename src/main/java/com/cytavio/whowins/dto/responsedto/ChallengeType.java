/*
 * Enumerates two challenge kinds: today's challenge and challenge winner.
 */
package com.cytavio.whowins.dto.responsedto;

public enum ChallengeType {
	TodayChallenge,
	ChallengeWinner
}
