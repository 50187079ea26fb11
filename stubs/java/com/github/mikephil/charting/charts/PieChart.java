// Stand-in for MPAndroidChart's PieChart (the library is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A plain pie chart: one coloured slice per entry, a hole with the centre text, or the no-data
 * text while there is no data. A tap on a slice goes to the value-selected listener. Setters that
 * only style the chart are ignored.
 */
public class PieChart extends View {

    private PieData mData;
    private CharSequence mCenterText = "";
    /**
     * Empty here; the library shows its own text when there is no data.
     */
    private String mNoDataText = "";
    private OnChartValueSelectedListener mListener;
    /**
     * Starts false here; the library draws the hole by default.
     */
    private boolean mDrawHole;
    private boolean mDrawCenterText = true;
    private float mHoleRadius = 50f;
    private int mHoleColor = Color.WHITE;
    private int mCenterTextColor = Color.BLACK;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieData getData() {
        return mData;
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public CharSequence getCenterText() {
        return mCenterText;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text == null ? "" : text;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** The hole's radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setRotationAngle(float angle) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    /**
     * Ignored: taps here always select, while the library can turn tap selection off.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTypeface(Typeface typeface) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    /**
     * Redraws at once with no animation; the duration and easing are ignored.
     */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /**
     * Does nothing; the library marks the given slices.
     */
    public void highlightValues(Highlight[] highlights) {
    }

    private List<PieEntry> entries() {
        return mData == null ? null : mData.getDataSet().getValues();
    }

    private float total(List<PieEntry> entries) {
        float total = 0;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        return total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PieEntry> entries = entries();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        if (entries == null || entries.isEmpty()) {
            mPaint.setColor(Color.GRAY);
            canvas.drawText(mNoDataText, cx, cy, mPaint);
            return;
        }
        float radius = Math.min(cx, cy) * 0.9f;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float total = total(entries);
        // Slices start at 0 degrees, on the right-hand side, and go clockwise; the library starts
        // at the top by default.
        float start = 0;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getValue() / total;
            mPaint.setColor(mData.getDataSet().getColor(i));
            canvas.drawArc(mOval, start, sweep, true, mPaint);
            start += sweep;
        }
        if (mDrawHole) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
        }
        if (mDrawCenterText) {
            mPaint.setColor(mCenterTextColor);
            String[] lines = mCenterText.toString().split("\n");
            float lineHeight = mPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, mPaint);
                y += lineHeight;
            }
        }
    }

    /**
     * A tap on a slice selects its entry; a tap beside the pie selects nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<PieEntry> entries = entries();
        if (event.getAction() != MotionEvent.ACTION_UP || mListener == null || entries == null) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        if (Math.hypot(dx, dy) > Math.min(getWidth(), getHeight()) / 2f * 0.9f) {
            mListener.onNothingSelected();
            return true;
        }
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        float total = total(entries);
        float end = 0;
        for (PieEntry entry : entries) {
            end += 360f * entry.getValue() / total;
            if (angle < end) {
                // This Highlight carries nothing; the library's holds the entry's position.
                mListener.onValueSelected(entry, new Highlight());
                return true;
            }
        }
        mListener.onNothingSelected();
        return true;
    }
}
