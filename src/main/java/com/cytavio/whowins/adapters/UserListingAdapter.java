/*
 * Lists users with an avatar and a name, and for the FRIENDS page type also an email and a join
 * date. The page type is fixed at construction and checked both when a row's views are looked up
 * and when it is bound, so the extra fields are found and filled together. The avatar drawable
 * name is "avatar_" plus EnglishNumberToWords.convert of a positive AvatarId, resolved through
 * getResId. Rows are recycled through a holder kept in the view tag.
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
import com.cytavio.whowins.dto.responsedto.InviteFriendsDto;
import com.cytavio.whowins.helper.EnglishNumberToWords;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UserListingAdapter extends BaseAdapter{

	ArrayList<InviteFriendsDto.Friend> lstUsers;
	Context context;
	SimpleDateFormat sdf;
    PageType pageType;
    
    public UserListingAdapter(Context _context, ArrayList<InviteFriendsDto.Friend> _lstUsers, PageType _pageType) {
    	context = _context;
    	lstUsers = _lstUsers;
    	// Built once and reused for every row's join date.
    	sdf = new SimpleDateFormat("dd MMM yyyy, HH:mm a");
   	    pageType = _pageType;
	}

	@Override
	public int getCount() {
		return lstUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return lstUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the users' UserId values.
		return lstUsers.get(position).UserId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View _view = convertView;
		ViewHolder _viewHolder;
		if(_view==null)
		{
			LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = inflater.inflate(R.layout.user_listing_row, null);
			_viewHolder = new ViewHolder();
			setupView(_view, _viewHolder);
			_view.setTag(_viewHolder);
		}
		else
		{
			_viewHolder = (ViewHolder)_view.getTag();
		}
		_viewHolder.position = position;
		populateView(_viewHolder);
		return _view;
	}

	private void populateView(ViewHolder viewHolder) {
		InviteFriendsDto.Friend userInfo = (InviteFriendsDto.Friend)getItem(viewHolder.position);
		// With an AvatarId of 0 or less the layout's own avatar_zero is shown.
		if(userInfo.AvatarId > 0)
			viewHolder.imgProfilePic.setImageResource(getResId("avatar_" + EnglishNumberToWords.convert(userInfo.AvatarId)));
		else
			viewHolder.imgProfilePic.setImageResource(R.drawable.avatar_zero);
		viewHolder.tvUserName.setText(userInfo.UserName);
		// Only FRIENDS rows have tvEmailId and tvJoinDate looked up in setupView; for other page
		// types those holder fields stay null, so this check must match the one there.
		if(pageType==PageType.FRIENDS)
		{
			viewHolder.tvEmailId.setText(userInfo.Email);
			// With a null JoinDate the join date text is left as it was.
			if(userInfo.JoinDate!=null){
				viewHolder.tvJoinDate.setText(sdf.format(userInfo.JoinDate));
			}
		}
	}

	private void setupView(View view, ViewHolder viewHolder) {
		viewHolder.tvUserName = (TextView)view.findViewById(R.id.tvUserName);
		viewHolder.imgProfilePic = (ImageView)view.findViewById(R.id.imgProfilePic);
		// Email and join date views are made visible only here; for other page types this adapter
		// does not change their visibility.
		if(pageType==PageType.FRIENDS)
		{
			viewHolder.tvEmailId = (TextView)view.findViewById(R.id.tvEmailId);
			viewHolder.tvEmailId.setVisibility(View.VISIBLE);
			viewHolder.tvJoinDate = (TextView)view.findViewById(R.id.tvJoinDate);
			viewHolder.tvJoinDate.setVisibility(View.VISIBLE);
		}
	}
	
	private static class ViewHolder {
	    private TextView tvUserName;
	    private ImageView imgProfilePic;
	    private TextView tvEmailId;
	    private int position;
	    private TextView tvJoinDate;
	}
	
	/**
	 * Reads the named static int field of R.drawable through reflection, returning -1 and printing
	 * the stack trace if it is missing.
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

	/**
	 * Within this adapter only FRIENDS changes which views are looked up and filled.
	 */
	public enum PageType {
		FRIENDS, FOLLOWERS, FOLLOWINGS, SEARCH
	}
}
