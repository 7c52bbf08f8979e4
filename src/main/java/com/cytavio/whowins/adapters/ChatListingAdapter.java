/*
 * Shows chat messages as bubbles, with the current user's messages on the right and everyone
 * else's on the left. getView inflates or recycles a row and keeps its widgets in a holder set as
 * the view tag. populateViews then restyles the row from the message at the holder's position,
 * setting alignment, bubble, colours and typeface on every call so that these do not carry over
 * from a recycled row. addItem puts new messages into the same list the adapter reads.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.ChatDetailsDto;
import com.cytavio.whowins.helper.GlobalApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ChatListingAdapter extends BaseAdapter {
    ArrayList<ChatDetailsDto> usersChat;
    Context context;
    SimpleDateFormat sdf;

    public ChatListingAdapter(Context _context, ArrayList<ChatDetailsDto> _usersChat) {

        this.context = _context;
        this.usersChat = _usersChat;
        this.sdf = new SimpleDateFormat("dd MMM hh:mm a");
    }

    @Override
    public int getCount() {

        return usersChat.size();
    }

    @Override
    public Object getItem(int position) {

        return usersChat.get(position);
    }

    @Override
    public long getItemId(int position) {

        // ChatId is used as the item ID.
        return usersChat.get(position).ChatId;
    }

    /**
     * Appends to the list the adapter shares with its caller. It does not notify observers, so the
     * list view redraws only after notifyDataSetChanged is called.
     */
    public void addItem(ChatDetailsDto chat) {

        usersChat.add(chat);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View _view = convertView;

        ViewHolder _viewHolder;
        if (_view == null) {

            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _view = vi.inflate(R.layout.user_chat_listing_row, null);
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

        if (usersChat.size() > 0) {

            ChatDetailsDto chatDetails = (ChatDetailsDto) getItem(viewHolder.position);

            viewHolder.tvUserName.setText(chatDetails.ChatUserName);
            viewHolder.tvMessage.setText(chatDetails.ChatMessage);

            viewHolder.tvUserName.setTextColor(Color.parseColor("#eacabb"));
            viewHolder.tvMessage.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.tvTimeStamp.setTextColor(Color.parseColor("#b5e216"));

            if (chatDetails.CreatedDate != null) {
                // CreatedDate is shown as given, without formatting; a null date leaves the row's
                // existing timestamp text.
                viewHolder.tvTimeStamp.setText(chatDetails.CreatedDate);
            }

            // A message counts as the user's own when its sender name equals the name in
            // GlobalApplication.userInfo. The comparison is case-sensitive and calls equals on
            // ChatUserName, so that name must not be null.
            if (chatDetails.ChatUserName.equals(GlobalApplication.userInfo.userName)) {

                // Own messages align right with the outgoing bubble and extra right padding (10
                // left, 60 right, in pixels); other messages align left with the incoming bubble
                // and the padding reversed.
                viewHolder.llMain.setGravity(Gravity.RIGHT);
                viewHolder.ivBackground.setBackgroundResource(R.drawable.chat_bubble_from);
                viewHolder.tvUserName.setPadding(10, 0, 60, 0);
                viewHolder.tvMessage.setPadding(10, 0, 60, 0);
                viewHolder.tvTimeStamp.setPadding(10, 0, 60, 0);

            } else {

                viewHolder.llMain.setGravity(Gravity.LEFT);
                viewHolder.ivBackground.setBackgroundResource(R.drawable.chat_bubble_to);
                viewHolder.tvUserName.setPadding(60, 0, 10, 0);
                viewHolder.tvMessage.setPadding(60, 0, 10, 0);
            }

            // Messages from the sender named "Admin" are set bold italic. All others are reset to
            // normal, so a recycled admin row does not keep that style.
            if (chatDetails.ChatUserName.equals("Admin")) {
                viewHolder.tvMessage.setTypeface(null, Typeface.BOLD_ITALIC);
                viewHolder.tvUserName.setTypeface(null, Typeface.BOLD_ITALIC);
                viewHolder.tvTimeStamp.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                viewHolder.tvMessage.setTypeface(null, Typeface.NORMAL);
                viewHolder.tvUserName.setTypeface(null, Typeface.NORMAL);
                viewHolder.tvTimeStamp.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void setUpView(View view, ViewHolder viewHolder) {

        viewHolder.llMain = (RelativeLayout) view.findViewById(R.id.llMain);
        viewHolder.tvTimeStamp = (TextView) view.findViewById(R.id.tvTimeStamp);
        viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        viewHolder.tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        viewHolder.ivBackground = (ImageView) view.findViewById(R.id.ivBackground);
    }

    private static class ViewHolder {

        int position;
        private RelativeLayout llMain;
        private TextView tvUserName;
        private TextView tvMessage;
        private TextView tvTimeStamp;
        private ImageView ivBackground;

    }

}
