/*
 * Describes one squad player: name, type id, shirt number and the IsForgien flag.
 */
package com.cytavio.whowins.dto.responsedto;

public class TeamSquadDto {
	public String PlayerName;
	public int PlayerTypeId;
	public boolean IsForgien;
	public int ShirtNo;

}
