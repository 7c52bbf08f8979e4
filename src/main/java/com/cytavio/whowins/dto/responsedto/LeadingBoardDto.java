/*
 * Holds a titled leaderboard as a list of users, each with avatar, point totals, rank and
 * accuracy; Users starts as an empty list.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.ArrayList;

public class LeadingBoardDto {
	
	/**
	 * A non-static inner class, so each User needs an enclosing LeadingBoardDto instance.
	 */
	public class User
    {
        public int AvatarId = 0;
        public long UserId;
        public String UserName;
        public long TotalPoints;
        public long BlockedPoints;
        public long RedeemPoints;
        public int UserRank;
        public Double Accuracy;
    }

    public ArrayList<User> Users = new ArrayList<User>();
    public String Title;

}
