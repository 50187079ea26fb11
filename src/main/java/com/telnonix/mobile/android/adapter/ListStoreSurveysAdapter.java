/*
 * Binds each Scorecard to a row showing its name, the answered and total question counts for the
 * chosen branch, a feedback icon and a count of completed surveys. When online, two Parse cloud
 * functions run one after the other: the first yields question counts and the second
 * completed-survey counts. Both results are gathered into one OfflineCompliance object, which is
 * pinned locally under a name built from the user, scorecard and branch ids. When offline, that
 * pinned object is read back and the same figures are shown. setBranch must be called before rows
 * are bound, because both paths read the branch id.
 */
package com.telnonix.mobile.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.telnonix.mobile.android.AppStatus;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.model.Scorecard;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link ListStoreSurveysAdapter} is a {@link android.widget.ArrayAdapter} used to customize the
 * behaviours for scorecards related to us
 */
public class ListStoreSurveysAdapter extends ArrayAdapter<Scorecard> {

    private List<Scorecard> mObjects;
    private static final String TAG = LogUtils.makeLogTag(ListScorecardByBranchAdapter.class);

    /**
     * The branch whose figures every row shows; it is set through setBranch.
     */
    private Branch mBranch;

    public ListStoreSurveysAdapter(Context context, List<Scorecard> objects) {
        super(context, 0, objects);
        mObjects = objects;
    }

    public void setBranch(Branch pBranch){

        mBranch = pBranch;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        //when the list is initialized this is 'null' for each individual object.

        View view = convertView;
        Scorecard scorecard = getItem(position);

        if (view == null) {
            /*
             * inflate individual views and attach to the parent
             */
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated only when no recycled row is offered. A reused row keeps its
            // old texts until the callbacks overwrite them.
            view = li.inflate(R.layout.list_item_scorecard, parent, false);

        }
        /*
         * Grab the individual views from R.layout.list_item_scorecard
         */
        TextView numberOfBranches = (TextView) view.findViewById(R.id.number_of_branches);//the attached number of surveys for this branch
        TextView numberOfQuestions = (TextView) view.findViewById(R.id.number_of_questions);
        ImageView feedbackImage = (ImageView) view.findViewById(R.id.feedback_image);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.question_loading_progress);
        final LinearLayout retailerImageHolder = (LinearLayout) view.findViewById(R.id.retailer_image_holder);
        TextView surveyName = (TextView) view.findViewById(R.id.branch_name);
        final TextView retailerName = (TextView) view.findViewById(R.id.retailer_name);

        surveyName.setText(scorecard.getName());
        // The retailer name, retailer image and bottom line are hidden in every row of this list.
        retailerName.setVisibility(View.GONE);
        retailerImageHolder.setVisibility(View.GONE);

        view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
        // The counts arrive later. A row that is reused for another scorecard meanwhile ignores
        // the counts of the earlier one.
        numberOfBranches.setTag(scorecard);

        //get branch details by making sure we are online or offline

        if(!AppStatus.getInstance(getContext()).isOnline()){

                // The offline path shows only what an earlier online load pinned for this user,
                // scorecard and branch.
                getSurveyComplianceFromLocalDataStore(mBranch, scorecard, feedbackImage, numberOfQuestions, numberOfBranches, progressBar);
        }
        else {

            getSurveyCompliance(mBranch, scorecard, feedbackImage, numberOfQuestions, numberOfBranches, progressBar);

        }


