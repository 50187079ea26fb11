/*
 * Renders a full promotion card: the principle image, the closed overlay, name, dates, retailer,
 * product, promotion type, activation type, price, instruction, and the branches the promotion
 * covers. setPromotion must be called before setupInnerViewElements, which looks up every view and
 * fills it from the promotion and its product and principle. When the promotion has its own
 * branches, they are filtered through Branch.getUserBranchesByUserID, then listed by name and
 * counted. Otherwise only the single branch set through setBranch is shown. updateFeedbackIcon
 * switches the feedback image between the sent and not-sent drawables.
 */
package com.telnonix.mobile.android.ui.card;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.manager.LabelManager;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Principle;
import com.telnonix.mobile.android.model.Product;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.model.PromotionType;
import com.telnonix.mobile.android.util.CurrencyUtils;
import com.telnonix.mobile.android.util.DateUtils;

import java.util.List;

public class PromotionCard extends BaseCard {

    protected TextView mPromotionName;

    protected TextView mPromotionNumStores;

    protected TextView mStartDate;

    protected TextView mEndDate;

    protected TextView mRetailerName;

    protected TextView mProductName;

    protected TextView mRetailBranches;

    protected TextView mPrincipleName;

    protected TextView mPromotionType;
    
    protected TextView mPromotionActivationType;

    protected TextView mPrice;

    protected TextView mPromotionInstruction;
    
    protected ImageView mSupplierImage;

    protected ImageView mFeedbackImage;

    protected TextView mPrincipalLabel;

    protected TextView mProductLabel;

    protected View mClosedState;

    private Promotion promotion;

    private Branch branch;

    /**
     * Only stored and returned through the accessors. The binding takes its branches from the
     * promotion instead.
     */
    private List<Branch> branches;
    
    /**
     * Passed to LabelManager as a replace target to produce the product label text. It is empty
     * until setProductLabel is called.
     */
    public String productLabel = "";

