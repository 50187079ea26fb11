/*
 * Walks a store's forms from the store page through the screens they start: a survey built from
 * JSON questions, its optional signature uploaded to S3, and a checklist signed off. Each step
 * waits with started for the activity the current one starts, then builds that activity from the
 * recorded intent. Results are checked on the server, through the saved ConsentSurvey or checklist
 * instance, and on the store web page the flow ends on, whose HTML is fetched directly. The
 * signature tests run the S3 transfer service by hand because Robolectric only records that it was
 * started.
 */
package com.telnonix.mobile.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.TestBackend;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Retailer;
import com.telnonix.mobile.android.model.Scorecard;
import com.telnonix.mobile.android.model.ScorecardBranchInstance;
import com.telnonix.mobile.android.ui.phone.ComplianceActivity;
import com.telnonix.mobile.android.ui.phone.GenericSignatureActivity;
import com.telnonix.mobile.android.ui.phone.NewSurveyActivity;
import com.telnonix.mobile.android.ui.phone.SignaturePadActivity;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.ui.phone.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

/** A store's survey with and without signature, its checklist signed off, and the store page after. */
@RunWith(RobolectricTestRunner.class)
public class SurveysAndChecklistsTest {

    /**
     * The first four bytes every fetched signature file is compared against.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private ParseUser me;
    private Branch store;

    @Before
    public void setUp() throws Exception {
        me = TestBackend.signUp("merchandiser");
        Retailer retailer = ParseObject.create(Retailer.class);
        retailer.put("Name", "Retailer");
        retailer.put("thumbnail", "http://127.0.0.1:1/logo.png");
        store = new Branch();
        store.setName(TestBackend.unique("store"));
        store.put("user", me);
        // Parse saves the new retailer along with the branch that points at it.
        store.put("retailer", retailer);
        store.save();
    }

    private StoreTabPageActivity storePage() {
        return Robolectric.buildActivity(StoreTabPageActivity.class, new Intent().setData(store.getUri())).setup().get();
    }

    /** Waits for the activity to start another one, letting delayed posts run. */
    private static Intent started(Activity activity, Class<?> expected) {
        TestBackend.waitFor(() -> {
            // Each poll advances the main looper by 100 ms of virtual time, so starts posted with
            // a delay run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the intent in place so the line below can take and check it.
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{20, 20}, {80, 60}, {140, 30}, {200, 90}};
        for (int i = 0; i < stroke.length; i++) {
            // First point down, last point up, the rest moves, at t, t + 20, t + 40 and t + 60.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, stroke[i][0], stroke[i][1], 0));
        }
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole response body; try-with-resources closes the stream even when
            // reading fails.
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** Opens the store's survey (three questions, the first required) from the store page, filled in when asked. */
    private ActivityController<NewSurveyActivity> survey(int signatureRequired, boolean fill) throws Exception {
        ParseObject survey = ParseObject.create("Survey");
        survey.put("name", "Consent");
        // 1 sends the save through the signature screen; 0 saves at once.
        survey.put("signatureRequired", signatureRequired);
        survey.put("branch", store);
        // Three questions by id, a required yes/no, a two-option choice and a free-text comment;
        // the ids become the keys of the saved answers.
        survey.put("surveyData", new JSONArray()
                .put(new JSONObject().put("id", "display").put("label", "Display up?").put("type", "yesno").put("required", true))
                .put(new JSONObject().put("id", "shelf").put("label", "Shelf").put("type", "choice")
                        .put("options", new JSONArray().put("Full").put("Empty")))
                .put(new JSONObject().put("id", "comment").put("label", "Comment").put("type", "text")));
        survey.save();
        StoreTabPageActivity page = storePage();
        page.onSurveyClick();
        ActivityController<NewSurveyActivity> form = Robolectric.buildActivity(NewSurveyActivity.class,
                started(page, NewSurveyActivity.class)).setup();
        if (fill) {
            // Each question is a label followed by its input, so children 1 and 3 are the two
            // radio groups and child 5 the comment field.
            LinearLayout questions = form.get().findViewById(R.id.mainLayout);
            ((RadioGroup) questions.getChildAt(1)).getChildAt(0).performClick();
            ((RadioGroup) questions.getChildAt(3)).getChildAt(1).performClick();
        }
        return form;
    }

    private ParseObject consent() throws ParseException {
        // getFirst throws when nothing has been saved for the store, failing the test.
        return ParseQuery.getQuery("ConsentSurvey").whereEqualTo("branch", store).getFirst();
    }

    @Test
    public void surveyWithoutSignatureSavesAnswersAndShowsTheStorePage() throws Exception {
        NewSurveyActivity form = survey(0, false).get();
        LinearLayout questions = form.findViewById(R.id.mainLayout);
        // The asterisk marks the required question.
        assertEquals("Display up? *", ((TextView) questions.getChildAt(0)).getText().toString());
        assertEquals("Shelf", ((TextView) questions.getChildAt(2)).getText().toString());
        assertEquals(store.getName(), ((TextView) form.findViewById(R.id.branch_name)).getText().toString());

        form.findViewById(R.id.saveFormButton).performClick(); // the required question is unanswered
        // A second of idle time lets any delayed start run, so finding none below means the save
        // was refused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, ParseQuery.getQuery("ConsentSurvey").whereEqualTo("branch", store).count());

        ((RadioGroup) questions.getChildAt(1)).getChildAt(0).performClick();
        ((EditText) questions.getChildAt(5)).setText("All good");
        form.findViewById(R.id.saveFormButton).performClick();
        Intent page = started(form, WebViewActivity.class);
        assertEquals(store.getObjectId(), page.getStringExtra("branchId"));
        // The unanswered choice is saved as an empty string, keys in question order.
        assertEquals("{\"display\":\"Yes\",\"shelf\":\"\",\"comment\":\"All good\"}", consent().getString("answers"));
        // No signature was asked for, so the field is empty.
        assertEquals("", consent().getString("signature"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web screen's fragment view is a WebView, whose last loaded URL must be the store
        // page URL formatted with the store id.
        String url = shadowOf((WebView) web.getFragment().getView()).getLastLoadedUrl();
        assertEquals(web.getString(R.string.store_page_url, store.getObjectId()), url);
        // The page is fetched directly because Robolectric's WebView does not load it.
        String html = new String(fetch(url), "UTF-8");
        assertTrue(html, html.contains(store.getName()) && html.contains("Display up?: Yes") && html.contains("Comment: All good"));
    }

    @Test
    public void surveyLeftBeforeTheReplyIsStillSaved() throws Exception {
        ActivityController<NewSurveyActivity> form = survey(0, true);
        form.get().findViewById(R.id.saveFormButton).performClick();
        // The form goes through pause, stop and destroy right after the save, before any reply.
        form.pause().stop().destroy(); // the user leaves at once
        TestBackend.waitFor(() -> {
            try {
                return ParseQuery.getQuery("ConsentSurvey").whereEqualTo("branch", store).count() == 1;
            } catch (ParseException e) {
                throw new AssertionError(e);
            }
        });
        long replied = System.currentTimeMillis() + 1000; // the reply follows the save
        TestBackend.waitFor(() -> System.currentTimeMillis() > replied);
        // The destroyed form must not start the web screen when the reply comes.
        assertNull(shadowOf(form.get()).getNextStartedActivity());
    }

    /** Saves the filled-in signed survey, signs and saves its pad, then runs the S3 upload after beforeUpload. */
    private GenericSignatureActivity signAndUpload(Consumer<GenericSignatureActivity> beforeUpload) throws Exception {
        NewSurveyActivity form = survey(1, true).get();
        form.findViewById(R.id.saveFormButton).performClick();
        GenericSignatureActivity pad = Robolectric.buildActivity(GenericSignatureActivity.class,
                started(form, GenericSignatureActivity.class)).setup().get();
        sign(pad.findViewById(R.id.signature_pad));
        pad.findViewById(R.id.save_button).performClick();
        // beforeUpload runs after the pad's save and before the transfer service, so it can change
        // what the upload finds.
        beforeUpload.accept(pad);
        // TransferUtility starts its service; Robolectric runs it when asked
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand with flags 0 and start id 1 runs the upload the pad requested.
        Robolectric.buildService(TransferService.class, upload).create().startCommand(0, 1);
        return pad;
    }

    @Test
    public void signedSurveyUploadsTheSignatureToS3() throws Exception {
        GenericSignatureActivity pad = signAndUpload(signed -> { });

        assertEquals(store.getObjectId(), started(pad, WebViewActivity.class).getStringExtra("branchId"));
        ParseObject consent = consent();
        assertEquals("{\"display\":\"Yes\",\"shelf\":\"Empty\",\"comment\":\"\"}", consent.getString("answers"));
        String signature = consent.getString("signature");
        // The survey keeps the uploaded object's URL under the S3 endpoint.
        assertTrue(signature, signature.startsWith(pad.getString(R.string.s3_endpoint) + "/rsc-promotors/"));
        assertArrayEquals(PNG, Arrays.copyOf(fetch(signature), 4));
    }

    @Test
    public void aFailedSignatureUploadLetsTheUserSaveAgain() throws Exception {
        GenericSignatureActivity pad = signAndUpload(signed -> {
            // Only .jpg files in the pad's cache directory are deleted.
            for (File cached : signed.getCacheDir().listFiles((dir, name) -> name.endsWith(".jpg"))) {
                cached.delete(); // the signature's file is gone before the upload reads it
            }
        });

        // On a failed upload the pad shows its drawing area again.
        TestBackend.waitFor(() -> pad.findViewById(R.id.signature_pad).getVisibility() == View.VISIBLE);
        assertTrue(pad.findViewById(R.id.save_button).isEnabled());
        // No ConsentSurvey is saved when the upload fails.
        assertEquals(0, ParseQuery.getQuery("ConsentSurvey").whereEqualTo("branch", store).count());
    }

    @Test
    public void checklistSignedOffIsDoneAndShowsTheStorePage() throws Exception {
        ScorecardBranchInstance instance = checklist("Shelf check", store);
        // A second branch, with no user or retailer, whose checklist must stay off this store's
        // list.
        Branch other = new Branch();
        other.setName(TestBackend.unique("other"));
        other.save();
        checklist("Elsewhere", other);

        StoreTabPageActivity page = storePage();
        page.onCheckListClick(store);
        ComplianceActivity compliance = Robolectric.buildActivity(ComplianceActivity.class,
                started(page, ComplianceActivity.class)).setup().get();
        ComplianceFragment fragment = (ComplianceFragment) compliance.getFragment();
        TestBackend.waitFor(() -> fragment.getListAdapter() != null);
        ListView list = fragment.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // The list items are the checklist names.
        assertEquals("Shelf check", list.getAdapter().getItem(0));

        // The click needs no row view; position 0 picks the checklist.
        list.performItemClick(null, 0, 0);
        SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class,
                started(compliance, SignaturePadActivity.class)).setup().get();
        // The pad shows a progress view while it loads; it is waited out before signing.
        TestBackend.waitFor(() -> pad.findViewById(R.id.progress_status).getVisibility() == View.GONE);
        sign(pad.findViewById(R.id.signature_pad));
        pad.findViewById(R.id.save_button).performClick();

        assertEquals(store.getObjectId(), started(pad, WebViewActivity.class).getStringExtra("branchId"));
        // Refetched so completedAt and the signature set by the sign-off are read.
        instance.fetch();
        assertNotNull(instance.getDate("completedAt"));
        assertArrayEquals(PNG, Arrays.copyOf(fetch(instance.getParseFile("signature").getUrl()), 4));
        // After sign-off the store web page lists the checklist.
        String html = new String(fetch(pad.getString(R.string.store_page_url, store.getObjectId())), "UTF-8");
        assertTrue(html, html.contains("Shelf check"));
    }

    private ScorecardBranchInstance checklist(String name, Branch at) throws ParseException {
        // The scorecard is saved along with the instance that points at it.
        Scorecard scorecard = ParseObject.create(Scorecard.class);
        scorecard.put("Name", name);
        ScorecardBranchInstance instance = ParseObject.create(ScorecardBranchInstance.class);
        instance.put("scorecard", scorecard);
        instance.put("branch", at);
        instance.save();
        return instance;
    }
}
