/*
 * Receives an upload's outcome: an object ID, or an error message.
 */
package com.telnonix.mobile.android.interfaces;

public interface ImageUploadCallback {
    void onSuccess(String objectID);
    void onFailure(String errorMessage);
}
