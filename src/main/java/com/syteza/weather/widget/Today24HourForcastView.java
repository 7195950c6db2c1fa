/*
 * Builds the cells of a horizontal hourly forecast strip. updateForecasts turns the current
 * conditions' hourly details into ForecastItem entries. When today's and tomorrow's sun times are
 * all present, it inserts sunrise and sunset markers between the hours they fall between. It then
 * appends a trailing "more" cell. The inner adapter reads the shared forecasts list and draws each
 * item by its icon value: positive values are drawables, and -1, -2 and -3 mark sunrise, sunset
 * and "more". setupAdapter must run before updates can refresh the view. Until the first update
 * the adapter shows 13 placeholder cells labelled from currentHour.
 */
package com.syteza.weather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.weather.R;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.WeatherDetail;
import com.syteza.weather.ui.DateUtils;
import com.syteza.weather.ui.WeatherResources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 按小时预测控件
 *
 */
public class Today24HourForcastView extends HorizontalForcastView {
    /**
     * Indexed by hour of day, 0 to 23; used only for the labels of placeholder cells.
     */
    private static final String[] hourLabels = {"0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00",
            "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"};
    /**
     * Hour of day in the conditions' time zone, taken at the last update; stays 0 until then.
     */
    private int currentHour = 0;
    private Context context;
    private ForecastAdapter adapter;
    private int itemLayoutRes = R.layout.hour_item;
    /**
     * Shared by both fill paths and the adapter, which reads it on every call, so the adapter must
     * be notified after it changes.
     */
    private ArrayList<ForecastItem> forecasts = new ArrayList<ForecastItem>();