        return view;//return the complete view
    }

    private void getSurveyComplianceFromLocalDataStore(final Branch mBranch, final Scorecard mScorecard, final ImageView feedbackImage,
                                                       final TextView numberOfQuestions, final TextView numberOfBranches, final ProgressBar progressBar){

        // This name must be built exactly as in getSurveyComplete, or the read finds nothing. For
        // example, user "u1", scorecard "s1" and branch "b1" give "branchDatau1s1b1".
        String pinName = "branchData" + ParseUser.getCurrentUser().getObjectId() + mScorecard.getObjectId() + mBranch.getObjectId();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("OfflineCompliance");
        // fromPin restricts the query to objects pinned locally under that name, so no network
        // request is made.
        query.fromPin(pinName);


        query.getFirstInBackground(new GetCallback<ParseObject>() {

            public void done(ParseObject localDataStoreBranch, ParseException e) {

                if (numberOfBranches.getTag() != mScorecard) {
                    return;
                }

                // On any query error the row shows "No questions available" and the no-feedback
                // icon, and leaves the survey count untouched.
                if (e != null) {

                    numberOfQuestions.setText("No questions available");
                    feedbackImage.setImageResource(R.drawable.no_feedback_sent);
                    numberOfQuestions.setVisibility(View.VISIBLE);

                }
                else if(localDataStoreBranch != null){


                    int totalQuestionCount = 0;
                    int totalAnswered=0;
                    int totalSurveysDone =0;



                    // A missing field counts as 0. The online path stores totalQuestionCount only
                    // when the server sent a usable value.
                    if (localDataStoreBranch.get("totalQuestionCount") != null) {

                        totalQuestionCount = localDataStoreBranch.getInt("totalQuestionCount");
                    }

                    if (localDataStoreBranch.get("totalAnswered") != null) {

                        totalAnswered = localDataStoreBranch.getInt("totalAnswered");

                    }



                    // For example, 3 answered out of 5 shows "3 / 5 questions done".
                    if (totalQuestionCount > 0) {

                        String questionsAnsweredMessage = totalAnswered + " / " + totalQuestionCount + " questions done";
                        numberOfQuestions.setText(questionsAnsweredMessage);
                    } else {

                        numberOfQuestions.setText("No questions available");
                    }

                    numberOfQuestions.setVisibility(View.VISIBLE);//change ui here to show new number made variable format

                    // The sent icon appears only when every question is answered and there is at
                    // least one question. For example, 0 / 0 still shows no_feedback_sent.
                    if (totalAnswered >= totalQuestionCount && totalQuestionCount > 0) {
                        feedbackImage.setImageResource(R.drawable.feedback_sent);
                    } else {
                        feedbackImage.setImageResource(R.drawable.no_feedback_sent);
                    }




                    //check if the survey has been done and add to the ui
                    if (localDataStoreBranch.get("totalSurveysDone") != null) {

                        totalSurveysDone = localDataStoreBranch.getInt("totalSurveysDone");
                    }

                    //number of surveys attached to branch
                    numberOfBranches.setText(totalSurveysDone + ((totalSurveysDone > 1 || totalSurveysDone == 0) ? " surveys" : " survey"));
                    numberOfBranches.setVisibility(View.VISIBLE);

                }


                // These two lines run on success and on error alike, so the spinner never stays
                // visible after the callback.
                feedbackImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }


        });


    }



    private void getSurveyCompliance(final Branch mBranch, final Scorecard mScorecard, final ImageView feedbackImage,
                                     final TextView numberOfQuestions, final TextView numberOfBranches, final ProgressBar progressBar){


        // Collects the counts from both cloud calls. It is pinned only after the second call
        // succeeds.
        final ParseObject offlineCompliance = new ParseObject("OfflineCompliance");

        ArrayList<String> userBranchIds  = new ArrayList<>();

        // With a null branch the list of ids is sent empty.
        if (mBranch != null){

            userBranchIds.add(mBranch.getObjectId());
        }

        Map<String, Object> params = new HashMap<>();

        //populate the hash map with the scorecard being filled and the branch list
        params.put("scorecardId", mScorecard.getObjectId());
        // The same params map is passed on to getSurveyComplete, so both cloud functions receive
        // the same scorecard and branches.
        params.put("branches", userBranchIds);



        ParseCloud.callFunctionInBackground("getBranchSurveyComplianceNew", params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object o, ParseException e) {
                if (numberOfBranches.getTag() != mScorecard) {
                    return;
                }
                // handle returned data or error
                if (e != null) {

                        numberOfQuestions.setText("No questions available");
                        feedbackImage.setImageResource(R.drawable.no_feedback_sent);
                        numberOfQuestions.setVisibility(View.VISIBLE);

                } else {

                    //find this branch and set questions for this branch
                    List<HashMap> branchCountsArray;

                    // A branchStatusArray that is a string or absent is treated as no data, which
                    // leads to 0 answered.
                    if (((HashMap) o).get("branchStatusArray") instanceof String) {

                        branchCountsArray  = null;

                    } else {

                        if (((HashMap) o).get("branchStatusArray") == null) {
                            branchCountsArray = null;
                        } else {
                            branchCountsArray = (List) ((HashMap) o).get("branchStatusArray");
                        }
                    }


                    // The count is looked up for this branch's id and parsed from its string form.
                    // It is "0" when the branch has no entry.
                    int totalAnswered = Integer.parseInt(getTotalAnsweredForBranch(mBranch.getObjectId(), branchCountsArray));

                    int totalQuestionCount = 0;


                    // A totalQuestionCount that is a string or null becomes 0 and is not stored,
                    // so an offline read of the cached object also sees 0.
                    if (((HashMap) o).get("totalQuestionCount") instanceof String) {

                        totalQuestionCount = 0;

                    } else {

                        //get the total questions available and set to 0 if there are none available
                        if (((HashMap) o).get("totalQuestionCount") == null) {

                            totalQuestionCount = 0;

                        } else {

                            totalQuestionCount = Integer.parseInt(((HashMap) o).get("totalQuestionCount").toString());

                            offlineCompliance.put("totalQuestionCount", totalQuestionCount);

                        }
                    }


                    // The answered count is capped at the question count. For example, 7 answered
                    // with 5 questions becomes 5, shown as "5 / 5 questions done", and the capped
                    // value is the one cached.
                    if (totalAnswered > totalQuestionCount) {

                        totalAnswered = totalQuestionCount;
                    }

                    offlineCompliance.put("totalAnswered", totalAnswered);


                    if (totalQuestionCount > 0) {

                        String questionsAnsweredMessage = totalAnswered + " / " + totalQuestionCount + " questions done";
                        numberOfQuestions.setText(questionsAnsweredMessage);
                    } else {

                        numberOfQuestions.setText("No questions available");
                    }

                    numberOfQuestions.setVisibility(View.VISIBLE);//change ui here to show new number made variable format

                    // getSurveyComplete, called after this, runs only when this call succeeded. So
                    // a failure here caches nothing.
                    if (totalAnswered >= totalQuestionCount && totalQuestionCount > 0) {
                        feedbackImage.setImageResource(R.drawable.feedback_sent);
                    } else {
                        feedbackImage.setImageResource(R.drawable.no_feedback_sent);
                    }

                    //method to get other parts of the branch results

                    getSurveyComplete(params, mBranch, mScorecard, numberOfBranches, offlineCompliance);




                }

                // The spinner is hidden after this first call, even though the survey count is
                // still being loaded by the second call.
                feedbackImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });


    }


    private void getSurveyComplete( final Map<String, Object> params , final Branch mBranch, final Scorecard mScorecard,
                                    final TextView numberOfBranches, final ParseObject offlineCompliance){


        // The second cloud call uses the same params. It runs only if the row still shows this
        // scorecard when the first call returned.
        ParseCloud.callFunctionInBackground("getBranchSurveyCompleteCount", params, new FunctionCallback<Object>() {
            @Override
            public void done(final Object o, ParseException e) {
                if (numberOfBranches.getTag() != mScorecard) {
                    return;
                }

                // On error nothing in the row changes and nothing is cached.
                if (e == null) {


                    //find this branch and set completed surveys for this branch
                    List<HashMap> branchesCompleteArray;

                    // initialize a new list depending on what we find

                    if (((HashMap) o).get("branchCompleteArray") instanceof String) {

                        // A branchCompleteArray that is a string or absent becomes an empty list,
                        // so the count shows "0 surveys".
                        branchesCompleteArray = new ArrayList<>();

                    } else {

                        if (((HashMap) o).get("branchCompleteArray") == null) {

                            branchesCompleteArray = new ArrayList<>();
                        } else {

                            branchesCompleteArray = (List) ((HashMap) o).get("branchCompleteArray");

                        }
                    }

                    int totalSurveysDone = Integer.parseInt(getTotalSurveysDone(mBranch.getObjectId(),
                            branchesCompleteArray));

                    if (branchesCompleteArray != null) {


                        //number of surveys attached to branch
                        numberOfBranches.setText(totalSurveysDone + ((totalSurveysDone > 1 || totalSurveysDone == 0) ? " surveys" : " survey"));

                        // totalSurveysDone is written to the cached object only here, just before
                        // it is pinned.
                        offlineCompliance.put("totalSurveysDone", totalSurveysDone);

                    } else {

                        numberOfBranches.setText("No surveys available");
                    }

                    numberOfBranches.setVisibility(View.VISIBLE);

                    //update branch cache

                    String pinName = "";

                    if (ParseUser.getCurrentUser() != null) {


                        // Built the same way as in getSurveyComplianceFromLocalDataStore, so the
                        // offline read finds this object.
                        pinName = "branchData" + ParseUser.getCurrentUser().getObjectId() + mScorecard.getObjectId() + mBranch.getObjectId();

                    }
                    // Replaces the cached figures for this user, scorecard and branch with the
                    // ones just shown.
                    updateBranchCache(pinName, offlineCompliance);

                }



            }
        }); //end get survey complete count

    }


    /**
     * Everything under the pin name is unpinned first, so only this object stays for the offline
     * read. The pin is started only after the unpin finishes, whatever the unpin's result.
     */
    private void updateBranchCache(final String pinName, final ParseObject parseObject){


        ParseObject.unpinAllInBackground(pinName, new DeleteCallback() {
            @Override
            public void done(ParseException e) {


                parseObject.pinInBackground(pinName);
            }
        });


    }


    /**
     * Scans the list of maps, comparing each entry's "id" with the branch id and keeping its
     * "count" as a string. If several entries match, the last one wins. A null list or no match
     * gives "0". For example, [{id:b1,count:3},{id:b2,count:1}] searched for b2 gives "1".
     */
    private String getTotalAnsweredForBranch(String branchIdToSearchFor, List<HashMap> branchCountsArray){

        String returnString = "0";


        if(branchCountsArray != null ){


            for (int counterLoop =0; counterLoop < branchCountsArray.size(); counterLoop++){
                String thisBranchId = "";

                thisBranchId = branchCountsArray.get(counterLoop).get("id").toString();

                if (thisBranchId.equals(branchIdToSearchFor)){

                    returnString = branchCountsArray.get(counterLoop).get("count").toString();
                }
            }


        }


        return returnString;

    }

    //compliance done

    private String getTotalSurveysDone(String branchIdToSearchFor, List<HashMap> branchesCompleteArray){

        // The same scan as getTotalAnsweredForBranch, run over the completed-survey entries. It
        // also returns "0" for a null list or no match.
        String returnString = "0";


        if(branchesCompleteArray != null ){


            for (int counterLoop =0; counterLoop < branchesCompleteArray.size(); counterLoop++){
                String thisBranchId = "";

                thisBranchId = branchesCompleteArray.get(counterLoop).get("id").toString();

                if (thisBranchId.equals(branchIdToSearchFor)){

                    returnString = branchesCompleteArray.get(counterLoop).get("count").toString();
                }
            }

        }


        return returnString;

    }

}
