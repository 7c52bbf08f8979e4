/*
 * Holds a user's personal details: names, email, phone, gender, avatar, join date, referral code
 * and the IsUserNameUpdated flag.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class UserProfileInfoDto {


	public int UserId;
	public String UserName;
	public String Email;
	public String PhoneNumber;
	public int AvatarId;
	public Date JoinDate;
	public String Gender;
	public String FirstName;
	public String LastName;
	public String ReferalCode;
	public boolean IsUserNameUpdated;
}
