/*
 * Tests DailyStatsActivity for a freshly signed-up user. Each test saves its own records as that
 * user and shifts the Joda clock a day ahead, so those records fall on the app's "yesterday". It
 * then opens the screen and waits for each figure. It also checks the "last opened" line, which is
 * read from shared preferences, and the continue button. Finally it checks the profile-photo
 * change through the gallery and the camera. setUp and tearDown pair the clock offset with its
 * reset.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Communication;
import com.telnonix.mobile.android.model.Photo;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.model.Ranking;
import com.telnonix.mobile.android.model.iSpy;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static com.telnonix.mobile.android.util.DateUtils.formatDate;

/** The daily stats after sign-in on data each test makes on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class DailyStatsActivityTest {

    /**
     * The application context, used for resources, shared preferences, the content resolver and
     * system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Signed up anew before each test; mine() stamps it as the creator.
     */
    private ParseUser me;

    @Before
    public void setUp() throws ParseException {
        me = TestBackend.signUp("merchandiser");
        // the app's clock (Joda) runs a day ahead, so its "yesterday" is when the test made its data
        DateTimeUtils.setCurrentMillisOffset(TimeUnit.DAYS.toMillis(1));
    }

    @After
    public void tearDown() {
        // Puts the Joda clock back on system time so the offset does not carry into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static DailyStatsActivity open() {
        // setup() runs the whole launch lifecycle, so the screen starts its loads at once.
        return Robolectric.buildActivity(DailyStatsActivity.class).setup().get();
    }

    /**
     * Compares the whole text, so "12" does not match an expected "1".
     */
    private static void waitForText(Activity activity, int id, String text) {
        TestBackend.waitFor(() -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    /**
     * Records stamped with this user as createdBy count as the user's own.
     */
    private ParseObject mine(ParseObject object) {
        object.put("createdBy", me);
        return object;
    }

    @Test
    public void showsYesterdaysCountsRankingFeedbackAndSales() throws ParseException {
        // The store belongs to this user, and one open promotion names it, so the feedback line
        // shows 1.
        Branch store = new Branch();
        store.setName("North");
        store.put("user", me);
        Promotion promotion = new Promotion();
        promotion.put("open", true);
        promotion.put("branch", Arrays.asList(store));
        // An actual of 30 against a target of 40 gives the chart's "30/40" centre text and a slice
        // labelled with the store's name.
        ParseObject sales = ParseObject.create("SalesTarget");
        sales.put("branch", store);
        sales.put("actual", 30);
        sales.put("target", 40);
        Ranking ranking = new Ranking();
        ranking.put("userId", me.getObjectId());
        ranking.put("rank", 5);
        // Of the two Communications only this one has a photo, so correspondence shows 2 and
        // photos shows 1.
        ParseObject withPhoto = mine(new Communication());
        withPhoto.put("photos", Arrays.asList(new Photo()));
        List<ParseObject> data = new ArrayList<>(Arrays.asList(promotion, sales, ranking, withPhoto,
                mine(new Communication()), mine(new iSpy()), mine(new iSpy()), mine(new iSpy())));
        for (int i = 0; i < 4; i++) {
            data.add(mine(new Checkin()));
        }
        // Saves all twelve records in one call before the screen opens.
        ParseObject.saveAll(data);
        DailyStatsActivity stats = open();

        waitForText(stats, R.id.correspondence_text_view, "2");
        waitForText(stats, R.id.photos_text_view, "1");
        waitForText(stats, R.id.ispy_text_view, "3");
        waitForText(stats, R.id.checkins_text_view, "4");
        waitForText(stats, R.id.ranking_text_view, "5");
        waitForText(stats, R.id.feedback_promotions_text_view, "1 " + context.getString(R.string.daily_stats_feedback));
        PieChart chart = stats.findViewById(R.id.pie_chart);
        TestBackend.waitFor(() -> chart.getData() != null);
        assertEquals("Total sales achieved\nby store\n\n30/40", chart.getCenterText().toString());
        assertEquals("North", chart.getData().getDataSet().getValues().get(0).getLabel());
    }

    @Test
    public void lastOpenedIsThePreviousVisitAndContinueOpensTheMainScreen() {
        String lastOpened = context.getString(R.string.welcome_last_opened_message) + " ";
        DailyStatsActivity first = open();
        // With nothing stored yet, the line shows the date of time 0.
        assertEquals(lastOpened + formatDate(new Date(0)), ((TextView) first.findViewById(R.id.last_opened_text_view)).getText());
        // Reads the time the first open stored, which the second open must show as the previous
        // visit.
        long shown = context.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE).getLong("activity_last_shown", 0);

        DailyStatsActivity second = open();
        assertEquals(lastOpened + formatDate(new Date(shown)), ((TextView) second.findViewById(R.id.last_opened_text_view)).getText());
        second.findViewById(R.id.continue_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // Continue starts MainActivity and also finishes this screen.
        assertTrue(second.isFinishing());
    }

    /** Taps the photo, picks an option, answers its request with the intent made by reply, confirms. */
    private void changePhoto(int option, Function<Intent, Intent> reply) {
        DailyStatsActivity stats = open();
        stats.findViewById(R.id.profile_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        ShadowActivity.IntentForResult request = shadowOf(stats).getNextStartedActivityForResult();
        shadowOf(stats).receiveResult(request.intent, Activity.RESULT_OK, reply.apply(request.intent));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> me.getParseFile("profilePhoto") != null && !me.isDirty());
    }

    private void assertSavedPhoto(String nameEnd) throws ParseException {
        // Fetches the user from the backend, so the check is made on the saved copy and not on the
        // local object.
        ParseFile saved = ParseUser.getQuery().get(me.getObjectId()).getParseFile("profilePhoto");
        assertTrue(saved.getName(), saved.getName().endsWith(nameEnd));
    }

    @Test
    public void galleryPhotoIsSavedOnTheUser() throws Exception {
        File image = File.createTempFile("profile", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The gallery result's data is the temporary file's URI, and the saved name ends with that
        // file's name.
        changePhoto(1, request -> new Intent().setData(Uri.fromFile(image)));
        assertSavedPhoto(image.getName());
    }

    @Test
    public void galleryPhotoWithoutADisplayNameIsSavedUnderItsLinksName() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/4242"); // a picture the media store has no row for
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        changePhoto(1, request -> new Intent().setData(picked));
        // With no display name, the name is the link's last segment plus ".jpg": 4242 gives
        // "4242.jpg".
        assertSavedPhoto("4242.jpg");
    }

    @Test
    public void cameraPhotoIsSavedOnTheUser() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the camera intent resolves on the
        // package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        changePhoto(0, request -> {
            // the camera fills the MediaStore entry EXTRA_OUTPUT names (picture, file name); its result has no data
            Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
            ContentValues name = new ContentValues();
            name.put(MediaStore.MediaColumns.DISPLAY_NAME, "camera.jpg");
            context.getContentResolver().update(output, name, null, null);
            return new Intent();
        });
        // The saved name comes from the DISPLAY_NAME written on the output entry.
        assertSavedPhoto("camera.jpg");
    }
}
