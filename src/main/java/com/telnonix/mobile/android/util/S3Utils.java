/*
 * Uploads files to a fixed S3 bucket with public-read access and builds their URLs. The
 * constructor gets Cognito credentials, then builds a client and a TransferUtility. Both are held
 * in static fields, so each new instance replaces them for every instance. requestUrlFromS3 uses
 * whichever client was built last. setFileToUpload stores the caller's callback, starts the upload
 * and attaches a listener that reports completion or failure through that callback.
 */
package com.telnonix.mobile.android.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.interfaces.ImageUploadCallback;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class S3Utils {

    /**
     * Static and shared by all instances, assigned only in setAmazonS3Client, and null until the
     * first instance is constructed.
     */
    private static AmazonS3 s3;
    private static TransferUtility transferUtility;
    private final String BUCKET_NAME = "rsc-promotors";
    private Context context;
    /**
     * The listener reads this field when an event arrives, not when it is attached, so events go
     * to the callback of the latest setFileToUpload call on this instance.
     */
    private ImageUploadCallback imageUploadCallback;

    public S3Utils(Context context){
        this.context = context;
        // Credentials come from the Cognito identity pool; the pool id and both endpoints are
        // settings (res/values/settings.xml).
        AmazonCognitoIdentityClient cognito = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
        cognito.setEndpoint(context.getString(R.string.cognito_endpoint));
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, null, context.getString(R.string.cognito_identity_pool_id), null, null, cognito, null);

        setAmazonS3Client(credentialsProvider);

    }

    private void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider){

        s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Regions.EU_WEST_2));
        s3.setEndpoint(context.getString(R.string.s3_endpoint));
        // A local endpoint has no bucket subdomains: the bucket goes in the path.
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        // TransferUtility is built only after the client is fully configured, so uploads use the
        // custom endpoint and path-style addressing.
        transferUtility = new TransferUtility(s3, context);
    }

    public String setFileToUpload(String fileName, File file, ImageUploadCallback imageUploadCallback){

        this.imageUploadCallback = imageUploadCallback;
        // The file name becomes the object key and is returned unchanged, so the caller can later
        // pass it to requestUrlFromS3.
        TransferObserver transferObserver = transferUtility.upload(BUCKET_NAME, fileName, file, CannedAccessControlList.PublicRead);

        transferObserverListener(transferObserver);

        return fileName;
    }

    public Uri requestUrlFromS3(String filekey){

        // The address is built from the client's endpoint, the bucket and the key; null is
        // returned if it cannot be converted to a URI.
        URL url = s3.getUrl(BUCKET_NAME, filekey);
        URI uri = null;
        Uri fileUri = null;

        try{
            uri = url.toURI();
            fileUri = Uri.parse(uri.toString());
        } catch (URISyntaxException e){
            e.printStackTrace();
        }

        return fileUri;

    }

    private void  transferObserverListener(TransferObserver transferObserver){

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {

                Log.d("UPLOAD_STATE", state.name());

                // Only COMPLETED and PENDING_NETWORK_DISCONNECT reach the callback; every other
                // state, such as IN_PROGRESS, is only logged.
                if(state == TransferState.COMPLETED){
                    imageUploadCallback.onSuccess(TransferState.COMPLETED.toString());
                } else if(state == TransferState.PENDING_NETWORK_DISCONNECT){
                    imageUploadCallback.onFailure(TransferState.PENDING_NETWORK_DISCONNECT.toString());
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Gives an integer percentage, guarded against a zero total. For example, 512 of
                // 2048 bytes gives 512*100/2048 = 25. The long multiplication keeps large files
                // from overflowing before the division.
                int percentage = bytesTotal > 0 ? (int) (bytesCurrent * 100 / bytesTotal) : 0;
                Log.i("percentage", " " +percentage);
                Log.i("bytesCurrent", " " +bytesCurrent);
                Log.i("bytesTotal", " " +bytesTotal);
            }

            @Override
            public void onError(int id, Exception ex) {

                ex.printStackTrace();
                // Errors reach the callback as the exception's string form, after the stack trace
                // is printed.
                imageUploadCallback.onFailure(ex.toString());
            }

        });

    }
}
