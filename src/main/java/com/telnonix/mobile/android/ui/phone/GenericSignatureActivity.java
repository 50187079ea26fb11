/*
 * Shows a landscape signature pad and submits the drawn signature together with survey answers.
 * Saving compresses the pad bitmap to PNG bytes in a cache file and uploads it through S3Utils. On
 * success the stored key becomes a URL, which saveConsentSurvey sends to the "saveConsentSurvey"
 * cloud function with the branch id, current Parse user id and answers from the "data" extra. An
 * "OK" result opens WebViewActivity for the same branch. Back navigation shows a reminder toast
 * and returns to the parent.
 */
package com.telnonix.mobile.android.ui.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.interfaces.ImageUploadCallback;
import com.telnonix.mobile.android.ui.BaseActivity;
import com.telnonix.mobile.android.ui.widget.SpringButton;
import com.telnonix.mobile.android.util.LogUtils;
import com.telnonix.mobile.android.util.S3Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericSignatureActivity extends BaseActivity  {

    private static final String TAG = LogUtils.makeLogTag(GenericSignatureActivity.class);
    private Activity activity;
    private SignaturePad mSignaturePad;
    private SpringButton mClearButton;
    private SpringButton mSaveButton;
    private String branchId;
    private ProgressDialog progressDialog;
    private S3Utils s3Utils;
    private String imageKey;
    /**
     * Parsed from the "data" intent extra in refresh; if parsing throws, the exception is printed
     * and the field stays null. Its "answers" entry is what gets submitted.
     */
    private JSONObject mJson = null;

    private View progressStatus;
    private View signatureContainer;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views, helpers and listeners are built in refresh, so this setup runs on every
        // creation of the activity.
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    public void refresh() {
        // Orientation is forced to landscape before the layout is set. Each run of refresh creates
        // a new progress dialog and a new S3Utils.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_signature_pad);
        activity = this;
        progressDialog = new ProgressDialog(this);
        s3Utils = new S3Utils(getApplicationContext());
        mClearButton = (SpringButton) findViewById(R.id.clear_button);
        mSaveButton = (SpringButton) findViewById(R.id.save_button);
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        signatureContainer = findViewById(R.id.container);
        progressStatus = findViewById(R.id.progress_status);

        // Both buttons start disabled and then follow the pad: onSigned enables them and onClear
        // disables them, so Save can only fire once something is drawn.
        mSaveButton.setEnabled(false);
        mClearButton.setEnabled(false);


        branchId = getIntent().getStringExtra("branchId");
        try {
            mJson = new JSONObject(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SignaturePad.OnSignedListener mOnSignedListener = new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        };

        mSignaturePad.setOnSignedListener(mOnSignedListener);


        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The pad is hidden and both buttons disabled first, so a second tap cannot start
                // another save while this one runs.
                progressStatus.setVisibility(View.VISIBLE);
                mSignaturePad.setVisibility(View.GONE);
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
                Toast.makeText(activity, "Saving...", Toast.LENGTH_SHORT).show();

                // The file name joins a millisecond timestamp, the branch id and the current
                // user's object id with underscores, so names for one user and branch differ only
                // by time.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
                String mImageName = timeStamp + "_" + branchId + "_" + ParseUser.getCurrentUser().getObjectId() + ".jpg";
                Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                /**
                 * Saving an Image from the SignaturePad Bitmap
                 */

                signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // The file is named as above inside the app's cache directory. createNewFile
                // leaves any existing file in place, and the stream then overwrites its contents.
                File file = new File(getApplicationContext().getCacheDir(), mImageName);

                // An IOException while writing is only printed, and the upload below still starts.
                try {
                    file.createNewFile();
                    byte[] bitmapdata = stream.toByteArray();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(bitmapdata);
                    fos.flush();
                    fos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (file != null) {

                    /**
                     * Uploading Image to S3
                     */

                    progressStatus.setVisibility(View.VISIBLE);
                    signatureContainer.setVisibility(View.GONE);

                    // The returned value is kept in imageKey, which onSuccess turns into a request
                    // URL for the cloud call.
                    imageKey = s3Utils.setFileToUpload(mImageName, file, new ImageUploadCallback() {
                        @Override
                        public void onSuccess(final String key) {
                            // On success the signature container returns, and the stored key is
                            // turned into a URL. A JSONException from building the request is only
                            // printed.
                            progressStatus.setVisibility(View.GONE);
                            signatureContainer.setVisibility(View.VISIBLE);

                            Log.d("FILEKEY", imageKey);
                            Uri url = s3Utils.requestUrlFromS3(imageKey);
                            try {
                                uploadSignature(url.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(final String message) {
                            Log.d("FILEKEY_ERROR", message);

                            // The signature is still on the pad, so it can be saved again.
                            progressStatus.setVisibility(View.GONE);
                            signatureContainer.setVisibility(View.VISIBLE);
                            mSignaturePad.setVisibility(View.VISIBLE);
                            mSaveButton.setEnabled(true);
                            mClearButton.setEnabled(true);
                        }
                    });
                }
            }
        });

    }
    /**
     * Passing true shows the progress view and hides the signature container; passing false does
     * the reverse.
     */
    public void setActivityVisible(boolean visible) {
        if (visible) {
            progressStatus.setVisibility(View.VISIBLE);
            signatureContainer.setVisibility(View.GONE);
        } else {
            progressStatus.setVisibility(View.GONE);
            signatureContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The cloud call runs in the background. The dialog stays up until the callback has shown its
     * message on it and dismisses it.
     */
    private void uploadSignature(final String url) throws JSONException {

            progressDialog.setMessage(getString(R.string.upload_consent_form));
            progressDialog.setCancelable(false);
            progressDialog.show();
        saveConsentSurvey(mJson, url);
        // Right after the background call starts, the inline progress view is hidden and the pad
        // shown again, while the non-cancelable dialog still covers the screen.
        progressStatus.setVisibility(View.GONE);
            mSignaturePad.setVisibility(View.VISIBLE);
    }
    /**
     * Upload Consent Form to server
     */
    public void saveConsentSurvey(final JSONObject object, final String url) throws JSONException {
        Map<String, Object> params = new HashMap<String, Object>();

        // The cloud function receives four values: branch id, current user id, the signature URL
        // and the answers JSON converted to text.
        params.put("branchId", branchId);
        params.put("userId", ParseUser.getCurrentUser().getObjectId());
        params.put("signature", url);
        // JSONObject.get throws JSONException when "answers" is absent, so no request is sent in
        // that case.
        params.put("answers", object.get("answers").toString());
        ParseCloud.callFunctionInBackground("saveConsentSurvey", params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object obj, final ParseException e) {
                // On failure the dialog text switches to the error string and the dialog closes
                // after 2000 ms, while the activity stays open.
                if (e != null) {
                    e.printStackTrace();
                    progressDialog.setMessage(getString(R.string.error_consent_form));
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                        }
                    }, 2000);
                    Log.i("results", e.toString());
                } else {
                    // A successful result is cast to a HashMap, and its "value" entry is compared
                    // with "OK".
                    HashMap<String, Object> result = (HashMap<String, Object>) obj;
                    // "OK" shows the completion text for 2000 ms, then opens WebViewActivity with
                    // the same branchId and finishes this screen. Any other value closes the
                    // dialog and finishes at once, with no next screen.
                    if (result.get("value").equals("OK")) {
                        progressDialog.setMessage(getString(R.string.completed_consent_form));
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                Intent intent = new Intent(GenericSignatureActivity.this, WebViewActivity.class);
                                intent.putExtra("branchId", branchId);
                                startActivity(intent);
                                finish();
                            }
                        }, 2000);

                    } else {
                        progressDialog.dismiss();
                        finish();
                    }

                }
            }
        });
    }

    /**
     * Shows a reminder toast, then navigates up. If the parent belongs in a new task, a back stack
     * is built for it; otherwise the existing parent is brought forward with CLEAR_TOP, which
     * removes the activities above it.
     */
    private void goBack() {
        Toast.makeText(activity, "Remember to sign survey complete", Toast.LENGTH_SHORT).show();
        if(progressDialog.isShowing()) {
        }
        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
            TaskStackBuilder.create(activity)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(activity, upIntent);
        }
        }
}
