/*
 * Renders a list of matches with the user's prediction status for each. Rows whose MatchId is -1
 * show an ad container instead of match details. The matchType string ("upcoming", "ongoing" or
 * "finished") decides which points message appears. getView inflates one layout and caches its
 * views in a holder tag. setUpView clears the text and applies typefaces once per inflated row,
 * and populateViews rebinds the row for each position.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.MatchDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MatchListingAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<MatchDetailsDto> matches;
	private SimpleDateFormat sdf;
	/**
	 * Compared against the literals "upcoming", "ongoing" and "finished"; a null value throws at
	 * the first equals call that is reached.
	 */
	private String matchType;
    
    public MatchListingAdapter(ArrayList<MatchDetailsDto> matches, Context context, String matchType) {
        this.matches = matches;
        this.context = context;
        this.matchType = matchType;
        // Built with the default locale; formats MatchStartDate for each row.
        sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm a");
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public Object getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every ad row shares the id -1.
        return matches.get(position).MatchId;
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One layout holds both the ad and match containers, so the same row can switch
            // between them on recycling.
            view = inflater.inflate(R.layout.match_listing_row, null);
            
            viewHolder = new ViewHolder();
            setUpView(view, viewHolder);
            
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        
        viewHolder.position = position;
        populateViews(viewHolder);
        return view;
    }

    private void populateViews(ViewHolder _viewHolder) {
    	// Only reads the list when it is non-empty; otherwise the row keeps whatever it last
    	// showed.
    	if (matches.size() > 0) {
    		MatchDetailsDto matchDetails = matches.get(_viewHolder.position);
    		
    		// MatchId -1 marks an ad slot. The ad container is shown, and the match views are
    		// hidden and not rebound.
    		if(matchDetails.MatchId != -1) {
    			_viewHolder.llAdContainer.setVisibility(View.GONE);
    			_viewHolder.llMatchContainer.setVisibility(View.VISIBLE);
				
				//Check if live contest is open for this match
				if(matchDetails.IsLiveQuiz)
					_viewHolder.ivLiveQuiz.setVisibility(View.VISIBLE);
				else
					_viewHolder.ivLiveQuiz.setVisibility(View.GONE);
				
				// Both heads are reset to INVISIBLE, which keeps their space, before the
				// prediction decides which to show; the upcoming case without a prediction uses
				// GONE instead.
				_viewHolder.imgTeamOneHead.setVisibility(View.INVISIBLE);
	    		_viewHolder.imgTeamTwoHead.setVisibility(View.INVISIBLE);
				 
				// A prediction counts only when UserPredictionId is above 0. UserPredictedTeam 1
				// or 2 shows that team's head, 3 shows both, and any other value shows neither.
				if(matchDetails.UserPrediction != null && matchDetails.UserPrediction.UserPredictionId > 0) {
		    		//Prediction has been made
		    		if(matchDetails.UserPrediction.UserPredictedTeam == 1) {
		    			_viewHolder.imgTeamOneHead.setVisibility(View.VISIBLE);
		    		} else if(matchDetails.UserPrediction.UserPredictedTeam == 2) {
		    			_viewHolder.imgTeamTwoHead.setVisibility(View.VISIBLE);
		    		} else if(matchDetails.UserPrediction.UserPredictedTeam == 3) {
		    			_viewHolder.imgTeamOneHead.setVisibility(View.VISIBLE);
		    			_viewHolder.imgTeamTwoHead.setVisibility(View.VISIBLE);
		    		}
		    		
		    		if(matchType.equals("ongoing")) {
		    			//Check if match has started before setting points message
		    			if(matchDetails.IsPredictionOpen) {
		    				_viewHolder.tvPointsWon.setBackgroundColor(Color.parseColor("#3498DB"));
		    				// The payout is the stake plus the winnings, e.g. a stake of 50 and
		    				// UserCanWin 30 give "you can get back 80 points". The text says "can"
		    				// while prediction is open and "will" once it has closed.
		    				_viewHolder.tvPointsWon.setText("With your current stake of " + matchDetails.UserPrediction.UserPredictedPoint + ", you can get back " + (matchDetails.UserPrediction.UserCanWin + matchDetails.UserPrediction.UserPredictedPoint) + " points");
		    			} else {
			    			_viewHolder.tvPointsWon.setBackgroundColor(Color.parseColor("#2ECC71"));
			    			_viewHolder.tvPointsWon.setText("With your current stake of " + matchDetails.UserPrediction.UserPredictedPoint + ", you will get back " + (matchDetails.UserPrediction.UserCanWin + matchDetails.UserPrediction.UserPredictedPoint) + " points");
		    			}
		    		} else if(matchType.equals("finished")) {
		    			// The sign of UserCanWin picks the message: 20 gives "You won 20 points",
		    			// -20 gives "You lost 20 points" through Math.abs, and 0 gives "No
		    			// Result".
		    			if(matchDetails.UserPrediction.UserCanWin > 0) {
		    				_viewHolder.tvPointsWon.setBackgroundColor(Color.parseColor("#40d47e"));
		    				_viewHolder.tvPointsWon.setText("You won " + matchDetails.UserPrediction.UserCanWin + " points");
		    			} else if(matchDetails.UserPrediction.UserCanWin < 0) {
		    				_viewHolder.tvPointsWon.setBackgroundColor(Color.parseColor("#e74c3c"));
		    				_viewHolder.tvPointsWon.setText("You lost " + Math.abs(matchDetails.UserPrediction.UserCanWin) + " points");
		    			} else {
		    				_viewHolder.tvPointsWon.setBackgroundColor(Color.parseColor("#3498db"));
		    				_viewHolder.tvPointsWon.setText("No Result");
		    			}
		    		}
				} else {
					//No prediction has been made
					if(matchType.equals("upcoming")) {
			    		_viewHolder.tvPointsWon.setVisibility(View.GONE);
			    		_viewHolder.imgTeamOneHead.setVisibility(View.GONE);
			    		_viewHolder.imgTeamTwoHead.setVisibility(View.GONE);
					} else if(matchType.equals("finished")) {
						_viewHolder.tvPointsWon.setBackgroundColor(Color.parseColor("#3498DB"));
						_viewHolder.tvPointsWon.setText(matchDetails.MatchResult);
					} else {
						_viewHolder.tvPointsWon.setBackgroundColor(Color.parseColor("#3498DB"));
						if(matchDetails.IsPredictionOpen) {
							_viewHolder.tvPointsWon.setText("Not predicted yet");
			    		} else {
			    			_viewHolder.tvPointsWon.setText("You missed prediction");
			    			// Overrides the blue background set just above with red for a closed
			    			// prediction that was never made.
			    			_viewHolder.tvPointsWon.setBackgroundColor(Color.parseColor("#e74c3c"));
			    		}
					}
				}
		    	
				// Resolves the icon as "team" plus the id, e.g. Team1Id 4 gives "team4"; getResId
				// returns -1 when no such drawable exists.
				_viewHolder.imgTeamOneIcon.setImageResource(getResId("team" + String.valueOf(matchDetails.Team1Id)));
				_viewHolder.imgTeamTwoIcon.setImageResource(getResId("team" + String.valueOf(matchDetails.Team2Id)));
				_viewHolder.tvMatchLocation.setText(matchDetails.Location);
				
				if(matchDetails.MatchStartDate != null)
					_viewHolder.tvMatchStartDate.setText(sdf.format(matchDetails.MatchStartDate));
				
				_viewHolder.tvTeamOneName.setText(matchDetails.Team1ShortName);
				_viewHolder.tvTeamTwoName.setText(matchDetails.Team2ShortName);
			} else {
				_viewHolder.llAdContainer.setVisibility(View.VISIBLE);
				_viewHolder.llMatchContainer.setVisibility(View.GONE);
			}
    	}
    }
    
    /**
     * Stored as the row's tag: the bound position plus each view that populateViews writes.
     */
    private static class ViewHolder {
    	int position;
    	private LinearLayout llAdContainer;
    	private LinearLayout llMatchContainer;
    	private ImageView imgTeamOneIcon;
    	private ImageView imgTeamTwoIcon;
    	private ImageView imgTeamOneHead;
    	private ImageView imgTeamTwoHead;
    	private ImageView ivLiveQuiz;
    	private TextView tvTeamOneName;
    	private TextView tvTeamTwoName;
    	private TextView tvMatchStartDate;
    	private TextView tvPointsWon;
    	private TextView tvMatchLocation;
    }
    
	/**
	 * Reflectively reads the int field of R.drawable named resName. Any exception is printed and
	 * -1 is returned.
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
	 * Runs once per inflated row. It caches the child views, clears their text, makes the icon
	 * backgrounds transparent and applies the GlobalApplication typefaces, so populateViews only
	 * writes the per-match values.
	 */
	private void setUpView(View view, ViewHolder viewHolder) {
		viewHolder.llMatchContainer = (LinearLayout) view.findViewById(R.id.llMatchContainer);
		viewHolder.llAdContainer = (LinearLayout) view.findViewById(R.id.llAdContainer);
		viewHolder.imgTeamOneIcon = (ImageView) view.findViewById(R.id.imgIconTeamOne);
		viewHolder.imgTeamTwoIcon = (ImageView) view.findViewById(R.id.imgIconTeamTwo);
		viewHolder.tvTeamOneName = (TextView) view.findViewById(R.id.tvNameTeamOne);
		viewHolder.tvTeamTwoName = (TextView) view.findViewById(R.id.tvNameTeamTwo);
		viewHolder.tvMatchStartDate = (TextView) view.findViewById(R.id.tvMatchStartDate);
		viewHolder.tvPointsWon = (TextView) view.findViewById(R.id.tvPointsWon);
		viewHolder.imgTeamOneHead = (ImageView) view.findViewById(R.id.imgTeamOneHead);
		viewHolder.imgTeamTwoHead = (ImageView) view.findViewById(R.id.imgTeamTwoHead);
		viewHolder.tvMatchLocation = (TextView) view.findViewById(R.id.tvMatchLocation);
		viewHolder.ivLiveQuiz = (ImageView) view.findViewById(R.id.ivLiveQuiz);
		
		viewHolder.imgTeamOneIcon.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.imgTeamTwoIcon.setBackgroundColor(Color.TRANSPARENT);
		viewHolder.tvTeamOneName.setText("");
		viewHolder.tvTeamTwoName.setText("");
		viewHolder.tvMatchStartDate.setText("");
		viewHolder.tvPointsWon.setText("");
		viewHolder.tvMatchLocation.setText("");
		
		//Set typeface
		viewHolder.tvTeamOneName.setTypeface(GlobalApplication.tfBoldItalic);
		viewHolder.tvTeamTwoName.setTypeface(GlobalApplication.tfBoldItalic);
		viewHolder.tvMatchStartDate.setTypeface(GlobalApplication.tfRegular);
		viewHolder.tvPointsWon.setTypeface(GlobalApplication.tfRegular);
	}
}
