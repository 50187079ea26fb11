/*
 * Takes a code typed by the user, looks up application records for it through CloudService on
 * behalf of the current Parse user, and groups them by status into ApplicationSection lists for
 * the hosting activity. onAttach binds the activity as the listener, and onCreateView wires the
 * input and button and prefills the last saved code. The button handler checks the input and calls
 * queryApplications. Its asynchronous callback either builds the sections, saves the code and
 * reports them, or brings the form back with an error. While a lookup runs, the progress layout is
 * shown in place of the code layout.
 */
package com.telnonix.mobile.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.analytics.FabricTracking;
import com.telnonix.mobile.android.interfaces.ParseArrayCallbackListener;
import com.telnonix.mobile.android.model.Application;
import com.telnonix.mobile.android.model.ApplicationSection;
import com.telnonix.mobile.android.service.CloudService;
import com.telnonix.mobile.android.ui.widget.SpringButton;
import com.telnonix.mobile.android.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple UI to request for a consultant code. If the consultant code is valid,
 * the found application sections are passed to the hosting activity.
 */
public class StoreCodeFragment extends BaseFragment {

    /**
     * Set in onAttach and used only by the success path of the lookup callback to hand the
     * sections to the activity.
     */
    storeCodeFragmentListener mCallback;
    private ParseArrayCallbackListener mParseListener;
    private EditText input;
    private SpringButton submit;
    private LinearLayout progressBar;
    private String mStoreCode;
    private LinearLayout linearLayoutCode;
    /**
     * Rebuilt from scratch on every successful lookup, so sections from an earlier code never leak
     * into a later report.
     */
    private List<ApplicationSection> mSections = new ArrayList<>();

    /**
     * Callback listener to send back the submitted code as well as the application sections.
     */
    public interface storeCodeFragmentListener {
        /**
         * Sections arrive in the order the result groups were returned, and input is the raw,
         * untrimmed text the lookup used.
         */
        void onSubmitStoreCode(List<ApplicationSection> sections, String input);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Casting here fails as soon as the fragment is attached, instead of later when
            // results arrive and mCallback is finally used.
            mCallback = (storeCodeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement storeCodeFragmentListener");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the host's menu items would stay
        // visible on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_code, container, false);
        input = (EditText) rootView.findViewById(R.id.store_code_edit);
        submit = (SpringButton) rootView.findViewById(R.id.submit_button);
        progressBar = (LinearLayout) rootView.findViewById(R.id.progress_status);
        linearLayoutCode = (LinearLayout) rootView.findViewById(R.id.lineLayout_code);
        mStoreCode = SharedPreferencesUtils.getStoreCode(getActivity().getApplicationContext());

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text must be at least three characters: " ab " trims to "ab" (length
                // 2) and is rejected. The untrimmed text is what gets queried, though.
                if (input.getText() != null && input.getText().toString().trim().length() > 2) {
                    // Swapping the layouts hides the form while the request is in flight, which
                    // stops a second submit until the callback restores it.
                    progressBar.setVisibility(LinearLayout.VISIBLE);
                    linearLayoutCode.setVisibility(LinearLayout.GONE);
                    queryApplications(input.getText().toString(), submit.getContext());
                } else {
                    input.setError("Please provide a store code");
                }
                // Runs on both branches, so the keyboard closes whether the lookup starts or the
                // error is shown.
                hideKeyboard();
            }
        });

        // Only a nonempty saved code is put back into the field, so a returning user can resubmit
        // without retyping.
        if (!mStoreCode.equals("")) {
            input.setText(mStoreCode);
        }

