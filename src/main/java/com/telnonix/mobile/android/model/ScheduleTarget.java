/*
 * Models a Parse "ScheduleTarget" record and builds queries for the current user's active targets
 * scheduled on one calendar day. createQuery and scheduleTargetQuery apply the same filters, UTC
 * day window, ordering and limit. createQuery takes a given date and also fetches the store and
 * its retailer, while scheduleTargetQuery uses today and fetches only check-in and check-out.
 * findInBackground runs createQuery and passes its result through a wrapper that delivers at most
 * one non-null list.
 */
package com.telnonix.mobile.android.model;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@ParseClassName("ScheduleTarget")
public class ScheduleTarget extends ParseObject {
	
	public ScheduleTarget() {
	}

	public static ParseQuery<ScheduleTarget> createQuery(Calendar startDate) {
		// The year, month and day are read in startDate's own time zone but set into a UTC
		// calendar, so the window runs from midnight to midnight UTC for that date, not for the
		// local day; a local date of 5 March gives 5 March 00:00:00.000 to 23:59:59.999 UTC.
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		start.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// set(year, month, day, h, m, s) leaves the milliseconds from the current time, so they
		// are zeroed here; otherwise records stamped exactly at midnight could fall before the
		// start.
		start.set(Calendar.MILLISECOND, 0);
		
		Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		end.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		// 999 ms makes the end bound the last instant of the day, which pairs with the inclusive
		// less-than-or-equal filter below.
		end.set(Calendar.MILLISECOND, 999);
		
		Date startOfDay = start.getTime();
		Date endOfDay = end.getTime();
		
		ParseQuery<ScheduleTarget> targetQuery = new ParseQuery<ScheduleTarget>(ScheduleTarget.class);
		targetQuery.whereEqualTo("status", 1);
		targetQuery.whereEqualTo("user", ParseUser.getCurrentUser());
		// A not-equal test is used instead of equal-to-true, so a row is excluded only when
		// isActive is false.
		targetQuery.whereNotEqualTo("isActive", false);
		targetQuery.whereGreaterThanOrEqualTo("scheduleDate", startOfDay);
		targetQuery.whereLessThanOrEqualTo("scheduleDate", endOfDay);
		// Including store and store.retailer returns them fetched, so getBranch on these results
		// holds a loaded object.
		targetQuery.include("store");
		targetQuery.include("store.retailer");
		targetQuery.include("checkIn");
		targetQuery.include("checkOut");
		targetQuery.addAscendingOrder("position");
		// Only the first 100 targets by position are returned for the day.
		targetQuery.setLimit(100);
		
		return targetQuery;
	}

	public static ParseQuery<ScheduleTarget> scheduleTargetQuery() {
		// Today is taken in the device's default time zone, then mapped to a UTC window the same
		// way as in createQuery.
		Calendar today = Calendar.getInstance();
		
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		
		Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		end.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		end.set(Calendar.MILLISECOND, 999);
		
		ParseQuery<ScheduleTarget> targetQuery = new ParseQuery<ScheduleTarget>(ScheduleTarget.class);
		targetQuery.whereEqualTo("status", 1);
		targetQuery.whereEqualTo("user", ParseUser.getCurrentUser());
		targetQuery.whereNotEqualTo("isActive", false);
		targetQuery.whereGreaterThanOrEqualTo("scheduleDate", start.getTime());
		targetQuery.whereLessThanOrEqualTo("scheduleDate", end.getTime());
		// Unlike createQuery, store is not included here.
		targetQuery.include("checkIn");
		targetQuery.include("checkOut");
		targetQuery.addAscendingOrder("position");
		targetQuery.setLimit(100);
		
		return targetQuery;
	}
	
	public static void findInBackground(Calendar startDate, final FindCallback<ScheduleTarget> callback) {
		ParseQuery<ScheduleTarget> targetQuery = createQuery(startDate);
		
		targetQuery.findInBackground(new ScheduleTargetFindCallback() {
			@Override
			protected void doneOnce(List<ScheduleTarget> objects, ParseException e) {
				callback.done(objects, e);
			}
		});
	}
	
	public Integer getPosition() {
		return getInt("position");
	}
	
	public Date getScheduleDate() {
		return getDate("scheduleDate");
	}
	
	public Branch getBranch() {
		return (Branch)get("store");
	}
	
	public User getUser() {
		return (User)get("user");
	}
	public void setCheckingCode(String code) {
		put("CheckingCode", code);
	}
	public Checkin getCheckin() {
		return (Checkin)get("checkIn");
	}
	
	public void setCheckin(Checkin value) {
		put("checkIn", value);
	}
	
	public Checkout getCheckout() {
		return (Checkout)get("checkOut");
	}
	
	public void setCheckout(Checkout value) {
		put("checkOut", value);
	}
	
	
	/**
	 * Passes on at most one successful list. Errors are passed on but do not stop a later list
	 * from arriving.
	 */
	private static abstract class ScheduleTargetFindCallback implements FindCallback<ScheduleTarget> {
		/**
		 * Set only once a non-null list has been delivered; after that every further call is
		 * ignored.
		 */
		private boolean calledCallback = false;

		@Override
		public void done(List<ScheduleTarget> objects, ParseException e) {
			if(!calledCallback) {
				// An error with no list is forwarded without setting the flag, so the caller may
				// see one or more errors before a later list.
				if (objects != null) {
					calledCallback = true;
					doneOnce(objects, null);
				} else {
					doneOnce(null, e);
				}
			}
		}

		protected abstract void doneOnce(List<ScheduleTarget> objects, ParseException e);
	}
}
