/*
 * Models a Parse "iSpy" record that links an agency, creator, principle, branch, retailer,
 * product, ticket, a message and a list of photos. Private builders create queries limited to the
 * current user's agency, and all but the stats query also limit to records the user created. The
 * public find and get methods choose a builder, read from a local pin when the device is offline,
 * and deliver results through a wrapper that forwards errors until the first list arrives. getUri
 * and getiSpyId convert between a record and a URI with scheme twoway and path ispy/ followed by
 * its id.
 */
package com.telnonix.mobile.android.model;

import android.content.Context;
import android.net.Uri;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The iSpy class represents the PARSE_DB iSpy table. Each
 * row is an instance of iSpy.
 */
@ParseClassName("iSpy")
public class iSpy extends ParseObject {
	public iSpy() {
	}

	public Agency getAgency() {
		return (Agency)get("agency");
	}

	public void setAgency(Agency value) {
		put("agency", value);
	}

	public ParseUser getCreatedBy() {
		return getParseUser("createdBy");
	}

	public void setCreatedBy(ParseUser value) {
		put("createdBy", value);
	}

	public Principle getPrinciple() {
		return (Principle)get("principle");
	}

	public void setPrinciple(Principle value) {
		put("principle", value);
	}

	public Branch getBranch() {
		return (Branch)get("branch");
	}

	public void setBranch(Branch value) {
		put("branch", value);
	}

	public Retailer getRetailer()
	{
		return (Retailer)get("retailer");
	}

	public void setRetailer(Retailer value)
	{
		put("retailer", value);
	}

	public Product getProduct()
	{
		return (Product)get("product");
	}

	public void setProduct(Product value)
	{
		put("product", value);
	}

	public Ticket getTicket() {
		return (Ticket)get("ticket");
	}

	public void setTicket(Ticket value) {
		put("ticket", value);
	}

	public String getMessage() {
		return getString("message");
	}

	public void setMessage(String value) {
		put("message", value);
	}

	public void setOfflineTimeStamp(String value) {
		put("offlineTimeStamp", value);
	}

	public String getOfflineTimeStamp() {
		return getString("offlineTimeStamp");
	}

	public void setPhoto(Photo value) {
		// Appends to the list already stored under photos, or starts a one-item list when none
		// exists, then stores the list again.
		ArrayList<Photo> photos = getPhotos();
		if (photos == null) {
			photos = new ArrayList<Photo>();
			photos.add(value);
		} else {
			photos.add(value);
		}
		put("photos", photos);
	}

	public void setPhotos(List<Photo> value) {
		put("photos", value);
	}

	public ArrayList<Photo> getPhotos() {
		return (ArrayList<Photo>)get("photos");
	}

	/**
	 * Used for stats: it does not filter by creator or require photos, fetches only photos, and
	 * returns up to 1000 records.
	 */
	private static ParseQuery<iSpy> createStatsQuery() {
		ParseQuery<iSpy> ispyQuery = new ParseQuery<iSpy>(iSpy.class);

		ispyQuery.include("photos");
		// ParseUser.getCurrentUser() is dereferenced here and in the other builders, so a user
		// must be logged in before any query is built.
		ispyQuery.whereEqualTo("agency", ParseUser.getCurrentUser().get("agency"));
		ispyQuery.addDescendingOrder("createdAt");
		ispyQuery.setLimit(1000);

		return ispyQuery;
	}

	private static ParseQuery<iSpy> createQuery() {
		ParseQuery<iSpy> ispyQuery = new ParseQuery<iSpy>(iSpy.class);

		ispyQuery.include("photos");
		ispyQuery.include("agency");
		ispyQuery.include("createdBy");
		ispyQuery.include("principle");
		ispyQuery.include("ticket.status");
		// Only records that have a photos field are listed.
		ispyQuery.whereExists("photos");
		ispyQuery.whereEqualTo("createdBy", ParseUser.getCurrentUser());
		ispyQuery.whereEqualTo("agency", ParseUser.getCurrentUser().get("agency"));
		ispyQuery.addDescendingOrder("createdAt");

		return ispyQuery;
	}

	/**
	 * Built for one record's detail: it fetches branch with retailer, product and ticket comment
	 * statuses, does not require photos, and sets no limit.
	 */
	private static ParseQuery<iSpy> createLargeQuery() {
		ParseQuery<iSpy> ispyQuery = new ParseQuery<iSpy>(iSpy.class);

		ispyQuery.include("photos");
		ispyQuery.include("agency");
		ispyQuery.include("createdBy");
		ispyQuery.include("principle");
		ispyQuery.include("branch.retailer");
		ispyQuery.include("product");
		ispyQuery.include("ticket.status");
		ispyQuery.include("ticket.ticketStatusComments.status");
		ispyQuery.whereEqualTo("createdBy", ParseUser.getCurrentUser());
		ispyQuery.whereEqualTo("agency", ParseUser.getCurrentUser().get("agency"));
		ispyQuery.addDescendingOrder("createdAt");

		return ispyQuery;
	}

