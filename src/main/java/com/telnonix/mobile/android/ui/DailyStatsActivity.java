/*
 * Shows the signed-in user's activity for the previous day and lets them change their profile
 * photo before they go on to the main screen. onCreate binds the views, stores this visit's time
 * in shared preferences, and starts separate Parse background requests: four counts over the
 * window from yesterday's midnight to today's, a ranking lookup, a cloud call for outstanding
 * promotion feedback and a cloud call for per-branch sales targets. Each count callback stores its
 * total, colours its view by threshold and starts a Handler-driven runnable that counts the text
 * up from zero to that total. The sales-target callback sums targets per branch and feeds them to
 * a pie chart. The photo path runs from a camera or gallery intent through onActivityResult and a
 * confirmation dialog to uploading a ParseFile and storing it on the user.
 */
package com.telnonix.mobile.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.parse.CountCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.ProgressCallback;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Communication;
import com.telnonix.mobile.android.model.Promotion;
import com.telnonix.mobile.android.model.Ranking;
import com.telnonix.mobile.android.model.SaleTarget;
import com.telnonix.mobile.android.util.ImageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

import static com.telnonix.mobile.android.util.DateUtils.formatDate;
import static com.telnonix.mobile.android.util.LogUtils.LOGD;
import static com.telnonix.mobile.android.util.LogUtils.makeLogTag;

public class DailyStatsActivity extends Activity {

    public static final int MEDIA_TYPE_IMAGE = 1;

    private static final String TAG = makeLogTag(DailyStatsActivity.class);
    /**
     * Request codes that let onActivityResult tell a camera capture apart from a gallery pick.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static final int GET_IMAGE_ACTIVITY_REQUEST_CODE = 300;
    /**
     * Thresholds for getFeedbackColor: a count up to 3 gets the low colour, 4 to 6 the medium
     * colour and anything above 6 the high colour.
     */
    private static int FEEDBACK_LOW_THRESHOLD = 3;
    private static int FEEDBACK_MEDIUM_THRESHOLD = 6;
    private static int FEEDBACK_HIGH_THRESHOLD = 9;

    private PieChart mChart;
    private Typeface mTfRegular;
    private Typeface mTfLight;

    private TextView mCorrespondenceView;
    private TextView mPhotosView;
    private TextView mIspyView;
    private TextView mCheckInsView;
    private TextView mRankingView;
    private TextView mSurveyView;
    private TextView mWelcomeTextView;
    private TextView mLastOpenedTextView;
    private TextView mTextPie;
    private ProgressDialog mProgressDialog;
    private ImageView mImageView;
    private ImageView mLogoImageView;
    private TextView mFeedbackPromotionsTextView;
    private View mHorizontalLine;
    private Uri mFileUri;

    /**
     * Each handler drives one count-up runnable: 1 is correspondence, 2 photos, 3 iSpy, 4
     * check-ins and 5 ranking, matching mCounterN and mStartTimeN with the same number.
     */
    private Handler mIncrementer1;
    private Handler mIncrementer2;
    private Handler mIncrementer3;
    private Handler mIncrementer4;
    private Handler mIncrementer5;

    /**
     * Final totals the count-up runnables stop at, written in the matching Parse callback before
     * its animation starts.
     */
    private int mCorrespondenceCount = 0;
    private int mPhotosCount = 0;
    private int mIspyCount = 0;
    private int mCheckInsCount = 0;
    private int mRankingCount = 0;
    private int mSurveyCount = 0;

    /**
     * Number each count-up currently shows. It is reset to zero before each animation begins, so
     * the display always starts from 0.
     */
    private int mCounter1 = 0;
    private int mCounter2 = 0;
    private int mCounter3 = 0;
    private int mCounter4 = 0;
    private int mCounter5 = 0;

    /**
     * One SaleTarget per branch, added by the sales-target callback. It is appended to, never
     * cleared, so a second response would add to the first.
     */
    private List<SaleTarget> saleTargets = new ArrayList<>();
    /**
     * Set with System.currentTimeMillis when each animation starts and read back by the matching
     * runnable.
     */
    private long mStartTime1;
    private long mStartTime2;
    private long mStartTime3;
    private long mStartTime4;
    private long mStartTime5;

