/*
 * Groups public String fields whose names end in Attr or TAG, sorted by the inline comments into
 * basic score, score, basic detail and tag blocks. It also has fields named after match states and
 * match types, a CBURL, and two lists. No string field is given a value here, so each is null
 * until assigned.
 */
package com.cytavio.whowins.dto.responsedto;

import java.util.ArrayList;

public class ServerLiveScoreDetails 
{
 	 //Basic Score Block
     public String MatchStateAttr;
     public String BattingTeamTAG;
     public String BowlingTeamTAG;
     public String InningNumberAttr;
     public String RunAttr;
     public String WicketAttr;
     public String OversAttr;

     /**
      * Series starts as an empty list of strings.
      */
     public ArrayList<String> Series= new ArrayList<String>();


     //Score Block
     public String MatchNumberAttr;
     public String MatchTypeAttr;
     public String MatchStatusMsgAttr;
     public String MatchTimeAttr;
     public String MatchDateAttr;
     public String TossWinAttr;
     public String TossDecisionAttr;


     public String AdisinalMatchStatusMsgAttr;
     /**
      * PREVIEW, COMPLETE and RESULT are ordinary mutable instance fields, not constants.
      */
     public String PREVIEW;
     public String COMPLETE;

     public String RESULT;

     //Basic Detail
     public String GroundAttr;

     public String SeriesAttr;

     //Tags
     public String MatchTAG;

     public String MatchResultAttr;
     public String TeamTAG;
     public String MatchScoreTAG;
     public String DateAndTimeTAG;
     public String InningsTAG;
     public String StateTAG;
     public String TeamNameAttr;
     /**
      * Teams starts as an empty list of ServerTeam entries.
      */
     public ArrayList<ServerTeam> Teams = new ArrayList<ServerTeam>();
     public String CBURL;
     public String TeamIdAttr;

     public String ShortTeamNameAttr;
     /**
      * TEST, ODI and T20 are also instance fields with no value assigned here.
      */
     public String TEST;
     public String ODI;
     public String T20;
     

	
}
