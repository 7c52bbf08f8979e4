/*
 * Describes one challenge with its text, number, prize, winner id and name, and creation Date.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class ChallengeDetailsDto {

	public int ChallengeId;
	public String Challenge;
	public int ChallengeNumber;
	public int Prize;
	public int WinnerUserId;
	public String WinnerUserName;
	public Date CreatedDate;
	
}
