/*
 * Fills a ticket card's inner layout from a CallToAction. setupInnerViewElements looks up every
 * view, then writes the creation date, title, branch, product or products, information text,
 * category and photos. Each missing value is replaced by "No " plus a configured word. The
 * call-to-action, context and fallback words are read directly and only once, so they must be set
 * through their setters before the layout is set up. Red-flag tickets split their information into
 * description, question and answer rows. Photos go to a grid backed by the inner ImageAdapter,
 * which reads the same call-to-action, and taps on the grid go to the listener set from outside.
 */
package com.telnonix.mobile.android.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.CallToAction;
import com.telnonix.mobile.android.model.Functionality;
import com.telnonix.mobile.android.model.Photo;
import com.telnonix.mobile.android.model.Product;
import com.telnonix.mobile.android.ui.FunctionDB;
import com.telnonix.mobile.android.ui.widget.BezelImageView;
import com.telnonix.mobile.android.ui.widget.ExpandableHeightGridView;

import java.text.SimpleDateFormat;
import java.util.List;

public class TicketRequestInformationCard extends BaseCard {
    private TextView mCategoryName;
    private TextView mCategoryLabel;
    private TextView mTicketMessage;
    private TextView mDate;
    private TextView mStoreName;
    private TextView mProductName;
    private TextView mDescription;
    private LinearLayout mImageContainer;
    private ExpandableHeightGridView mGridView;
    /**
     * When true, the product line lists every name from getProducts; when false, it shows the
     * single name from getProduct.
     */
    private boolean multiProducts;
    /**
     * Each fallback word is shown after "No " when its matching value is missing, so
     * setNoStoreValue("store") gives "No store".
     */
    private String mNoStoreValue = "";
    private String mNoProductValue = "";
    private String mNoCategory = "";
    private String mNoDescription = "";
    protected CallToAction callToAction;
    /**
     * Set through setContext and used for the feature lookup in displayCategories, so it must be
     * non-null when setupInnerViewElements runs.
     */
    protected Context mContext;

    private TextView txtAnswer;
    private TextView txtQuestionName;
    private TableRow tblAnswer;
    private TableRow tblRowQuestionName;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public CallToAction getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(final CallToAction callToAction) {
        this.callToAction = callToAction;
    }

    public TicketRequestInformationCard(final Context context, final int innerLayout) {
        super(context, innerLayout);
    }

    @Override
    public void setContext(final Context mContext) {
        this.mContext = mContext;
    }

    public void setNoStoreValue(final String val) {
        mNoStoreValue = val;
    }

    public void setNoProductValue(final String val) {
        mNoProductValue = val;
    }

    public void setNoCategoryValue(final String val) {
        mNoCategory = val;
    }

    public void setNoDescription(final String val) {
        mNoDescription = val;
    }

    public void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setMultiProducts(final boolean multiProducts) {
        this.multiProducts = multiProducts;
    }

