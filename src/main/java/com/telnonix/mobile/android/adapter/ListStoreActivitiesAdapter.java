/*
 * Binds StoreOverViewActivityClass items to list_item_store_tab rows for a ListView. Each row's
 * views are cached in a ViewHolder kept as the row's tag, so recycled rows skip findViewById. The
 * date column is a time span relative to the clock at bind time, so it does not refresh until the
 * row is bound again.
 */
package com.telnonix.mobile.android.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.StoreOverViewActivityClass;

import java.util.List;

/**
 * Adapter of a store's activity feed: one row per activity with its title, type and relative time.
 */
public class ListStoreActivitiesAdapter extends ArrayAdapter<StoreOverViewActivityClass> {

    /**
     * Created only when a new row is inflated, then stored in that row's tag and reused each time
     * the row is recycled.
     */
    private static class ViewHolder {
        TextView txtTitle;
        TextView txtDescription;
        TextView txtDate;
    }

    /**
     * Built once from the constructor's context instead of on every getView call.
     */
    private LayoutInflater inflater;

    public ListStoreActivitiesAdapter(Context context, List<StoreOverViewActivityClass> items) {
        // The resource id is 0 because getView inflates the row itself.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_store_tab, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtDescription = (TextView) convertView.findViewById(R.id.description);
            holder.txtDate = (TextView) convertView.findViewById(R.id.date);
            // Activities have no row action.
            convertView.findViewById(R.id.imgOptions).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            // The tag was set when this row was inflated, so the cast holds as long as only this
            // adapter's rows come back as convertView.
            holder = (ViewHolder) convertView.getTag();
        }

        StoreOverViewActivityClass activity = getItem(position);
        holder.txtTitle.setText(activity.getTitle());
        // The description view shows the activity's type.
        holder.txtDescription.setText(activity.getType());
        // getTimeStamp must be non-null. SECOND_IN_MILLIS is the smallest unit used, so an
        // activity 30 seconds old is shown in seconds rather than as zero minutes. The
        // abbreviation flags shorten the unit and month names.
        holder.txtDate.setText(DateUtils.getRelativeTimeSpanString(activity.getTimeStamp().getTime(),
                System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH));
        return convertView;
    }
}
