/*
 * Binds live match scores to list rows, showing either cricket or football depending on the
 * sportId fixed at construction. The count, item and id methods read only the list matching
 * sportId: 1 uses liveScores, 2 uses liveFootballScore. getView inflates the row layout for that
 * sport and caches its child views in a holder stored as the row's tag. It records the row
 * position in the holder and calls the matching populateViews overload, which fetches the item
 * through getItem. Team icons are found by building a drawable name from the team id and resolving
 * it reflectively in getResId.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.FootballLiveScoreDto;
import com.cytavio.whowins.dto.responsedto.LiveScoreDto;
import com.cytavio.whowins.dto.responsedto.MatchScoreDto;
import com.cytavio.whowins.helper.GlobalApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LiveScoresListingAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<LiveScoreDto> liveScores;
	private ArrayList<FootballLiveScoreDto> liveFootballScore;
	/**
	 * Never changes after construction, so every recycled row was inflated for the same sport and
	 * its tag can be cast to that sport's holder.
	 */
	private int sportId;
	/**
	 * Built with the default locale and used only to format football start times.
	 */
	private SimpleDateFormat sdf;
    
    public LiveScoresListingAdapter(Context _context, ArrayList<LiveScoreDto> _liveScores, ArrayList<FootballLiveScoreDto> liveFootballScore, int sportId) {
        this.context = _context;
        this.liveScores = _liveScores;
        this.sportId = sportId;
        this.liveFootballScore = liveFootballScore;
        
        sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm a");
    }

    @Override
    public int getCount() {
    	// Any sportId other than 1 or 2 yields zero rows, so the list stays empty.
    	return sportId == 1 ? liveScores.size() :
    			sportId == 2 ? liveFootballScore.size() :
    			0;
    }

    @Override
    public Object getItem(int position) {
        // The populateViews overloads cast this result straight to their own DTO type, so each
        // overload relies on sportId matching its holder.
        return sportId == 1 ? liveScores.get(position) :
        	sportId == 2 ? liveFootballScore.get(position) :
			null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the DTO's own Id as the row id; 0 for unsupported sports.
        return sportId == 1 ? liveScores.get(position).Id :
        	sportId == 2 ? liveFootballScore.get(position).Id :
			0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderCricket viewHolderCricket = null;
        ViewHolderFootball viewHolderFootball = null;
       
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(sportId == 1) {
            	view = inflater.inflate(R.layout.cricket_match_score_listing_row, null);
            	
            	viewHolderCricket = new ViewHolderCricket();
            	// The overload is chosen by the holder's static type. It runs findViewById once
            	// per inflated row, so later binds of a recycled row skip the lookups.
            	setUpView(view, viewHolderCricket);
            	view.setTag(viewHolderCricket);
            } else if(sportId == 2) {
            	view = inflater.inflate(R.layout.football_match_score_listing_row, null);
            	
            	viewHolderFootball = new ViewHolderFootball();
            	setUpView(view, viewHolderFootball);
            	view.setTag(viewHolderFootball);
            }
        } else {
        	// Every sportId other than 1 is treated as football here, because a row only reaches
        	// this branch after being inflated by this adapter.
        	if(sportId == 1)
        		viewHolderCricket = (ViewHolderCricket) view.getTag();
        	else
        		viewHolderFootball = (ViewHolderFootball) view.getTag();
        }
        
        if(sportId == 1) {
        	// Stored so populateViews can fetch the item without taking the position as a
        	// parameter.
        	viewHolderCricket.position = position;
        	populateViews(viewHolderCricket);
        } else if(sportId == 2) {
        	viewHolderFootball.position = position;
        	populateViews(viewHolderFootball);
        }
        
        return view;
    }
    
    /**
     * Picks one of three layouts from the match state: preview or complete (vs icon, no live
     * score), live with a LiveScore (batting team and running score), or live without one (vs icon
     * again). Each branch sets the visibility of every view it toggles, because a recycled row
     * still carries the visibility left by the previous match.
     */
    private void populateViews(ViewHolderCricket viewHolder) {
    	LiveScoreDto liveScoreDto = (LiveScoreDto) getItem(viewHolder.position);
    	
    	viewHolder.tvMatchType.setText(liveScoreDto.MatchNumber);
    	viewHolder.tvMatchLocation.setText(liveScoreDto.Location);
    	// The start date and time are joined with the time in brackets and no space, e.g. date D
    	// and time T give "D(T)".
    	viewHolder.tvMatchStartDate.setText(liveScoreDto.MatchStartDate + "(" + liveScoreDto.MatchStartTime + ")");
    	viewHolder.tvToss.setText(liveScoreDto.Result);
    	// Shown again on every bind because the complete branch hides it.
    	viewHolder.tvToss.setVisibility(View.VISIBLE);
    	
    	
    	viewHolder.tvMOM.setVisibility(View.GONE);
    	viewHolder.tvNameTeamOne.setText(liveScoreDto.TeamOneName);
    	viewHolder.tvNameTeamTwo.setText(liveScoreDto.TeamTwoName);
    	
    	
    	//Check for match state
    	if(liveScoreDto.MatchState.toLowerCase().equals(GlobalApplication.serverLiveScoreDetails.PREVIEW) 
    		|| liveScoreDto.MatchState.toLowerCase().equals(GlobalApplication.serverLiveScoreDetails.COMPLETE)) {
    		// Reached when the lower-cased MatchState equals PREVIEW or COMPLETE, so those
    		// constants must be lower case to match; a null MatchState throws in toLowerCase.
    		viewHolder.imgIconVs.setVisibility(View.VISIBLE);
    		viewHolder.tvScoreInProgress.setVisibility(View.GONE);
    		viewHolder.tvBattingTeam.setVisibility(View.GONE);
    		
    		//Check if match is over and get winning team
    		if(liveScoreDto.MatchState.toLowerCase().equals(GlobalApplication.serverLiveScoreDetails.COMPLETE)) {
    			// Result fills the winner line, and tvToss is hidden because it holds the same
    			// Result text.
    			viewHolder.tvWinningTeam.setText(liveScoreDto.Result);
    			viewHolder.tvWinningTeam.setVisibility(View.VISIBLE);
    			viewHolder.tvToss.setVisibility(View.GONE);
    		} else {
    			viewHolder.tvWinningTeam.setVisibility(View.GONE);
    		}
    	} else {
    		viewHolder.tvWinningTeam.setVisibility(View.GONE);
    		// A live-state match whose LiveScore is null falls back to the same vs layout as a
    		// preview.
    		if(liveScoreDto.LiveScore != null) {
    			viewHolder.tvBattingTeam.setText(liveScoreDto.BatttingTeamName);
    			viewHolder.tvBattingTeam.setVisibility(View.VISIBLE);
    			// Formatted as runs/wickets(overs), e.g. Runs 145, Wickets 3, Overs 18.2 give
    			// "145/3(18.2)".
    			viewHolder.tvScoreInProgress.setText(liveScoreDto.LiveScore.Runs + "/" + liveScoreDto.LiveScore.Wickets + "(" + liveScoreDto.LiveScore.Overs + ")");
    			viewHolder.imgIconVs.setVisibility(View.GONE);
    			viewHolder.tvScoreInProgress.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.imgIconVs.setVisibility(View.VISIBLE);
    			viewHolder.tvScoreInProgress.setVisibility(View.GONE);
    			viewHolder.tvBattingTeam.setVisibility(View.GONE);
    		}
    	}
    	
    	//Score team one
    	MatchScoreDto _matchScore;
    	// Entry 0 fills the first-innings view. Every later entry writes to the second-innings
    	// view, so only the last of them stays visible. An empty list leaves both views hidden.
    	viewHolder.tv1stInningScoreTeamOne.setVisibility(View.GONE);
    	viewHolder.tv2ndInningScoreTeamOne.setVisibility(View.GONE);
    	// ScoreTeamOne must be non-null; it is read by index in list order.
    	for(int count = 0; count < liveScoreDto.ScoreTeamOne.size(); count++) {
    		_matchScore = liveScoreDto.ScoreTeamOne.get(count);
    		
			if(count == 0) {
    			viewHolder.tv1stInningScoreTeamOne.setText(_matchScore.Runs + "/" + _matchScore.Wickets + "(" + _matchScore.Overs + ")");
    			viewHolder.tv1stInningScoreTeamOne.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.tv2ndInningScoreTeamOne.setText(_matchScore.Runs + "/" + _matchScore.Wickets + "(" + _matchScore.Overs + ")");
    			viewHolder.tv2ndInningScoreTeamOne.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	//Score team two
    	viewHolder.tv1stInningScoreTeamTwo.setVisibility(View.GONE);
    	viewHolder.tv2ndInningScoreTeamTwo.setVisibility(View.GONE);
    	// Same rule as team one: entry 0 is the first innings, and the last later entry wins the
    	// second-innings view.
    	for(int count = 0; count < liveScoreDto.ScoreTeamTwo.size(); count++) {
    		_matchScore = liveScoreDto.ScoreTeamTwo.get(count);
    		
			if(count == 0) {
    			viewHolder.tv1stInningScoreTeamTwo.setText(_matchScore.Runs + "/" + _matchScore.Wickets + "(" + _matchScore.Overs + ")");
    			viewHolder.tv1stInningScoreTeamTwo.setVisibility(View.VISIBLE);
    		} else {
    			viewHolder.tv2ndInningScoreTeamTwo.setText(_matchScore.Runs + "/" + _matchScore.Wickets + "(" + _matchScore.Overs + ")");
    			viewHolder.tv2ndInningScoreTeamTwo.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	//Set team icons
    	viewHolder.imgIconTeamOne.setImageResource(getResId("team" + liveScoreDto.Team1Id));
    	viewHolder.imgIconTeamTwo.setImageResource(getResId("team" + liveScoreDto.Team2Id));
    }
    
    /**
     * Binds a football row with no visibility changes. A null StartDateTime leaves the date view's
     * existing text unchanged.
     */
    private void populateViews(ViewHolderFootball viewHolder) {
    	FootballLiveScoreDto liveScoreDto = (FootballLiveScoreDto) getItem(viewHolder.position);
    	
    	viewHolder.tvMatchLocation.setText(liveScoreDto.MatchLocation);
    	if(liveScoreDto.StartDateTime != null)
    		viewHolder.tvMatchStartDate.setText(sdf.format(liveScoreDto.StartDateTime));
    	
    	// Two numeric scores are joined with a spaced dash, e.g. 2 and 1 give "2 - 1".
    	viewHolder.tvScoreInProgress.setText(String.valueOf(liveScoreDto.Team1Score) + " - " + String.valueOf(liveScoreDto.Team2Score));
    	viewHolder.tvNameTeamOne.setText(liveScoreDto.Team1ShortName);
    	viewHolder.tvNameTeamTwo.setText(liveScoreDto.Team2ShortName);
    	
    	viewHolder.imgIconTeamOne.setImageResource(getResId("team" + String.valueOf(liveScoreDto.Team1Id)));
    	viewHolder.imgIconTeamTwo.setImageResource(getResId("team" + String.valueOf(liveScoreDto.Team2Id)));
    }
    
    /**
     * Kept as the tag of a cricket row: the bound position plus every child view that
     * populateViews writes.
     */
    private static class ViewHolderCricket {
    	int position;
        private ImageView imgIconTeamOne;
    	private ImageView imgIconTeamTwo;
    	private ImageView imgIconVs;
    	private TextView tvNameTeamOne;
    	private TextView tvNameTeamTwo;
    	private TextView tv1stInningScoreTeamOne;
    	private TextView tv1stInningScoreTeamTwo;
    	private TextView tvWinningTeam;
    	private TextView tvMatchLocation;
    	private TextView tvMatchType;
    	private TextView tvToss;
    	private TextView tvBattingTeam;
    	private TextView tvScoreInProgress;
    	private TextView tvMatchStartDate;
    	private TextView tv2ndInningScoreTeamOne;
    	private TextView tv2ndInningScoreTeamTwo;
    	private TextView tvMOM;
    }
    
    /**
     * Football counterpart of ViewHolderCricket, with only the views the football layout binds.
     */
    private static class ViewHolderFootball {
    	int position;
        private ImageView imgIconTeamOne;
    	private ImageView imgIconTeamTwo;
    	private TextView tvNameTeamOne;
    	private TextView tvNameTeamTwo;
    	private TextView tvMatchLocation;
    	private TextView tvScoreInProgress;
    	private TextView tvMatchStartDate;
    }
    
	/**
	 * Reads the public static int field named resName from R.drawable by reflection to get a
	 * drawable id. Any failure, such as no field with that name, is caught and its stack trace
	 * printed, and -1 is returned.
	 */
	public static int getResId(String resName) {
        int resId = -1;
        try {
            Class<R.drawable> res = R.drawable.class;
            Field field = res.getField(resName);
            resId = field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
	
	/**
	 * Looks up the football row's child views once so populateViews can write to them directly.
	 */
	private void setUpView(View view, ViewHolderFootball viewHolder) {
		viewHolder.imgIconTeamOne = (ImageView) view.findViewById(R.id.imgIconTeamOne);
		viewHolder.tvNameTeamOne = (TextView) view.findViewById(R.id.tvNameTeamOne);
		viewHolder.imgIconTeamTwo = (ImageView) view.findViewById(R.id.imgIconTeamTwo);
		viewHolder.tvNameTeamTwo = (TextView) view.findViewById(R.id.tvNameTeamTwo);
		viewHolder.tvMatchLocation = (TextView) view.findViewById(R.id.tvMatchLocation);
		viewHolder.tvScoreInProgress = (TextView) view.findViewById(R.id.tvScoreInProgress);
		viewHolder.tvMatchStartDate = (TextView) view.findViewById(R.id.tvMatchStartDate);
	}
	
	/**
	 * Looks up every cricket row child that populateViews touches; an id missing from the layout
	 * leaves that field null.
	 */
	private void setUpView(View view, ViewHolderCricket viewHolder) {
		viewHolder.tvMatchType = (TextView) view.findViewById(R.id.tvMatchType);
		viewHolder.tvToss = (TextView) view.findViewById(R.id.tvToss);
		viewHolder.imgIconTeamOne = (ImageView) view.findViewById(R.id.imgIconTeamOne);
		viewHolder.tvNameTeamOne = (TextView) view.findViewById(R.id.tvNameTeamOne);
		viewHolder.tvBattingTeam = (TextView) view.findViewById(R.id.tvBattingTeam);
		viewHolder.imgIconTeamTwo = (ImageView) view.findViewById(R.id.imgIconTeamTwo);
		viewHolder.tvNameTeamTwo = (TextView) view.findViewById(R.id.tvNameTeamTwo);
		viewHolder.tv1stInningScoreTeamOne = (TextView) view.findViewById(R.id.tv1stInningScoreTeamOne);
		viewHolder.tv2ndInningScoreTeamOne = (TextView) view.findViewById(R.id.tv2ndInningScoreTeamOne);
		viewHolder.tv1stInningScoreTeamTwo = (TextView) view.findViewById(R.id.tv1stInningScoreTeamTwo);
		viewHolder.tv2ndInningScoreTeamTwo = (TextView) view.findViewById(R.id.tv2ndInningScoreTeamTwo);
		viewHolder.tvMatchLocation = (TextView) view.findViewById(R.id.tvMatchLocation);
		viewHolder.tvWinningTeam = (TextView) view.findViewById(R.id.tvWinningTeam);
		viewHolder.tvMOM = (TextView) view.findViewById(R.id.tvMOM);
		viewHolder.imgIconVs = (ImageView) view.findViewById(R.id.imgIconVs);
		viewHolder.tvScoreInProgress = (TextView) view.findViewById(R.id.tvScoreInProgress);
		viewHolder.tvMatchStartDate = (TextView) view.findViewById(R.id.tvMatchStartDate);
	}
}
