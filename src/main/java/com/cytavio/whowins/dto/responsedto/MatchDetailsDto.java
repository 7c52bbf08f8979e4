/*
 * Describes one match for a user: teams, start date, result, location, prediction and live-quiz
 * flags, match type, and the user's available and blocked points. Two non-static inner classes
 * hold the crowd-wide prediction counts and the user's own prediction. Their constructors are
 * package-private, so only code in this package can create them, and each needs an enclosing
 * MatchDetailsDto.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.Date;

public class MatchDetailsDto {
	public Date MatchStartDate;
	public int Team1Id;
	public int Team2Id;
	public String MatchName;
	public String Team1ShortName;
	public String Team2ShortName;
	public String MatchResult;
	public long MatchId;
	public int MatchResultId;
	public String Location;
	public boolean IsPredictionOpen;
	public boolean IsLiveQuiz;
	public int MatchTypeId;
	public long AvailablePoints;
	public long BlockedPoints;
	
	

	//GET USER AVAILABLE POINTS
	public long getUserAvailablePointsForCalculation()
	{
		return AvailablePoints + BlockedPoints;
	}
	
	public MatchPredictionDto MatchPrediction;
	public UserPredictionDto UserPrediction;
	
    public class MatchPredictionDto
    {
        public int Team1Count=0;
        public int Team2Count=0;
        public int Team3Count=0;
        public int Team1Points=0;
        public int Team2Points=0;
        public int Team3Points=0;
        public float UserPlacedBidPercentageForTeam1=0;
        public float UserPlacedBidPercentageForTeam2=0;
        public float UserPlacedBidPercentageForTeam3=0;
         
        MatchPredictionDto() {}
    }
    
    public  class UserPredictionDto
    {
        public long UserPredictionId=0;
        public long WinPoint=0;
        public long UserPredictedPoint=0;
        public long UserCanWin=0;
        public int UserPredictedTeam=0;

        UserPredictionDto() {}
    }
    
    //initialize data member
    public MatchDetailsDto()
    {
    	MatchName= "";
    }
    
    //initialize data member
	public MatchDetailsDto(String matchName) 
	{
    	MatchName= matchName;
    	AvailablePoints=0;
    	BlockedPoints=0;
        MatchTypeId = 0;
    }
    
}
