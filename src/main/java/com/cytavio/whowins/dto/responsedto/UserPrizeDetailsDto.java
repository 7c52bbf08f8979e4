/*
 * Records one prize given to a user in a tournament: gift name, amount, date and tournament names.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class UserPrizeDetailsDto {

	public int UserId;
	public int TournamentId;
	public String GiftName;
	public int PrizeAmount;
	public Date GiftDate;
	public String TournamentName;
	public String TournamentShortName;
}
