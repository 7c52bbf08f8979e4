/*
 * Shows each of the user's tournaments as a tile: a square background image with a rank number on
 * it and the tournament's short name below. The tile's view tree is built in code on first use and
 * taken apart by child index when recycled. The background and rank text depend on the user's
 * rank, the tournament's prize count and whether the tournament has ended.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.UserTournamentDto;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

public class UserHOFAdapter extends BaseAdapter {

	/**
	 * Inclusive bounds for the random background number picked for ended tournaments.
	 */
	private int min = 1, max = 9;
	private static final String HALL_OF_FAME = "halloffame";
	Context context;
	private ArrayList<UserTournamentDto> userTournamentsList;

 // Constructor
	public UserHOFAdapter(Context c, ArrayList<UserTournamentDto> userTournamentsList) {
		context = c;
		this.userTournamentsList = userTournamentsList;
	}

	@Override
	public int getCount() {
		return userTournamentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return userTournamentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return userTournamentsList.get(position).TournamentId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout _llMain;
		LinearLayout _llBackground;
		TextView _tvRank;
		TextView _tvName;
		if (convertView == null) 
		{
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int _width = dm.widthPixels;

			_llMain = new LinearLayout(context);
			_llMain.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			_llMain.setOrientation(LinearLayout.VERTICAL);
			_llMain.setGravity(Gravity.CENTER);

			_llBackground = new LinearLayout(context);
			// The background is a square a quarter of the screen width on each side, so a
			// 1080-pixel-wide screen gives 270 by 270 pixels.
			_llBackground.setLayoutParams(new LinearLayout.LayoutParams(_width /4, _width /4));
			_llBackground.setGravity(Gravity.TOP | Gravity.CENTER);

			_tvRank = new TextView(context);
			_tvRank.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			_tvRank.setPadding(8, 8, 8, 8);
			_tvRank.setTextSize(22);
			_tvRank.setTextColor(android.graphics.Color.WHITE);

			_tvName = new TextView(context);
			_tvName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			_tvName.setPadding(8, 8, 8, 20);
			_tvName.setTextSize(18);
			_tvName.setTextColor(android.graphics.Color.WHITE);
			_tvName.setGravity(Gravity.CENTER);
			
			// These addView calls fix the child indexes read back for recycled views: background
			// at 0 and name at 1 of the main layout, rank at 0 of the background.
			_llMain.addView(_llBackground);
			_llMain.addView(_tvName);
			_llBackground.addView(_tvRank);
		}
		else 
		{
			_llMain = (LinearLayout) convertView;
			_llBackground =(LinearLayout)_llMain.getChildAt(0);
			_tvRank = (TextView)_llBackground.getChildAt(0);
			_tvName = (TextView)_llMain.getChildAt(1);
		}
		// A rank above the prize count, such as rank 12 with 10 prize places, gets the halloffame3
		// background and no rank text.
		if(userTournamentsList.get(position).UserRank > userTournamentsList.get(position).LeadingBoardPrizeCount){
			_llBackground.setBackgroundResource(R.drawable.halloffame3);
			_tvRank.setText("");
		} else {
				
			if(userTournamentsList.get(position).IsTournamentEnd)
			{
				Random r = new Random();
				// nextInt(9) + 1 gives 1 to 9, so names run from halloffame1 to halloffame9; a new
				// number is drawn on every getView call, so a tile can change background when
				// rebound.
				int _random = r.nextInt(max - min + 1) + min;
				_llBackground.setBackgroundResource(getResId(HALL_OF_FAME + String.valueOf(_random)));
				_tvRank.setText(String.valueOf(userTournamentsList.get(position).UserRank));
			}
			else
			{
				_tvRank.setText("");
				_llBackground.setBackgroundResource(R.drawable.halloffame3);
			}
		}
		_tvName.setText(userTournamentsList.get(position).ShortName);
		return _llMain;
	}

	/**
	 * Reads the named static int field of R.drawable through reflection, returning -1 when it
	 * cannot be read.
	 */
	private int getResId(String resName) {
		int drawableResourceId = -1;

		try {
			Class res = R.drawable.class;
			Field field = res.getField(resName);
			drawableResourceId = field.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return drawableResourceId;
	}

}
