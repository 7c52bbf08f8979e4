/*
 * Splits a user's points into an available total and referral, quiz and LoyalityBucket buckets.
 */
package com.cytavio.whowins.dto.responsedto;

public class RedeemPointsDto {

	public int AvailablePoints;
	public long ReferralBucket;
	public long QuizBucket;
	public long LoyalityBucket;
}
