/*
 * Binds each Document to a row showing its file name and how long ago it was created, with a
 * delete icon on every row. Tapping the icon first checks connectivity through AppStatus. When
 * offline it shows a notice; when online it asks for confirmation. On confirmation the document
 * leaves the adapter's list at once, and is then marked deleted and saved in the background.
 */
package com.telnonix.mobile.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Document;

import java.util.List;

public class ListStoreDocumentsAdapter extends ArrayAdapter<Document> {


    /**
     * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView txtTitle;
        TextView txtDate;
        TextView txtDescription;
        ImageView imgOptions;
    }

    private List<Document> mDocumentList;
    private Branch mBranch;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it carries no
     * per-row state between calls.
     */
    private ViewHolder holder;
    private LayoutInflater inflater;
    public Context mContext;

    //context
    public ListStoreDocumentsAdapter(Context context, List<Document> objects) {
        // The layout resource is 0 because getView inflates its own layout. ArrayAdapter keeps the
        // passed list, so remove() in the superclass and mDocumentList.get() here act on the same
        // list.
        super(context, 0, objects);
        mDocumentList = objects;
        mContext = context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //setBranch
    public void setBranch(Branch branch) {
        mBranch = branch;
    }

    //get view
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_store_tab, parent, false);
            holder = new ViewHolder();
            holder.txtDescription = (TextView) convertView.findViewById(R.id.description);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.title);
            holder.txtDate = (TextView) convertView.findViewById(R.id.date);
            holder.imgOptions = (ImageView) convertView.findViewById(R.id.imgOptions);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }


        // The icon and its listener are set on every bind, so a recycled row never keeps the
        // handler of an earlier position.
        int drawable = R.drawable.delete;
        Drawable mydrawable = ContextCompat.getDrawable(getContext(), drawable);
        holder.imgOptions.setImageDrawable(mydrawable);
        holder.imgOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkIfOnline()) {
                    // The document is read from the list when the icon is tapped, using the
                    // position captured at bind time.
                    showAlertDialog(mDocumentList.get(position));
                } else {

                    showAlertDialog("Your currently offline so please check your network connection and try again");
                }


            }
        });

        // The description view is always hidden in these rows.
        holder.txtDescription.setVisibility(View.GONE);

        Document documents = mDocumentList.get(position);
        if (documents != null) {

            holder.txtTitle.setText(documents.getFileName());
            long DateCreatedTemp = documents.getCreatedAt().getTime();
            // The time is relative to now and abbreviated, with seconds as the smallest unit, so a
            // very recent file shows a span in seconds.
            CharSequence DateCreated = DateUtils.getRelativeTimeSpanString(DateCreatedTemp,
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);

            holder.txtDate.setText(DateCreated);

        }
        return convertView;
    }


    /**
     * Plain notice whose single OK button only closes the dialog.
     */
    public void showAlertDialog(String message) {


        AlertDialog.Builder noConnection = new AlertDialog.Builder(mContext);
        noConnection.setTitle("Information");
        noConnection.setMessage(message);
        noConnection.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        noConnection.show();

    }

    //CHECK IF ONLINE

    private boolean checkIfOnline(){

        // Mirrors AppStatus's online flag and returns it.
        boolean onLine = true;
        if(!AppStatus.getInstance(mContext).isOnline())
        {
            onLine = false;
        }

        return onLine;
    }

    //showdialog
    public void showAlertDialog(final Document document) {

        AlertDialog.Builder noConnection = new AlertDialog.Builder(mContext);
        noConnection.setTitle("Information");
        noConnection.setMessage("Are you sure you would want to remove this record");
        noConnection.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // remove() updates the list and refreshes the rows first, so the row is gone
                // before the background save runs. The save's result is not acted on.
                if (document != null) {
                    remove(document);
                    document.setDeleted();
                    document.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(com.parse.ParseException e) {
                        }
                    });


                }
            }
        });


        noConnection.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        noConnection.show();

    }


}
