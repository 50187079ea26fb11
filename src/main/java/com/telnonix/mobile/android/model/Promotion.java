/*
 * Typed read access to a Promotion row, plus a URI for it. The pointer getters cast to registered
 * subclasses and return unfetched objects unless the query included them. The list, date, number
 * and string getters return null when their key is unset.
 */
package com.telnonix.mobile.android.model;

import android.net.Uri;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

/**
 * A promotion of a product run in a set of branches; open while it runs.
 */
@ParseClassName(Promotion.CLASS_NAME)
public class Promotion extends ParseObject {

    public static final String CLASS_NAME = "Promotion";

    public String getName() {
        return getString("Name");
    }

    public Product getProduct() {
        return (Product) get("product");
    }

    public boolean isOpen() {
        // getBoolean returns false for a missing "open" key, so a promotion with no value counts
        // as closed.
        return getBoolean("open");
    }

    /**
     * The branches under "branch", the key the branch queries match.
     */
    public List<Branch> getBranches() {
        return getList("branch");
    }

    public Date getStartDate() {
        return getDate("startDate");
    }

    public Date getEndDate() {
        return getDate("endDate");
    }

    public Retailer getRetailer() {
        return (Retailer) get("retailer");
    }

    public PromotionType getPromotionType() {
        return (PromotionType) get("promotionType");
    }

    public ActivationType getActivationType() {
        return (ActivationType) get("activationType");
    }

    public Number getPrice() {
        // Returns a Number whose concrete type depends on the stored value, so use doubleValue()
        // for arithmetic.
        return getNumber("price");
    }

    public String getInstruction() {
        return getString("instruction");
    }

    /**
     * Builds scheme "twoway" with path "promotion/<objectId>".
     */
    public Uri getUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("twoway");
        // For example, objectId "p1" gives the path "promotion/p1". This follows the same scheme
        // as Notification.getUri and differs only in the first path segment.
        builder.path("promotion/" + getObjectId());
        return builder.build();
    }
}
