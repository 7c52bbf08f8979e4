/*
 * Lists hall-of-fame entries with each user's rank and name, and marks the row of one given user
 * with a star. getView inflates or recycles a row, keeps its three text views in a holder set as
 * the tag, and populateViews fills them from the entry at the holder's position.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.HOFDto;

import java.util.ArrayList;

public class HallOfFameListingAdapter extends BaseAdapter {


    ArrayList<HOFDto> hallOfFames;
    Context context;
    /**
     * ID of the user whose row gets the star, compared with each entry's UserId.
     */
    long userId;

    public HallOfFameListingAdapter(Context _context, ArrayList<HOFDto> _hallOfFames, long _userId) {

        this.context = _context;
        this.hallOfFames = _hallOfFames;
        this.userId = _userId;
    }

    @Override
    public int getCount() {

        return hallOfFames.size();
    }

    @Override
    public Object getItem(int position) {

        return hallOfFames.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Entries are identified by UserId, so a user listed twice would give two rows the same
        // ID.
        return hallOfFames.get(position).UserId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View _view = convertView;

        ViewHolder _viewHolder;
        if (_view == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _view = vi.inflate(R.layout.halloffame_listing_row, null);
            _viewHolder = new ViewHolder();
            setUpView(_view, _viewHolder);
            _view.setTag(_viewHolder);

        } else {

            _viewHolder = (ViewHolder) _view.getTag();
        }

        _viewHolder.position = position;
        populateViews(_viewHolder);
        return _view;
    }

    private void populateViews(ViewHolder viewHolder) {

        HOFDto hallOfFame = (HOFDto) getItem(viewHolder.position);
        // The rank is converted to text first, because passing the int straight to setText would
        // be read as a string resource ID.
        viewHolder.tvHallOfFameUserRank.setText(String.valueOf(hallOfFame.UserRank));
        viewHolder.tvHallOfFameUserName.setText(hallOfFame.UserName);

        // The star shows only when the entry's UserId equals the adapter's userId. Other rows set
        // it to GONE, which also removes a star left on a recycled row and frees its space.
        if (hallOfFame.UserId == userId) {

            viewHolder.tvHallOfFameStarRank.setBackgroundResource(R.drawable.star_enable);
            viewHolder.tvHallOfFameStarRank.setVisibility(View.VISIBLE);

        } else

        {
            viewHolder.tvHallOfFameStarRank.setVisibility(View.GONE);
        }
    }

    private void setUpView(View view, ViewHolder viewHolder) {

        viewHolder.tvHallOfFameUserRank = (TextView) view.findViewById(R.id.tvHallOfFameUserRank);
        viewHolder.tvHallOfFameUserName = (TextView) view.findViewById(R.id.tvHallOfFameUserName);
        viewHolder.tvHallOfFameStarRank = (TextView) view.findViewById(R.id.tvHallOfFameStarRank);
    }

    private static class ViewHolder {

        private int position;
        private TextView tvHallOfFameUserRank;
        private TextView tvHallOfFameUserName;
        private TextView tvHallOfFameStarRank;


    }

}