        return rootView;
    }


    /**
     * Tells the user where they are
     */
    @Override
    public int getTitleResourceId() {

        return R.string.title_my_applications_fragment;
    }

    /**
     * hide keyboard
     */

    private void hideKeyboard() {
        // The input field's window token identifies which window's soft keyboard to dismiss.
        InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is inflated here. Each item is looked up in the menu the host already built and
        // hidden, because none of them applies to this screen.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
        MenuItem todayItem = menu.findItem(R.id.action_current_date);
        todayItem.setVisible(false);
        MenuItem mapList = menu.findItem(R.id.action_map_list);
        mapList.setVisible(false);

        MenuItem mapDate = menu.findItem(R.id.action_date);
        mapDate.setVisible(false);

        MenuItem action_refresh = menu.findItem(R.id.action_refresh);
        action_refresh.setVisible(false);

        MenuItem action_filter = menu.findItem(R.id.action_filter);
        action_filter.setVisible(false);
    }


    /**
     * Given the submitted code, query Parse to fetch the application sections
     * and save it to list.
     * If the query fails or returns no result, display an error
     * with a message containing the submitted code.
     */
    public void queryApplications(final String inputString, final Context mContext) {
        Log.d("APPLICATION", "TESTING RESULT !!!");

        // The search is logged for analytics before the request is sent, so failed codes are
        // counted too.
        FabricTracking.logSearch(inputString);

        mParseListener = new ParseArrayCallbackListener() {
            @Override
            public void onParseAsyncTaskComplete(List<HashMap<String, List<HashMap<String, Object>>>> results) {

                Log.d("APPLICATION", String.valueOf(results));

                // Runs for every non-error completion. On success the code layout stays hidden
                // because the activity takes over with the sections.
                progressBar.setVisibility(LinearLayout.GONE);

                if (results != null) {
                    // Each lookup hands on only its own sections.
                    mSections = new ArrayList<>();
                    // Each result map is one status group. For example, {statusName: "Open",
                    // applications: [{applicationId: "a1", applicationNumber: 42}]} becomes a
                    // section "Open" holding one Application whose number is "42".
                    for (int i = 0; i < results.size(); i++) {
                        HashMap<String, List<HashMap<String, Object>>> map = results.get(i);
                        ArrayList<Application> applications = new ArrayList<>();
                        String title = null;
                        // Title and applications are collected independently, so the order of keys
                        // within the map does not matter.
                        for (Map.Entry<String, ?> entry : map.entrySet()) {

                            if (entry.getKey().equals("statusName")) {
                                title = entry.getValue().toString();
                            }

                            if (entry.getKey().equals("applications")) {
                                for (HashMap<String, Object> mMap : (List<HashMap<String, Object>>) entry.getValue()) {

                                    Application application = new Application();

                                    for (Map.Entry<String, Object> mEntry : mMap.entrySet()) {

                                        if (mEntry.getKey().equals("applicationId")) {
                                            application.setId((String) mEntry.getValue());
                                        }
                                        if (mEntry.getKey().equals("applicationNumber")) {
                                            // The number arrives as an Integer and is stored as
                                            // its decimal string.
                                            application.setApplicationNumber(String.valueOf(((Integer) mEntry.getValue()).intValue()));
                                        }
                                        if (mEntry.getKey().equals("currentStatus")) {
                                            application.setCurrentStatus((String) mEntry.getValue());
                                        }
                                        if (mEntry.getKey().equals("product")) {
                                            application.setProduct((String) mEntry.getValue());
                                        }
                                        if (mEntry.getKey().equals("applicationStart")) {
                                            application.setApplicationStart((String) mEntry.getValue());
                                        }

                                    }
                                    applications.add(application);
                                }
                            }

                        }

                        // A group without a statusName is dropped, along with any applications it
                        // carried.
                        if (title != null) {
                            mSections.add(new ApplicationSection(title, applications));
                        }

                    }

                    // The code is saved after any non-null result, even one that yields no
                    // sections, so an empty list still counts as a valid code.
                    SharedPreferencesUtils.saveStoreCode(mContext, inputString);

                    mCallback.onSubmitStoreCode(mSections, inputString);

                } else {
                    // A null result is treated the same as a rejected code: the form returns with
                    // an error naming what was typed.
                    progressBar.setVisibility(LinearLayout.GONE);
                    linearLayoutCode.setVisibility(LinearLayout.VISIBLE);
                    input.setError(inputString + " is not a valid consultant code");
                }
            }

            @Override
            public void onParseAsyncTaskError(ParseException e) {
                progressBar.setVisibility(LinearLayout.GONE);
                linearLayoutCode.setVisibility(LinearLayout.VISIBLE);
                // Every Parse error, whatever its cause, is reported to the user as an invalid
                // consultant code.
                input.setError(inputString + " is not a valid consultant code");
            }
        };

        // The listener above receives the outcome. The current user's object id is sent with the
        // code, so a logged-in Parse user is required here.
        CloudService.getApplications(getActivity(), mParseListener, inputString, 0, ParseUser.getCurrentUser().getObjectId());
    }

}
