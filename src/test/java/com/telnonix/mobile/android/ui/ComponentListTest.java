/*
 * Renders card and adapter components inside a bare Activity, then reads the resulting row views.
 * make() builds unsaved Parse objects from key/value pairs. show() attaches a ListView, sets its
 * adapter and lays it out tall enough that every row is built. showCards() wraps cards in the
 * cardslib staggered adapter and passes them to show(). reuse() binds a card again into a row
 * first built for another card, to check that visibility and text left over from the old card get
 * reset. The activity field is rebuilt before each test and hosts every list.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.adapter.ListUserRankingAdapter;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.CallToAction;
import com.telnonix.mobile.android.model.Photo;
import com.telnonix.mobile.android.model.Principle;
import com.telnonix.mobile.android.model.PrincipleAsset;
import com.telnonix.mobile.android.model.Product;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.model.Ranking;
import com.telnonix.mobile.android.ui.card.PrincipleAssetCard;
import com.telnonix.mobile.android.ui.card.PrincipleCard;
import com.telnonix.mobile.android.ui.card.PromotionByStoreCard;
import com.telnonix.mobile.android.ui.card.PromotionCard;
import com.telnonix.mobile.android.ui.card.TicketRequestInformationCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.gmariotti.cardslib.library.extra.staggeredgrid.internal.CardGridStaggeredArrayAdapter;
import it.gmariotti.cardslib.library.extra.staggeredgrid.view.CardGridStaggeredView;
import it.gmariotti.cardslib.library.internal.Card;

/** The components no screen hosts yet, each shown in the app's list classes. */
@RunWith(RobolectricTestRunner.class)
public class ComponentListTest {