    @Override
    public void setupInnerViewElements(final ViewGroup parent, final View view) {
        mTicketMessage = (TextView) parent.findViewById(R.id.ticket_message);
        mDate = (TextView) parent.findViewById(R.id.ticket_date);
        mGridView = (ExpandableHeightGridView) parent.findViewById(R.id.photo_grid);
        mCategoryLabel = (TextView) parent.findViewById(R.id.catergory_label);
        mStoreName = (TextView) parent.findViewById(R.id.branch_name);
        mProductName = (TextView) parent.findViewById(R.id.product_name);
        mCategoryName = (TextView) parent.findViewById(R.id.category_name);
        mDescription = (TextView) parent.findViewById(R.id.txtInformation);
        mImageContainer = (LinearLayout) parent.findViewById(R.id.imageContainer);

        tblRowQuestionName = (TableRow)parent.findViewById(R.id.questionNameRow);
        tblAnswer = (TableRow)parent.findViewById(R.id.answerRow);
        txtQuestionName = (TextView)parent.findViewById(R.id.txtQuestionName);
        txtAnswer = (TextView)parent.findViewById(R.id.txtAnswer);

        // The category views are only ever made visible here, never hidden, so when the lookup
        // finds nothing they keep whatever visibility the layout gives them.
        if (displayCategories()) {
            mCategoryLabel.setVisibility(View.VISIBLE);
            mCategoryName.setVisibility(View.VISIBLE);
        }

        // A null creation date leaves the date view with its layout text.
        if (callToAction.getCreatedAt() != null) {
            // Day and month names follow the device's default locale. The 12-hour hour is
            // followed by the am/pm marker.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy hh:mm aaa");
            final String date = simpleDateFormat.format(callToAction.getCreatedAt());
            mDate.setText(date);
        }

        if (callToAction.getTitle() != null) {
            // A null title leaves the view untouched, while an empty title shows "No description"
            // instead of a blank line.
            mTicketMessage.setText(callToAction.getTitle().equals("") ? "No description" : callToAction.getTitle());
        }

        if (callToAction.getBranch() != null && callToAction.getBranch().getName() != null) {
            mStoreName.setText(callToAction.getBranch().getName());
        } else {
            mStoreName.setText("No " + mNoStoreValue);
        }

        if (!multiProducts) {
            if (callToAction.getProduct() != null && callToAction.getProduct().getName() != null) {
                mProductName.setText(callToAction.getProduct().getName());
            } else {
                mProductName.setText("No " + mNoProductValue);
            }
        } else {
            // Names are joined with a bare comma, so products named A and B give "A,B". An empty
            // but non-null list yields an empty product line rather than the fallback.
            if (callToAction.getProducts() != null) {
                final StringBuilder productString = new StringBuilder();
                for (final Product product : callToAction.getProducts()) {
                    // An empty builder marks the first name, which gets no leading comma.
                    if (productString.toString().equals("")) {
                        productString.append(product.getName());
                    } else {
                        productString.append(",");
                        productString.append(product.getName());

                    }
                }
                mProductName.setText(productString.toString());
            } else {
                mProductName.setText("No " + mNoProductValue);
            }
        }

        // Only red-flag tickets make the question and answer rows visible; for other tickets those
        // rows keep their layout state.
        if (callToAction.getIsRedFlagTicket().equals(true) ){
            String strDescription = "No Description";
            String strQuestion = "No Question";
            String strAnswer = "No Answer";

            tblRowQuestionName.setVisibility(View.VISIBLE);
            tblAnswer.setVisibility(View.VISIBLE);

            // For red-flag tickets, information is read as "description;question;answer". For
            // example, "Leak;Where?;Kitchen" fills the three views in that order. Null or empty
            // information keeps the three "No ..." defaults, and a missing or empty trailing part
            // keeps its own.
            if (callToAction.getInformation() == null || callToAction.getInformation().equals("")){
            } else{

                String mDirectStringDescription = callToAction.getInformation();
                String [] arrDescription = mDirectStringDescription.split(";");
                // The first element always exists after split, so a leading ";" as in
                // ";Where?;Kitchen" gives an empty description rather than the default.
                strDescription = arrDescription[0];
                strQuestion = arrDescription.length > 1 ? arrDescription[1] : strQuestion;
                strAnswer = arrDescription.length > 2 ? arrDescription[2] : strAnswer;
            }

            mDescription.setText(strDescription);
            txtQuestionName.setText(strQuestion);
            txtAnswer.setText(strAnswer);

        } else{
            // Other tickets show the information whole, semicolons included. Only null falls back
            // to the "No " text, while an empty string shows blank.
            if (callToAction.getInformation() != null) {
                mDescription.setText(callToAction.getInformation());
            } else {
                mDescription.setText("No " + mNoDescription);
            }
        }



        if (callToAction.getCallToActionCatergory() != null && callToAction.getCallToActionCatergory().getCategoryName() != null) {
            mCategoryName.setText(callToAction.getCallToActionCatergory().getCategoryName());
        } else {
            mCategoryName.setText("No " + mNoCategory);
        }

        // With at least one photo, the grid gets an adapter and the external click listener.
        // Without photos, the whole image container is set to GONE, so it takes no space in the
        // layout.
        if (callToAction.getPhotos() != null && callToAction.getPhotos().size() > 0) {
            final ImageAdapter imageAdapter = new ImageAdapter(getContext());
            mGridView.setAdapter(imageAdapter);
            mGridView.setOnItemClickListener(mOnItemClickListener);
            mGridView.setExpanded(true);

        } else {
            mImageContainer.setVisibility(View.GONE);

        }

    }


    /**
     * Grid adapter over the enclosing card's photo list. It keeps no list of its own, so count and
     * items come from callToAction.getPhotos() at the moment of each call.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return callToAction.getPhotos().size();
        }

        @Override
        public Object getItem(final int position) {
            return callToAction.getPhotos().get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            // A recycled convertView is reused, and the photo of this position is loaded into it.
            if (convertView == null) {
                final LayoutInflater li = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = li.inflate(R.layout.grid_item_photo, null);
            } else {
                view = convertView;
            }
            // The photo view is looked up on every call, for freshly inflated and recycled views
            // alike.
            final BezelImageView photoView = (BezelImageView) view.findViewById(R.id.photo);

            Picasso picasso = Picasso.with(getContext());
            // Picasso loads the URL of the photo's location, scales it to fit inside a square
            // whose side is the image_feedback_size dimension while keeping its aspect ratio, and
            // puts it into the view.
            picasso.load(((Photo) getItem(position)).getLocation().getUrl()).resizeDimen(R.dimen.image_feedback_size, R.dimen.image_feedback_size).centerInside().into(photoView);
            return view;
        }
    }

    /**
     * Turns category display on when the local FunctionDB returns at least one functionality for
     * code "117"; an empty list leaves it off. A new FunctionDB is opened with mContext on each
     * call.
     */
    private boolean displayCategories() {
        boolean ticketCategoryEnabled = false;
        FunctionDB functionDB = new FunctionDB(mContext);
        List<Functionality> functionalities = functionDB.getAllFunctionsCode("117");

        if (functionalities.size() > 0) {
            ticketCategoryEnabled = true;
        }
        return ticketCategoryEnabled;

    }
}
