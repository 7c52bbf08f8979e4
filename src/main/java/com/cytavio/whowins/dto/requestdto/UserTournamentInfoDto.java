/*
 * Carries user id, app version, tournament id and device identifiers as one request payload.
 */
package com.cytavio.whowins.dto.requestdto;

public class UserTournamentInfoDto {
	
	public long UserId;
	public String AppVersion;
	public int TournamentId;
	public String DeviceKey;
	public String DeviceUDID;
	

}
