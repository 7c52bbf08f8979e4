/*
 * Shows teams as rows of short name plus an image. The image is found by reflection: the
 * lower-cased short name is used as a field name on R.drawable. getView reuses a recycled row when
 * one is passed in, keeping its looked-up children in a ViewHolder stored as the view's tag.
 * populateViews then reads the team at the stored position.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.TeamDetailsDto;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TeamListingAdapter extends BaseAdapter {
	Context context;
	ArrayList<TeamDetailsDto> lstTeams;

	public TeamListingAdapter(Context _context,
			ArrayList<TeamDetailsDto> _lstTeams) {
		this.context = _context;
		this.lstTeams = _lstTeams;
	}

	@Override
	public int getCount() {
		return lstTeams.size();
	}

	@Override
	public Object getItem(int position) {
		return lstTeams.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the team's TeamId.
		return lstTeams.get(position).TeamId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _view = convertView;
		ViewHolder _viewHolder = null;
		// A row is inflated and its child views cached only when there is no recycled view;
		// otherwise the holder comes back from the tag.
		if (_view == null) {
			LayoutInflater _inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = _inflater.inflate(R.layout.team_listing_row, null);
			_viewHolder = new ViewHolder();
			setUpView(_view, _viewHolder);
			_view.setTag(_viewHolder);

		} else {
			_viewHolder = (ViewHolder) _view.getTag();
		}

		// populateViews finds its team through this stored position.
		_viewHolder.position = position;
		populateViews(_viewHolder);
		return _view;
	}

	private void populateViews(ViewHolder viewHolder) {
		TeamDetailsDto _teamDetail = (TeamDetailsDto) getItem(viewHolder.position);
		viewHolder.tvTeamName.setText(_teamDetail.ShortTeamName);
		// For a short name "ABC" the drawable field looked up is "abc"; with no such drawable
		// getResId returns -1 and the row shows no picture.
		viewHolder.imgTeam.setBackgroundResource(Math.max(getResId(_teamDetail.ShortTeamName.toLowerCase()), 0));
		
	}

	private void setUpView(View view, ViewHolder viewHolder) {
		viewHolder.imgTeam = (ImageView) view.findViewById(R.id.imgTeam);
		viewHolder.tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);

	}

	/** Looks up a drawable id by its resource name; returns -1 if none exists. */
	public static int getResId(String resName) {

		// Stays -1 unless both the field lookup and the read succeed.
		int _drawableId  = -1;
		try {
			Class<R.drawable> res = R.drawable.class;
			// getField matches the name exactly and finds only public fields, so case and spelling
			// must equal the drawable's resource name.
			Field field = res.getField(resName);
			// Resource id fields are static, so no instance is passed to getInt.
			_drawableId = field.getInt(null);
		} catch (Exception e) {			
			// Any failure, such as a missing field, is printed and swallowed, and the caller gets
			// -1.
			e.printStackTrace();
			
		}
		return _drawableId;
	}

	private static class ViewHolder {
		int position;
		ImageView imgTeam;
		TextView tvTeamName;
		RelativeLayout rlDoubleOrNothing;
	}

}