    /**
     * Sums of actual and target across all branches. totalActual is the divisor for slice
     * percentages in setData and appears in the chart's centre text and the selection text.
     */
    private int totalActual = 0;
    private int totalTarget = 0;

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "twoway");
        } else {

            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MOVIES), "twoway");
        }
        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                LOGD(TAG, "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        }
        return mediaFile;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is taken from a boolean resource, so only configurations that set it
        // to true are locked.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_daily_stats);
        mImageView = findViewById(R.id.profile_photo);
        mLogoImageView = findViewById(R.id.agency_logo);
        mHorizontalLine = findViewById(R.id.horizontal_line);
        mTextPie = findViewById(R.id.selectedEntryPie);

        mCorrespondenceView = findViewById(R.id.correspondence_text_view);
        mPhotosView = findViewById(R.id.photos_text_view);
        mIspyView = findViewById(R.id.ispy_text_view);
        mCheckInsView = findViewById(R.id.checkins_text_view);
        mRankingView = findViewById(R.id.ranking_text_view);
        mSurveyView = findViewById(R.id.surveys_text_view);
        mWelcomeTextView = findViewById(R.id.welcome_text_view);
        mLastOpenedTextView = findViewById(R.id.last_opened_text_view);
        mFeedbackPromotionsTextView = findViewById(R.id.feedback_promotions_text_view);
        mChart = findViewById(R.id.pie_chart);
        // The chart shows this text until setData gives it data.
        mChart.setNoDataText("No sales target information available");

        mImageView.setClickable(true);
        // Tapping the profile photo opens a list dialog, and the tapped position is handed to
        // onPhotoOptionClick.
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DailyStatsActivity.this);
                builder.setTitle(R.string.title_photo_options)
                        .setItems(R.array.photo_options_list_array, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onPhotoOptionClick(which);
                            }
                        });

                builder.create().show();
            }
        });

        // The current user is used without a null check here and in the request methods below, so
        // a signed-in Parse user is required.
        ParseUser currentUser = ParseUser.getCurrentUser();
        ParseFile profilePhoto = currentUser.getParseFile("profilePhoto");
        SharedPreferences prefs = getSharedPreferences("ActivityPREF", MainActivity.MODE_PRIVATE);
        // The previous timestamp is read before it is overwritten, so the label shows the last
        // visit rather than this one. On first launch the default 0 gives the epoch, which is then
        // formatted as that date.
        long prevTimestamp = prefs.getLong("activity_last_shown", 0);
        prefs.edit().putLong("activity_last_shown", System.currentTimeMillis()).apply();
        DateTime lastOpened = new DateTime(prevTimestamp);

        mWelcomeTextView.setText(getString(R.string.welcome_message, getString(R.string.app_name)) + " " +
                currentUser.get("firstName"));

        mLastOpenedTextView.setText(getString(R.string.welcome_last_opened_message) + " " + formatDate(lastOpened.toDate()));

        // The photo is loaded only when the user has a file with a non-empty URL; otherwise the
        // layout's own image stays in place.
        if (profilePhoto != null && profilePhoto.getUrl().length() > 0) {
            Picasso.with(this).load(profilePhoto.getUrl())
                    .resizeDimen(R.dimen.image_profile_large_size, R.dimen.image_profile_large_size)
                    .placeholder(R.drawable.profile_empty)
                    .error(R.drawable.profile_empty)
                    .centerCrop()
                    .into(mImageView);
        }

        // Starts MainActivity and finishes this activity, so Back from the main screen does not
        // return here.
        findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent finishIntent = new Intent(getBaseContext(), MainActivity.class);
                startActivity(finishIntent);
                DailyStatsActivity.this.finish();
            }
        });

        // Both midnights come from Joda in the default time zone. Opened at 10:00 on any day, the
        // window spans the whole previous calendar day. The queries compare with strict
        // greater-than and less-than, so a record stamped exactly at either midnight is not
        // counted.
        Date midnightToday = new DateTime().toDateMidnight().toDateTime().toDate();
        Date midnightYesterday =  new DateTime().toDateMidnight().toDateTime().minusDays(1).toDate();

        LOGD(TAG, "Midnight today: " + midnightToday.toString());
        LOGD(TAG, "Midnight yesterday: " + midnightYesterday.toString());

        // These requests run at the same time and their callbacks can arrive in any order. Each
        // one touches only its own view and fields, so their order does not matter.
        getCorrespondenceCount(midnightYesterday, midnightToday);
        getPhotosCount(midnightYesterday, midnightToday);
        getIspyCount(midnightYesterday, midnightToday);
        getCheckInsCount(midnightYesterday, midnightToday);
        getDailyRanking();
        getSurveyCount();
        getOutstandingPromotionFeedback();
        getSaleTargetFor();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a capture the image was written to the mFileUri set in showCameraActivity, so the
        // result intent is not read.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                if (mFileUri != null) {

                    // We have a photo
                    byte[] scaledImageData = convertImageToByte(mFileUri);
                    // This 300 by 300 decode is only the on-screen preview. The upload decodes the
                    // image again at 800 by 600 in showPhotoConfirmationDialog.
                    Bitmap profileBitmap = ImageUtils.decodeByteArray(scaledImageData, 300, 300);

                    mImageView.setImageBitmap(profileBitmap);

                    // Nothing is uploaded until the user confirms. Declining restores the previous
                    // photo.
                    showPhotoConfirmationDialog(this);

                } else {
                    showAlertDialog("Error saving the photo to your device. Please try again", this);
                }
            }
        }

        if (requestCode == GET_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // A gallery pick returns its Uri in the result intent. It is stored so the
                // confirmation dialog and saveProfilePhoto read the same image.
                mFileUri = data.getData();
                if (mFileUri != null) {

                    byte[] scaledImageData = convertImageToByte(mFileUri);
                    Bitmap profileBitmap = ImageUtils.decodeByteArray(scaledImageData, 300, 300);

                    mImageView.setImageBitmap(profileBitmap);

                    showPhotoConfirmationDialog(this);

                } else {
                    showAlertDialog("Error getting the image from you gallery. Please try again", this);
                }
            }
        }
    }

    /**
     * which is the tapped position in photo_options_list_array: position 0 opens the camera and 1
     * the gallery, and any other position does nothing.
     */
    private void onPhotoOptionClick(int which) {

        switch (which) {

            // Take picture from camera
            case 0:

                showCameraActivity();
                break;

            // Pick from the gallery
            case 1:

                showGalleryActivity();
                break;
        }
    }

    /**
     * Counts the current user's Communication rows created inside the window. Only a count comes
     * back, no objects.
     */
    private void getCorrespondenceCount(Date startDate, Date endDate) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Communication");
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereGreaterThan("createdAt", startDate);
        query.whereLessThan("createdAt", endDate);

        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    LOGD(TAG, "Correspondence count: " + count);
                    mCorrespondenceCount = count;
                    // The counter is reset and a new Handler is made on every response, then
                    // postDelayed with 0 queues the first step at once.
                    mCounter1 = 0;
                    mCorrespondenceView.setTextColor(getFeedbackColor(mCorrespondenceCount));
                    mIncrementer1 = new Handler();
                    mStartTime1 = System.currentTimeMillis();
                    mIncrementer1.removeCallbacks(CorrespondenceIncrementText);
                    mIncrementer1.postDelayed(CorrespondenceIncrementText, 0);
                }
                else {

                    // something went wrong
                    LOGD(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Unlike the other counts, this one filters on updatedAt and counts the photos attached to the
     * matching communications, not the communications themselves.
     */
    private void getPhotosCount(Date startDate, Date endDate) {
        ParseQuery<Communication> query = Communication.createQuery(ParseUser.getCurrentUser());
        query.whereGreaterThan("updatedAt", startDate);
        query.whereLessThan("updatedAt", endDate);

        Communication.findInBackground(new FindCallback<Communication>() {
            public void done(List<Communication> communications, ParseException e) {
                if (e == null) {

                    // For example, three communications holding 2, 0 and 1 photos give a count of
                    // 5.
                    mPhotosCount = getPhotosCountForCommunications(communications);
                    mCounter2 = 0;
                    LOGD(TAG, "Photos count: " + mPhotosCount);
                    mPhotosView.setTextColor(getFeedbackColor(mPhotosCount));
                    mIncrementer2 = new Handler();
                    mStartTime2 = System.currentTimeMillis();
                    mIncrementer2.removeCallbacks(PhotosIncrementText);
                    mIncrementer2.postDelayed(PhotosIncrementText, 0);
                }
                else {

                    // something went wrong
                    LOGD(TAG, e.getLocalizedMessage());
                }
            }
        }, query);
    }

    /**
     * Counts the current user's iSpy rows created inside the window, using the same
     * count-then-animate pattern as the correspondence count.
     */
    private void getIspyCount(Date startDate, Date endDate) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("iSpy");
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereGreaterThan("createdAt", startDate);
        query.whereLessThan("createdAt", endDate);

        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    LOGD(TAG, "iSpy count: " + count);
                    mIspyCount = count;
                    mCounter3 = 0;
                    mIspyView.setTextColor(getFeedbackColor(mIspyCount));
                    mIncrementer3 = new Handler();
                    mStartTime3 = System.currentTimeMillis();
                    mIncrementer3.removeCallbacks(IspyIncrementText);
                    mIncrementer3.postDelayed(IspyIncrementText, 0);
                }
                else {

                    // something went wrong
                    LOGD(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Counts the current user's Checkin rows created inside the window, using the same
     * count-then-animate pattern.
     */
    private void getCheckInsCount(Date startDate, Date endDate) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Checkin");
        query.whereEqualTo("createdBy", ParseUser.getCurrentUser());
        query.whereGreaterThan("createdAt", startDate);
        query.whereLessThan("createdAt", endDate);

        query.countInBackground(new CountCallback() {
            public void done(int count, ParseException e) {
                if (e == null) {
                    LOGD(TAG, "Check Ins count: " + count);
                    mCheckInsCount = count;
                    mCounter4 = 0;
                    mCheckInsView.setTextColor(getFeedbackColor(mCheckInsCount));
                    mIncrementer4 = new Handler();
                    mStartTime4 = System.currentTimeMillis();
                    mIncrementer4.removeCallbacks(CheckInsIncrementText);
                    mIncrementer4.postDelayed(CheckInsIncrementText, 0);
                }
                else {

                    // something went wrong
                    LOGD(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Takes the first Ranking returned for the current user. An empty list, a null first entry or
     * a null rank leaves the ranking view unchanged.
     */
    private void getDailyRanking() {
        Ranking.findInBackground(new FindCallback<Ranking>() {
            public void done(List<Ranking> rankings, ParseException e) {
                if (e == null) {

                    if (rankings != null && rankings.size() > 0) {
                        Ranking currentUserRanking = rankings.get(0);
                        if (currentUserRanking != null) {
                            Number rank = currentUserRanking.getRank();
                            if (rank != null) {
                                mRankingCount = rank.intValue();
                                mCounter5 = 0;
                                // The rank is coloured with the same thresholds as the counts, so
                                // rank 1 gets the low colour and rank 7 or worse the high colour.
                                mRankingView.setTextColor(getFeedbackColor(mRankingCount));
                                mIncrementer5 = new Handler();
                                mStartTime5 = System.currentTimeMillis();
                                mIncrementer5.removeCallbacks(RankingIncrementText);
                                mIncrementer5.postDelayed(RankingIncrementText, 0);
                            }
                        }
                    }
                }
                else {

                    // something went wrong
                    LOGD(TAG, e.getLocalizedMessage());
                }

            }
        }, ParseUser.getCurrentUser(), this);
    }

    /**
     * No request is made: the count is always zero, so the view always gets the low colour and its
     * text is not changed here.
     */
    private void getSurveyCount() {
        mSurveyCount = 0;
        mSurveyView.setTextColor(getFeedbackColor(mSurveyCount));
    }

    /**
     * The cloud function receives the user's objectId and returns a map holding feedBackDone and
     * feedBackExpected.
     */
    private void getOutstandingPromotionFeedback() {
        HashMap param = new HashMap();
        param.put("user",ParseUser.getCurrentUser().getObjectId());
        ParseCloud.callFunctionInBackground("requestFeedbackAndCompliance", param , new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e != null) {
                    LOGD(TAG, e.getLocalizedMessage());
                } else {
                    if (object != null) {
                        int feedbackDone = (int) ((HashMap) object).get("feedBackDone");
                        int feedbackExpected = (int) ((HashMap) object).get("feedBackExpected");
                        // For example, expected 5 and done 3 shows "2" followed by the feedback
                        // string in the low colour. A result of zero or less shows the no-feedback
                        // message in the high colour.
                        int feedBackToBeDone = feedbackExpected - feedbackDone;
                        if (feedBackToBeDone > 0) {
                            mFeedbackPromotionsTextView.setText(feedBackToBeDone + " " + getString(R.string.daily_stats_feedback));
                            mFeedbackPromotionsTextView.setTextColor(getResources().getColor(R.color.feedback_low));
                        } else {
                            mFeedbackPromotionsTextView.setText(getString(R.string.daily_stats_no_feedback));
                            mFeedbackPromotionsTextView.setTextColor(getResources().getColor(R.color.feedback_high));
                        }
                    }
                }
            }
        });
    }


    /**
     * Adds up getPhotos().size() over every communication; an empty list gives 0.
     */
    private int getPhotosCountForCommunications(List<Communication> communications) {
        int photosCount = 0;
        for (Communication communication : communications) {
            photosCount += communication.getPhotos().size();
        }
        return photosCount;
    }
    private int getAllFeedbackForPromotions(List<Promotion> promotions, List<Branch> userBranches) {
        int feedbackCount = 0;
        for (Promotion promotion : promotions) {
            if (promotion.getBranches() == null)
                continue;
            List<Branch> branches = Branch.getUserBranchesByUserID(promotion.getBranches());
            feedbackCount += branches.size();
        }
        return feedbackCount;
    }

    /**
     * For example, a count of 5 is above 3 and at most 6, so it gets the medium colour. The three
     * ranges cover every int, so the starting 0 is never returned.
     */
    private int getFeedbackColor(int count) {
        int color = 0;
        if (count <= FEEDBACK_LOW_THRESHOLD) {
            color = getResources().getColor(R.color.feedback_low);
        } else if (count > FEEDBACK_LOW_THRESHOLD && count <= FEEDBACK_MEDIUM_THRESHOLD) {
            color = getResources().getColor(R.color.feedback_medium);
        } else if (count > FEEDBACK_MEDIUM_THRESHOLD) {
            color = getResources().getColor(R.color.feedback_high);
        }

        return color;
    }

    // Uploads the photo file first, then stores it on the current user.
    private void saveProfilePhoto(byte[] data) {

        // The dialog opened here is dismissed from the upload callbacks, not from this method.
        showProgressDialog("Uploading new profile photo");

        // mFileUri must still point to the image the user confirmed.
        String filename = getFilenameFromURI(mFileUri);

        // The check is a case-sensitive substring test. "photo.png" becomes "photo.png.jpg",
        // "a.JPG" becomes "a.JPG.jpg", and "pic.jpeg" stays as it is.
        if (filename.indexOf(".jpg") == -1 && filename.indexOf(".jpeg") == -1) {
            filename += ".jpg";
        }

        final ParseFile photoFile = new ParseFile(filename, data);
        // The first callback handles the finished upload; the second only logs the progress
        // percentage.
        photoFile.saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {

                if (e != null) {
                    LOGD(TAG, e.getLocalizedMessage());
                    showAlertDialog("Unable to upload profile photo. Please try again.", DailyStatsActivity.this);
                } else {
                    // The user is updated only after the file upload succeeds, so the user record
                    // refers to a file already on the server.
                    updateUserProfilePhoto(photoFile);
                }

                // This runs right after updateUserProfilePhoto starts the user save, so the dialog
                // closes before that save ends. The later dismiss in the user callback then finds
                // no dialog and does nothing.
                dismissProgressDialog();
            }
        },

        new ProgressCallback() {

            @Override
            public void done(Integer percentDone) {

                LOGD(TAG, "Percent uploaded: " + percentDone);
            }
        });
    }

    /**
     * Does nothing when there is no current user. On a failed save the alert is shown, and the
     * local preview stays on screen.
     */
    private void updateUserProfilePhoto(final ParseFile photoFile) {

        ParseUser currentUser = ParseUser.getCurrentUser();
        if (currentUser != null) {

            currentUser.put("profilePhoto", photoFile);
            currentUser.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        LOGD(TAG, e.getLocalizedMessage());
                        showAlertDialog("Unable to upload profile photo. Please try again.", DailyStatsActivity.this);
                    }

                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * The requested 800 by 600 size is passed to ImageUtils together with the content resolver
     * used to open the Uri.
     */
    public byte[] convertImageToByte(Uri uri){
        Integer reqWidth = 800;
        Integer reqHeight = 600;

        ContentResolver cr = getBaseContext().getContentResolver();

        return ImageUtils.decodeSampledImage(uri, cr, getBaseContext(), reqWidth, reqHeight);
    }

    private void showCameraActivity() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, a toast is shown and mFileUri is left
        // unchanged.
        if (intent.resolveActivity(getPackageManager()) != null) {

            // Create a media store Uri to save the image
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            mFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            Toast.makeText(this, getString(R.string.error_no_camera), Toast.LENGTH_LONG).show();
        }
    }

    private void showGalleryActivity() {

        // Picks from the shared external images collection; the chosen Uri comes back in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GET_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    public String getFilenameFromURI(Uri contentUri) {

        // The last path segment is the name unless a content provider gives a display name.
        String fileName = contentUri.getLastPathSegment();
        Context context = getApplicationContext();
        String scheme = contentUri.getScheme();

        // A content Uri asks the provider for its display name.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

            String[] proj = { OpenableColumns.DISPLAY_NAME };
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // A null or empty cursor keeps the last path segment as the name.
            if (cursor != null && cursor.getCount() != 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                fileName = cursor.getString(columnIndex);
            }
            // The cursor is closed whether or not it had rows.
            if (cursor != null) {
                cursor.close();
            }
        }

        try {

            // URLEncoder turns spaces into "+", so "+" is swapped for %20. For example, "my
            // photo.jpg" becomes "my%20photo.jpg".
            fileName = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");

        } catch (UnsupportedEncodingException e) {

            // UTF-8 is a charset every Java platform must support. If this branch ever ran, the
            // name would be returned unencoded.
            e.printStackTrace();
        }

        return fileName;
    }

    // Simple method to show an alert dialog box with an information message
    public void showAlertDialog(String message, Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Information");
        builder.setMessage(message);
        // The OK listener is empty because the dialog closes itself when a button is pressed.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    public void showPhotoConfirmationDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_photo_confirmation);
        builder.setMessage(R.string.message_photo_confirmation_dialog);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The image is decoded again at upload size. A null result means nothing is
                // uploaded and no message is shown.
                if (mFileUri != null) {

                    byte[] scaledImageData = convertImageToByte(mFileUri);
                    if (scaledImageData != null) {

                        saveProfilePhoto(scaledImageData);
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Declining reloads the photo stored on the user, replacing the local preview, or
                // shows the placeholder when the user has none.
                dialogInterface.dismiss();

                ParseFile profilePhoto = ParseUser.getCurrentUser().getParseFile("profilePhoto");
                if (profilePhoto != null && profilePhoto.getUrl().length() > 0) {

                    Picasso.with(DailyStatsActivity.this).load(profilePhoto.getUrl())
                            .resizeDimen(R.dimen.image_profile_large_size, R.dimen.image_profile_large_size)
                            .error(R.drawable.profile_empty)
                            .centerCrop()
                            .into(mImageView);

                } else {
                    mImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_empty));
                }
            }

        });

        builder.show();
    }

    protected void showProgressDialog(String message) {

        // A dialog is created only when none is showing. While one is up, later calls are ignored,
        // including their message.
        if (mProgressDialog == null) {

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    protected void dismissProgressDialog() {

        if (mProgressDialog != null) {

            mProgressDialog.dismiss();
            // Clearing the field lets the next showProgressDialog create a new dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Correspondence count-up. start + millis always equals the current uptime, so postAtTime
     * re-queues the runnable to run as soon as the message loop reaches it, one number per pass.
     * For a count of 3 it shows 0, 1, 2 and 3, then the counter reaches 4 and the runnable stops.
     * mIncrementer1 must exist before the first post, which the count callback ensures.
     */
    private Runnable CorrespondenceIncrementText = new Runnable() {
        @Override
        public void run() {
            long start = mStartTime1;
            long millis = SystemClock.uptimeMillis() - start;

            if (mCounter1 <= mCorrespondenceCount)
            {
                mCorrespondenceView.setText(Integer.toString(mCounter1));
                mCounter1++;
                mIncrementer1.postAtTime(this, start + millis);
            } else {
                mIncrementer1.removeCallbacks(this);
            }
        }
    };

    /**
     * Photos count-up, with the same pacing and stop rule as the correspondence runnable, using
     * the second handler, counter and start time.
     */
    private Runnable PhotosIncrementText = new Runnable() {
        @Override
        public void run() {
            long start = mStartTime2;
            long millis = SystemClock.uptimeMillis() - start;

            if (mCounter2 <=mPhotosCount)
            {
                mPhotosView.setText(Integer.toString(mCounter2));
                mCounter2++;
                mIncrementer2.postAtTime(this, start + millis);
            } else {
                mIncrementer2.removeCallbacks(this);
            }
        }
    };
    /**
     * iSpy count-up, with the same pattern, using the third handler, counter and start time.
     */
    private Runnable IspyIncrementText = new Runnable() {
        @Override
        public void run() {
            long start = mStartTime3;
            long millis = SystemClock.uptimeMillis() - start;

            if (mCounter3 <=mIspyCount)
            {
                mIspyView.setText(Integer.toString(mCounter3));
                mCounter3++;
                mIncrementer3.postAtTime(this, start + millis);
            } else {
                mIncrementer3.removeCallbacks(this);
            }
        }
    };
    /**
     * Check-ins count-up, with the same pattern, using the fourth handler, counter and start time.
     */
    private Runnable CheckInsIncrementText = new Runnable() {
        @Override
        public void run() {
            long start = mStartTime4;
            long millis = SystemClock.uptimeMillis() - start;

            if (mCounter4 <=mCheckInsCount)
            {
                mCheckInsView.setText(Integer.toString(mCounter4));
                mCounter4++;
                mIncrementer4.postAtTime(this, start + millis);
            } else {
                mIncrementer4.removeCallbacks(this);
            }
        }
    };

    /**
     * Ranking count-up, with the same pattern. It counts from 0 up to the rank itself.
     */
    private Runnable RankingIncrementText = new Runnable() {
        @Override
        public void run() {
            long start = mStartTime5;
            long millis = SystemClock.uptimeMillis() - start;

            if (mCounter5 <=mRankingCount)
            {
                mRankingView.setText(Integer.toString(mCounter5));
                mCounter5++;
                mIncrementer5.postAtTime(this, start + millis);
            } else {
                mIncrementer5.removeCallbacks(this);
            }
        }
    };

    /**
     * Called once, after every branch has been added to saleTargets and totalActual and
     * totalTarget are final, because the centre text and the slice percentages read those totals.
     * count is the number of branches.
     */
    private void initChart(int count) {
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        // For example, 30 actual against 50 target across all branches ends the centre text with
        // "30/50".
        mChart.setCenterText("Total sales achieved\nby store\n\n"+ totalActual +"/"+totalTarget);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        setData(count, 100f, saleTargets);

        // Animates the slices along Y for 1400 ms after the data is set.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(true);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        // The legend is laid out but then disabled, so it is not drawn.
        l.setEnabled(false);

        // entry label styling
        mChart.setExtraOffsets(5,10,5,10);
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setCenterTextColor(Color.GRAY);
        mChart.setEntryLabelTypeface(mTfRegular);
        mChart.setEntryLabelTextSize(0f);

        // Tapping a slice shows, for example, "25.0% of 40 Branch A": the slice's percentage from
        // setData, totalActual and the branch name. Clearing the selection leaves the text as it
        // was.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                mTextPie.setText(String.format(Locale.getDefault(),"%.1f%s of %s %s",pe.getValue(),"%",totalActual,pe.getLabel()));
            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Each branch with a non-zero current becomes a slice of current * 100 / totalActual. With
     * totalActual 40 and currents 10, 30 and 0, the slices are 25 and 75 and the zero branch is
     * skipped. count must not exceed data's size.
     */
    private void setData(int count, float range, List<SaleTarget> data) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            if (data.get(i).getCurrent() != 0) {
                float val = data.get(i).getCurrent() * 100f / totalActual;
                entries.add(new PieEntry(val,  data.get(i).getBranchName()));
            }
        }

        PieDataSet dataSet = new PieDataSet(entries, "Legend");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        // The colours run material, then colourful, then holo blue, and are applied to the slices
        // in entry order.
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data1 = new PieData(dataSet);
        data1.setValueFormatter(new PercentFormatter());
        data1.setValueTextSize(11f);
        data1.setValueTextColor(Color.WHITE);
        data1.setValueTypeface(mTfLight);
        mChart.setData(data1);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }


    /**
     * The cloud function returns a list of branch maps. Each map holds a "name" and a "targets"
     * list whose maps carry int "actual" and "target" values, and the keys are matched ignoring
     * case.
     */
    public void getSaleTargetFor() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", ParseUser.getCurrentUser().getObjectId());
        ParseCloud.callFunctionInBackground("getSalesTargetForUser", params, new FunctionCallback<List<HashMap<String, Object>>>() {
            @Override
            public void done(List<HashMap<String, Object>> object, ParseException e) {
                if (e != null) {
                    e.printStackTrace();
                } else {
                    if (object != null && object.size() > 0) {
                        for (int j = 0; j < object.size(); j++) {
                            HashMap<String, Object> mObject =object.get(j);

                            SaleTarget salesTarget = new SaleTarget();
                            // Sums for this branch only. Targets of {actual 4, target 10} and
                            // {actual 6, target 5} give current 10 and target 15.
                            int actual =0, target =0;

                            for (Map.Entry<String, Object> ob : mObject.entrySet()) {
                                if (ob.getKey().equalsIgnoreCase("name")) {
                                    salesTarget.setBranchName((String) ob.getValue());
                                }
                                if (ob.getKey().equalsIgnoreCase("targets")) {

                                    List<HashMap<String, Object>> obj = (List<HashMap<String, Object>>) ob.getValue();

                                    for (int i = 0; i < obj.size(); i++) {
                                        for (Map.Entry<String, Object> mOb : obj.get(i).entrySet()) {
                                            if (mOb.getKey().equalsIgnoreCase("actual")) {
                                                actual+= (int) mOb.getValue();
                                            }
                                            if (mOb.getKey().equalsIgnoreCase("target")) {
                                                target+= (int) mOb.getValue();
                                            }
                                        }
                                    }
                                }
                            }

                            salesTarget.setCurrent(actual);
                            salesTarget.setTarget(target);
                            saleTargets.add(salesTarget);
                            // The branch sums are also added to the totals across all branches.
                            totalActual = totalActual + actual;
                            totalTarget = totalTarget + target;
                        }
                        // The chart is built once, after the loop, so it sees every branch and the
                        // final totals.
                        initChart(saleTargets.size());
                        Log.d("Sales Target :", saleTargets.toString());

                    } else {
                        // An empty or null result hides the chart. An error is only printed, so
                        // the chart keeps its no-data text.
                        mChart.setVisibility(View.GONE);
                    }

                }
            }
        });
    }
}
