/*
 * Holds a user's account, device and session details: identity, referral and pass codes, Facebook
 * login data, points, device ids and app version. It also carries registration and join flags,
 * quiz count, tournament id, one notification, and a flag for whether the referral code is valid.
 */
package com.cytavio.whowins.dto.responsedto;

public class UserDetailsDto {

	public long UserId;
	public String UserName;
	public int AvatarId;
	public String ReferalCode;
	public String PassCode;
	public String Email;
	public long BlockedPoints;
	public String FBId="";
	public String UserLocation;
	/**
	 * FirstName, LastName, Gender and FBId start as empty strings, while the other String fields
	 * start as null.
	 */
	public String FirstName="";
	public String LastName="";
	public String Gender="";
	public boolean IsFacebookLogin=false;
	public long RefreshPoints;
	public String DeviceUDID;
	public String DeviceName;
	public String AppVersion;
	public long AvailablePoints;
	public String DeviceKey;
	public boolean IsUserRegistered;
	public boolean IsDeviceRegistered;
	public boolean IsJoined;
	public int QuizCount;
	public int NotificationId;
	public String NotificationText;
	public int TournamentId;
	public boolean IsValidReferralCode;

	//Initialize Data Member
	public UserDetailsDto()
    {
        IsJoined = false;
        FBId = "";
    		
    }
}