    public void setProductLabel(String label)
    {
    	this.productLabel = label;
    }
    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }
    
    public List<Branch> getBranches() {
        return branches;
    }

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    public PromotionCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public PromotionCard(Context context) {
        this(context, R.layout.promotion_card_inner_content);
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Of these views, only mProductLabel is null-checked before it is used. The others are
        // used directly whenever their data is present.
        mPrincipalLabel = (TextView) parent.findViewById(R.id.principle_label);
        mProductLabel = (TextView) parent.findViewById(R.id.product_name_label);
        mSupplierImage = (ImageView) parent.findViewById(R.id.promotion_supplier_image);
        mClosedState = (View) parent.findViewById(R.id.closed_state);
        mPromotionName = (TextView) parent.findViewById(R.id.promotion_name);
        mPromotionNumStores = (TextView) parent.findViewById(R.id.number_of_stores);
        mPrincipleName = (TextView) parent.findViewById(R.id.principle_name);
        mStartDate = (TextView) parent.findViewById(R.id.start_date);
        mEndDate = (TextView) parent.findViewById(R.id.end_date);
        mRetailBranches = (TextView) parent.findViewById(R.id.retail_store);
        mRetailerName = (TextView) parent.findViewById(R.id.retailer_name);
        mProductName = (TextView) parent.findViewById(R.id.product_name);
        mPromotionType = (TextView) parent.findViewById(R.id.promotion_type);
        mPromotionActivationType = (TextView) parent.findViewById(R.id.promotion_activation_type);
        mPrice = (TextView) parent.findViewById(R.id.promotion_price);
        mPromotionInstruction = (TextView) parent.findViewById(R.id.promotion_instruction);
        mFeedbackImage = (ImageView) parent.findViewById(R.id.feedback_image);

        // The promotion must be non-null, but the product and principle may be missing. Each
        // missing link leaves the fields that depend on it unset.
        Product product = promotion.getProduct();
        Principle principle = null;
        if (product != null) {
            if (product.getPrinciple() != null) {
                principle = product.getPrinciple();
            }
        }

        String principleImageUrl = "";
        if (principle != null) {
            if (principle.getThumbnail() != null) {
                principleImageUrl = principle.getThumbnail();
            }
        }

        // The empty-string default means a missing principle or thumbnail skips the load. The load
        // itself reads the same thumbnail again through the product chain.
        if (principleImageUrl.length() > 0) {
            Picasso.with(getContext()).load(promotion.getProduct().getPrinciple().getThumbnail())
                    .resizeDimen(R.dimen.image_principal_size, R.dimen.image_principal_size)
                    .centerInside()
                    .into(mSupplierImage);
        }
        
        if(promotion.isOpen()) {
            //Hide the closed frame
            mClosedState.setVisibility(View.GONE);
        } else {
            //show the frame
            mClosedState.setVisibility(View.VISIBLE);
        }
               
        if (mProductLabel != null) {
            // LabelManager turns productLabel into the displayed text, so the label text comes
            // from that lookup rather than from the field directly.
            mProductLabel.setText(LabelManager.getInstance().getLabelByReplaceTarget(productLabel));
        }
        if (promotion.getName() != null) {
            mPromotionName.setText(promotion.getName());
        }
        // For example, three promotion branches of which two pass getUserBranchesByUserID produce
        // "A, B" in the store list and "2 " plus number_of_stores in the count.
        if (promotion.getBranches() != null && promotion.getBranches().size() > 0) {
            List<Branch> promotionUserBranches = Branch.getUserBranchesByUserID(promotion.getBranches());
            mRetailBranches.setText(getFormattedBranches(promotionUserBranches));
            String numberOfStoresText = String.valueOf(promotionUserBranches.size()) + " "
                    + getContext().getString(R.string.number_of_stores);
            mPromotionNumStores.setText(numberOfStoresText);
        }
        else {
            // Without promotion branches, the store count label keeps its earlier text, and only
            // this card's own branch name is shown, if one was set.
            if (branch != null) {
                mRetailBranches.setText(branch.getName());
            }
        }
        if (principle != null) {
            mPrincipleName.setText(principle.getName());
        }
        if (promotion.getStartDate() != null) {
            mStartDate.setText(DateUtils.formatDate(promotion.getStartDate()));
        }
        if (promotion.getEndDate() != null) {
            mEndDate.setText(DateUtils.formatDate(promotion.getEndDate()));
        }
        if (promotion.getRetailer() != null) {
            mRetailerName.setText(promotion.getRetailer().getName());
        }
        if (product != null) {
            mProductName.setText(product.getName());
        }
        if (promotion.getPromotionType() != null) {
            mPromotionType.setText(promotion.getPromotionType().getName());
            //Brag zone promotions are shown in bold capitals
            if (promotion.getPromotionType().getName().equals(PromotionType.PROMOTION_TYPE_BRAG_ZONE)) {
                mPromotionType.setAllCaps(true);
                mPromotionType.setTypeface(null, Typeface.BOLD);
            } else {
                // Setting the normal style explicitly undoes bold capitals left over from an
                // earlier bind of the same view.
                mPromotionType.setAllCaps(false);
                mPromotionType.setTypeface(null, Typeface.NORMAL);
            }
        }
        // When there is no activation type, the literal text n/a is shown.
        if (promotion.getActivationType() != null) {

            mPromotionActivationType.setText(promotion.getActivationType().getName());

        } else {
            mPromotionActivationType.setText("n/a");
        }
        // Only a price above zero is shown, with its label.
        if (promotion.getPrice() != null && promotion.getPrice().doubleValue() > 0) {

            mPrice.setText(CurrencyUtils.formatCurrency(promotion.getPrice()));
            mPrice.setVisibility(View.VISIBLE);
            // The label is made visible again here because the else branch may have hidden it on
            // an earlier bind.
            parent.findViewById(R.id.price_label).setVisibility(View.VISIBLE);

        } else {
            //if there is no price, hide the price and its label
            mPrice.setVisibility(View.GONE);
            TextView pricelbl = (TextView) parent.findViewById(R.id.price_label);
            pricelbl.setVisibility(View.GONE);
        }

        // A null instruction leaves the view's earlier text.
        if (promotion.getInstruction() != null) {
            mPromotionInstruction.setText(promotion.getInstruction());
        }

    }

    /**
     * Joins the names with ", " and no trailing separator. [North, South, East] gives "North,
     * South, East", a single branch gives just its name, and an empty list gives "". A null name
     * is concatenated as the text null.
     */
    protected String getFormattedBranches(List<Branch> branches) {
        String branchNamesText = "";
        for (int i = 0; i < branches.size(); i++) {
        	Branch branch = branches.get(i);
            branchNamesText = branchNamesText + branch.getName() + (i == branches.size() - 1 ? "" : ", ");
        }
        return branchNamesText;
    }

    public void updateResponseState()
    {

    }

    /**
     * Does nothing when the layout has no feedback_image view. Otherwise it shows feedback_sent or
     * no_feedback_sent according to the flag.
     */
    protected void updateFeedbackIcon(boolean hasFeedbackBeenSent)
    {
        if(mFeedbackImage != null)
        {
            if (hasFeedbackBeenSent) {
                mFeedbackImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.feedback_sent));
            }
            else {
                mFeedbackImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_feedback_sent));
            }
        }
    }

}