    public Today24HourForcastView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
    }

    /**
     * Returns null for positions past the list, such as placeholder cells; a negative position
     * would throw.
     */
    public ForecastItem getForecast(int location) {

        return location < forecasts.size() ? forecasts.get(location) : null;
    }

    /**
     * The four sun times are parsed with the pattern "yyyy-MM-ddHH:mm" in the conditions' time
     * zone. If either forecast or any of the four times is null, the plain hourly list without sun
     * markers is used instead.
     */
    public void updateForecasts(CurrentConditions conditions, Forecast todayForcast, Forecast tomorrowForcast) {

        TimeZone timeZone = conditions.getTimeZone();
        Calendar c = Calendar.getInstance(timeZone);

        if ((todayForcast == null) || (tomorrowForcast == null)) {
            // Fallback: plain hourly cells with no sunrise or sunset markers.
            fillHourlyForecasts(conditions);
        } else {
            String todaySunRiseTime = todayForcast.getSunRiseDateTime();
            String todaySunSetTime = todayForcast.getSunSetDateTime();
            String tomorrowSunRiseTime = tomorrowForcast.getSunRiseDateTime();
            String tomorrowSunSetTime = tomorrowForcast.getSunSetDateTime();

            if (todaySunRiseTime != null && todaySunSetTime != null && tomorrowSunRiseTime != null && tomorrowSunSetTime != null) {
                long todaySunRiseTimeEpoch = DateUtils.parseToEpochSeconds(todaySunRiseTime, "yyyy-MM-ddHH:mm", timeZone);
                long todaySunsetTimeEpoch = DateUtils.parseToEpochSeconds(todaySunSetTime, "yyyy-MM-ddHH:mm", timeZone);
                long tomorrowSunRiseTimeEpoch = DateUtils.parseToEpochSeconds(tomorrowSunRiseTime, "yyyy-MM-ddHH:mm", timeZone);
                long tomorrowSunsetTimeEpoch = DateUtils.parseToEpochSeconds(tomorrowSunSetTime, "yyyy-MM-ddHH:mm", timeZone);

                Log.d("weather", "today sunrise epoch: " + todaySunRiseTimeEpoch);
                Log.d("weather", "today sunset epoch: " + todaySunsetTimeEpoch);
                Log.d("weather", "tomorrow sunrise epoch: " + tomorrowSunRiseTimeEpoch);
                Log.d("weather", "tomorrow sunset epoch: " + tomorrowSunsetTimeEpoch);

                List<WeatherDetail> details = conditions.getTwentyHoursForecast();
                if (details != null && details.size() > 0) {

                    forecasts.clear();

                    WeatherDetail cur = null;
                    WeatherDetail next = null;

                    int listsize = details.size();
                    for (int i = 0; i < listsize; i++) {
                        cur = details.get(i);

                        // next is not reset on the last element, so there it still holds that same
                        // element; its time equals time and no marker can be inserted after the
                        // final hour. With a single detail, next stays null.
                        if ((i + 1) < listsize) {
                            next = details.get(i + 1);
                        }

                        if (cur != null) {
                            long time = cur.getEpochSeconds();

                            ForecastItem forcast = null;
                            // Hours flagged as not day get the night variant of the weather icon.
                            if (!cur.isDay()) {
                                forcast = new ForecastItem(time, WeatherResources.getNightWeatherIconRes(cur.getWeatherCode()), cur.getTemperature(), timeZone);
                            } else {
                                forcast = new ForecastItem(time, WeatherResources.getWeatherIconRes(cur.getWeatherCode()), cur.getTemperature(), timeZone);
                            }
                            forcast.setLink(cur.getLink());
                            forecasts.add(forcast);

                            if (next != null) {
                                // Only the first matching sun event in this order is inserted per
                                // gap: today's sunrise, today's sunset, tomorrow's sunrise,
                                // tomorrow's sunset. The bounds are strict, so an event exactly on
                                // an hour gets no marker. Example: hours at 6:00 and 7:00 with
                                // sunrise at 6:12 put a sunrise cell (icon -1, temp 0) after the
                                // 6:00 cell.
                                if (time < todaySunRiseTimeEpoch && todaySunRiseTimeEpoch < next.getEpochSeconds()) {
                                    ForecastItem forcastSunrise = new ForecastItem(todaySunRiseTimeEpoch, -1, 0, timeZone);
                                    forecasts.add(forcastSunrise);
                                } else if (time < todaySunsetTimeEpoch && todaySunsetTimeEpoch < next.getEpochSeconds()) {
                                    ForecastItem forcastSunset = new ForecastItem(todaySunsetTimeEpoch, -2, 0, timeZone);
                                    forecasts.add(forcastSunset);
                                } else if (time < tomorrowSunRiseTimeEpoch && tomorrowSunRiseTimeEpoch < next.getEpochSeconds()) {
                                    ForecastItem forcastSunrise = new ForecastItem(tomorrowSunRiseTimeEpoch, -1, 0, timeZone);
                                    forecasts.add(forcastSunrise);
                                } else if (time < tomorrowSunsetTimeEpoch && tomorrowSunsetTimeEpoch < next.getEpochSeconds()) {
                                    ForecastItem forcastSunset = new ForecastItem(tomorrowSunsetTimeEpoch, -2, 0, timeZone);
                                    forecasts.add(forcastSunset);
                                }
                            }
                        }
                    }
                } else {
                    // With no details, the list is emptied and then replaced by a fresh empty
                    // list.
                    forecasts.clear();
                    forecasts = new ArrayList<ForecastItem>();
                }
            } else {
                fillHourlyForecasts(conditions);
            }
        }

        // The "more" cell has time -1, so the adapter shows no time, and icon -3. It reuses the
        // first cell's link and is appended on every path, so the list is never empty after an
        // update.
        ForecastItem moreForcast = new ForecastItem(-1, -3, 0, null);
        if (forecasts.size() > 0) moreForcast.setLink(forecasts.get(0).getLink());
        forecasts.add(moreForcast);

        this.currentHour = c.get(Calendar.HOUR_OF_DAY);
        // Does nothing until setupAdapter has run.
        if (this.adapter != null) this.adapter.notifyDataSetChanged();
    }

    /**
     * Every hour gets the day icon here regardless of isDay, and no sun markers are added.
     */
    private void fillHourlyForecasts(CurrentConditions conditions) {

        List<WeatherDetail> details = conditions.getTwentyHoursForecast();
        if (details != null && details.size() > 0) {

            forecasts.clear();

            WeatherDetail cur = null;

            int listsize = details.size();
            for (int i = 0; i < listsize; i++) {
                cur = details.get(i);
                if (cur != null) {
                    long time = cur.getEpochSeconds();

                    ForecastItem forcast = null;
                    forcast = new ForecastItem(time, WeatherResources.getWeatherIconRes(cur.getWeatherCode()), cur.getTemperature(), conditions.getTimeZone());
                    forcast.setLink(cur.getLink());
                    forecasts.add(forcast);
                }
            }
        } else {
            forecasts.clear();
            forecasts = new ArrayList<ForecastItem>();
        }
    }

    /**
     * The modulo wraps past midnight: currentHour 20 at position 6 gives 26 % 24 = 2, so the label
     * is "2:00".
     */
    private String formatHourLabel(int hour) {

        return hourLabels[hour % 24];
    }

    /**
     * Must be called once before updates can refresh the strip; it replaces any earlier adapter.
     */
    public void setupAdapter() {

        this.adapter = new ForecastAdapter();
        this.setAdapter(adapter);
    }

    private class ForecastAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            return forecasts.size() == 0 ? 13 : forecasts.size(); // placeholder rows while there is no data
        }

        @Override
        public Object getItem(int location) {

            return location < forecasts.size() ? forecasts.get(location) : null;
        }

        @Override
        public long getItemId(int location) {

            return location;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Recycled views keep their old content, so every branch below sets all three
                // child views.
                convertView = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
            }

            TextView timeView = (TextView) convertView.findViewById(R.id.time);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
            TextView tempView = (TextView) convertView.findViewById(R.id.text);

            ForecastItem o = null;
            // Placeholder positions are past the list end, so get throws and the catch leaves o
            // null.
            try {
                o = forecasts.get(position);
            } catch (Exception e) {
            }

            // placeholder row while no data is filled
            if (o == null) {
                timeView.setText(formatHourLabel(currentHour + position));

                iconView.setImageResource(R.drawable.nodate90);
                tempView.setText("--" + WeatherResources.getDegreeSign());
            } else {
                long time = o.getTime();
                // A negative time marks the "more" cell.
                if (time >= 0) // the trailing "more" item has no time stamp
                    timeView.setText(DateUtils.formatHourMinute(time, o.getTimeZone()));
                else
                    timeView.setText("");

                // Positive values are drawable ids. Zero and other negatives go through the
                // switch, and unknown codes show the not-available cell.
                if (o.getIconRes() > 0) {
                    iconView.setImageResource(o.getIconRes());
                    tempView.setText(o.getTemp() + WeatherResources.getDegreeSign());
                } else {
                    // for sunrise/sunset/more item
                    switch (o.getIconRes()) {
                        case -1:
                            iconView.setImageResource(R.drawable.icon_sunrise);
                            tempView.setText(R.string.sunrise);
                            break;
                        case -2:
                            iconView.setImageResource(R.drawable.icon_sunset);
                            tempView.setText(R.string.sunset);
                            break;
                        case -3:
                            iconView.setImageResource(R.drawable.more);
                            tempView.setText(R.string.more_48h);
                            break;
                        default:
                            iconView.setImageResource(R.drawable.n_weather_icon_na);
                            tempView.setText("--" + WeatherResources.getDegreeSign());
                            break;

                    }

                }
            }
            return convertView;
        }
    }

    /**
     * A non-static inner class, so instances are tied to the enclosing view. iconRes is either a
     * drawable id or a negative marker code, and temp is 0 for markers.
     */
    public class ForecastItem {
        private long time;
        private int iconRes;
        private int temp;
        private TimeZone timeZone;
        private String link;

        public ForecastItem(long time, int iconRes, int temp, TimeZone timeZone) {

            this.time = time;
            this.iconRes = iconRes;
            this.temp = temp;
            this.timeZone = timeZone;
            // The link starts as an empty string, not null.
            this.link = "";
        }

        public long getTime() {

            return this.time;
        }

        public int getIconRes() {

            return this.iconRes;
        }

        public int getTemp() {

            return this.temp;
        }

        public TimeZone getTimeZone() {

            return this.timeZone;
        }

        public void setLink(String link) {

            this.link = link;
        }

        public String getLink() {

            return this.link;
        }
    }

}
