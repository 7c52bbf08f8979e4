/*
 * Holds referral text, a subject with a default value, and parent and user bonuses, both direct
 * and bucket.
 */
package com.cytavio.whowins.dto.responsedto;

public class ReferralPointDetailsDto {

	public String ReferralText;
	public String ReferralSubject="WhoWins|| Invite || ";
	public int ParentReferralBonus;
	public int UserReferralBonus;
	public int ParentReferralBucketBonus;
	public int UserReferralBucketBonus;

}
