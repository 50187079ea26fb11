package com.telnonix.mobile.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.Ranking;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.List;

/**
 * {@link ListUserRankingAdapter} is a {@link android.widget.ArrayAdapter} used to display
 * the ranking and score of each user
 */
public class ListUserRankingAdapter extends ArrayAdapter<Ranking> {

    private List<Ranking> mObjects;
    private static final String TAG = LogUtils.makeLogTag(ListUserRankingAdapter.class);

    public ListUserRankingAdapter(Context context, List<Ranking> objects) {
        super(context, 0, objects);
        mObjects = objects;
    }

    /**
     * Every row uses the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //when the list is initialized this is 'null' for each individual object.
        View view = convertView;
        Ranking ranking = getItem(position);

        // Rank and score may be null; each use below handles null separately.
        Number userRank = ranking.getRank();
        Number userScore = ranking.getScore();

        if (view == null) {
            /*
             * inflate individual views and attach to the parent
             */
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);// handle for layout inflater
            view = li.inflate(R.layout.list_item_user, parent, false);// inflate a new view and setting it to root
        }

        /*
         * Grab the individual views from R.layout.list_item_user
         */
        ImageView profileImage = (ImageView) view.findViewById(R.id.image_view);
        TextView usernameText = (TextView) view.findViewById(R.id.text1);
        TextView scoreText = (TextView) view.findViewById(R.id.text2);
        View bottomLine = view.findViewById(R.id.bottom_line);

        String username = ranking.getUsername();

        // A reused row still shows the ranking it was bound to, so each row starts empty: no
        // photo (nor its pending load), no texts, the list's normal colour and its bottom line.
        Picasso.with(getContext()).cancelRequest(profileImage);
        profileImage.setImageResource(R.drawable.profile_empty);
        usernameText.setText("");
        scoreText.setText("");
        usernameText.setTextColor(ContextCompat.getColor(getContext(), R.color.list_text));
        scoreText.setTextColor(ContextCompat.getColor(getContext(), R.color.list_text));
        bottomLine.setVisibility(View.VISIBLE);

                // Without a username, the row stays empty.
                if (username != null) {

                    String profilePhoto = ranking.getProfilePhoto();

                    // Only non-empty URLs are loaded; profile_empty shows both while loading and
                    // on failure.
                    if (profileImage != null && profilePhoto != null && profilePhoto.length() > 0) {

                        Picasso.with(getContext())
                                .load(profilePhoto)
                                .resizeDimen(R.dimen.image_profile_size, R.dimen.image_profile_size)
                                .centerInside()
                                .placeholder(R.drawable.profile_empty)
                                .error(R.drawable.profile_empty)
                                .into(profileImage);
                    }

                    if (usernameText != null && scoreText != null) {
                        // The rank prefixes the name. For example, rank 3 for "sam" shows "3 sam",
                        // and a null rank shows "0 sam".
                        usernameText.setText((userRank == null ? "0 " : userRank.intValue() + " ") + username);


                        // The top ten ranks are highlighted. The current user's colour, applied
                        // next, overrides this highlight.
                        if ( (userRank != null && userRank.intValue() >= 1 && userRank.intValue() <= 10)){

                            usernameText.setTextColor(getContext().getResources().getColor(R.color.feedback_high));
                            scoreText.setTextColor(getContext().getResources().getColor(R.color.feedback_high));
                        }


                        // Requires a logged-in user.
                        if ((ParseUser.getCurrentUser().getObjectId()).equals(ranking.getUserId())){

                            usernameText.setTextColor( ContextCompat.getColor(getContext(),R.color.notification_name_title));
                            scoreText.setTextColor(ContextCompat.getColor(getContext(),R.color.notification_name_title));
                        }


                        // The score is shown to two decimals in the default locale. For example,
                        // 12.345 shows as "12.35", and a null score shows "0".
                        scoreText.setText(userScore == null ? "0" : String.format("%.2f", userScore.doubleValue()));
                    }
                }

        // The last row hides its divider line.
        if (position == mObjects.size() - 1) {
            bottomLine.setVisibility(View.GONE);
        }
        return view;
    }


}
