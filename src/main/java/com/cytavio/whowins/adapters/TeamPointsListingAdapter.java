/*
 * Shows a points table in one of two row layouts. The layout is chosen by the sport id fixed at
 * construction, with a separate holder type and setup/populate pair for each. Both layouts show
 * team name, played, won, lost, tied and points. The cricket layout adds no-result and net run
 * rate. Because every row this adapter inflates uses the same sport id, a recycled view's tag
 * always has the holder type that the cast expects.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.PointsTableDto;

import java.util.ArrayList;

public class TeamPointsListingAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PointsTableDto> lstTeamPoints;
	/**
	 * Set once in the constructor; every row is inflated and bound with the same branch.
	 */
	private int sportId;

	public TeamPointsListingAdapter(Context _context,
			ArrayList<PointsTableDto> _lstTeamPoints, int _sportId) {
		this.context = _context;
		this.lstTeamPoints = _lstTeamPoints;
		this.sportId = _sportId;
	}

	@Override
	public int getCount() {
		return lstTeamPoints.size();
	}

	@Override
	public Object getItem(int position) {
		return lstTeamPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the team's TeamId.
		return lstTeamPoints.get(position).TeamId;
	}

	// sportId 1 is cricket, 2 is football
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _view = convertView;
		// Only the holder matching sportId is ever filled in; the other stays null for the whole
		// call.
		ViewHolderCricket _viewHolderCricket = null;
		ViewHolderFootball _viewHolderFootball = null;
		if (_view == null) {
			LayoutInflater _inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout, holder type and tag are chosen together, so a later recycle of this view
			// finds a holder of the type this branch created.
			if (sportId == 1) {
				_view = _inflater.inflate(
						R.layout.team_points_listing_row_cricket, null);
				_viewHolderCricket = new ViewHolderCricket();
				setUpViewCricket(_view, _viewHolderCricket);
				_view.setTag(_viewHolderCricket);
			} else if (sportId == 2) {
				_view = _inflater.inflate(
						R.layout.team_points_listing_row_football, null);
				_viewHolderFootball = new ViewHolderFootball();
				setUpViewFootball(_view, _viewHolderFootball);
				_view.setTag(_viewHolderFootball);
			}
		} else {
			// The cast matches the type stored at inflation, because the sport id cannot change
			// between inflation and reuse.
			if (sportId == 1) {
				_viewHolderCricket = (ViewHolderCricket) _view.getTag();
			} else if (sportId == 2) {
				_viewHolderFootball = (ViewHolderFootball) _view.getTag();
			}
		}

		// The position is set before populating, because the populate methods read the item
		// through it.
		if (sportId == 1) {
			_viewHolderCricket.position = position;
			populateViewsCricket(_viewHolderCricket);
		} else if (sportId == 2) {
			_viewHolderFootball.position = position;
			populateViewsFootball(_viewHolderFootball);
		}
		return _view;
	}

	private void setUpViewCricket(View view, ViewHolderCricket viewHolder) {
		viewHolder.tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
		viewHolder.tvMatchPlayed = (TextView) view
				.findViewById(R.id.tvMatchPlayed);
		viewHolder.tvWin = (TextView) view.findViewById(R.id.tvWin);
		viewHolder.tvLoss = (TextView) view.findViewById(R.id.tvLoss);
		viewHolder.tvTie = (TextView) view.findViewById(R.id.tvTie);
		viewHolder.tvNoResult = (TextView) view.findViewById(R.id.tvNoResult);
		viewHolder.tvPoints = (TextView) view.findViewById(R.id.tvPoints);
		viewHolder.tvNetRunRate = (TextView) view
				.findViewById(R.id.tvNetRunRate);
	}

	/**
	 * The football row has no no-result or net run rate views, so those are not looked up.
	 */
	private void setUpViewFootball(View view, ViewHolderFootball viewHolder) {
		viewHolder.tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
		viewHolder.tvMatchPlayed = (TextView) view
				.findViewById(R.id.tvMatchPlayed);
		viewHolder.tvWin = (TextView) view.findViewById(R.id.tvWin);
		viewHolder.tvLoss = (TextView) view.findViewById(R.id.tvLoss);
		viewHolder.tvTie = (TextView) view.findViewById(R.id.tvTie);
		viewHolder.tvPoints = (TextView) view.findViewById(R.id.tvPoints);
	}

	/**
	 * Each count is turned into text with String.valueOf, with no padding or formatting.
	 */
	private void populateViewsCricket(ViewHolderCricket viewHolder) {
		PointsTableDto teamPoints = (PointsTableDto) getItem(viewHolder.position);
		viewHolder.tvTeamName.setText(teamPoints.TeamName);
		viewHolder.tvMatchPlayed
				.setText(String.valueOf(teamPoints.MatchPlayed));
		viewHolder.tvWin.setText(String.valueOf(teamPoints.MatchWon));
		viewHolder.tvLoss.setText(String.valueOf(teamPoints.MatchLost));
		viewHolder.tvTie.setText(String.valueOf(teamPoints.MatchTied));
		viewHolder.tvNoResult.setText(String.valueOf(teamPoints.MatchNoResult));
		viewHolder.tvPoints.setText(String.valueOf(teamPoints.Points));
		// The net run rate is shown exactly as String.valueOf renders it, with no rounding or sign
		// added here.
		viewHolder.tvNetRunRate.setText(String.valueOf(teamPoints.NetRunRate));
	}

	/**
	 * Binds the same fields as the cricket row minus no-result and net run rate.
	 */
	private void populateViewsFootball(ViewHolderFootball viewHolder) {
		PointsTableDto teamPoints = (PointsTableDto) getItem(viewHolder.position);
		viewHolder.tvTeamName.setText(teamPoints.TeamName);
		viewHolder.tvMatchPlayed
				.setText(String.valueOf(teamPoints.MatchPlayed));
		viewHolder.tvWin.setText(String.valueOf(teamPoints.MatchWon));
		viewHolder.tvLoss.setText(String.valueOf(teamPoints.MatchLost));
		viewHolder.tvTie.setText(String.valueOf(teamPoints.MatchTied));
		viewHolder.tvPoints.setText(String.valueOf(teamPoints.Points));
	}

	private static class ViewHolderCricket {
		int position;
		TextView tvTeamName, tvMatchPlayed, tvWin, tvLoss, tvTie, tvNoResult,
				tvPoints, tvNetRunRate;
	}

	private static class ViewHolderFootball {
		int position;
		TextView tvTeamName, tvMatchPlayed, tvWin, tvLoss, tvTie, tvPoints;
	}
}
