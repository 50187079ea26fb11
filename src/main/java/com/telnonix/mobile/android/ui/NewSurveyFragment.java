/*
 * Builds a survey form from JSON carried in the host activity's intent and submits the answers.
 * onCreateView reads the branch extras and the "data" extra, shows the branch logo and name, and
 * hands the survey's "surveyData" to FormBuilder under a "views" key. The save button shows only
 * when the form is scrolled to its end. Tapping it collects the answers from FormBuilder and
 * forwards them to GenericSignatureActivity when a signature is required, or otherwise sends them
 * to the "saveConsentSurvey" cloud function. After a successful call, the activity finishes, first
 * opening WebViewActivity when the result's value is "OK".
 */
package com.telnonix.mobile.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.ui.phone.GenericSignatureActivity;
import com.telnonix.mobile.android.ui.phone.WebViewActivity;
import com.telnonix.mobile.android.util.formbuilder.FormBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class NewSurveyFragment extends Fragment {


    private String branchName;
    private String branchId;
    private String branchUrl;

    private JSONObject mJson = null;
    /**
     * Taken from the survey's "signatureRequired"; only the value 1 routes to the signature
     * screen, and it stays 0 if parsing fails.
     */
    private int isSignatureRequired;
    private FormBuilder builder;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_survey, container, false);

        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        ImageView imgBranch = (ImageView) view.findViewById(R.id.branch_image);
        TextView tvBranchName = (TextView) view.findViewById(R.id.branch_name);
        TextView tvSurveyName = (TextView) view.findViewById(R.id.survey_name);
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        final FloatingActionButton saveButton = (FloatingActionButton) view.findViewById(R.id.saveFormButton);

        // Kept in a field because the save button's click listener reads the answers from it
        // later.
        builder = new FormBuilder(view.getContext(), mainLayout);

        branchId = getActivity().getIntent().getStringExtra("branchId");
        branchName = getActivity().getIntent().getStringExtra("branchName");
        branchUrl = getActivity().getIntent().getStringExtra("branchLogo");

        // The logo and name are shown only when both extras are present.
        if (branchName != null && branchUrl != null) {
            Picasso.with(getContext())
                    .load(branchUrl)
                    .resizeDimen(R.dimen.image_branch_size, R.dimen.image_branch_size)
                    .centerInside().into(imgBranch);
            tvBranchName.setText(branchName);
        }

        try {
            // The "data" extra must be a JSON object whose "survey" object has "name",
            // "signatureRequired" and "surveyData"; a missing key throws a JSONException, which is
            // caught below and leaves the form unbuilt.
            mJson = new JSONObject(getActivity().getIntent().getStringExtra("data"));
            if (mJson != null) {
                JSONObject j = (JSONObject) mJson.get("survey");
                tvSurveyName.setText(j.getString("name"));
                isSignatureRequired =j.getInt("signatureRequired");
                // generateForm is given the object {"views": surveyData}, built from the survey's
                // field list.
                JSONObject mSurveyData = new JSONObject();
                mSurveyData.put("views", j.get("surveyData"));
                builder.generateForm(mSurveyData.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        scrollView.getViewTreeObserver().addOnScrollChangedListener(
                new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                if (scrollView != null) {
                    View view = scrollView.getChildAt(0);

                    // Shows the button only at the exact bottom, e.g. content 1500 px tall in a
                    // 600 px view shows it at scrollY 900 and hides it at 899.
                    if (view.getBottom() == scrollView.getHeight() +
                            scrollView.getScrollY() ) {
                        saveButton.show();
                    } else {
                        saveButton.hide();
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A null result means there is nothing to save, so the click does nothing.
                    if (builder.retrieveAsJson() != null) {
                        JSONObject json = builder.retrieveAsJson();
                        Log.d("NAME_TEXT", json.toString());
                        // With a signature required, the branch id and full answers JSON go to the
                        // signature screen and this one closes; otherwise the answers are saved
                        // here with no signature.
                        if(isSignatureRequired == 1){
                            Intent intent = new Intent(getActivity(), GenericSignatureActivity.class);
                            intent.putExtra("branchId", branchId);
                            intent.putExtra("data", json.toString());
                            startActivity(intent);
                            getActivity().finish();
                        }else{
                            saveConsentSurvey(json);

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        return view;
    }

    /**
     * jsonObject must contain "answers", or the JSONException reaches the click handler, which
     * catches it; the answers are sent as a JSON string.
     */
    public void saveConsentSurvey(JSONObject jsonObject) throws JSONException {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("branchId", branchId);
        params.put("userId", ParseUser.getCurrentUser().getObjectId());
        // Empty because this path is reached only when no signature is required.
        params.put("signature", "");
        params.put("answers", jsonObject.get("answers").toString());

        ParseCloud.callFunctionInBackground("saveConsentSurvey", params, new FunctionCallback<Object>() {
            public void done(Object object, ParseException e) {
                if (e != null) {
                    // there was an error
                    e.printStackTrace();

                } else if (getActivity() != null) {
                    // A screen the user has left meanwhile has nothing to open or close.
                    if(((HashMap) object).get("value").equals("OK")){
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("branchId", branchId);
                        startActivity(intent);
                        getActivity().finish();
                    }else{
                        getActivity().finish();
                    }

                }
            }
        });
    }
}