    /**
     * A plain Activity rebuilt before each test, used as both the context and the host of each
     * list.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The objects are never saved. keyValues alternates String keys and values; a non-String key
     * throws ClassCastException, and an odd length throws on the last key.
     */
    private static <T extends ParseObject> T make(Class<T> type, Object... keyValues) {
        T object = ParseObject.create(type);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.put((String) keyValues[i], keyValues[i + 1]);
        }
        return object;
    }

    /** Lays the list out tall enough for every row; returns its rows. */
    private View[] show(ListView list, ListAdapter adapter) {
        // The list is set as the content view before layout, so it is attached to the activity's
        // window.
        activity.setContentView(list);
        list.setAdapter(adapter);
        // A 6000-pixel height lets every row be created. The assertion below fails if any row did
        // not fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getChildAt(i);
        }
        assertEquals(adapter.getCount(), rows.length);
        return rows;
    }

    private View[] showCards(Card... cards) {
        // The same adapter is passed in both adapter roles that setExternalAdapter takes.
        CardGridStaggeredArrayAdapter adapter = new CardGridStaggeredArrayAdapter(activity, Arrays.asList(cards));
        CardGridStaggeredView list = new CardGridStaggeredView(activity, null);
        list.setExternalAdapter(adapter, adapter);
        return show(list, adapter);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sets the card up in the row of another card, as a list that reuses the card's view does. */
    private static void reuse(View row, Card card) {
        // Child 0 of the row is passed as the card's inner view.
        card.setupInnerViewElements((ViewGroup) row, ((ViewGroup) row).getChildAt(0));
    }

    @Test
    public void principalCardsShowNameAndPlanogramsAndAssetsTheirName() {
        PrincipleCard many = new PrincipleCard(activity);
        many.setPrinciple(make(Principle.class, "Name", "Acme"));
        // An amount of 3 shows as "3 planograms". The second card sets no amount, and its count
        // view is GONE.
        many.setPrincipleAssetsAmount(3);
        PrincipleCard none = new PrincipleCard(activity);
        none.setPrinciple(make(Principle.class, "Name", "Solo"));
        PrincipleAssetCard asset = new PrincipleAssetCard(activity);
        asset.setPrincipleAsset(make(PrincipleAsset.class, "Name", "Shelf plan", "fileType", "PDF"));

        View[] rows = showCards(many, none, asset);
        assertEquals("Acme", text(rows[0], R.id.principle_name));
        assertEquals("3 planograms", text(rows[0], R.id.number_of_planograms));
        assertEquals("Solo", text(rows[1], R.id.principle_name));
        assertEquals(View.GONE, rows[1].findViewById(R.id.number_of_planograms).getVisibility());
        // Binding the card that has an amount into row 1 makes the count visible again, so the
        // GONE state is not left behind.
        reuse(rows[1], many);
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.number_of_planograms).getVisibility());
        assertEquals("Shelf plan", text(rows[2], R.id.principle_name));
        ImageView image = rows[2].findViewById(R.id.image_view);
        // The asset whose fileType is PDF shows the ic_content_copy icon.
        assertEquals(R.drawable.ic_content_copy, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void ticketCardShowsRedFlagRowsAndPhotosAndFallbacks() {
        // A photo with a one-byte file; it is added twice to the red-flag ticket.
        Photo photo = make(Photo.class, "location", new ParseFile("p.jpg", new byte[] {1}));
        // The information value has three ';'-separated parts, shown as information "Leak",
        // question "Where?" and answer "Kitchen". The two products show joined by a comma with no
        // space: "Tea,Milk".
        CallToAction redFlag = make(CallToAction.class, "title", "Broken shelf", "isRedFlagTicket", true,
                "branch", make(Branch.class, "Name", "Store A"), "products",
                Arrays.asList(make(Product.class, "Name", "Tea"), make(Product.class, "Name", "Milk")),
                "information", "Leak;Where?;Kitchen", "photos", Arrays.asList(photo, photo));
        CallToAction bare = make(CallToAction.class, "title", "");
        // The answer part after the last ';' is empty, and the card shows "No Answer" for it.
        CallToAction unanswered = make(CallToAction.class, "title", "Wet floor", "isRedFlagTicket", true, "information", "Spill;Where?;");
        List<Card> cards = new ArrayList<>();
        for (CallToAction callToAction : Arrays.asList(redFlag, bare, unanswered)) {
            TicketRequestInformationCard card = new TicketRequestInformationCard(activity,
                    R.layout.ticket_request_information_card_inner_content);
            card.setCallToAction(callToAction);
            card.setContext(activity);
            // Only the red-flag ticket is set to show several products.
            card.setMultiProducts(callToAction == redFlag);
            card.setNoStoreValue("store");
            cards.add(card);
        }

        View[] rows = showCards(cards.toArray(new Card[0]));
        assertEquals("Broken shelf", text(rows[0], R.id.ticket_message));
        assertEquals("Store A", text(rows[0], R.id.branch_name));
        assertEquals("Tea,Milk", text(rows[0], R.id.product_name));
        assertEquals("Leak", text(rows[0], R.id.txtInformation));
        assertEquals("Where?", text(rows[0], R.id.txtQuestionName));
        assertEquals("Kitchen", text(rows[0], R.id.txtAnswer));
        // The red-flag ticket hides its category row.
        assertEquals(View.GONE, rows[0].findViewById(R.id.category_name).getVisibility());
        // The same photo listed twice still gives the grid two entries.
        assertEquals(2, ((GridView) rows[0].findViewById(R.id.photo_grid)).getAdapter().getCount());

        // An empty title shows "No description". With no branch set, the store row shows "No
        // store".
        assertEquals("No description", text(rows[1], R.id.ticket_message));
        assertEquals("No store", text(rows[1], R.id.branch_name));
        // The bare ticket has no information, so its question row and image container are hidden.
        assertEquals(View.GONE, rows[1].findViewById(R.id.questionNameRow).getVisibility());
        assertEquals(View.GONE, rows[1].findViewById(R.id.imageContainer).getVisibility());

        assertEquals("Spill", text(rows[2], R.id.txtInformation));
        assertEquals("Where?", text(rows[2], R.id.txtQuestionName));
        assertEquals("No Answer", text(rows[2], R.id.txtAnswer));
    }

    /**
     * Builds a promotion card from key/value pairs with the product label set.
     */
    private PromotionCard promotionCard(Object... keyValues) {
        PromotionCard card = new PromotionCard(activity);
        card.setPromotion(make(Promotion.class, keyValues));
        card.setProductLabel("Product");
        return card;
    }

    @Test
    public void promotionCardsSetUpAgainInAReusedViewShowTheirOwnPriceAndStores() {
        PromotionByStoreCard noStores = new PromotionByStoreCard(activity);
        noStores.setPromotion(make(Promotion.class, "Name", "Tea deal"));
        PromotionByStoreCard stores = new PromotionByStoreCard(activity);
        stores.setPromotion(make(Promotion.class, "Name", "Tea deal"));
        stores.setBranches(Arrays.asList(make(Branch.class, "Name", "Mine")));

        // Rows are first built for a promotion with no price and a store card with no branches.
        // Both are then bound again with cards that have a price of 12 and one branch.
        View[] rows = showCards(promotionCard("Name", "Free"), noStores);
        reuse(rows[0], promotionCard("Name", "Priced", "price", 12));
        reuse(rows[1], stores);
        // After the rebind, the price and its label show and the empty-stores view is hidden.
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.promotion_price).getVisibility());
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.price_label).getVisibility());
        assertEquals(View.GONE, rows[1].findViewById(R.id.blank_slate_view).getVisibility());
    }

    @Test
    public void rankingListShowsRankNameScoreAndMarksMe() throws ParseException {
        // The second ranking uses this user's object id, so its row is marked as the current
        // user's.
        ParseUser me = TestBackend.signUp("merchandiser");
        List<Ranking> rankings = Arrays.asList(
                make(Ranking.class, "userId", "someone", "username", "ann", "rank", 2, "score", 98.5),
                make(Ranking.class, "userId", me.getObjectId(), "username", "me", "rank", 12, "score", 12.345));

        // Each row shows the rank, a space and the username in text1, and the score to two
        // decimals in text2: 98.5 shows as "98.50" and 12.345 as "12.35".
        View[] rows = show(new ListView(activity), new ListUserRankingAdapter(activity, rankings));
        assertEquals("2 ann", text(rows[0], R.id.text1));
        assertEquals("98.50", text(rows[0], R.id.text2));
        // The rank 2 row uses feedback_high, while the current user's row uses
        // notification_name_title.
        assertEquals(ContextCompat.getColor(activity, R.color.feedback_high),
                ((TextView) rows[0].findViewById(R.id.text1)).getCurrentTextColor());
        assertEquals("12 me", text(rows[1], R.id.text1));
        assertEquals("12.35", text(rows[1], R.id.text2));
        assertEquals(ContextCompat.getColor(activity, R.color.notification_name_title),
                ((TextView) rows[1].findViewById(R.id.text1)).getCurrentTextColor());
        // The last row hides its bottom line.
        assertEquals(View.GONE, rows[1].findViewById(R.id.bottom_line).getVisibility());
    }

    @Test
    public void reusedRankingRowShowsOnlyItsOwnRanking() throws ParseException {
        ParseUser me = TestBackend.signUp("merchandiser");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG is saved so that the ranking's profilePhoto URL points to a file that can
        // be loaded.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ParseFile photo = new ParseFile("ann.png", png.toByteArray());
        photo.save();
        List<Ranking> rankings = Arrays.asList(
                make(Ranking.class, "userId", "someone", "username", "ann", "rank", 2, "profilePhoto", photo.getUrl()),
                make(Ranking.class, "userId", me.getObjectId(), "username", "me", "rank", 11),
                make(Ranking.class, "userId", "other", "username", "bob", "rank", 13, "score", 1),
                make(Ranking.class, "rank", 14));
        ListUserRankingAdapter adapter = new ListUserRankingAdapter(activity, rankings);
        ListView list = new ListView(activity);
        // Passing null builds a new row. Each later getView call reuses this same row.
        View row = adapter.getView(0, null, list);
        ImageView image = row.findViewById(R.id.image_view);
        TestBackend.waitFor(() -> {
            SystemClock.sleep(100); // Picasso delivers its loads in batches after a delay on the app's clock
            // The image counts as loaded once its drawable is no longer the profile_empty
            // placeholder.
            return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.profile_empty;
        });

        // The adapter returns the view it was given, so each later call rebinds this row.
        assertEquals(row, adapter.getView(1, row, list));
        // The current user's ranking has no photo, so the loaded image is replaced by the
        // placeholder.
        assertEquals(R.drawable.profile_empty, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("0", text(row, R.id.text2)); // no score
        adapter.getView(2, row, list);
        // Another user at rank 13 is drawn in list_text.
        assertEquals(ContextCompat.getColor(activity, R.color.list_text), ((TextView) row.findViewById(R.id.text1)).getCurrentTextColor());
        adapter.getView(3, row, list);
        // A ranking with only a rank shows empty texts. Being the last position, it hides the
        // bottom line.
        assertEquals("", text(row, R.id.text1));
        assertEquals("", text(row, R.id.text2));
        assertEquals(View.GONE, row.findViewById(R.id.bottom_line).getVisibility());
        // Rebinding position 0 shows the bottom line again.
        adapter.getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bottom_line).getVisibility());
    }
}
