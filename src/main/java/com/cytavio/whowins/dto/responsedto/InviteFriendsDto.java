/*
 * Holds invite text and subject, both with default values, plus a list of invited friends.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.ArrayList;
import java.util.Date;

public class InviteFriendsDto {
	
	public String ReferralText="Not available";
	public String ReferralSubject="WhoWins Cricket Prediction App";
	public ArrayList<Friend> Friends;
	
	/**
	 * A non-static inner class, so each Friend needs an enclosing InviteFriendsDto instance.
	 */
	public class Friend{
		public int UserId;
		public int AvatarId;
		public String UserName;
		public String Email;
		public Date JoinDate;

	}

}
