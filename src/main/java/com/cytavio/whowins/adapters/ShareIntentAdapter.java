/*
 * Fills a grid with the apps that can receive shared text, one cell per ResolveInfo, showing each
 * app's label and icon. getView inflates a cell only when no recycled one is given, caches its
 * image and text views in a ViewHolder stored as the tag, and populateView loads the label and
 * icon through the PackageManager for the item at the holder's position. The subject and share
 * text passed to the constructor are kept on the adapter alongside the list.
 */
package com.cytavio.whowins.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavio.whowins.R;

import java.util.List;

public class ShareIntentAdapter extends BaseAdapter {

    private Context context;
    private List<ResolveInfo> plainTextActivities;
    private static final String TAG = ShareIntentAdapter.class
            .getSimpleName();
    String subject;
    String shareText;

    public ShareIntentAdapter(Context _context, String _subject, String _shareText,
                              List<ResolveInfo> _plainTextActivities) {
        context = _context;
        plainTextActivities = _plainTextActivities;
        subject = _subject;
        shareText = _shareText;
    }

    @Override
    public int getCount() {
        return plainTextActivities.size();
    }

    @Override
    public Object getItem(int position) {
        return plainTextActivities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ResolveInfo carries no id of its own here, so the position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.griditem_share_us, null);
            viewHolder = new ViewHolder();
            setupView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // Stored first because populateView looks up the ResolveInfo by this position.
        viewHolder.position = position;
        populateView(rowView, viewHolder);
        return rowView;
    }

    private void populateView(View rowView, ViewHolder viewHolder) {
        ResolveInfo info = (ResolveInfo) getItem(viewHolder.position);
        // Label and icon come from the app's ApplicationInfo rather than the activity, so an app
        // with several share targets shows the same name and icon in each cell.
        viewHolder.tvName.setText(String.valueOf(info.activityInfo.applicationInfo.loadLabel(context.getPackageManager())));
        viewHolder.imgIcon.setImageDrawable(info.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
    }

    private static class ViewHolder {
        ImageView imgIcon;
        TextView tvName;
        int position;
    }

    /**
     * Looks up the icon and name views once per inflated cell.
     */
    private void setupView(View rowView, ViewHolder viewHolder) {
        viewHolder.imgIcon = (ImageView) rowView.findViewById(R.id.icon);
        viewHolder.tvName = (TextView) rowView.findViewById(R.id.text);
    }
}
