/*
 * Shows one day's schedule targets as cards in a RecyclerView, with a header giving the number of
 * calls and the share that have a checkout. A caller sets the date, and optionally the location,
 * then calls queryScheduleTarget. That method shows a waiting state, clears the list it shares
 * with the current adapter, and runs a Parse query in the background. The result replaces the list
 * and goes to updateView, or to displayView(false) for the blank slate. The nested adapter binds
 * each target to a card and opens one of two store screens on click, chosen by a locally stored
 * functionality lookup.
 */
package com.telnonix.mobile.android.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Checkin;
import com.telnonix.mobile.android.model.Checkout;
import com.telnonix.mobile.android.model.Functionality;
import com.telnonix.mobile.android.model.Retailer;
import com.telnonix.mobile.android.model.ScheduleTarget;
import com.telnonix.mobile.android.ui.phone.StoreTabPageActivity;
import com.telnonix.mobile.android.ui.phone.StoresByPromotionActivity;
import com.telnonix.mobile.android.util.LocationUtils;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Displays schedule targets belonging to a specific point in time.
 */
public class ScheduleDayFragment extends Fragment {
	private static final String TAG = LogUtils.makeLogTag(ScheduleDayFragment.class);

	/**
	 * Date passed to ScheduleTarget.createQuery; while it is null, queryScheduleTarget runs no
	 * query and never calls its callback.
	 */
	private Calendar currentDate;
	/**
	 * Starts empty in onCreateView and is replaced by each non-empty query result; an adapter
	 * built by updateView holds this same instance.
	 */
	private ArrayList<ScheduleTarget> scheduleTargets;

	// Overview data
	private TextView numberOfCalls;
	private TextView scorePercentage;

	// Controls
	private View progressBar;
	private View blankSlateView;
	private RecyclerView recyclerView;
	private View dayHeaderView;

	// Current device location
	private Location currentLocation;
	/**
	 * True from the start of queryScheduleTarget until its background callback runs, so a query
	 * started while another is still pending keeps the list visible instead of showing the
	 * progress bar.
	 */
	private boolean isDirty;

	public Calendar getCurrentDate() {
		return currentDate;
	}

	/**
	 * The Calendar is kept by reference, so later changes to that object affect the next query.
	 */
	public void setCurrentDate(Calendar selectedDate) {
		this.currentDate = selectedDate;
	}

	public ArrayList<ScheduleTarget> getScheduleTargets() {
		return scheduleTargets;
	}

	/**
	 * Does not refresh the screen; updateView must follow for the new list to be shown.
	 */
	public void setScheduleTargets(ArrayList<ScheduleTarget> scheduleTargets) {
		this.scheduleTargets = scheduleTargets;
	}

	public void setIsDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	public Location getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Only read when updateView builds a new adapter; an existing adapter keeps the location it
	 * was constructed with.
	 */
	public void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	//Called to instantiate the view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here (false), because the fragment manager adds the returned view to the
		// container itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_schedule_day, container, false);

