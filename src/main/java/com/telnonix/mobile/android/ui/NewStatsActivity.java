/*
 * Fetches the current user's sales figures per store from a Parse cloud function and draws each
 * store's share of total actual sales as a pie chart. onCreate starts the call. The callback fills
 * saleTargets and totalSale, then initChart configures the chart and setData builds one slice per
 * store from that shared state. For that reason, setData must run only after the list is filled
 * and with a count no larger than the list.
 */
package com.telnonix.mobile.android.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.SaleTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewStatsActivity extends AppCompatActivity {

    private PieChart mChart;
    protected Typeface mTfLight;
    protected Typeface mTfRegular;
    /**
     * Filled by the cloud callback and never cleared, so a second call to getSaleTargetFor adds to
     * what is already there.
     */
    private List<SaleTarget> saleTargets = new ArrayList<SaleTarget>();
    /**
     * Sum of every store's actual sales, used as the denominator of each slice's percentage.
     */
    private int totalSale = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_stats);
        getSaleTargetFor();

    }

    /**
     * count is the number of stores the callback parsed and must not exceed the size of
     * saleTargets.
     */
    void initChart(int count) {

        mChart = (PieChart) findViewById(R.id.chart1);
        // Values are already percentages that sum to 100 when totalSale is non-zero, so the
        // chart's own percent conversion shows them unchanged, e.g. 12.5 and 87.5 for actuals of
        // 25 and 175.
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(5, 10, 5, 5);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterText("Total Sale Target\nby Store");

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        // The hole takes 58% of the radius and the translucent ring 61%, leaving a thin 3% ring
        // around the hole.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        // Reads saleTargets and totalSale, which the callback filled just before calling
        // initChart.
        setData(count, 100, saleTargets);

        // Animated after the data is set so that the slices grow in.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        // entry label styling
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTypeface(mTfRegular);
        mChart.setEntryLabelTextSize(12f);


    }

    private void setData(int count, float range, List<SaleTarget> data) {

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // data.get(i) is read for every i below count, so a count larger than the list throws.
        for (int i = 0; i < count; i++) {
            // Percentage of the total. For example, 25 of 200 gives 12.5. A total of 0 gives 0.
            float val = totalSale == 0 ? 0 : (data.get(i).getCurrent()*100f)/totalSale;
            // Each slice carries the star drawable, but setDrawIcons(false) keeps it hidden.
            entries.add(new PieEntry(val,
                    data.get(i).getBranchName(),
                    getResources().getDrawable(R.drawable.star)));
        }

        PieDataSet dataSet = new PieDataSet(entries, "Sale target results");

        dataSet.setDrawIcons(false);


        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Five template palettes plus holo blue are concatenated, and the data set repeats them
        // when there are more slices than colors.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData mdata = new PieData(dataSet);
        // Appends a percent sign to each slice's value.
        mdata.setValueFormatter(new PercentFormatter());
        mdata.setValueTextSize(11f);
        mdata.setValueTextColor(Color.WHITE);
        mdata.setValueTypeface(mTfLight);
        mChart.setData(mdata);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }

    public void getSaleTargetFor() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Requires a signed-in user, whose object id selects the figures.
        params.put("userId", ParseUser.getCurrentUser().getObjectId());

        ParseCloud.callFunctionInBackground("getSalesTargetForUser", params, new FunctionCallback<List<HashMap<String, Object>>>() {
            public void done(List<HashMap<String, Object>> mObject, ParseException e) {
                if (e != null) {
                    // there was an error
                    e.printStackTrace();

                } else {
                    // One entry per store, as DailyStatsActivity reads it: its "name", and
                    // "targets", a list of objects whose "actual" and "target" hold integers,
                    // summed per store. A missing value fails on unboxing.
                    for (int i = 0; i < mObject.size(); i++) {
                        HashMap<String, Object> o = mObject.get(i);
                        SaleTarget mS = new SaleTarget();
                        int actual = 0, target = 0;
                        for (HashMap<String, Object> t : (List<HashMap<String, Object>>) o.get("targets")) {
                            actual += (Integer) t.get("actual");
                            target += (Integer) t.get("target");
                        }
                        mS.setBranchName((String) o.get("name"));
                        mS.setCurrent(actual);
                        mS.setTarget(target);
                        saleTargets.add(mS);
                        // Only the actual figures are summed, not the targets; actuals of 25 and
                        // 175 give a total of 200.
                        totalSale =totalSale+ actual;

                    }

                    // The chart is built only on success; on error the screen stays empty.
                    initChart(mObject.size());

                    Log.d("Sales Target :", mObject.toString());
                }
            }
        });
    }

}
