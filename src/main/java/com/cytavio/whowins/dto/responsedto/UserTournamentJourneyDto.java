/*
 * Groups a user's matches under one JourneyDate. Each UserMatchDetail holds the teams, quiz
 * counts, question, the user's team, the result id, and points staked, earned and won from
 * quizzes. MatchDetails starts as an empty list.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.ArrayList;
import java.util.Date;

public class UserTournamentJourneyDto {
	
	 /**
	  * A non-static inner class, so each UserMatchDetail needs an enclosing
	  * UserTournamentJourneyDto instance.
	  */
	 public class UserMatchDetail
     {
         public int Team1Id;
         public int Team2Id;
         public String Team1ShortName; 
         public String Team2ShortName;
         public int CorrectQuizCount;
         public int InCorrectQuizCount;
         public int MissedQuizCount;
         public String Question; 
         public int UserTeam;
         public int MatchResultId;
         public String Team1Name; 
         public String Team2Name;
         public int MatchStakePoints;
         public int MatchEarnPoints;
         public int QuizPoints; 
     }

     public Date JourneyDate;
     public ArrayList<UserMatchDetail> MatchDetails = new ArrayList<UserMatchDetail>();

}
