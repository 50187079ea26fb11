/*
 * Shows a list of Target items as cards, each with its channel, actual and target texts, read
 * straight from the list given to the constructor. Rows are recycled, and a ViewHolder stored in
 * each row's tag keeps the three looked-up text views.
 */
package com.telnonix.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Target;

import java.util.List;

public class TargetChannelAdapter extends BaseAdapter{

    List<Target> mtList;
    private Context mContext;

    /**
     * The holder finds the three text views once, when its row is inflated.
     */
    private class ViewHolder {
        public ViewHolder(View view) {
            ChannelText = (TextView)view.findViewById(R.id.channel_txt);
            ActualText = (TextView)view.findViewById(R.id.conversion_txt);
            TargetText = (TextView)view.findViewById(R.id.target_txt);
        }
        TextView ChannelText;
        TextView ActualText;
        TextView TargetText;
    }

    public TargetChannelAdapter(Context context, List<Target> targetList){
        mContext = context;
        mtList = targetList;
    }

    @Override
    public int getCount() {
        return mtList.size();
    }

    @Override
    public Target getItem(int i) {
        return mtList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow positions rather than items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (view == null) {
            // A card is inflated only when no recycled view is offered.
            view = LayoutInflater.from(mContext).inflate(R.layout.target_item_card, viewGroup, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Target mItem = getItem(i);

        // Each bind sets all three texts, so no value from a recycled card carries over.
        viewHolder.ChannelText.setText(mItem.getChannel());
        viewHolder.ActualText.setText(mItem.getActual());
        viewHolder.TargetText.setText(mItem.getTarget());

        return view;
    }
}
