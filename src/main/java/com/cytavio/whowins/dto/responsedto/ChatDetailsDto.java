/*
 * Holds one chat message with its sender, tournament and creation time, the time kept as text.
 */
package com.cytavio.whowins.dto.responsedto;

public class ChatDetailsDto {
	public long ChatId;
	public long ChatUserId;
	public String ChatUserName;
	public String CreatedDate;
	public String ChatMessage;
	public int TournamentId;

}