		progressBar = rootView.findViewById(R.id.progress_status);
		blankSlateView = rootView.findViewById(R.id.blank_slate_view);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.day_recycler);
		dayHeaderView = rootView.findViewById(R.id.day_header);
		numberOfCalls = (TextView) rootView.findViewById(R.id.numberOfCalls);
		scorePercentage = (TextView) rootView.findViewById(R.id.scorePercentage);

		recyclerView.setHasFixedSize(true);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// A new empty list is created on every view creation, so a list set earlier through
		// setScheduleTargets is dropped here.
		scheduleTargets = new ArrayList<>();

		return rootView;
	}

	/**
	 * Displays the UI controls based on data availability
	 */
	public void displayView(boolean displayData) {
		if (getView() != null) {
			// Looks the views up again if any of these four references is missing; the two header
			// TextViews are not part of this lookup.
			if(progressBar == null || blankSlateView == null || recyclerView == null || dayHeaderView == null) {
				progressBar = getView().findViewById(R.id.progress_status);
				blankSlateView = getView().findViewById(R.id.blank_slate_view);
				recyclerView = (RecyclerView) getView().findViewById(R.id.day_recycler);
				dayHeaderView = getView().findViewById(R.id.day_header);
			}

			// True shows the list and header; false shows the blank slate and resets the header
			// texts to zero values.
			if (displayData) {
				progressBar.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				blankSlateView.setVisibility(View.GONE);
				dayHeaderView.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
				blankSlateView.setVisibility(View.VISIBLE);
				dayHeaderView.setVisibility(View.GONE);
				numberOfCalls.setText("Calls: 0");
				scorePercentage.setText("0%");
			}
		}
	}

	// Updates the view based on current scheduleTargets collection
	public void updateView() {
		if (getView() != null) {
			if (scheduleTargets != null && scheduleTargets.size() > 0) {
				// The call count is every target for the day; the score is the share with a
				// checkout, whatever the check-in state.
				numberOfCalls.setText(String.format("Calls: %s", scheduleTargets.size()));
				int completeCalls = 0;
				for (int i = 0; i < scheduleTargets.size(); i++) {
					ScheduleTarget scheduleTarget = scheduleTargets.get(i);
					if (scheduleTarget.getCheckout() != null)
						completeCalls++;
				}
				// Example: 4 targets with 3 checkouts give 3 / 4 * 100 = 75.0, shown as "Score:
				// 75%"; 2 of 3 give 66.66…, and intValue truncates it to 66%.
				Double score = ((double) completeCalls / scheduleTargets.size()) * 100;
				scorePercentage.setVisibility(View.VISIBLE);
				scorePercentage.setText("Score: " + score.intValue() + "%");

				// A fresh adapter is built on each update rather than notifying the old one, so it
				// picks up both the current list instance and the current location.
				ListScheduleDayAdapter adapter = new ListScheduleDayAdapter(scheduleTargets, this, getActivity(), currentLocation);
				recyclerView.setAdapter(adapter);
				displayView(true);
			} else {
				displayView(false);
			}
		}
	}

	/**
	 * Queries on the back end to get schedule targets based on current date initially captured.
	 */
	public void queryScheduleTarget(final FindCallback<ScheduleTarget> callback) {
		// Set up initial state
		if (getView() != null) {
			// isDirty is still true here only when an earlier query has not returned yet, or when
			// a caller set it through setIsDirty.
			if (isDirty) {
				blankSlateView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				dayHeaderView.setVisibility(View.VISIBLE);
			}
			else {
				blankSlateView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
				dayHeaderView.setVisibility(View.GONE);
			}

			// The adapter holds this same list instance, so clearing it here also empties the
			// adapter's data, and the adapter is told.
			if (scheduleTargets != null) {
				scheduleTargets.clear();
				if (recyclerView.getAdapter() != null) {
					recyclerView.getAdapter().notifyDataSetChanged();
				}
			}
		}
		// Set even when there is no view, so the flag reflects an in-flight query from this point
		// on.
		setIsDirty(true);

		// With no date, no query is sent, isDirty stays true and the callback is not called.
		if (getCurrentDate()!= null) {
			final ParseQuery<ScheduleTarget> query = ScheduleTarget.createQuery(getCurrentDate());

			// Query the back end
			query.findInBackground(new FindCallback<ScheduleTarget>() {
				// Forwards the backend error to the caller's callback unchanged.
				@Override
				public void done(List<ScheduleTarget> scheduleTargetsList, ParseException e) {
					// Cleared first so the next queryScheduleTarget call shows the progress bar
					// again.
					setIsDirty(false);

					if (e != null) {
						// On an error the field still holds whatever list was there before
						// (cleared at the start if a view existed), and that list goes to the
						// callback.
						displayView(false);
					} else if (scheduleTargetsList != null && scheduleTargetsList.size() > 0) {
						// The returned list replaces the field, so the adapter that updateView
						// creates next shares this instance.
						scheduleTargets = (ArrayList<ScheduleTarget>)scheduleTargetsList;
						updateView();
					} else {
						// Clears here too because the list was only cleared at the start when a
						// view existed.
						if (scheduleTargets != null) {
							scheduleTargets.clear();
						}
						displayView(false);
					}

					if (callback != null) {
						// The callback gets the field rather than the raw result, so on an empty
						// result it receives an empty list, never null unless the field was null.
						callback.done(scheduleTargets, e);
					}
				}
			});
		}
	}

	/**
	 * Custom adapter for the Recycler View list item
	 */
	public static class ListScheduleDayAdapter extends RecyclerView.Adapter<ListScheduleDayAdapter.ViewHolder> {

		/**
		 * Shares the fragment's list instance, so clearing it in the fragment also empties the
		 * adapter.
		 */
		ArrayList<ScheduleTarget> dataSet;
		ScheduleDayFragment scheduleDayFragment;
		Context context;
		Location currentLocation;

		/**
		 * Caches the card's child views so binding does not repeat findViewById lookups.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {

			private ImageView retailerImage;
			private TextView headerTextView;
			private TextView storeDistance;
			private TextView checkInText;
			private ImageView feedbackImage;

			public ViewHolder(View view) {
				super(view);

				retailerImage = (ImageView) view.findViewById(R.id.retailer_image);
				headerTextView = (TextView) view.findViewById(R.id.branch_name);
				storeDistance = (TextView) view.findViewById(R.id.store_distance);
				checkInText = (TextView) view.findViewById(R.id.checkin_label);
				feedbackImage = (ImageView) view.findViewById(R.id.feedback_image);
			}
		}

		ListScheduleDayAdapter(ArrayList<ScheduleTarget> dataSet, ScheduleDayFragment scheduleDayFragment, Context context, Location currentLocation) {
			this.dataSet = dataSet;
			this.context = context;
			this.scheduleDayFragment = scheduleDayFragment;
			this.currentLocation = currentLocation;
		}

		/**
		 * Every row uses the same card layout; viewType is not consulted.
		 */
		@Override
		public ListScheduleDayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Create a new view.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_schedule_day, parent, false);
			// Create a new view holder
			ViewHolder viewHolder = new ViewHolder(itemView);

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(final ListScheduleDayAdapter.ViewHolder holder, int position) {
			// Binds one card in three parts: branch image, name and click target; distance from
			// the device; check-in status.
			final ScheduleTarget scheduleTarget =  dataSet.get(position);
			Checkin checkin = scheduleTarget.getCheckin();
			Checkout checkout = scheduleTarget.getCheckout();
			final Branch branch;
			branch = scheduleTarget.getBranch();
			// A reused row drops the image of the row it showed before.
			Picasso.with(context).cancelRequest(holder.retailerImage);
			holder.retailerImage.setImageDrawable(null);
			// The header text and click listener are only set when the target has a branch.
			if (branch != null) {
				// Load the image
				final Retailer retailer = branch.getRetailer();

				if (retailer != null) {
					String retailerImageURL = retailer.getThumbnail();
					// A missing or empty thumbnail leaves the image blank, since it was cleared
					// above.
					if (retailerImageURL != null && retailerImageURL.length() > 0) {
						Picasso.with(context).load(retailerImageURL)
								.resizeDimen(R.dimen.image_profile_medium_size, R.dimen.image_profile_medium_size)
								.centerInside()
								.into(holder.retailerImage);
					}
				}
				// Update the header
				holder.headerTextView.setText(scheduleTarget.getBranch().getName());
				// Captured for the click listener, which sends it as the Intent data to either
				// store screen.
				final Uri uri = branch.getUri();
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without the stored functionality, the promotion store screen opens with
						// the branch URI only; with it, the tabbed store screen opens and also
						// gets the target's object id under "scheduleTarget".
						if(!newStoreInformation(context)) {
							Intent storeIntent = new Intent(context, StoresByPromotionActivity.class);
							storeIntent.setData(uri);
							context.startActivity(storeIntent);
						}
						else{
							Intent storeIntent = new Intent(context, StoreTabPageActivity.class);
							storeIntent.setData(uri);
							storeIntent.putExtra("scheduleTarget", scheduleTarget.getObjectId());
							context.startActivity(storeIntent);
						}
					}
				});
			}
			if (currentLocation != null) {
				// A target without a branch, like a branch without a location, shows no distance.
				ParseGeoPoint branchGeoLocation = branch == null ? null : branch.getGeoLocation();
				if (branchGeoLocation != null) {
					holder.storeDistance.setVisibility(View.VISIBLE);
					// The empty provider name is irrelevant; this Location only carries the branch
					// coordinates for distanceTo.
					Location branchLocation = new Location("");
					branchLocation.setLatitude(branchGeoLocation.getLatitude());
					branchLocation.setLongitude(branchGeoLocation.getLongitude());
					// distanceTo returns meters, which LocationUtils.formatDistance turns into the
					// shown text.
					float distance = currentLocation.distanceTo(branchLocation);
					holder.storeDistance.setText(LocationUtils.formatDistance(distance) + " away");
				} else {
					holder.storeDistance.setVisibility(View.GONE);
				}
			} else {
				holder.storeDistance.setVisibility(View.GONE);
			}
			// No checkin yet
			if(checkin == null) {
				// No check-in shows the no-feedback icon; otherwise the newer of check-in and
				// checkout decides between the checked-in and feedback-sent states.
				holder.feedbackImage.setImageResource(R.drawable.no_feedback_sent);
				holder.checkInText.setText("You have never checked into this store");
			} else {
				if (checkin != null) {
					long checkInTime = checkin.getCreatedAt().getTime();

					// Show the last check in date
					String displayDate = context.getResources().getString(R.string.title_last_checked_in) + " " + DateUtils.getRelativeTimeSpanString(checkInTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);

					if (checkout != null) {
						// Example: check-in at 10:00 and checkout at 9:00 show checked in with the
						// check-in time; if both have the same time, the checkout state is shown.
						if (checkin.getCreatedAt().getTime() > checkout.getCreatedAt().getTime()) {
							holder.feedbackImage.setImageResource(R.drawable.checked_in);
							holder.checkInText.setText(displayDate);
						} else {
							long checkOutTime = checkout.getCreatedAt().getTime();
							String lastDateStr = context.getResources().getString(R.string.title_last_checked_out) + " " + DateUtils.getRelativeTimeSpanString(checkOutTime, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
							holder.feedbackImage.setImageResource(R.drawable.feedback_sent);
							// Show checkout time
							holder.checkInText.setText(lastDateStr);
						}
					} else {
						// Show the checkin time
						holder.feedbackImage.setImageResource(R.drawable.checked_in);
						holder.checkInText.setText(displayDate);
					}
				}
			}
		}

		@Override
		public int getItemCount() {
			// After the fragment clears the shared list and notifies, this returns 0 and the list
			// shows no rows.
			return dataSet.size();
		}

		// True when any functionality with code "123" is stored
        private Boolean newStoreInformation(Context context) {
			final List<Functionality> functionsList;
			boolean check = false;
			// A new FunctionDB is opened on each click with the adapter's context, so the choice
			// of screen follows the current stored data.
			functionsList =  new FunctionDB(context).getAllFunctionsCode("123");
			if(functionsList.size() > 0) {
				check = true;
			}
			return check;
		}
	}
}
