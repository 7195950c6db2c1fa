/*
 * Draws a temperature chart of up to six columns, each with the high temperature text at the top,
 * a vertical bar drawn with normalIcon, and the low temperature text below it. setWeatherChartInfo
 * and onSizeChanged only mark the layout as stale. onDraw then calls computeLayout once to fill
 * the per-column point and rect arrays, and draws from those arrays. The list, the stale flag and
 * the arrays are all read and written inside the shared lock.
 */
package com.syteza.weather.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.syteza.weather.R;
import com.syteza.weather.ui.DensityUtils;

import java.util.List;

public class WeatherChartView extends View {

    // content
    private List<WeatherInfo> weatherInfos = null;

    // all the resources
    private Drawable normalIcon;
    private Drawable yesterdayIcon;
    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;
    private boolean needsRelayout = true;

    /**
     * Per-column text baselines and bar bounds, filled by computeLayout and read by onDraw; length
     * six matches the column cap both loops apply.
     */
    private Point[] maxTempPoints = new Point[6];
    private Point[] minTempPoints = new Point[6];

    private Rect[] tempBars = new Rect[6];

    /**
     * Guards weatherInfos, needsRelayout and the layout arrays across setWeatherChartInfo,
     * onSizeChanged and onDraw.
     */
    private final Object lock = new Object();

    public WeatherChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public final void setWeatherChartInfo(List<WeatherInfo> weatherInfos) {
        synchronized (lock) {
            this.weatherInfos = weatherInfos;
            needsRelayout = true;
            // Only schedules a redraw; the layout is recomputed inside the next onDraw because
            // needsRelayout was set.
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (lock) {
            // Column width and the bottom-anchored low-temperature baseline both depend on the
            // view size, so the layout must be recomputed.
            needsRelayout = true;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        synchronized (lock) {
            // Skipping null or empty lists also keeps computeLayout from dividing the width by a
            // size of zero.
            if (weatherInfos != null && !weatherInfos.isEmpty()) {
                int width = getWidth();
                int height = getHeight();

                // compute the layout if content changed
                if (needsRelayout) {
                    // Cleared before computing, so the layout runs once per content or size
                    // change (onSizeChanged sets it again).
                    needsRelayout = false;
                    computeLayout(width, height);
                }

                for (int i = 0; i < weatherInfos.size() && i < 6; i++) {
                    WeatherInfo info = weatherInfos.get(i);
                    // Dark entries get lighter grey text; the colour is set per column because one
                    // Paint is shared by all columns.
                    if (info.isDark()) {
                        textPaint.setColor(0xffcccccc);
                    } else {
                        textPaint.setColor(0xff666666);
                    }
                    c.drawText(info.getMaxText(), maxTempPoints[i].x, maxTempPoints[i].y, textPaint);
                    // One drawable is reused for every column, so its bounds are reset to this
                    // column's bar before each draw.
                    normalIcon.setBounds(tempBars[i]);
                    normalIcon.draw(c);
                    c.drawText(info.getMinText(), minTempPoints[i].x, minTempPoints[i].y, textPaint);
                }
            }
        }
    }

    private void initResources() {
        normalIcon = getResources().getDrawable(R.drawable.temp_normal);
        yesterdayIcon = getResources().getDrawable(R.drawable.temp_yesterday);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtils.spToPx(getContext(), 13.0f));
        // Captured after the text size is set; computeLayout uses top (negative, above the
        // baseline) and bottom (below it) to place baselines and bar ends.
        fontMetrics = textPaint.getFontMetrics();
    }

    /**
     * compute layout
     */
    private void computeLayout(int width, int height) {
        // Seeds for the scan below; any temperature above -100 or below 100 replaces them.
        double maxTemp = -100.0;
        double minTemp = 100.0;

        Log.d("weather", "weather info list size is "
                + String.valueOf(weatherInfos.size()));
        // Divides by the full list size, not the six-column cap, so 600 px with 6 entries gives
        // 100 px columns but 8 entries gives 75 px columns.
        int everyColumnWidth = width / weatherInfos.size();

        int i;
        for (i = 0; i < weatherInfos.size(); i++) {
            WeatherInfo info = weatherInfos.get(i);
            double tempMax = info.getMaxTemp();
            if (maxTemp < tempMax) {
                maxTemp = tempMax;
            }
            double tempMin = info.getMinTemp();
            if (minTemp > tempMin) {
                minTemp = tempMin;
            }
        }

        // Spreads the whole temperature range over 72 dp; e.g. 216 px (72 dp at density 3) over a
        // range of 10 degrees gives 21 px per degree after truncation.
        int everyDegreeHeight = (int)
                (DensityUtils.dpToPx(getContext(), 72.0F) / (maxTemp - minTemp));
        int gap = (int) DensityUtils.dpToPx(getContext(), 3.0f);
        int width_tempbar = (int) DensityUtils.dpToPx(getContext(), 10.0f);
        for (i = 0; i < weatherInfos.size() && i < 6; i++) {
            WeatherInfo info = weatherInfos.get(i);
            double tempMax = info.getMaxTemp();
            double tempMin = info.getMinTemp();

            int textWidth = (int) textPaint.measureText(info.getMaxText());// caculate the width of temp text
            // The warmest high sits at y = -top, so its text touches the view's top edge; each
            // degree cooler moves it down, e.g. 5 degrees below at 21 px with top -35 gives 140.
            int maxTempCharY  = (int) ((maxTemp - tempMax) * everyDegreeHeight - fontMetrics.top);
            // Centres the text in its column, e.g. column 1 of 100 px with 30 px text starts at
            // 100 + 50 - 15 = 135.
            maxTempPoints[i] = new Point(
                    i * everyColumnWidth + everyColumnWidth / 2 - textWidth / 2, maxTempCharY);

            textWidth = (int) textPaint.measureText(info.getMinText());////caculate the width of temp text
            // Measured up from the bottom: the coldest low sits at height - bottom, so its descent
            // touches the bottom edge, and warmer lows rise by the per-degree height.
            int minTempCharY = height - (int)((tempMin - minTemp) * everyDegreeHeight + fontMetrics.bottom);
            minTempPoints[i] = new Point(
                    i * everyColumnWidth + everyColumnWidth / 2 - textWidth / 2,
                    minTempCharY);

            // The bar starts just below the high text's descent and ends just above the low text's
            // ascent (top is negative), with a 3 dp gap at each end.
            int maxTempBarY = maxTempCharY + (int) fontMetrics.bottom + gap;
            int minTempBarY = minTempCharY + (int) fontMetrics.top - gap;

            // A 10 dp wide bar centred on the same column midpoint as both texts.
            tempBars[i] = new Rect(i * everyColumnWidth + everyColumnWidth / 2 - width_tempbar / 2,
                    maxTempBarY,
                    i * everyColumnWidth + everyColumnWidth / 2 + width_tempbar / 2,
                    minTempBarY);
        }
    }

}
