/*
 * Renders a promotion card that lists the branches carrying the promotion, with the principle's
 * thumbnail and the promotion name at the top. Branch rows come from a ListPromotionByStoreAdapter
 * placed into a CustomLinearLayout. Clicks on rows go through one shared listener, which turns the
 * row's tag into a branch and forwards it to the listener set by setBranchClickListener. The
 * promotion and the branches must be set before setupInnerViewElements runs.
 */
package com.telnonix.mobile.android.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.adapter.ListPromotionByStoreAdapter;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Principle;
import com.telnonix.mobile.android.model.Product;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.ui.CustomLinearLayout;

import java.util.List;

public class PromotionByStoreCard extends BaseCard {

    protected ImageView mImageView;

    protected TextView mPromotionName;
    
    protected View mBlankSlateView;

    private Promotion promotion;

    /**
     * mListener reads an Integer tag from the clicked view and uses it as an index into this list.
     * The list therefore has to keep the order it had when the adapter was built.
     */
    private List<Branch> branches;

    public PromotionByStoreCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public PromotionByStoreCard(Context context) {
        this(context, R.layout.promotion_by_store_card_inner_detail);
    }
    
    /**
     * May stay null, and clicks are then ignored.
     */
    private OnBranchClickListener branchClickListener;
    
    public void setBranchClickListener(OnBranchClickListener listener) {
        this.branchClickListener = listener;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }
    
    public List<Branch> getBranches() {
        return branches;
    }

    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }
    
    /**
     * Dispatches branch click events.
     */
    public interface OnBranchClickListener {

        /**
         * Called when a branch is clicked.
         */
        void onClick(View view, Branch branch);
    }
    
    /**
     * One instance serves every row. The clicked view's tag must be an Integer within the range of
     * branches, or the cast or the get throws.
     */
    private final View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (branchClickListener != null) {
                int position = (Integer) v.getTag();
                branchClickListener.onClick(v, branches.get(position));
            }
        }
    };

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        CustomLinearLayout list = (CustomLinearLayout) view
                .findViewById(R.id.promotions_main_inner_list);
        // The listener is attached first, then old rows and the old adapter are cleared, so rows
        // from an earlier bind are not kept.
        list.setListener(mListener);
        list.removeAllViews();
        list.setAdapter(null);
        

        mImageView = (ImageView) parent.findViewById(R.id.principle_image);
        mPromotionName = (TextView) parent.findViewById(R.id.promotion_name);
        mBlankSlateView = (View) parent.findViewById(R.id.blank_slate_view);
        mPromotionName.setText(promotion.getName());
        // The product and then the principle are followed one step at a time. Any missing link
        // leaves the thumbnail URL null, which skips the image load.
        Product product = null;
        if(promotion.getProduct() != null)
        {
            product = promotion.getProduct();
        }
        Principle principle = null;
        if(product != null)
        {
            if(product.getPrinciple() != null)
            {
                principle = product.getPrinciple();
            }
        }
        String thumbnailImageUrl = null;
        if(principle != null && principle.getThumbnail() != null)
        {
            thumbnailImageUrl = principle.getThumbnail();
        }
        
        if(thumbnailImageUrl != null && thumbnailImageUrl.length() > 0)
        {
            Picasso.with(getContext()).load(thumbnailImageUrl)
                .resizeDimen(R.dimen.image_branch_size, R.dimen.image_branch_size)
                .centerInside()
                .into(mImageView);
        }

        // A null or empty list shows the blank slate; a list hides it.
        if (branches != null && branches.size() > 0) {
            mBlankSlateView.setVisibility(View.GONE);

            // The adapter receives the promotion as well as the branch list, for use in its rows.
            ListPromotionByStoreAdapter mAdapter = new ListPromotionByStoreAdapter(
                    super.getContext(), branches);
            mAdapter.setPromotion(promotion);
            list.setAdapter(mAdapter);
        } else {
            mBlankSlateView.setVisibility(View.VISIBLE);
        }

    }

}
