/*
 * Holds a user's tournament membership; the joined flag starts false, and userId and tournamentId
 * start at zero.
 */
package com.cytavio.whowins.datamodels;

public class UserInfoModel
{
	public Long _id; 
	public String tournamentName;
	public String userName;
	public boolean isUserJoined=false;
	public Long userId=(long) 0;
	public int tournamentId=0;
	
	
}