	private static ParseQuery<iSpy> createQueryForPrinciple(Principle principle) {
		ParseQuery<iSpy> ispyQuery = new ParseQuery<iSpy>(iSpy.class);

		ispyQuery.include("photos");
		ispyQuery.include("agency");
		ispyQuery.include("createdBy");
		ispyQuery.include("principle");
		ispyQuery.include("ticket.status");
		ispyQuery.whereExists("photos");
		ispyQuery.whereEqualTo("createdBy", ParseUser.getCurrentUser());
		ispyQuery.whereEqualTo("agency", ParseUser.getCurrentUser().get("agency"));
		ispyQuery.whereEqualTo("principle", principle);
		ispyQuery.addDescendingOrder("createdAt");

		return ispyQuery;
	}

	public static String getiSpyId(Uri uri) {
		List<String> paths = uri.getPathSegments();
		// The path must have exactly two segments, the first being ispy; for ispy/abc123 this
		// returns abc123, and any other shape throws.
		if (paths.size() != 2 || !"ispy".equals(paths.get(0))) {
			throw new RuntimeException("Invalid URI for ispy: " + uri);
		}

		return paths.get(1);
	}

	public Uri getUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("twoway");
		builder.path("ispy/" + getObjectId());

		return builder.build();
	}

	public static void findInBackground(final Context context, final String name, final FindCallback<iSpy> callback, Principle principle, final int skip, boolean isBackgroundUpdate) {
		ParseQuery<iSpy> ispyQuery;

		if (principle != null) {
			ispyQuery = createQueryForPrinciple(principle);
		} else {
			ispyQuery = createQuery();
		}

		// When offline, the query reads from the local datastore pin given by name instead of the
		// server.
		if (!AppStatus.getInstance(context).isOnline()) {
			ispyQuery.fromPin(name);
		}

		// Pages hold 25 records and skip is a page index: skip 2 skips 50 records and returns the
		// 51st to 75th.
		ispyQuery.setLimit(25);
		ispyQuery.setSkip(ispyQuery.getLimit() * skip);

		ispyQuery.findInBackground(new iSpyFindCallback() {
			@Override
			protected void doneOnce(List<iSpy> objects, ParseException e) {
				if (objects != null) {
					// The page is re-sorted on the device with iSpyComparator after the server's
					// newest-first order.
					Collections.sort(objects, iSpyComparator.get());
				}

				callback.done(objects, e);
			}
		});
	}

	public static void findInBackground(final FindCallback<iSpy> callback) {
		// Unlike the other loaders, this one has no offline branch and always queries the server.
		ParseQuery<iSpy> ispyQuery = createStatsQuery();

		ispyQuery.findInBackground(new iSpyFindCallback() {
			@Override
			protected void doneOnce(List<iSpy> objects, ParseException e) {
				callback.done(objects, e);
			}
		});
	}

	public static void getInBackground(final Context context, final String name, final String objectId, final GetCallback<iSpy> callback) {
		ParseQuery<iSpy> ispyQuery = createLargeQuery();

		if (!AppStatus.getInstance(context).isOnline()) {
			ispyQuery.fromPin(name);
		}

		// The id filter is added on top of the creator and agency filters, so a record of another
		// user or agency comes back as not found.
		ispyQuery.whereEqualTo("objectId", objectId);

		ispyQuery.findInBackground(new iSpyFindCallback() {
			@Override
			protected void doneOnce(List<iSpy> objects, ParseException e) {
				if (objects != null) {
					// An empty list is reported as OBJECT_NOT_FOUND rather than as a null record
					// with no error.
					if (objects.size() < 1) {
						callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND, "No ispy with id " + objectId + " was found."));
					} else {
						// e is null here, since the wrapper always pairs a list with a null error.
						callback.done(objects.get(0), e);
					}
				} else {
					callback.done(null, e);
				}
			}
		});
	}

	/**
	 * Same once-only delivery rule as the schedule callback: the first list wins, and an error is
	 * passed on.
	 */
	private static abstract class iSpyFindCallback implements FindCallback<iSpy> {
		/**
		 * Set after the first non-null list; later calls to done are then dropped.
		 */
		private boolean calledCallback = false;

		@Override
		public void done(List<iSpy> objects, ParseException e) {
			if (!calledCallback) {
				if (objects != null) {
					calledCallback = true;
					doneOnce(objects, null);
				} else {
					doneOnce(null, e);
				}
			}
		}

		protected abstract void doneOnce(List<iSpy> objects, ParseException e);
	}
}
