/*
 * Shows a list of drawable resource IDs as square tiles, each a TextView whose background is the
 * drawable at that position.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AvatarListingAdapter extends BaseAdapter {

    ArrayList<Integer> avatarList;
    Context context;

    public AvatarListingAdapter(Context context, ArrayList avatarList) {

        this.context = context;
        this.avatarList = avatarList;
    }


    @Override
    public int getCount() {

        return avatarList.size();
    }

    @Override
    public Object getItem(int position) {

        return avatarList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The resource ID doubles as the item ID, so two equal entries share an ID.
        return avatarList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView _tvAvatar;

        if (convertView == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // A new tile is a quarter of the screen width on both sides, so a 1080-pixel-wide
            // screen gives 270 by 270. A recycled tile keeps its size and only gets a new
            // background.
            int _width = dm.widthPixels;

            _tvAvatar = new TextView(context);
            _tvAvatar.setLayoutParams(new AbsListView.LayoutParams(_width / 4, _width / 4));
            _tvAvatar.setPadding(8, 8, 8, 8);

        } else {
            _tvAvatar = (TextView) convertView;
        }

        _tvAvatar.setBackgroundResource(avatarList.get(position));
        return _tvAvatar;
    }
}
