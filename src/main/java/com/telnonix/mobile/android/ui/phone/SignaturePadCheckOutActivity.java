/*
 * Records a branch checkout signed in landscape by either the current user or a staff member
 * picked from a dropdown. The branch id comes from the "branchId" extra; loadBranchAndDropdown
 * fetches the branch, then its staff, and appends their names after two fixed entries. On save,
 * createCheckOut runs on a worker thread: it uploads the signature and calls the "createCheckout"
 * cloud function with user, branch, date, sign-off type, optional staff and optional location. A
 * GoogleApiClient connected between onStart and onStop supplies the last known location. Success
 * returns RESULT_OK and finishes; failures show an error dialog.
 */
package com.telnonix.mobile.android.ui.phone;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.analytics.FabricTracking;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Staff;
import com.telnonix.mobile.android.ui.widget.SpringButton;
import com.telnonix.mobile.android.util.LocationUtils;
import com.telnonix.mobile.android.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SignaturePadCheckOutActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = LogUtils.makeLogTag(SignaturePadCheckOutActivity.class);

	private Activity activity;

	private SignaturePad mSignaturePad;
	private SpringButton mClearButton;
	private SpringButton mSaveButton;
	private Branch mBranch;
	private View progressStatus;
	private Spinner dropDown;
	private ArrayAdapter<String> adapter;
	/**
	 * Position 0 is the placeholder, position 1 the current user, and positions from 2 the staff
	 * in query order, so position n maps to staffListGlobal index n - 2.
	 */
	private final List<String> itemList = new ArrayList<>();
	/**
	 * Null until the staff query succeeds; it keeps the same order as the names appended to
	 * itemList.
	 */
	private List<Staff> staffListGlobal;
	private GoogleApiClient mGoogleApiClient;
	private TextView txtErrorMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refresh();
	}


	public void refresh() {
		activity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.signature_pad_checkout);
		mClearButton = (SpringButton) findViewById(R.id.clear_button);
		mSaveButton = (SpringButton) findViewById(R.id.save_button);
		mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
		progressStatus = findViewById(R.id.progress_status);
		dropDown = (Spinner) findViewById(R.id.spinnerUser);
		txtErrorMessage = (TextView) findViewById(R.id.txtErrorMessage);

		ParseUser user = ParseUser.getCurrentUser();
		itemList.add("Choose Option");
		// Requires a logged-in user with a "firstName" field; that name fills dropdown position 1.
		itemList.add(user.get("firstName").toString());
		adapter = new ArrayAdapter<>(getBaseContext(), R.layout.spinner_custom_layout, itemList);
		dropDown.setAdapter(adapter);

		// Loading Branch for creating Checkout obj later on
		loadBranchAndDropdown();

		// Status of button
		mSaveButton.setEnabled(false);
		// Save and clear stay disabled until the pad reports a signature, and are disabled again
		// when it is cleared.
		mClearButton.setEnabled(false);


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

				// Verify the selection or display an error
				if(dropDown.getSelectedItemPosition() != 0){

					// Reached only for a real choice. Position 0 is the placeholder and shows
					// txtErrorMessage instead.
					progressStatus.setVisibility(View.VISIBLE);
					mSignaturePad.setVisibility(View.GONE);

					mSaveButton.setEnabled(false);
					mClearButton.setEnabled(false);
					Toast.makeText(activity, "Saving...", Toast.LENGTH_SHORT).show();
					// createCheckOut runs on this thread, which lets it block on
					// signatureFile.save() without holding the UI thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Getting Sign Pad ready
							Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							signatureBitmap.compress(Bitmap.CompressFormat.PNG, 25, stream);
							byte[] image = stream.toByteArray();
							ParseFile signatureFile =
									new ParseFile("signature.png", image);
							createCheckOut(signatureFile, dropDown.getSelectedItemPosition());
						}
					}).start();

				}else{
					// The selection listener hides this message again as soon as any item is
					// selected.
					txtErrorMessage.setVisibility(View.VISIBLE);
				}
			}
		});

		dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// On selecting a spinner item
				if(txtErrorMessage.getVisibility() == View.VISIBLE){
					txtErrorMessage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

		// Built here but connected only in onStart and disconnected in onStop, so a location is
		// available only while the activity is started.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
	}




	public void loadBranchAndDropdown(){
		final String branchId = getIntent().getStringExtra("branchId");
		//adding to dropdowns
		Branch.getInBackground(branchId, new GetCallback<Branch>() {
			@Override
			public void done(Branch branch, ParseException e) {
				if (e == null) {
					// The branch is kept for createCheckOut, which does nothing while this field
					// is null.
					mBranch = branch;
					ParseQuery<Staff> query = Staff.createStaffQuery(mBranch);
					Staff.findInBackground(new FindCallback<Staff>() {
						@Override
						public void done(List<Staff> staffList, ParseException error) {
							if (error == null) {

								staffListGlobal = staffList;
								// An empty staff list adds no names, which leaves just the
								// placeholder and the current user.
								if (staffList.size() > 0) {
									for (Staff staff : staffList) {
										itemList.add(staff.getFirstName() + " " + staff.getLastName());
									}
									adapter.notifyDataSetChanged();
								}
							}
						}
					}, query);
				}
			}
		});

	}


	public void createCheckOut(ParseFile signatureFile, int dropDownPosition) {
		// Without a loaded branch the method returns without saving anything.
		if (mBranch != null) {

			Checkout checkout = new Checkout();
			// 0: signed off by the current user, 1: by a staff member
			int userType = 0;


			// Positions 0 and 1 keep userType 0 with no staff. For example, position 3 selects
			// staffListGlobal.get(1), the second staff member, with userType 1.
			if (dropDownPosition > 1) {
				Staff staffSelected = staffListGlobal.get((dropDownPosition - 2));
				userType = 1;
				checkout.setStaff(staffSelected);
			}
			// Preparing checkout object
			checkout.setBranch(mBranch);
			checkout.setSignature(signatureFile);
			checkout.setSignOffType(userType);
			checkout.setCreatedBy(ParseUser.getCurrentUser());

			// May be null; the geo point is then left out of both the checkout and the parameters.
			Location currentLocation = getLocation();

			if (currentLocation != null) {
				checkout.setGeoLocation(new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
			}

            Date today = new Date();
            // Only the calendar date of the device's time zone is sent, with no time of day and
            // with Latin digits.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today);

            // Save Checkout into Parse
            Map<String, Object> params = new HashMap<>();
            params.put("userId", ParseUser.getCurrentUser().getObjectId());
            params.put("branchId", mBranch.getObjectId());
            params.put("timeStamp", timeStamp);
            // The checkout also keeps the signature, who signed off and, for a staff member, who
            // that was. The signature file is uploaded first, on this save thread; a failed upload
            // is reported as a failed checkout.
            try {
                // A blocking upload on the worker thread. Its error code is shown through
                // showErrorDialog, and the return skips the cloud call.
                signatureFile.save();
            } catch (final ParseException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog(e.getCode());
                    }
                });
                return;
            }
            params.put("signOffSignature", signatureFile);
            params.put("signOffType", userType);
            if (userType == 1) {
                // The staff id is read back from the "staff" field that setStaff filled above.
                params.put("staffId", checkout.getParseObject("staff").getObjectId());
            }
            if(currentLocation!=null) {
                checkout.setGeoLocation(new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
                params.put("geoLocation", new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }

            ParseCloud.callFunctionInBackground("createCheckout", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException e) {

                    // The callback acts only when AppStatus reports the device online. An error
                    // then shows a dialog for the Parse error code, and success returns RESULT_OK
                    // and finishes; the analytics event is logged after either outcome.
                    if (AppStatus.getInstance(getApplication()).isOnline()) {
                        if (e != null) {
                            LogUtils.LOGD(TAG, e.getLocalizedMessage());
                            showErrorDialog(e.getCode());
                        } else {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        //Fabric Analytics checkout
                        FabricTracking.logContentView(
                                getResources().getString(R.string.check_out_action),
                                getResources().getString(R.string.check_out)
                        );
                    }

                }
            });



		}
	}


	/**
	 * Returns null unless Play services are available and the client is connected; the last known
	 * fix can itself be null.
	 */
	private Location getLocation() {
		Location currentLocation = null;
		if (servicesConnected()) {

			if (mGoogleApiClient.isConnected()) {
				currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				LogUtils.LOGD(TAG, LocationUtils.getLatLng(this, currentLocation));
			}
		}
		return currentLocation;
	}


	private boolean servicesConnected() {
		// When Play services are unavailable, a resolution dialog with request code 0 is shown if
		// the library provides one, and false is returned.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resultCode == ConnectionResult.SUCCESS) {
			LogUtils.LOGD(TAG, getString(R.string.play_services_available));
			return true;
		} else {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0);

			if (errorDialog != null) {
				ErrorDialogFragment errorFragment = new ErrorDialogFragment();
				errorFragment.setDialog(errorDialog);
				errorFragment.show(getFragmentManager(), "2way");
			}
			LogUtils.LOGD(TAG, getString(R.string.play_services_unavailable));
			return false;
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the connect call in onStart, so location lookups only succeed while the
		// activity is started.
		mGoogleApiClient.disconnect();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// A connect failure is only logged; getLocation then finds the client unconnected and
			// returns null.
			mGoogleApiClient.connect();
		} catch(Exception e) {
			LogUtils.LOGD(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnected(Bundle connectedHint) {
		LogUtils.LOGD(TAG, getString(R.string.connected));
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		/*
			* Google Play services can resolve some errors it detects. If the error has a resolution,
			     * try sending an Intent to start a Google Play services activity that can resolve error.
			*
			* */
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
			/*
			* If no resolution is available, display an error dialog
			*/
		} else {
			// With no resolution, the connection error code goes to the same dialog helper that
			// also receives Parse error codes.
			showErrorDialog(connectionResult.getErrorCode());
		}
	}

	private void showErrorDialog(int errorCode) {
		// GooglePlayServicesUtil returns no dialog for codes it cannot present, and then nothing
		// is shown.
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
				this,
				9000);
		if (errorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(errorDialog);
			errorFragment.show(getFragmentManager(), "2way");
		}
	}


	/**
	 * Wraps an already built Dialog so that it can be shown through the fragment manager.
	 * onCreateDialog returns whatever setDialog stored.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog mDialog = null;

		public ErrorDialogFragment() {
			super();
		}

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return mDialog;
		}
	}

}
