/*
 * Renders a card for one branch: the retailer thumbnail, the branch name, the retailer name and a
 * count of the branch's open promotions. The caller sets the branch before setupInnerViewElements
 * runs; that method binds the views and fills them. The promotion count comes from a background
 * Parse count query and is cached in promotionCount, so later bindings of the same card reuse it
 * instead of querying again. When the current user's userType is BLACKOPS-USER, the query never
 * runs and the count label is hidden.
 */
package com.telnonix.mobile.android.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;

public class BranchCard extends BaseCard {

    private static final String TAG = LogUtils.makeLogTag(BranchCard.class);

    protected ImageView mImageView;

    protected TextView mBranchName;

    protected TextView mRetailerName;

    protected TextView mNumberOfPromotions;

    private Branch branch;

    /**
     * The value -1 marks the count as not yet fetched. A successful count query returns zero or
     * more, so -1 never collides with a real count.
     */
    private int promotionCount = -1;

    public BranchCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public BranchCard(Context context) {
        this(context, R.layout.branch_card_inner_content);
    }

    /**
     * Reads userType from the logged-in Parse user. With no logged-in user, or no userType value,
     * the result is false. The value is compared through toString, so any stored value whose text
     * equals BLACKOPS-USER matches.
     */
    private static Boolean isBlackOpsUser()
    {
        Boolean blackOpsUser = false;
        ParseUser currentUser = ParseUser.getCurrentUser();
        if(currentUser != null)
        {
            Object userType = currentUser.get("userType");
            if(userType != null && userType.toString().equals("BLACKOPS-USER"))
            {
                blackOpsUser = true;
            }

        }
        return blackOpsUser;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Views are looked up again on every bind. The branch must be non-null by now, because it
        // is dereferenced below without a check.
        mImageView = (ImageView) parent.findViewById(R.id.image_view);
        mBranchName = (TextView) parent.findViewById(R.id.branch_name);
        mRetailerName = (TextView) parent.findViewById(R.id.retailer_name);
        mNumberOfPromotions = (TextView) parent.findViewById(R.id.number_of_promotions);
        // Starts as an empty string so that a branch without a retailer skips the image load. A
        // null thumbnail from the retailer is caught by the same length check.
        String branchThumbnail = "";
        if(branch.getRetailer() != null)
        {
            branchThumbnail = branch.getRetailer().getThumbnail();
        }
        if(branchThumbnail != null && branchThumbnail.length() > 0)
        {
            // Picasso loads the image in the background and fits it into a square of
            // image_branch_size on each side, keeping its proportions and not cropping.
            Picasso.with(getContext()).load(branch.getRetailer().getThumbnail())
                .resizeDimen(R.dimen.image_branch_size, R.dimen.image_branch_size)
                .centerInside()
                .into(mImageView);
        }
        if(branch.getName() != null)
        {
            mBranchName.setText(branch.getName());
        }        
        if(branch.getRetailer() != null && branch.getRetailer().getName() != null)
        {
            mRetailerName.setText(branch.getRetailer().getName());
        }
        if(!isBlackOpsUser().equals(true)) {

            // On the first bind the query starts and the label keeps its current text until the
            // callback writes it. On later binds the cached count is written straight away.
            if(promotionCount == -1)
            {
                getPromotionCount(); // Populate it if we haven't already gotten the promotion count.
            }
            else
            {
                updatePromotionCountView(promotionCount);
            }
        }
        else
        {
            mNumberOfPromotions.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Counts promotions whose branch field is in a one-element list holding this branch and whose
     * open flag is true. On success the count is cached and shown. On an error the cache stays -1
     * and the label keeps its old text, so the next bind runs the query again.
     */
    private void getPromotionCount()
    {
        ParseQuery<Promotion> query = new ParseQuery<Promotion>(Promotion.class);

        ArrayList<Branch> branchArrayList = new ArrayList<Branch>();
        branchArrayList.add(branch);

        query.whereContainedIn("branch", branchArrayList);
        query.whereEqualTo("open", true);

        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    promotionCount = count; // Save it
                    updatePromotionCountView(promotionCount);

                    LogUtils.LOGD(TAG, "Promotion count is " + promotionCount + " for branch " + branch.getName());
                }
            }
        });
    }

    /**
     * Picks the wording from the count. A count of 0 gives "no " plus number_of_promotions, 1
     * gives "1 " plus number_of_promotions_singular, and 5 gives "5 " plus number_of_promotions.
     */
    private void updatePromotionCountView(int promotionCount)
    {
        if(promotionCount == 0)
        {
            mNumberOfPromotions.setText("no " + getContext().getResources().getString(R.string.number_of_promotions));
        }
        else if(promotionCount == 1)
        {
            mNumberOfPromotions.setText("" + promotionCount
                    + " " + getContext().getResources().getString(R.string.number_of_promotions_singular));
        }
        else
        {
            mNumberOfPromotions.setText("" + promotionCount
                    + " " + getContext().getResources().getString(R.string.number_of_promotions));
        }
    }
}
