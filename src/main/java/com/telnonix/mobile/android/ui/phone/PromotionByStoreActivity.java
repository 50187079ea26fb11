/*
 * Reads a promotion id from the last path segment of the intent's data Uri, fetches the promotion
 * with its product, principle and stores, and shows it as a single PromotionByStoreCard in a
 * staggered grid built in code. The card's store list is passed through
 * Branch.getUserBranchesByUserID. Taps on the store rows go to mBranchClickListener, which picks
 * the store screen according to FunctionDB and passes the store's Uri as the intent data.
 */
package com.telnonix.mobile.android.ui.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.ui.BaseActivity;
import com.telnonix.mobile.android.ui.FunctionDB;
import com.telnonix.mobile.android.ui.card.PromotionByStoreCard;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;
import it.gmariotti.cardslib.library.internal.Card;

/**
 * Shows one promotion (data = its Uri) as a PromotionByStoreCard listing the user's stores in it;
 * a store row opens that store's page.
 */
public class PromotionByStoreActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(PromotionByStoreActivity.class);

    private CardGridStaggeredView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The grid is created without XML attributes and serves as the whole content view.
        mListView = new CardGridStaggeredView(this, null);
        setContentView(mListView);

        ParseQuery<Promotion> query = new ParseQuery<>(Promotion.class);
        query.include("product.principle");
        // Fetches the promotion's store objects in the same request so the card can list them.
        query.include("branch");
        query.getInBackground(getIntent().getData().getLastPathSegment(), new GetCallback<Promotion>() {
            @Override
            public void done(Promotion promotion, ParseException e) {
                // A failed fetch leaves the grid empty; only the exception is logged.
                if (promotion == null) {
                    LogUtils.LOGD(TAG, "Promotion not found: " + e);
                    return;
                }
                PromotionByStoreCard card = new PromotionByStoreCard(PromotionByStoreActivity.this);
                card.setPromotion(promotion);
                card.setBranches(Branch.getUserBranchesByUserID(promotion.getBranches()));
                // The listener field is initialized during construction, so it already exists when
                // this callback runs, even though it is declared further down.
                card.setBranchClickListener(mBranchClickListener);
                List<Card> cards = new ArrayList<>();
                cards.add(card);
                CardGridStaggeredArrayAdapter adapter =
                        new CardGridStaggeredArrayAdapter(PromotionByStoreActivity.this, cards);
                mListView.setExternalAdapter(adapter, adapter);
            }
        });
    }

    /**
     * Opens the store page as the day schedule does: the tab page when FunctionDB holds code
     * "123", else the older store screen.
     */
    private final PromotionByStoreCard.OnBranchClickListener mBranchClickListener =
            new PromotionByStoreCard.OnBranchClickListener() {
        @Override
        public void onClick(View view, Branch branch) {
            Intent storeIntent;
            // FunctionDB is read on every tap, so a change to the stored functions takes effect on
            // the next tap without reopening the screen.
            if (new FunctionDB(PromotionByStoreActivity.this).getAllFunctionsCode("123").size() > 0) {
                storeIntent = new Intent(PromotionByStoreActivity.this, StoreTabPageActivity.class);
            } else {
                storeIntent = new Intent(PromotionByStoreActivity.this, StoresByPromotionActivity.class);
            }
            // Both store screens receive the store as the intent's data Uri.
            storeIntent.setData(branch.getUri());
            startActivity(storeIntent);
        }
    };
}
