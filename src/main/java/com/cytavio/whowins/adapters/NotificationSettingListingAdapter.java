/*
 * Backs a list of notification settings, showing each setting's type as text and its on/off status
 * as a check box. getView inflates a row only when no recycled row is given, caches its two views
 * in a ViewHolder stored as the row's tag, then fills them from the item at the holder's current
 * position. Toggling the check box writes the new value straight back into the
 * NotificationSettingDto inside the list passed to the constructor, so the caller reads the user's
 * choices from that same list with no callback.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cytavio.whowins.R;
import com.cytavio.whowins.dto.responsedto.NotificationSettingDto;

import java.util.ArrayList;

public class NotificationSettingListingAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference from the constructor, so check box edits land in the caller's own list
     * objects.
     */
    ArrayList<NotificationSettingDto> lstNotificationSetting;

    public NotificationSettingListingAdapter(Context _context, ArrayList<NotificationSettingDto> _lstNotificationSetting) {
        context = _context;
        lstNotificationSetting = _lstNotificationSetting;
    }

    @Override
    public int getCount() {
        return lstNotificationSetting.size();
    }

    @Override
    public Object getItem(int position) {
        return lstNotificationSetting.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the setting's NotificationId, so ids follow the data rather than the row
        // position.
        return lstNotificationSetting.get(position).NotificationId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.notification_setting_listing_row, null);
            viewHolder = new ViewHolder();
            //setup a view holder
            setupView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        } else {
            //Reuse view holder and minimize number of view lookup
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Set on every bind, recycled rows included, because the check box listener reads it at
        // click time to decide which setting to update.
        viewHolder.position = position;
        populateView(rowView, viewHolder);
        return rowView;
    }

    private void populateView(View rowView, ViewHolder viewHolder) {
        NotificationSettingDto notificationSetting = (NotificationSettingDto) getItem(viewHolder.position);
        viewHolder.tvNotificationType.setText(notificationSetting.NotificationType);
        // setChecked can fire the listener attached in setupView; since position was updated
        // before this call, that listener writes the value back to this same item and changes
        // nothing.
        viewHolder.cbNotificationStatus.setChecked(notificationSetting.NotificationStatus);
    }

    private static class ViewHolder {
        CheckBox cbNotificationStatus;
        TextView tvNotificationType;
        int position;
    }

    private void setupView(View rowView, final ViewHolder viewHolder) {
        viewHolder.cbNotificationStatus = (CheckBox) rowView.findViewById(R.id.cbNotificationStatus);
        viewHolder.tvNotificationType = (TextView) rowView.findViewById(R.id.tvNotificationType);

        // Attached once per inflated row and bound to the holder rather than to a fixed position,
        // so a recycled row always updates the item it currently shows.
        viewHolder.cbNotificationStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((NotificationSettingDto) getItem(viewHolder.position)).NotificationStatus = isChecked;
            }
        });
    }
}
