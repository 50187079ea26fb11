/*
 * Feeds an expandable RecyclerView from a list of ApplicationSection groups. The library turns the
 * groups and their children into flat positions and calls the group or child create and bind pair
 * for each position. Group rows use the platform one-line layout and child rows use
 * list_item_application. Every child is cast to Application, so each section may hold only
 * Application items. Tapping a child starts ApplicationDetailActivity with the application number
 * as an extra.
 */
package com.telnonix.mobile.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Application;
import com.telnonix.mobile.android.model.ApplicationSection;
import com.telnonix.mobile.android.ui.phone.ApplicationDetailActivity;
import com.telnonix.mobile.android.util.DateUtils;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Expandable list of credit applications: one group per status, its applications (number, product,
 * start date) under it. Tapping an application opens its detail.
 */
public class ApplicationSectionAdapter extends ExpandableRecyclerViewAdapter<ApplicationSectionAdapter.SectionViewHolder, ApplicationSectionAdapter.ApplicationViewHolder> {

    /**
     * The sections go straight to the library base class. ApplicationSection must extend
     * ExpandableGroup for this call to compile.
     */
    public ApplicationSectionAdapter(List<ApplicationSection> sections) {
        super(sections);
    }

    /**
     * Holds the header's single text view. The view is looked up once per inflated row, so a
     * rebind only sets text.
     */
    static class SectionViewHolder extends GroupViewHolder {
        TextView title;

        SectionViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(android.R.id.text1);
        }
    }

    /**
     * Caches a child row's three text views, looked up once per inflated row.
     */
    static class ApplicationViewHolder extends ChildViewHolder {
        TextView number;
        TextView product;
        TextView start;

        ApplicationViewHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.application_number);
            product = (TextView) view.findViewById(R.id.product);
            start = (TextView) view.findViewById(R.id.application_start);
        }
    }

    @Override
    public SectionViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params apply.
        return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public ApplicationViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ApplicationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_application, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(SectionViewHolder holder, int flatPosition, ExpandableGroup group) {
        // Shows the title with its child count. For example, a group titled Pending that holds 3
        // applications shows "Pending (3)".
        holder.title.setText(group.getTitle() + " (" + group.getItemCount() + ")");
    }

    @Override
    public void onBindChildViewHolder(ApplicationViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // childIndex counts within this group, not in the flat list. The cast throws if a section
        // holds anything other than an Application.
        final Application application = (Application) group.getItems().get(childIndex);
        holder.number.setText("# " + application.getApplicationNumber());
        holder.product.setText(application.getProduct());
        // This DateUtils is the app's own util class, not the platform one. It receives the start
        // exactly as the raw string stored on the Application.
        holder.start.setText(DateUtils.newFormatDate(application.getApplicationStart()));
        // A new listener is set on every bind, so a recycled row opens the application it now
        // shows rather than the one it showed before. application is final so that the anonymous
        // listener can capture it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail fetches the application by its number.
                Context context = v.getContext();
                Intent intent = new Intent(context, ApplicationDetailActivity.class);
                intent.putExtra(ApplicationDetailActivity.EXTRA_APPLICATION_ID, application.getApplicationNumber());
                context.startActivity(intent);
            }
        });
    }
}
