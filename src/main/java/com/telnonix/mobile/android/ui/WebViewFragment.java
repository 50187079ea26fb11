/*
 * Builds a WebView in code and loads a URL made by formatting the store_page_url string resource
 * with the branchId extra from the host activity's intent.
 */
package com.telnonix.mobile.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telnonix.mobile.android.R;

/**
 * A web view showing the backend's page for the store in the host's "branchId" extra (the
 * store_page_url setting).
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // getString puts the extra into the resource's placeholder; a missing extra is formatted
        // as the text null.
        webView.loadUrl(getString(R.string.store_page_url, getActivity().getIntent().getStringExtra("branchId")));
        return webView;
    }
}
