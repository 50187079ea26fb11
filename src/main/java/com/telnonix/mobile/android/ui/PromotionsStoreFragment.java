package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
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
public class PromotionsStoreFragment extends BaseFragment {
    private static final String TAG = LogUtils.makeLogTag(PromotionsStoreFragment.class);

    private Branch mBranch;

    @Override
    public int getTitleResourceId() {
        return R.string.title_tab_promotions;
    }

    public void setBranch(Branch branch) {
        mBranch = branch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_tab_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ParseQuery<Promotion> query = ParseQuery.getQuery(Promotion.class);
        query.whereContainedIn("branch", Collections.singletonList(mBranch));
        query.whereEqualTo("open", true);
        query.include("branch");
        query.include("retailer");
        query.include("product.principle");
        query.include("promotionType");
        query.include("activationType");
        query.findInBackground(new FindCallback<Promotion>() {
            public void done(List<Promotion> promotions, ParseException e) {
                if (!isAdded()) {
                    return;
                }
                List<Card> cards = new ArrayList<>();
                if (e == null) {
                    for (Promotion promotion : promotions) {
                        PromotionCard card = new PromotionCard(getActivity());
                        card.setPromotion(promotion);
                        card.setBranch(mBranch);
                        card.setProductLabel(getString(R.string.label_product));
                        cards.add(card);
                    }
                } else {
                    LogUtils.LOGD(TAG, e.getLocalizedMessage());
                }
                ((ListView) getView().findViewById(R.id.list)).setAdapter(new CardGridStaggeredArrayAdapter(getActivity(), cards));
                getView().findViewById(R.id.progress_status).setVisibility(View.GONE);
                mBlankSlateView.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
