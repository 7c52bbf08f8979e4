/*
 * Holds wickets, overs and runs as text; the constructor sets each to an empty string rather than
 * leaving it null.
 */
package com.cytavio.whowins.dto.responsedto;

public class MatchScoreDto {

	public String Wickets;
	public String Overs;
	public String Runs;

    public MatchScoreDto()
    {
        Wickets = "";
        Overs = "";
        Runs = "";
    }
}
