/*
 * Shows a user's prizes as list rows with the prize amount, the tournament short name and, when
 * known, the gift date in parentheses. getView reuses a recycled row when one is given, otherwise
 * inflates one and caches its three text views in a ViewHolder kept as the row's tag; populateView
 * then fills those views from the item at the holder's position. A single date formatter built in
 * the constructor is shared by all rows.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.UserPrizeDetailsDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PrizeListingAdapter extends BaseAdapter {
    Context context;
    ArrayList<UserPrizeDetailsDto> lstPrizes;
    SimpleDateFormat sdf;

    public PrizeListingAdapter(Context _context, ArrayList<UserPrizeDetailsDto> _lstPrizes) {
        context = _context;
        lstPrizes = _lstPrizes;
        // Pattern yields a two-digit day, the abbreviated month name and a four-digit year, in the
        // device's default locale and time zone.
        sdf = new SimpleDateFormat("dd MMM yyyy");

    }

    @Override
    public int getCount() {
        return lstPrizes.size();
    }

    @Override
    public Object getItem(int position) {
        return lstPrizes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's UserId, so rows for the same user share one id.
        return lstPrizes.get(position).UserId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false lets the row layout's own layout
            // parameters apply without adding the row to the list yet.
            rowView = inflater.inflate(R.layout.prize_listing_row, parent, false);
            viewHolder = new ViewHolder();
            setupView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Stored before populateView, which looks the item up by this position.
        viewHolder.position = position;
        populateView(viewHolder);
        return rowView;
    }

    private void populateView(ViewHolder viewHolder) {
        UserPrizeDetailsDto userPrizeDetail = (UserPrizeDetailsDto) getItem(viewHolder.position);
        // The amount is converted to text with String.valueOf before it is set.
        viewHolder.tvAmount.setText(String.valueOf(userPrizeDetail.PrizeAmount));
        viewHolder.tvTournamentName.setText(String.valueOf(userPrizeDetail.TournamentShortName));
        // The date is written only when GiftDate is present, and is wrapped in parentheses.
        if (userPrizeDetail.GiftDate != null)
            viewHolder.tvDate.setText("(" + String.valueOf(sdf.format(userPrizeDetail.GiftDate)) + ")");
    }

    /**
     * Looks up the three text views once per inflated row so later binds skip findViewById.
     */
    private void setupView(View rowView, ViewHolder viewHolder) {
        viewHolder.tvAmount = (TextView) rowView.findViewById(R.id.tvAmount);
        viewHolder.tvDate = (TextView) rowView.findViewById(R.id.tvDate);
        viewHolder.tvTournamentName = (TextView) rowView.findViewById(R.id.tvTournamentName);
    }

    private static class ViewHolder {
        private int position;
        private TextView tvDate;
        private TextView tvTournamentName;
        private TextView tvAmount;
    }
}
