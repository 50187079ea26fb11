/*
 * Typed accessors over a CallToAction row, each reading one key. The pointer getters cast to
 * registered subclasses, and the objects they return must be fetched or included in the query
 * before their fields are read.
 */
package com.telnonix.mobile.android.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

/**
 * A call-to-action ticket raised about a branch and its products, with photos; a red-flag
 * ticket's information reads "description;question;answer".
 */
@ParseClassName(CallToAction.CLASS_NAME)
public class CallToAction extends ParseObject {

    public static final String CLASS_NAME = "CallToAction";

    public String getTitle() {
        return getString("title");
    }

    public Branch getBranch() {
        return (Branch) get("branch");
    }

    public Product getProduct() {
        return (Product) get("product");
    }

    /**
     * "products" is a list key, separate from the single "product" pointer. Either one may be
     * null.
     */
    public List<Product> getProducts() {
        return getList("products");
    }

    /**
     * False when unset.
     */
    public Boolean getIsRedFlagTicket() {
        return getBoolean("isRedFlagTicket");
    }

    /**
     * To get the three parts of a red-flag ticket, split on ";". For example, "Empty
     * shelf;Restocked?;No" yields a description, a question and an answer. A ";" inside any part
     * would shift the parts that follow it.
     */
    public String getInformation() {
        return getString("information");
    }

    /**
     * Reads the key "category".
     */
    public CallToActionCategory getCallToActionCatergory() {
        return (CallToActionCategory) get("category");
    }

    public List<Photo> getPhotos() {
        // Returns null when the key is unset, unlike Communication.getPhotos.
        return getList("photos");
    }
}
