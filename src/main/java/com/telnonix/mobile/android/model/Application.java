/*
 * A plain data holder that is filled through its setters and passed around as a Parcelable. The
 * Parcel constructor and writeToParcel must list the five strings in the same order; a field added
 * to only one of them shifts every later field on read. Every field, the start date included, is a
 * string that display code formats later.
 */
package com.telnonix.mobile.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A credit application in a consultant's list (cloud function getApplications); Parcelable as
 * the items of an ApplicationSection must be.
 */
public class Application implements Parcelable {

    private String id;
    private String applicationNumber;
    private String currentStatus;
    private String product;
    private String applicationStart;

    public Application() {
    }

    /**
     * Reads in the order writeToParcel writes: id, number, status, product, start. A null string
     * stays null through the round trip.
     */
    protected Application(Parcel in) {
        id = in.readString();
        applicationNumber = in.readString();
        currentStatus = in.readString();
        product = in.readString();
        applicationStart = in.readString();
    }

    /**
     * The platform looks up this static field by name to rebuild Application instances from a
     * Parcel.
     */
    public static final Creator<Application> CREATOR = new Creator<Application>() {
        @Override
        public Application createFromParcel(Parcel in) {
            return new Application(in);
        }

        @Override
        public Application[] newArray(int size) {
            // Only allocates the array; its elements stay null.
            return new Application[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(applicationNumber);
        dest.writeString(currentStatus);
        dest.writeString(product);
        dest.writeString(applicationStart);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicationNumber() {
        return applicationNumber;
    }

    public void setApplicationNumber(String applicationNumber) {
        this.applicationNumber = applicationNumber;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * Returns the string as received. ApplicationSectionAdapter passes it to
     * DateUtils.newFormatDate for display.
     */
    public String getApplicationStart() {
        return applicationStart;
    }

    public void setApplicationStart(String applicationStart) {
        this.applicationStart = applicationStart;
    }
}
