/*
 * Queries Parse once per activity creation for the store's open promotions, builds a PromotionCard
 * for each result and shows the cards through showList in a staggered card grid adapter. Unlike
 * the notes and staff tabs, it does not reload on resume. The related objects that the cards
 * display are fetched in the same query through include.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.ui.card.PromotionCard;
import com.telnonix.mobile.android.util.LogUtils;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store page's promotions tab: the store's open promotions as PromotionCards.
 */
public class PromotionsStoreFragment extends StoreTabFragment {
    private static final String TAG = LogUtils.makeLogTag(PromotionsStoreFragment.class);

    @Override
    public int getTitleResourceId() {
        return R.string.title_tab_promotions;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ParseQuery<Promotion> query = ParseQuery.getQuery(Promotion.class);
        // Matches promotions whose branch value is in a one-element list holding mBranch.
        query.whereContainedIn("branch", Collections.singletonList(mBranch));
        query.whereEqualTo("open", true);
        query.include("branch");
        query.include("retailer");
        // The dot path fetches the product and, through it, its principle object in one round
        // trip.
        query.include("product.principle");
        query.include("promotionType");
        query.include("activationType");
        query.findInBackground(new FindCallback<Promotion>() {
            public void done(List<Promotion> promotions, ParseException e) {
                // Skips a reply that arrives after the fragment has left its activity, because
                // getActivity and getString below need one.
                if (!isAdded()) {
                    return;
                }
                List<Card> cards = new ArrayList<>();
                if (e == null) {
                    for (Promotion promotion : promotions) {
                        PromotionCard card = new PromotionCard(getActivity());
                        card.setPromotion(promotion);
                        // Each card gets the current store as well as its promotion.
                        card.setBranch(mBranch);
                        card.setProductLabel(getString(R.string.label_product));
                        cards.add(card);
                    }
                } else {
                    LogUtils.LOGD(TAG, e.getLocalizedMessage());
                }
                // Also runs on error, with an empty card list, so the spinner clears and the blank
                // slate shows.
                showList(new CardGridStaggeredArrayAdapter(getActivity(), cards));
            }
        });
    }
}
