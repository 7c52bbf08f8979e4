/*
 * Lists tournaments by short name only, one text view per row. getView inflates a row only when no
 * recycled view is given, stores the text view in a ViewHolder tagged on the row, and sets the
 * text from the item at the row's position.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.TournamentDetailsDto;

import java.util.ArrayList;

public class TournamentListingAdapter extends BaseAdapter {
	Context context;
	ArrayList<TournamentDetailsDto> tournamentDetails;
	
	public TournamentListingAdapter(Context _context,ArrayList<TournamentDetailsDto> _tournaments)
	{
		this.context=_context;
		this.tournamentDetails=_tournaments;
	}
	
	@Override
	public int getCount() {
		
		return tournamentDetails.size();
	}
	@Override
	public Object getItem(int position) {
		
		return tournamentDetails.get(position);
	}
	@Override
	public long getItemId(int position) {
		
		// The row id is the tournament's TournamentId.
		return tournamentDetails.get(position).TournamentId;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _view=convertView;
		ViewHolder _viewHolder=null;
		// With no recycled view, a row is inflated and its text view cached in the holder;
		// otherwise the holder is read back from the tag.
		if (_view==null) {
			LayoutInflater _inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view=_inflater.inflate(R.layout.tournament_listing_row, null);
			_viewHolder=new ViewHolder();
			setUpView(_view,_viewHolder);
			_view.setTag(_viewHolder);
			
		}else{
			_viewHolder=(ViewHolder)_view.getTag();
		}
		// populateViews uses this position to fetch the tournament through getItem.
		_viewHolder.position=position;
		populateViews(_viewHolder);
		return _view;
	}
	private void populateViews(ViewHolder viewHolder) {
		// Binding is skipped on an empty list.
		if(tournamentDetails.size()>0){
		// getItem returns Object, so the cast recovers the TournamentDetailsDto to read ShortName.
		viewHolder.tvTournamentName.setText(((TournamentDetailsDto)getItem(viewHolder.position)).ShortName);
		}
	}
	private void setUpView(View view,ViewHolder viewHolder )
	{
		viewHolder.tvTournamentName=(TextView)view.findViewById(R.id.tvTournamentName);
	}
	/**
	 * Holds the row's single text view and the position it is currently showing.
	 */
	private static class ViewHolder{
		private int position;
		private TextView tvTournamentName;
	}
}
