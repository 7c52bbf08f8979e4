/*
 * Lists a team's squad. Each row has a player-type icon, the player's name and an overseas marker.
 * getView reuses recycled rows through a tagged ViewHolder and binds the player at the stored
 * position. populateViews maps PlayerTypeId values 1 to 8 to fixed drawables and shows the
 * overseas icon only when IsForgien is true.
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
import com.cytavio.whowins.dto.responsedto.TeamSquadDto;

import java.util.ArrayList;

public class TeamSquadListingAdapter extends BaseAdapter {
	Context context;
	ArrayList<TeamSquadDto> lstTeamSquad;

	public TeamSquadListingAdapter(Context _context,
			ArrayList<TeamSquadDto> lstTeamSquad) {
		this.context = _context;
		this.lstTeamSquad = lstTeamSquad;
	}

	@Override
	public int getCount() {
		return lstTeamSquad.size();
	}

	@Override
	public Object getItem(int position) {
		return lstTeamSquad.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the player's type id as the row id, not a per-player key.
		return lstTeamSquad.get(position).PlayerTypeId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _view = convertView;
		ViewHolder _viewHolder = null;
		if (_view == null) {
			LayoutInflater _inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = _inflater.inflate(R.layout.team_squad_listing_row, null);
			_viewHolder = new ViewHolder();
			setUpView(_view, _viewHolder);
			_view.setTag(_viewHolder);

		} else {
			_viewHolder = (ViewHolder) _view.getTag();
		}
		// populateViews looks up the player through this stored position.
		_viewHolder.position = position;
		populateViews(_viewHolder);
		return _view;
	}

	private void populateViews(ViewHolder viewHolder) {
		TeamSquadDto _teamSquad = (TeamSquadDto) getItem(viewHolder.position);
		// Values 1 to 4 pick the batsman, bowler, all_rounder and wk drawables, and 5 to 8 pick
		// goalkeeper, defender, midfielder and forward. Any other value matches no case, so no
		// image is set here.
		switch (_teamSquad.PlayerTypeId) {
		case 1:
			viewHolder.ivPlayerType.setImageResource(R.drawable.batsman);
			break;
		case 2:
			viewHolder.ivPlayerType.setImageResource(R.drawable.bowler);
			break;
		case 3:
			viewHolder.ivPlayerType.setImageResource(R.drawable.all_rounder);
			break;
		case 4:
			viewHolder.ivPlayerType.setImageResource(R.drawable.wk);
			break;
		case 5:
			viewHolder.ivPlayerType.setImageResource(R.drawable.goalkeeper);
			break;
		case 6:
			viewHolder.ivPlayerType.setImageResource(R.drawable.defender);
			break;
		case 7:
			viewHolder.ivPlayerType.setImageResource(R.drawable.midfielder);
			break;
		case 8:
			viewHolder.ivPlayerType.setImageResource(R.drawable.forward);
			break;
		}
		viewHolder.tvPlayerName.setText(_teamSquad.PlayerName);
		// Visibility is set in both branches so a recycled row never carries the marker over from
		// the player it showed before.
		if (_teamSquad.IsForgien)
			viewHolder.ivOverseasIcon.setVisibility(View.VISIBLE);
		else
			viewHolder.ivOverseasIcon.setVisibility(View.GONE);
	}

	private void setUpView(View view, ViewHolder viewHolder) {
		viewHolder.ivPlayerType = (ImageView) view
				.findViewById(R.id.ivPlayerType);
		viewHolder.ivOverseasIcon = (ImageView) view
				.findViewById(R.id.ivOverseasIcon);
		viewHolder.tvPlayerName = (TextView) view
				.findViewById(R.id.tvPlayerName);

	}

	private static class ViewHolder {
		int position;
		TextView tvPlayerName;
		ImageView ivPlayerType;
		ImageView ivOverseasIcon;
	}

}
