/*
 * Binds a list of tournaments to list rows. Each row shows a date range, a count column, the name,
 * an image and, for some users, a prize summary. getView inflates a row only when no recycled view
 * is passed in, caches its child views in a ViewHolder kept as the view's tag, and then fills them
 * from the item at the row's position. The category given at construction is fixed for the
 * adapter's life and decides what the count column shows in every row.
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
import com.cytavio.whowins.dto.responsedto.TournamentDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;
import com.cytavio.whowins.helper.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SportsWiseTournamentListingAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TournamentDetailsDto> tournamentList;
	/**
	 * Pattern "dd MMM" gives day and short month name only; no year or time is shown, and the
	 * month name follows the device's default locale.
	 */
	SimpleDateFormat sdf;
	TournamentDetailsDto.SportsCategory category;
	/**
	 * One loader is built from the adapter's context and shared by every row.
	 */
	ImageLoader imgLoader;

	public SportsWiseTournamentListingAdapter(
			ArrayList<TournamentDetailsDto> list, Context context,
			TournamentDetailsDto.SportsCategory category) {
		this.tournamentList = list;
		this.context = context;
		sdf = new SimpleDateFormat("dd MMM");
		imgLoader = new ImageLoader(context);
		this.category = category;
	}

	@Override
	public int getCount() {
		return tournamentList.size();
	}

	@Override
	public Object getItem(int position) {
		return tournamentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the tournament's own TournamentId rather than its list position.
		return tournamentList.get(position).TournamentId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		// A null convertView means no row is free for reuse, so a row is inflated and its children
		// are looked up once; later calls reuse the tagged holder instead of calling findViewById
		// again.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.sports_wise_torney_listing_row,
					null);
			viewHolder = new ViewHolder();
			setUpView(view, viewHolder);
			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The position is stored on the holder because populateViews reads the item through it,
		// not through a parameter.
		viewHolder.position = position;
		populateViews(viewHolder);
		return view;
	}

	private void setUpView(View view, ViewHolder viewHolder) {
		viewHolder.tvTournamentDate = (TextView) view
				.findViewById(R.id.tvTournamentDate);
		viewHolder.tvPlayersJoined = (TextView) view
				.findViewById(R.id.tvPlayersJoined);
		viewHolder.tvTourneyName = (TextView) view
				.findViewById(R.id.tvTournamentName);
		viewHolder.ivTournamentImage = (ImageView) view
				.findViewById(R.id.ivTournamentImage);
		viewHolder.tvRank = (TextView) view.findViewById(R.id.tvRank);
		viewHolder.tvTournamentPrize = (TextView) view
				.findViewById(R.id.tvTournamentPrize);
	}

	private void populateViews(final ViewHolder viewHolder) {
		// Guard against an empty list; nothing is bound in that case.
		if (tournamentList.size() > 0) {
			final TournamentDetailsDto tourneyDetails = tournamentList
					.get(viewHolder.position);
			// For start 5 March and end 12 March this yields "05 Mar", a line break, " to ", a
			// line break, "12 Mar".
			viewHolder.tvTournamentDate.setText(sdf
					.format(tourneyDetails.StartDate)
					+ System.getProperty("line.separator")
					+ " to "
					+ System.getProperty("line.separator")
					+ sdf.format(tourneyDetails.EndDate));

			if (category == TournamentDetailsDto.SportsCategory.MyTourney) {
				viewHolder.tvRank.setText("Rank");
				// The rank and joined count are joined with a slash, so rank 3 among 40 players
				// reads "3/40".
				viewHolder.tvPlayersJoined
						.setText(String.valueOf(tourneyDetails.UserRank) + "/"
								+ String.valueOf(tourneyDetails.UserJoined));
			} else {
				viewHolder.tvRank.setText("Players");
				viewHolder.tvPlayersJoined.setText(String
						.valueOf(tourneyDetails.UserJoined));
			}

			viewHolder.tvTourneyName.setText(tourneyDetails.TournamentName);
			// Loading is posted to the image view's queue, so it runs after this bind returns; the
			// runnable captures the item and holder from this bind.
			viewHolder.ivTournamentImage.post(new Runnable() {

				@Override
				public void run() {
					imgLoader.DisplayImage(tourneyDetails.ImageURL,
							viewHolder.ivTournamentImage);

				}
			});
			// The null check comes first because the zero comparison unboxes userId. A null or
			// zero id shows the prize text; any other id hides it.
			if (GlobalApplication.userInfo.userId != null
					&& GlobalApplication.userInfo.userId != 0)
				viewHolder.tvTournamentPrize.setVisibility(View.GONE);
			else {
				viewHolder.tvTournamentPrize.setVisibility(View.VISIBLE);
				viewHolder.tvTournamentPrize
						.setText(tourneyDetails.PrizeSummary);
			}

		}
	}

	private static class ViewHolder {
		int position;
		ImageView ivTournamentImage;
		TextView tvTournamentDate, tvPlayersJoined, tvTourneyName, tvRank,
				tvTournamentPrize;
	}
}
