/*
 * Shows the details of one application on a card, with a small map that cannot be panned or
 * zoomed. The host sets applicationId, and optionally branch and location; applicationId is read
 * as early as onCreateView. onActivityCreated binds the views, starts the map loading
 * asynchronously and requests the application record through CloudService.getApplicationById. Two
 * asynchronous events feed the map: onMapReady stores the GoogleMap and setLocation stores the
 * user's position. Both call addMarkersToMap, which draws only when both are present, so the two
 * events may arrive in either order. The MapView's lifecycle is forwarded from the fragment's own
 * lifecycle methods.
 */
package com.telnonix.mobile.android.ui;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.interfaces.ParseObjectCallbackListener;
import com.telnonix.mobile.android.model.Branch;
import com.telnonix.mobile.android.service.CloudService;
import com.telnonix.mobile.android.util.DateUtils;
import com.telnonix.mobile.android.util.LogUtils;

import java.util.HashMap;
import java.util.List;

public class ApplicationDetailFragment extends BaseFragment implements OnMapReadyCallback{
    private static final String TAG = LogUtils.makeLogTag(ApplicationDetailFragment.class);
    /**
     * Statuses that turn the status text the secondary theme colour; the response handler matches
     * them ignoring case.
     */
    private static final String ACTIVATED = "Activated";
    private static final String FINAL_APPROVAL = "Final Approval";
    private static final String FIRST_PURCHASE = "First Purchase";
    /**
     * Decimal application number, shown in the title and parsed to an int for the request.
     */
    private String applicationId;
    /**
     * Optional. When it has a geolocation, the map also shows the branch, a line to it and, if the
     * user is far away, a circle around it.
     */
    private Branch branch;
    private TextView mApplicationNumber;
    private TextView mCurrentStatus;
    private TextView mWorkStatus;
    private TextView mApplicationStart;
    private TextView mApprovalDate;
    private TextView mDeclineDate;
    private TextView mReferralReason;
    private TextView mProduct;
    private TextView mStoreCode;
    private TextView mStore;
    private TextView mRsaId;
    private TextView mApplicant;
    private TextView mOnlineStoreCode;
    private TextView mOnlineSalesConsultant;
    private TextView mChannel;
    private TextView mProductCode;
    private TextView mCellNumber;
    private TextView mMerchantCoordinator;
    private TextView mSalesConsultant;
    private ScrollView cardScrollview;
    private LinearLayout progressBar;
    /**
     * Stays null until setLocation receives a non-null value.
     */
    private Location location;
    /**
     * Stays null until onMapReady; addMarkersToMap draws nothing before then.
     */
    private GoogleMap map;
    protected MapView mMapView;

    public String getApplicationId()

