/*
 * Records one notification type's on or off status for a user in a tournament.
 */
package com.cytavio.whowins.dto.responsedto;

public class NotificationSettingDto {
	public int NotificationId;
	public int UserId;
	public int TournamentId;
	public boolean NotificationStatus;
	public String NotificationType;
}
