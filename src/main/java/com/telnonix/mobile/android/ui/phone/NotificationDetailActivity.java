/*
 * Reads the notification id from the last path segment of the intent's data Uri, fetches the
 * notification from Parse along with its promotion's related objects, and fills the layout's name
 * and message views. When the notification has a promotion, one PromotionCard is shown in the
 * staggered card grid; otherwise the grid stays empty. A failed lookup is logged and leaves the
 * screen blank.
 */
package com.telnonix.mobile.android.ui.phone;

import android.os.Bundle;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Notification;
import com.telnonix.mobile.android.ui.BaseActivity;
import com.telnonix.mobile.android.ui.card.PromotionCard;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;
import it.gmariotti.cardslib.library.internal.Card;

/**
 * Shows one notification (data = its Uri): its name and message, and its promotion as a
 * PromotionCard when it has one.
 */
public class NotificationDetailActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(NotificationDetailActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);

        ParseQuery<Notification> query = Notification.createQueryWithoutCache();
        // The promotion card reads the promotion's principal, retailer, types and stores.
        query.include("promotion.product.principle");
        query.include("promotion.retailer");
        query.include("promotion.promotionType");
        query.include("promotion.activationType");
        query.include("promotion.branch");
        // getLastPathSegment takes the text after the Uri's last slash and uses it as the object
        // id.
        query.getInBackground(getIntent().getData().getLastPathSegment(), new GetCallback<Notification>() {
            @Override
            public void done(Notification notification, ParseException e) {
                // Checks the object rather than e; when the lookup fails the object is null and e
                // is only logged.
                if (notification == null) {
                    LogUtils.LOGD(TAG, "Notification not found: " + e);
                    return;
                }
                ((TextView) findViewById(R.id.notification_name)).setText(notification.getName());
                ((TextView) findViewById(R.id.notification_message)).setText(notification.getMessage());
                if (notification.getPromotion() != null) {
                    // Unlike the cards in the store tab, this card gets no store, only the
                    // promotion and the label.
                    PromotionCard card = new PromotionCard(NotificationDetailActivity.this);
                    card.setPromotion(notification.getPromotion());
                    card.setProductLabel(getString(R.string.label_product));
                    // The grid takes an adapter even for a single card, so the card goes into a
                    // one-element list.
                    List<Card> cards = new ArrayList<>();
                    cards.add(card);
                    CardGridStaggeredArrayAdapter adapter =
                            new CardGridStaggeredArrayAdapter(NotificationDetailActivity.this, cards);
                    ((CardGridStaggeredView) findViewById(R.id.list)).setExternalAdapter(adapter, adapter);
                }
            }
        });
    }
}
