/*
 * Holds one user's id, name, rank and available points for a ranked list.
 */
package com.cytavio.whowins.dto.responsedto;

public class HOFDto
{
	public long UserId;
	public String UserName;
	public int UserRank;
	public long AvailablePoints;
	
}
