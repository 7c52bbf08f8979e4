/*
 * Pairs a team id with the team's short name.
 */
package com.cytavio.whowins.dto.responsedto;

public class TeamDetailsDto {
	public int TeamId;
	public String ShortTeamName;
}
