/*
 * Holds a user's profile: avatar, name, email, prize total, follow and gift counts, join date,
 * referral code and per-tournament stats. UserTournaments starts as an empty list.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.ArrayList;
import java.util.Date;

public class UserProfileDto {

	public int UserId;
	public int AvatarId;
	public String UserName;
	public String Email;
	public int TotalPrizeAmount;
	public ArrayList<UserTournamentDto> UserTournaments = new ArrayList<UserTournamentDto>();
	public int FollowingCount;
	public int FollowerCount;
	public int GiftCount;
	public boolean IsHistoryShow;
	public Date JoinDate;
	public String ReferralCode;
}
