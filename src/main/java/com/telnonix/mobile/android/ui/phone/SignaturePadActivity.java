/*
 * Collects a handwritten signature in landscape and stores it on the scorecard-branch instance
 * record, then leaves the screen. refresh builds the views and reads the scorecard URI from the
 * intent data. getScorecard then chains background fetches of the scorecard, the branch and the
 * matching instance, with a progress view shown until the chain ends. Saving compresses the pad to
 * PNG on a worker thread and saves it as the instance's signature. After a successful save, when
 * the intent has the "compliance" extra, fireEmail calls a cloud function; otherwise the activity
 * navigates up to its parent with the scorecard extras, as the back button also does.
 */
package com.telnonix.mobile.android.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Scorecard;
import com.telnonix.mobile.android.model.ScorecardBranchInstance;
import com.telnonix.mobile.android.ui.BaseActivity;
import com.telnonix.mobile.android.ui.widget.SpringButton;
import com.telnonix.mobile.android.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignaturePadActivity extends BaseActivity {
    private static final String TAG = LogUtils.makeLogTag(SignaturePadActivity.class);

    /**
     * Holds this activity; the anonymous listeners and callbacks use it as their context for
     * toasts and navigation.
     */
    private Activity activity;

    private SignaturePad mSignaturePad;
    private SpringButton mClearButton;
    private SpringButton mSaveButton;
    private Scorecard mScorecard;
    private Branch mBranch;
    private View signatureContainer;
    private View progressStatus;
    /**
     * Set by getScorecardBranchInstance from the first query match. It stays null when the query
     * fails or finds nothing, and uploadSignature then reports a failed save.
     */
    private ScorecardBranchInstance scorecardBranchInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the screen and fetches again whenever either record is still null, including
        // when an earlier fetch returned nothing.
        if (mScorecard == null || mBranch == null) {
            refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Routes back through goBack so the parent receives the scorecard extras and the reminder
        // toast.
        goBack();
    }


    /**
     * Sets landscape, inflates the layout, wires the pad and buttons, and starts the fetch chain.
     * It runs from onCreate and possibly again from onResume, and each call replaces the views and
     * listeners.
     */
    public void refresh(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_signature_pad);

        activity=this;

        mClearButton = (SpringButton) findViewById(R.id.clear_button);
        mSaveButton = (SpringButton) findViewById(R.id.save_button);
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        signatureContainer = findViewById(R.id.container);
        progressStatus =  findViewById(R.id.progress_status);

        // Status of button
        mSaveButton.setEnabled(false);
        // Both buttons stay disabled until onSigned, and onClear disables them again, so an empty
        // pad can be neither saved nor cleared.
        mClearButton.setEnabled(false);

        // The scorecard comes from the intent data URI, while the branch URI is read from the
        // "branch" extra inside getScorecard.
        Uri scorecardUri = activity.getIntent().getData();
        getScorecard(scorecardUri);


        //Handling of Signature Pad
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
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Swaps the pad for the progress view before the work starts; uploadSignature
                // restores both on each of its outcomes.
                progressStatus.setVisibility(View.VISIBLE);
                mSignaturePad.setVisibility(View.GONE);

                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
                Toast.makeText(activity, "Saving...", Toast.LENGTH_SHORT).show();
                // Compression and ParseFile creation run off the UI thread, so uploadSignature is
                // entered on this worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Getting Sign Pad ready
                        Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so Bitmap.compress ignores the quality value of 25
                        // here.
                        signatureBitmap.compress(Bitmap.CompressFormat.PNG, 25, stream);
                        byte[] image = stream.toByteArray();
                        ParseFile signatureFile =
                                new ParseFile("signature.png", image);

                        uploadSignature(signatureFile);
                    }
                }).start();

            }
        });
    }

    /**
     * Passing true shows the progress view and hides the whole signature container; false does the
     * reverse.
     */
    public void setActivityVisible(boolean invisible) {
        if (invisible) {
            progressStatus.setVisibility(View.VISIBLE);
            signatureContainer.setVisibility(View.GONE);
        } else {
            progressStatus.setVisibility(View.GONE);
            signatureContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two fetches are chained: the branch is requested only inside the scorecard callback, so
     * both fields are assigned before the instance query, which runs only when both arrived.
     * Otherwise the pad is shown without an instance, and saving reports the failure.
     */
    private void getScorecard(Uri scorecardUri) {
        setActivityVisible(true);

        // getExtras() must be non-null and carry a "branch" string, which is parsed as a URI to
        // extract the branch id.
        final String branchUriString = activity.getIntent().getExtras().getString("branch");

        Uri branchUri = Uri.parse(branchUriString);

        final String scorecardId = Scorecard.getScorecardId(scorecardUri);
        final String mBranchId = Branch.getBranchId(branchUri);

        Scorecard.getInBackground(scorecardId, new GetCallback<Scorecard>() {
            @Override
            public void done(Scorecard scorecard, ParseException e) {
                // The exception is not checked. A failed fetch leaves mScorecard null, and the
                // branch fetch still runs before the null check decides.
                mScorecard = scorecard;
                Branch.getInBackground(getApplicationContext(), mBranchId, true, new GetCallback<Branch>() {
                    @Override
                    public void done(Branch branch, ParseException e) {
                        mBranch = branch;
                        if (mScorecard != null && mBranch != null) {
                            getScorecardBranchInstance();
                        } else {
                            setActivityVisible(false);
                        }
                    }
                });
            }
        });
    }

    private void getScorecardBranchInstance() {

        // Matches instances for the loaded scorecard and branch, so it must run only after both
        // fields are set.
        ParseQuery<ScorecardBranchInstance> query = ScorecardBranchInstance.createQueryByInstance(mScorecard, mBranch);
        ScorecardBranchInstance.findInBackground(new FindCallback<ScorecardBranchInstance>() {
            @Override
            public void done(List<ScorecardBranchInstance> scorecardBranchInstances, ParseException e) {
                if (e == null) {
                    // Only the first match is used; an empty result leaves the field null without
                    // a message.
                    if (scorecardBranchInstances.size() > 0) {
                        scorecardBranchInstance = scorecardBranchInstances.get(0);
                    }
                } else {
                    // A query error only shows this toast. The field stays null, so a later save
                    // goes to the failure branch.
                    Toast toast = Toast.makeText(activity,
                            "Problem saving signature, check your network and try again."
                            , Toast.LENGTH_SHORT);
                    toast.show();
                }
                // Hides the progress view on both outcomes, ending the loading state that
                // getScorecard began.
                setActivityVisible(false);
            }
        }, query);
    }


    /**
     * Called from the save worker thread. It needs both a file and a loaded instance; otherwise it
     * reports failure.
     */
    private void uploadSignature(ParseFile signatureFile){
        if (signatureFile != null && scorecardBranchInstance != null) {
            scorecardBranchInstance.setSignature(signatureFile);

            scorecardBranchInstance.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        Toast toast = Toast.makeText(activity, "Signature saved", Toast.LENGTH_SHORT);
                        toast.show();
                        // Navigation is posted 1000 ms later, after the "Signature saved" toast
                        // has appeared.
                        new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent upIntent;
								// With "compliance" true, fireEmail decides where to go from the
								// cloud reply; otherwise the activity navigates up with the
								// scorecard extras.
								if (getIntent().getBooleanExtra("compliance", false)) {
									fireEmail();
								} else {
									upIntent = NavUtils.getParentActivityIntent(activity);

									upIntent.putExtra("scorecardId", mScorecard.getObjectId());
									upIntent.putExtra("scorecardName", mScorecard.getName());
									upIntent.putExtra("logo", mScorecard.getPrinciple().getThumbnail());
									if (activity != null) {
										// If the parent is not in this task, a new back stack is
										// built from the parent chain; otherwise the activity
										// clears back to the existing parent.
										if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
											TaskStackBuilder.create(activity)
													.addNextIntentWithParentStack(upIntent)
													.startActivities();
										} else {
											// This activity is part of this app's task,
											// so simply navigate up to the parent.
											upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											NavUtils.navigateUpTo(activity, upIntent);
										}
									}
								}
							}
						}, 1000);
                    } else {
                        Toast toast = Toast.makeText(activity, "Failed to save signature", Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    // Restores the pad after success or failure. The buttons stay disabled until
                    // the pad reports another signing or clear.
                    progressStatus.setVisibility(View.GONE);

                    mSignaturePad.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // This branch still runs on the save worker thread, so the toast and view changes are
            // posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(activity, "Failed to save signature", Toast.LENGTH_SHORT);
                    toast.show();

                    progressStatus.setVisibility(View.GONE);

                    mSignaturePad.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void goBack() {
        // The reminder is shown on every back press, whether or not a signature was saved.
        Toast toast = Toast.makeText(activity, "Remember to sign survey complete", Toast.LENGTH_SHORT);
        toast.show();

        Intent upIntent = NavUtils.getParentActivityIntent(activity);
        // The extras are added only when the scorecard has loaded; the parent otherwise receives
        // the plain up intent.
        if (mScorecard != null) {
            upIntent.putExtra("scorecardId", mScorecard.getObjectId());
            upIntent.putExtra("scorecardName", mScorecard.getName());
            upIntent.putExtra("logo", mScorecard.getPrinciple().getThumbnail());
        }
        if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
            TaskStackBuilder.create(activity)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            // This activity is part of this app's task,
            // so simply navigate up to the parent.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NavUtils.navigateUpTo(activity, upIntent);
        }

    }

    // Calls the server-side function that saves the scorecard instance
    public void fireEmail(){
        Map<String, Object> params = new HashMap<String, Object>();
        // scorecardBranchInstance is non-null here, because fireEmail is reached only after that
        // instance saved successfully.
        params.put("scorecardBranchInstanceId", scorecardBranchInstance.getObjectId());
        ParseCloud.callFunctionInBackground("saveScorecardInstance", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                // A cloud error does nothing, so the activity stays on screen with the pad
                // restored.
                if (e == null) {

                    HashMap<String, String> result = (HashMap<String, String>) o;
                    // The reply is cast to a string map. A "value" of "OK" opens WebViewActivity
                    // with this intent's "branchId" extra and finishes; any other value navigates
                    // up as in the non-compliance path.
                    if (result.get("value").equals("OK")) {

                        Intent i=new Intent(SignaturePadActivity.this,WebViewActivity.class);
                        i.putExtra("branchId",getIntent().getStringExtra("branchId"));
                        startActivity(i);
                        finish();
                    } else {
                        Intent upIntent;
                        upIntent = NavUtils.getParentActivityIntent(activity);

                        upIntent.putExtra("scorecardId", mScorecard.getObjectId());
                        upIntent.putExtra("scorecardName", mScorecard.getName());
                        upIntent.putExtra("logo", mScorecard.getPrinciple().getThumbnail());
                        if (activity != null) {
                            if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
                                TaskStackBuilder.create(activity)
                                        .addNextIntentWithParentStack(upIntent)
                                        .startActivities();
                            } else {
                                // This activity is part of this app's task,
                                // so simply navigate up to the parent.
                                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                NavUtils.navigateUpTo(activity, upIntent);
                            }
                        }
                    }
                }
            }
        });
    }

}