    {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    /**
     * A null location is ignored, so an earlier position stays on the map. A non-null location
     * redraws at once if the map is ready; otherwise onMapReady draws it later.
     */
    public void setLocation(Location location) {
        if(location != null){
            this.location = location;
            addMarkersToMap();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title is "# " plus the id, for example "# 1234". This runs before onActivityCreated,
        // so applicationId must already be set.
        getActivity().setTitle("# "+applicationId);
        return inflater.inflate(R.layout.fragment_application_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, not this fragment's own view, so these ids
        // must be unique across the activity's whole view hierarchy.
        mApplicationNumber = (TextView)getActivity().findViewById(R.id.application_number);
        mCurrentStatus = (TextView)getActivity().findViewById(R.id.application_status);
        mWorkStatus = (TextView)getActivity().findViewById(R.id.work_status);
        mApplicationStart = (TextView)getActivity().findViewById(R.id.application_start);
        mApprovalDate = (TextView)getActivity().findViewById(R.id.approval_date);
        mDeclineDate = (TextView)getActivity().findViewById(R.id.decline_date);
        mReferralReason = (TextView)getActivity().findViewById(R.id.referral_reason);
        mProduct = (TextView)getActivity().findViewById(R.id.product);
        mStoreCode = (TextView)getActivity().findViewById(R.id.store_code);
        mStore = (TextView)getActivity().findViewById(R.id.store);
        mRsaId = (TextView)getActivity().findViewById(R.id.rsa_id);
        mApplicant = (TextView)getActivity().findViewById(R.id.applicant);
        mOnlineStoreCode = (TextView)getActivity().findViewById(R.id.online_store_code);
        mOnlineSalesConsultant = (TextView)getActivity().findViewById(R.id.online_sale_consultant);
        mChannel = (TextView)getActivity().findViewById(R.id.channel);
        mProductCode = (TextView)getActivity().findViewById(R.id.productCode);
        mCellNumber = (TextView)getActivity().findViewById(R.id.cellNumber);
        mMerchantCoordinator = (TextView)getActivity().findViewById(R.id.merchantCoordinator);
        mSalesConsultant = (TextView)getActivity().findViewById(R.id.sale_consultant);
        progressBar = (LinearLayout)getActivity().findViewById(R.id.progress_status);
        cardScrollview = (ScrollView)getActivity().findViewById(R.id.card_scrollview);
        mMapView = (MapView) getActivity().findViewById(R.id.map_view);
        // MapView needs onCreate forwarded before getMapAsync; onMapReady receives the map later.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        // The record request runs alongside the map loading; neither waits for the other.
        getApplication();
    }

    @Override
    public int getTitleResourceId() {
        return R.string.application_detail;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView must have each lifecycle event forwarded, here and in the three methods below.
        mMapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Redraws from scratch: clear() removes earlier markers, lines and circles, so repeated calls
     * do not stack overlays. With a branch geolocation, the line, circle and camera fit wait for
     * layout; without one, the camera centres on the user at zoom 14.
     */
    private void addMarkersToMap(){
        if(map != null){
            map.clear();
            if (location != null) {
                final LatLng userLatLng = new LatLng(location.getLatitude(),location.getLongitude());
                map.addMarker(new MarkerOptions()
                                .position(userLatLng)
                                .title("My location")
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                );
                if(branch != null && branch.getGeoLocation() != null){
                    final LatLng branchLatLng = new LatLng(branch.getGeoLocation().getLatitude(), branch.getGeoLocation().getLongitude());
                    // These Location objects exist only so distanceTo can give the user-to-branch
                    // distance in metres.
                    Location userLocation = new Location("userLocation");
                    userLocation.setLatitude(userLatLng.latitude);
                    userLocation.setLongitude(userLatLng.longitude);
                    Location branchLocation = new Location("branchLocation");
                    branchLocation.setLatitude(branchLatLng.latitude);
                    branchLocation.setLongitude(branchLatLng.longitude);
                    // Kept final so the layout listener can read it. For example, 3500 m draws the
                    // 2 km circle and 1500 m does not.
                    final float nonMutableDistance = userLocation.distanceTo(branchLocation);

                    map.addMarker(new MarkerOptions()
                                    .position(branchLatLng)
                                    .title(branch.getName())
                                    .snippet(branch.getAddress())
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                    );
                    //Make sure we wait for the map view layout to be made, otherwise the bounds are the same as the device's bounds.
                    //The layout is asked for, so the listener also runs when the view was laid out before.
                    if (mMapView.getViewTreeObserver().isAlive()) {
                        // The listener removes itself at the end of its first run, so the line,
                        // circle and camera move happen once per call of this method.
                        mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                builder.include(userLatLng);
                                builder.include(branchLatLng);

                                //Draw a straight line between the two
                                PolylineOptions polylineOptions = new PolylineOptions();
                                polylineOptions.add(userLatLng);
                                polylineOptions.add(branchLatLng);
                                polylineOptions.color(Color.GRAY);
                                // Geodesic means the line follows the shortest path on the Earth's
                                // surface, so over long distances it curves on the flat map.
                                polylineOptions.geodesic(true);
                                polylineOptions.width(5);
                                map.addPolyline(polylineOptions);

                                //Mark a 2 km area around the branch when the user is farther away than that
                                if (nonMutableDistance > 2000) {
                                    CircleOptions circleOptions = new CircleOptions()
                                            .center(branchLatLng)
                                            .radius(2000.0) // In meters
                                            .fillColor(0x595daf14)
                                            .strokeColor(Color.TRANSPARENT);

                                    map.addCircle(circleOptions);
                                }

                                LatLngBounds bounds = builder.build();
                                // The 50 is padding in pixels around the two points.
                                // newLatLngBounds with padding needs the view to have a size,
                                // which is why this runs in the layout callback.
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                                // Without removal, every later layout pass would move the camera
                                // again and add another polyline.
                                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
                        mMapView.requestLayout();
                    }

                }else{
                    // With no branch location, the camera centres on the user at zoom 14 straight
                    // away, since newLatLngZoom needs no view size.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, 14f));
                }
            }
        }
    }

    /**
     * Requests the record for applicationId and fills the card when it arrives. applicationId must
     * hold a decimal integer, because Integer.parseInt reads it before any request is sent.
     */
    private void getApplication(){
        ParseObjectCallbackListener parseListener = new ParseObjectCallbackListener() {
            @Override
            public void onParseAsyncTaskComplete(HashMap<String, List<ParseObject>> results) {
                Log.d("APPLICATION_DETAIL",results.toString());

                //Hide progress bar, show content
                progressBar.setVisibility(View.GONE);
                cardScrollview.setVisibility(View.VISIBLE);
                // Only the first entry of the "application" list is shown. An empty list leaves
                // the card empty.
                if (results.get("application").isEmpty()) {
                    return;
                }
                ParseObject entry = results.get("application").get(0);
                // Each field is set only when its key exists, so absent keys keep what the layout
                // shows, and an empty string shows "N/A". String.valueOf accepts a non-string
                // application number; for example, the number 1234 becomes "1234". The other
                // values are cast to String.
                if(entry.has("applicationNumber")){
                    mApplicationNumber.setText(isEmpty(String.valueOf(entry.get("applicationNumber"))));
                }
                if(entry.has("currentStatus")){
                    mCurrentStatus.setText(isEmpty((String)entry.get("currentStatus")));
                }
                if(entry.has("workStatus")){
                    mWorkStatus.setText(isEmpty((String)entry.get("workStatus")));
                }
                if(entry.has("applicationStart")){
                    // Dates go through DateUtils.newFormatDate before the empty check, so an empty
                    // result from it also shows "N/A".
                    mApplicationStart.setText(isEmpty(DateUtils.newFormatDate((String)entry.get("applicationStart"))));
                }
                if(entry.has("approvalDate")){
                    mApprovalDate.setText(isEmpty(DateUtils.newFormatDate((String)entry.get("approvalDate"))));
                }
                if(entry.has("declineDate")){
                    mDeclineDate.setText(isEmpty(DateUtils.newFormatDate((String) entry.get("declineDate"))));
                }
                if(entry.has("reason")){
                    mReferralReason.setText(isEmpty((String) entry.get("reason")));
                }
                if(entry.has("product")){
                    mProduct.setText(isEmpty((String) entry.get("product")));
                }
                if(entry.has("storeCode")){
                    mStoreCode.setText(isEmpty((String) entry.get("storeCode")));
                }
                if(entry.has("store")){
                    mStore.setText(isEmpty((String) entry.get("store")));
                }
                if(entry.has("rsaId")){
                    mRsaId.setText(isEmpty((String) entry.get("rsaId")));
                }
                if(entry.has("applicant")){
                    mApplicant.setText(isEmpty((String)entry.get("applicant")));
                }
                if(entry.has("onlineStoreCode")){
                    mOnlineStoreCode.setText(isEmpty((String) entry.get("onlineStoreCode")));
                }
                if(entry.has("onlineSalesConsultant")){
                    mOnlineSalesConsultant.setText(isEmpty((String) entry.get("onlineSalesConsultant")));
                }
                if(entry.has("channel")){
                    mChannel.setText(isEmpty((String) entry.get("channel")));
                }
                if(entry.has("productCode")){
                    mProductCode.setText(isEmpty((String) entry.get("productCode")));
                }
                if(entry.has("cellPhoneNumber")){
                    mCellNumber.setText(isEmpty((String) entry.get("cellPhoneNumber")));
                }
                if(entry.has("merchantCoordinator")){
                    mMerchantCoordinator.setText(isEmpty((String) entry.get("merchantCoordinator")));
                }
                if(entry.has("salesConsultant")){
                    mSalesConsultant.setText(isEmpty((String) entry.get("salesConsultant")));
                }

                //Change status color
                String mStatus = (String)entry.get("currentStatus");

                // The comparison ignores case, so "final approval" matches FINAL_APPROVAL. Any
                // other status keeps the layout's colour, and the null check covers a record
                // without currentStatus.
                if(mStatus != null && (mStatus.equalsIgnoreCase(FINAL_APPROVAL) || mStatus.equalsIgnoreCase(ACTIVATED) || mStatus.equalsIgnoreCase(FIRST_PURCHASE))){
                    mCurrentStatus.setTextColor(mCurrentStatus.getResources().getColor(R.color.theme_secondary_color));
                }

            }

            @Override
            public void onParseAsyncTaskError(ParseException e) {
                // Errors are only logged: the progress bar stays visible and the card stays
                // hidden.
                LogUtils.LOGD(TAG, e.getLocalizedMessage());
            }

        };

        CloudService.getApplicationById(getActivity(), parseListener, Integer.parseInt(getApplicationId()));
    }

    /**
     * Returns "N/A" for "" and s unchanged otherwise; s must not be null.
     */
    private String isEmpty(String s){
        return s.equals("") ? "N/A" : s;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        if (map != null) {
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
            MapsInitializer.initialize(getActivity());
        }
        addMarkersToMap();

    }
}
