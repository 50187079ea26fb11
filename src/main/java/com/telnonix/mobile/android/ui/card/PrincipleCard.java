/*
 * Renders a card for a principle, showing its thumbnail, its name and a label counting its
 * planograms. The caller sets the principle and the planogram amount before setupInnerViewElements
 * binds the views. skipAmount is a running total that the card only stores and returns through
 * incrementSkipAmount and getSkipAmount; the binding never reads it.
 */
package com.telnonix.mobile.android.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Principle;

public class PrincipleCard extends BaseCard {

    protected ImageView mImageView;

    protected TextView mPrincipleName;

    protected TextView mNumberOfPlanograms;

    private Principle principle;

    private int principleAssetsAmount;

    /**
     * Starts at 0 and changes by the amount passed to each incrementSkipAmount call, so a negative
     * amount lowers it.
     */
    private int skipAmount = 0;

    private Context principleContext;
    
    public PrincipleCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public PrincipleCard(Context context) {
        this(context, R.layout.principle_card_inner_content);
        // The planogram label's strings are read from resources through this context.
        principleContext = context;
    }

    public void setPrincipleAssetsAmount(int principleAssetsAmount) {
        this.principleAssetsAmount = principleAssetsAmount;
    }

    public Principle getPrinciple() {
        return principle;
    }

    public void setPrinciple(Principle principle) {
        this.principle = principle;
    }
    
    /**
     * Adds to the running total rather than replacing it. For example, calls with 10 and then 10
     * leave getSkipAmount returning 20.
     */
    public void incrementSkipAmount(int amount) {
        skipAmount = skipAmount + amount;
    }
    
    public int getSkipAmount() {
        return skipAmount;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        mImageView = (ImageView) parent.findViewById(R.id.image_view);
        mPrincipleName = (TextView) parent.findViewById(R.id.principle_name);
        mNumberOfPlanograms = (TextView) parent.findViewById(R.id.number_of_planograms);
        // Zero or a negative amount hides the label, and GONE frees its space; a positive amount
        // shows it. 1 uses planograms_name1 and more uses planograms_name, so 3 gives "3 " plus
        // planograms_name.
        if(principleAssetsAmount > 0)
        {
            mNumberOfPlanograms.setVisibility(View.VISIBLE);
            mNumberOfPlanograms.setText(principleAssetsAmount + 
                    (principleAssetsAmount > 1 ? " " + principleContext.getResources().getString(R.string.planograms_name) :
                        " " + principleContext.getResources().getString(R.string.planograms_name1)));
        }
        else
        {
            mNumberOfPlanograms.setVisibility(View.GONE);
        }

        // A null or empty thumbnail leaves the image view as it was. Otherwise the image is fitted
        // into an image_branch_size square without cropping.
        if(principle.getThumbnail() != null && principle.getThumbnail().length() > 0)
        {
            Picasso.with(getContext()).load(principle.getThumbnail())
                .resizeDimen(R.dimen.image_branch_size, R.dimen.image_branch_size)
                .centerInside()
                .into(mImageView);
        }
        // A null name leaves whatever text the view already held.
        if(principle.getName() != null)
        {
            mPrincipleName.setText(principle.getName());
        }

    }

}
