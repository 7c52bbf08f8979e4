/*
 * Displays a user's tournaments as an expandable list. Each group row shows one tournament's name,
 * wins, losses and rank. Each child row shows one journey entry with a date and a stack of
 * match-detail rows. Groups are read from the tournament list by position. Children are found by
 * casting the group's TournamentId to int and using it as the key into the journey map. Group and
 * child views are recycled through holders kept in the view tag, and each child holder also owns a
 * list of inflated match rows that populateChildView grows or trims to fit the journey before
 * binding.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.UserTournamentDto;
import com.cytavio.whowins.dto.responsedto.UserTournamentJourneyDto;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class TournamentListingExpandableAdapter extends BaseExpandableListAdapter{
    
	Context context;
	ArrayList<UserTournamentDto> lstUserTournaments;
	/**
	 * Keyed by tournament id; every TournamentId in lstUserTournaments needs an entry here, since
	 * child counts and children are read from it with no null check.
	 */
	HashMap<Integer, ArrayList<UserTournamentJourneyDto>> hmTournamentJourney;
    
	public TournamentListingExpandableAdapter(Context _context, ArrayList<UserTournamentDto> _lstUserTournamentDto, HashMap<Integer, ArrayList<UserTournamentJourneyDto>> _hmTournamentJourney) {
        context = _context;
        lstUserTournaments = _lstUserTournamentDto;
        hmTournamentJourney = _hmTournamentJourney;
    }

    @Override
    public int getGroupCount() {
        return lstUserTournaments.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	// The cast back to int makes the key autobox to Integer, matching the map's key type; a
    	// long key would box to Long and find no entry.
    	int tournamentId = (int)this.getGroupId(groupPosition);
        return hmTournamentJourney.get(tournamentId).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lstUserTournaments.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
    	int tournamentId = (int)this.getGroupId(groupPosition);
        return hmTournamentJourney.get(tournamentId).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the tournament id, which the child lookups reuse as the map key.
        return lstUserTournaments.get(groupPosition).TournamentId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports the same id 0; hasStableIds returns false, so these ids are not
        // offered as stable identities.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View _groupView = convertView;
        GroupViewHolder _groupViewHolder;
        // A new row is inflated and its views looked up once; a recycled row reuses the holder
        // saved in its tag, so the tag must always hold a GroupViewHolder.
        if (_groupView == null) 
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _groupView = inflater.inflate(R.layout.user_tournament_listing_row, null);
            _groupViewHolder = new GroupViewHolder();
            setupGroupView(_groupView, _groupViewHolder);
            _groupView.setTag(_groupViewHolder);
        }
        else
        {
        	_groupViewHolder = (GroupViewHolder)_groupView.getTag();
        }
        // populateGroupView reads the position only from the holder, so it has to be stored before
        // that call.
        _groupViewHolder.groupPosition = groupPosition;
        populateGroupView(_groupViewHolder);
        return _groupView;
    }

	private void populateGroupView(GroupViewHolder groupViewHolder) {
		UserTournamentDto _userTournamentDto = (UserTournamentDto)getGroup(groupViewHolder.groupPosition);
		groupViewHolder.txtTournamentName.setText(_userTournamentDto.TournamentName);
		// Counts go through String.valueOf because setText with an int argument would treat it as
		// a string resource id.
		groupViewHolder.txtTournamentMatchWon.setText(String.valueOf(_userTournamentDto.MatchWon));
		groupViewHolder.txtTournamentMatchLost.setText(String.valueOf(_userTournamentDto.MatchLost));
		groupViewHolder.txtTournamentUserRank.setText(String.valueOf(_userTournamentDto.UserRank));
	}

	private void setupGroupView(View groupView, GroupViewHolder groupViewHolder) {
		groupViewHolder.txtTournamentName = (TextView)groupView.findViewById(R.id.txtTournamentName);
		groupViewHolder.txtTournamentMatchWon = (TextView)groupView.findViewById(R.id.txtTournamentMatchWon);
		groupViewHolder.txtTournamentMatchLost = (TextView)groupView.findViewById(R.id.txtTournamentMatchLost);
		groupViewHolder.txtTournamentUserRank = (TextView)groupView.findViewById(R.id.txtTournamentUserRank);
	}

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View _childView = convertView;
        ChildViewHolder _childViewHolder;
        if (_childView == null) 
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _childView = inflater.inflate(R.layout.user_tournament_journey_listing_row, null);
            _childViewHolder = new ChildViewHolder();
            setupChildView(_childView,_childViewHolder);
            _childView.setTag(_childViewHolder);
        }
        else
        {
        	_childViewHolder = (ChildViewHolder)_childView.getTag();
        }
        // Both positions are set before binding because populateChildView reaches the child data
        // only through them.
        _childViewHolder.groupPosition = groupPosition;
        _childViewHolder.childPosition = childPosition;
        populateChildView(_childViewHolder);
        return _childView;
    }

	private void populateChildView(ChildViewHolder childViewHolder) {
		UserTournamentJourneyDto _userTournamentJourney = (UserTournamentJourneyDto)getChild(childViewHolder.groupPosition, childViewHolder.childPosition);
		// When JourneyDate is null the date text is not set here.
		if(_userTournamentJourney.JourneyDate!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
			childViewHolder.tvMatchDate.setText(sdf.format(_userTournamentJourney.JourneyDate));
		}
		
		//remove redundant views
		if(childViewHolder.rowMatchDetail.size() > _userTournamentJourney.MatchDetails.size()){
			// A recycled child view may carry more match rows than this journey has, so the
			// surplus is removed from the end of the layout; this relies on llMatchDetails holding
			// only the rows added below, in the same order as rowMatchDetail. With 5 held rows and
			// 3 details, removeViews(3, 2) drops the rows at indexes 3 and 4.
			childViewHolder.llMatchDetails.removeViews(_userTournamentJourney.MatchDetails.size(), childViewHolder.rowMatchDetail.size() - _userTournamentJourney.MatchDetails.size());
			// Holders are removed from the last index downward so earlier indexes stay valid; in
			// the same example indexes 4 then 3 go, leaving 3 holders.
			for(int _counter = childViewHolder.rowMatchDetail.size() - 1 ; _counter >= _userTournamentJourney.MatchDetails.size() ; _counter--)
			{
				childViewHolder.rowMatchDetail.remove(_counter);
			}
		}
		
		for(int _count = 0 ; _count < _userTournamentJourney.MatchDetails.size();_count++){
			MatchDetailHolder _matchDetailHolder;
			// Only positions beyond the rows already held get a newly inflated row, added to both
			// the holder list and the layout so the two stay aligned.
			if(_count >= childViewHolder.rowMatchDetail.size())
			{
				LayoutInflater _inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View _journeyView = _inflater.inflate(R.layout.user_match_detail_listing_row, null);
				_matchDetailHolder = new MatchDetailHolder();
				_matchDetailHolder.tvTeam1Name = (TextView)_journeyView.findViewById(R.id.tvTeam1Name);
				_matchDetailHolder.tvTeam2Name = (TextView)_journeyView.findViewById(R.id.tvTeam2Name);
				_matchDetailHolder.tvMatchPointsWon = (TextView)_journeyView.findViewById(R.id.tvMatchPointsWon);
				_matchDetailHolder.imgTeam1Head = (ImageView)_journeyView.findViewById(R.id.imgTeam1Head);
				_matchDetailHolder.imgTeam1Icon = (ImageView)_journeyView.findViewById(R.id.imgTeam1Icon);
				_matchDetailHolder.imgTeam2Head = (ImageView)_journeyView.findViewById(R.id.imgTeam2Head);
				_matchDetailHolder.imgTeam2Icon = (ImageView)_journeyView.findViewById(R.id.imgTeam2Icon);
				_matchDetailHolder.tvQuizPoints = (TextView)_journeyView.findViewById(R.id.tvQuizPoints);
				_matchDetailHolder.tvCorrectAnsweredQuiz = (TextView) _journeyView.findViewById(R.id.tvCorrectAnsweredQuiz);
				_matchDetailHolder.tvInCorrectAnsweredQuiz = (TextView) _journeyView.findViewById(R.id.tvIncorrectAnsweredQuiz);
				_matchDetailHolder.tvMissedQuiz = (TextView) _journeyView.findViewById(R.id.tvMissedQuiz);
				childViewHolder.rowMatchDetail.add(_matchDetailHolder);
				childViewHolder.llMatchDetails.addView(_journeyView);
			}
			else
			{
				_matchDetailHolder = childViewHolder.rowMatchDetail.get(_count);
			}
			UserTournamentJourneyDto.UserMatchDetail _matchDetail = _userTournamentJourney.MatchDetails.get(_count);
			_matchDetailHolder.tvTeam1Name.setText(_matchDetail.Team1ShortName);
			_matchDetailHolder.tvTeam2Name.setText(_matchDetail.Team2ShortName);
			// Groups digits in thousands with no fraction digits, so 1234567 prints as 1,234,567.
			DecimalFormat formatter = new DecimalFormat("#,###,###");
			// Result id 5 is checked before the points and overrides them. With zero earned points
			// and any other result id, the text is cleared.
			if(_matchDetail.MatchResultId==5){
				_matchDetailHolder.tvMatchPointsWon.setTextColor(Color.parseColor("#3498db"));
				_matchDetailHolder.tvMatchPointsWon.setText("No Result");
			}
			else if(_matchDetail.MatchEarnPoints > 0)
			{
				_matchDetailHolder.tvMatchPointsWon.setTextColor(Color.parseColor("#40d47e"));
				// The won amount is the stake plus the earned points, so stake 500 and earned 1500
				// give "Won 2,000 points".
				_matchDetailHolder.tvMatchPointsWon.setText("Won " + formatter.format((_matchDetail.MatchStakePoints + _matchDetail.MatchEarnPoints)) + " points");
			}
			else if(_matchDetail.MatchEarnPoints < 0)
			{
				_matchDetailHolder.tvMatchPointsWon.setTextColor(Color.parseColor("#e74c3c"));
				// A loss shows only the stake, so stake 500 gives "Lost 500 points" whatever
				// negative value was earned.
				_matchDetailHolder.tvMatchPointsWon.setText("Lost " + formatter.format(_matchDetail.MatchStakePoints) + " points");
			}
			else
			{
				_matchDetailHolder.tvMatchPointsWon.setText("");
			}
			// The icon is looked up by the name "team" followed by the team id, so team id 12
			// needs a drawable field named team12; when none exists getResId returns -1.
			_matchDetailHolder.imgTeam1Icon.setImageResource(getResId("team" + String.valueOf(_matchDetail.Team1Id)));
			_matchDetailHolder.imgTeam2Icon.setImageResource(getResId("team" + String.valueOf(_matchDetail.Team2Id)));
			// UserTeam 1 or 2 shows the detail_face image on that side only; any other value hides
			// both images.
			if(_matchDetail.UserTeam==1){
				_matchDetailHolder.imgTeam1Head.setImageResource(R.drawable.detail_face);
				_matchDetailHolder.imgTeam1Head.setVisibility(View.VISIBLE);
				_matchDetailHolder.imgTeam2Head.setVisibility(View.INVISIBLE);
			}
			else if(_matchDetail.UserTeam == 2){
				_matchDetailHolder.imgTeam2Head.setImageResource(R.drawable.detail_face);
				_matchDetailHolder.imgTeam2Head.setVisibility(View.VISIBLE);
				_matchDetailHolder.imgTeam1Head.setVisibility(View.INVISIBLE);
			}
			else
			{
				_matchDetailHolder.imgTeam1Head.setVisibility(View.INVISIBLE);
				_matchDetailHolder.imgTeam2Head.setVisibility(View.INVISIBLE);
			}
			// Quiz points use the same formatter, so 12000 shows as "Earned 12,000 points".
			_matchDetailHolder.tvQuizPoints.setText("Earned " + formatter.format(_matchDetail.QuizPoints) + " points");
			_matchDetailHolder.tvCorrectAnsweredQuiz.setText(String.valueOf(_matchDetail.CorrectQuizCount));
			_matchDetailHolder.tvInCorrectAnsweredQuiz.setText(String.valueOf(_matchDetail.InCorrectQuizCount));
			_matchDetailHolder.tvMissedQuiz.setText(String.valueOf(_matchDetail.MissedQuizCount));
		}
	}

	private void setupChildView(View childView,ChildViewHolder childViewHolder) {
		childViewHolder.llMatchDetails = (LinearLayout)childView.findViewById(R.id.llMatchDetails);
		childViewHolder.tvMatchDate = (TextView)childView.findViewById(R.id.tvMatchDate);
	}

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    /**
     * Caches a group row's text views plus the position they were last bound to.
     */
    private static class GroupViewHolder {
    	private int groupPosition;
    	private TextView txtTournamentName;
		private TextView txtTournamentMatchWon;
		private TextView txtTournamentMatchLost;
		private TextView txtTournamentUserRank;
	}
    
    /**
     * Caches one journey row's container and date view, with the group and child positions it is
     * bound to.
     */
    private static class ChildViewHolder {
    	private LinearLayout llMatchDetails;
    	private TextView tvMatchDate;
    	private int groupPosition;
    	private int childPosition;
    	/**
    	 * Holds one entry per match row inside llMatchDetails, in the same order;
    	 * populateChildView keeps the two in step.
    	 */
    	private ArrayList<MatchDetailHolder> rowMatchDetail = new ArrayList<MatchDetailHolder>();
	}
    
    /**
     * Caches the views of one inflated match-detail row so it can be rebound without further
     * lookups.
     */
    private static class MatchDetailHolder {
    	private TextView tvTeam1Name;
    	private TextView tvTeam2Name;
    	private TextView tvWonRsText;
    	private TextView tvMatchPointsWon;
    	private ImageView imgTeam1Head;
    	private ImageView imgTeam1Icon;
    	private ImageView imgTeam2Head;
    	private ImageView imgTeam2Icon;
    	private TextView tvQuizPoints;
    	private TextView tvEVoucher;
		private TextView tvCorrectAnsweredQuiz;
		private TextView tvInCorrectAnsweredQuiz;
		private TextView tvMissedQuiz;
	}
    
    /**
     * Finds a drawable's id by reading the static int field of R.drawable with the given name
     * through reflection; if no such field exists or reading it fails, the stack trace is printed
     * and -1 is returned.
     */
    public static int getResId(String resName) {
    	int drawableResourceId = -1;
    	 
        try {
            Class res = R.drawable.class;
            Field field = res.getField(resName);
            drawableResourceId = field.getInt(null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
 
        return drawableResourceId;
    }
}
