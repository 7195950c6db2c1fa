/*
 * Shows one city's weather page as a pull-to-refresh scroll view: current conditions, alerts, air
 * quality, a six-day forecast row and chart, life indices and a 24-hour strip. The constructor
 * inflates and binds the layout in initViews, and then the update methods copy data from the
 * AddedCity into the views. Those methods may run in any order; the forecastLoaded and
 * conditionsLoaded flags make sure the 24-hour strip fills only once both kinds of data are in. A
 * pull-to-refresh starts a RefreshTask and asks DataManager for new data, and the task waits for
 * an update method to set loadState to 0 before it reports a result. Expand and collapse of the
 * detail area are driven by rotation animations whose end listeners write the hosting activity's
 * infoMode, which updateExpandState reads back; the host must be a MainInfoActivity, because many
 * methods cast it.
 */
package com.syteza.weather.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syteza.weather.R;
import com.syteza.weather.AnimationView.WeatherBaseView;
import com.syteza.weather.chart.WeatherChartView;
import com.syteza.weather.chart.WeatherInfo;
import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.AirQuality;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.LifeIndex;
import com.syteza.weather.data.WeatherAlarm;
import com.syteza.weather.util.NetworkUtils;
import com.syteza.weather.util.WeatherSettings;
import com.syteza.weather.widget.RefreshScrollView;
import com.syteza.weather.widget.Today24HourForcastView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Extends RefreshScrollView for the pull-to-refresh behaviour and is also the click listener for
 * the fold bar, both more-forecast links and the logo, with onClick choosing the action by view
 * id.
 */
public class MainWeatherInfoView extends RefreshScrollView implements View.OnClickListener {

    /**
     * Returned by getBackGroundDrawableId; nothing in this class changes it after this initial
     * value.
     */
    private int backgroundResId = R.drawable.bg_sun_day;

    /**
     * Every update method reads its conditions, forecasts or life index from this city, and the
     * refresh uses its server id for the DataManager fetches.
     */
    public AddedCity city = null;

    private ImageView handleImage;
    private RelativeLayout detailLayout;
    private TextView logoView;
    private TextView sunText;
    /**
     * Flipped by toggleExpand to choose which rotation to play; updateExpandState sets it to true
     * when the activity's mode counts as expanded.
     */
    private boolean expanded = false;
    /**
     * Both rotations are built in initAnimations; when a rotation starts, its listener starts the
     * matching height animator below.
     */
    private RotateAnimation expandRotation;
    private RotateAnimation collapseRotation;
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    /**
     * Pixel height of one 24-hour item, read from a dimension resource; it also becomes
     * collapsedHeight.
     */
    private int itemHeight;

    /**
     * One air-quality badge per forecast slot 0 to 5, filled by setAqiBadge from updateForecast.
     */
    private TextView aqi0Text;
    private TextView aqi1Text;
    private TextView aqi2Text;
    private TextView aqi3Text;
    private TextView aqi4Text;
    private TextView aqi5Text;
    private LinearLayout aqiLayout;
    private TextView moreForecastText;
    private TextView moreForecastText2;
    private TextView temp1Text;
    private TextView temp2Text;
    private TextView temp3Text;
    private TextView temp4Text;
    private TextView temp5Text;
    private TextView temp6Text;
    private LinearLayout temp6Layout;
    /**
     * updateForecast keeps exactly one of these two visible: the first when day 1 has an air
     * quality above 0 or when there are no forecasts, the second otherwise.
     */
    private RelativeLayout fifteenLayout1;
    private RelativeLayout fifteenLayout2;

    private OnScrollListener scrollListener;
    /**
     * Set by updateForecast and updateConditions once their views are filled; updateHourly does
     * nothing until both are true, and hourlyLoaded records that the strip has been filled.
     */
    private boolean forecastLoaded = false;
    private boolean hourlyLoaded = false;
    private Today24HourForcastView hourlyView;

    /**
     * Height the detail area reaches when expanded; the animators multiply it by the animated
     * fraction from 0 to 1.
     */
    private int collapsedHeight;

    private boolean conditionsLoaded = false;
    private boolean adapterSet = false;

    public LinearLayout sixTempLayout;
    public WeatherChartView chartView;
    public boolean flinging = false;
    /**
     * Static, so every page shares one scroller; each constructor replaces it with a new
     * OverScroller, so the page built last decides which instance is in use.
     */
    public static OverScroller scroller;

    private String todayDate;

    /**
     * Wall-clock milliseconds stamped when a RefreshTask starts; it stays 0 until the first
     * refresh, which onRefresh treats as never refreshed.
     */
    private long lastUpdateTime;
    /**
     * A refresh that comes within 60 000 ms of the previous one ends at once with -2, unless the
     * previous result was 1.
     */
    private static final long UPDATE_TIME_MIN = 60 * 1000;
    /**
     * Static and shared by all pages: true while computeScroll is moving the scroller, and
     * animateScrollTo ignores requests while it is set.
     */
    public static boolean scrolling = false;
    private OnStatusChangeListener statusListener;
    /**
     * 1 means no update has run since the refresh began, 0 means an update method ran while a
     * refresh was pending; RefreshTask reads it and handleResult puts it back to 1.
     */
    private int loadState = 1;
    /**
     * -1 until the first RefreshTask sets it to 1; after that, every call to an update method sets
     * loadState to 0.
     */
    private int pendingState = -1;
    /**
     * Result of the last refresh, -1 before any; a stored value of 1 lets the next refresh skip
     * the 60-second throttle.
     */
    private int networkState = -1;
    private View expandLine;
    private Activity activity;
    private final int cityIndex;
    /**
     * Its value becomes the pixel height of the top info block in initViews.
     */
    private IntHolder  displayParams;

    /**
     * The hosting activity must be a MainInfoActivity, since updateExpandState and many other
     * methods cast it.
     */
    public MainWeatherInfoView(Activity activity, AttributeSet attrs, AddedCity city,
            int index, IntHolder  holder) {
        super(activity, attrs);
        setVerticalScrollBarEnabled(false);
        scroller = new OverScroller(getContext());
        this.activity = activity;
        this.city = city;
        this.cityIndex = index;
        displayParams = holder;
        // collapsedHeight has to be set before updateExpandState runs, because that method sizes
        // the detail area and the hourly padding from it.
        itemHeight = getContext().getResources().getDimensionPixelOffset(
                R.dimen.weather_24_hour_item_height);
        collapsedHeight = itemHeight;
        forecastLoaded = hourlyLoaded = conditionsLoaded = false;
        pendingState = -1;
        loadState = 1;
        networkState = -1;
        // initViews binds every view field and runs the first updates; updateExpandState comes
        // after it because it uses detailLayout, hourlyView, expandLine, sixTempLayout and
        // chartView.
        initViews();
        updateExpandState();
    }

    /**
     * Same as the main constructor with no XML attributes.
     */
    public MainWeatherInfoView(Activity activity, AddedCity city, int index ,  IntHolder holder) {
        this(activity, null, city, index , holder);
    }

    @Override
    public void onClick(View v) {
        
        // The fold bar asks the activity to refresh all pages. The three link ids open the URL
        // from getLinkForId, which can be null, in which case openUrl falls back to its default
        // page. detailLayout also registers this listener, but its id has no case here, so its
        // clicks reach the default branch and do nothing.
        switch(v.getId()) {
        case R.id.foldlayout:
            if (activity!=null){
                ((MainInfoActivity)activity).refreshAllViews();
            }
            break;
        case R.id.moreForcast:
            openUrl(getContext(), this.getLinkForId(R.id.moreForcast));
            break;
        case R.id.moreForcast2:
            openUrl(getContext(), this.getLinkForId(R.id.moreForcast2));
            break;
        case R.id.btn_logo:
            openUrl(getContext(), this.getLinkForId(R.id.btn_logo));
            break;
        default:
            break;
        }
    }

    public void setOnUpdateStatusChangeListener(OnStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener is called after super, so it sees the scroll position that has just been
        // applied.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    /**
     * Reapplies the background animation only when the current weather id differs from the one the
     * view already shows, so an unchanged condition leaves the running animation alone. Nothing
     * happens without a city, current conditions or a view.
     */
    public void updateWeatherAnimation(WeatherBaseView weatherview, FrameLayout bg){
        Log.e("cam", "getWeatherAniRes: 2222222222 " );
        if(city != null){
            CurrentConditions currentconditions = city.getCurrentConditions();
            if(currentconditions != null){
                int cur_weid = currentconditions.getWeatherId();
                Log.e("cam", "getWeatherAniRes: 3333333333 " +cur_weid );
                if(weatherview != null && cur_weid != weatherview.getCurId()) {
                    WeatherResources.applyWeatherAnimation(activity,currentconditions.getWeatherId(),true, weatherview, bg);
                }
            }
        }
    }

    /**
     * Has no methods; setOnUpdateStatusChangeListener only stores a listener of this type.
     */
    public static interface OnStatusChangeListener {

    }

    /**
     * Receives this page together with the same four scroll values that onScrollChanged got.
     */
    public static interface OnScrollListener {
        public void onScrolled(MainWeatherInfoView v, int l, int t, int oldl, int oldt);
    }

    /**
     * Only starts the rotations. Their start listeners run the height animators and their end
     * listeners write infoMode, expandLine and the alphas. The same Animation object is started on
     * this page's handle and on the activity's handleView, so both arrows turn together.
     */
    public void toggleExpand() {
        if (expanded) {
            expanded = false;
            handleImage.startAnimation(collapseRotation);
            ((MainInfoActivity)activity).handleView.startAnimation(collapseRotation);
        } else {
            expanded = true;
            handleImage.startAnimation(expandRotation);
            ((MainInfoActivity)activity).handleView.startAnimation(expandRotation);
        }
    }

    public void updateExpandState() {

        // Modes 0 and 2 collapse at once, with no animation, to the same end state
        // collapseAnimator reaches at value 0. For example, with collapsedHeight 120 the height
        // becomes 0 and the hourly padding top becomes -120. Any other mode is handled as
        // expanded.
        if (((MainInfoActivity)activity).infoMode == 2 || ((MainInfoActivity)activity).infoMode==0) {
            ViewGroup.LayoutParams lp = detailLayout.getLayoutParams();
            lp.height = collapsedHeight * 0;
            int paddingTop = collapsedHeight * 0 - collapsedHeight;
            hourlyView.setPaddingRelative(0, paddingTop, 0, 0);
            detailLayout.setLayoutParams(lp);
            expandLine.setVisibility(View.GONE);
            // While collapsed, scrolledToTop picks whether the six-temperature row or the chart is
            // visible; the expanded branch always shows the chart.
            if (!((MainInfoActivity)activity).scrolledToTop) {
                sixTempLayout.setAlpha(1);
                chartView.setAlpha(0);
            } else {
                sixTempLayout.setAlpha(0);
                chartView.setAlpha(1);
            }
        } else {
            expanded = true;
            expandLine.setVisibility(View.VISIBLE);
            sixTempLayout.setAlpha(0);
            chartView.setAlpha(1);
        }

    }

    public void updateConditions() {
        // updateIndex and updateForecast share this preamble. Before any refresh, pendingState is
        // -1 and loadState stays 1. After one, each call sets loadState to 0, which ends
        // RefreshTask's wait. This happens before the null checks, so a call that finds no data
        // still counts.
        if (pendingState == -1) {
            loadState = 1;
        } else {
            loadState = 0;
        }
        if (city == null) {
            return;
        }

        CurrentConditions current = city.getCurrentConditions();

        if (current == null) {
            return;
        }
        Log.d("weather", "updateConditions for " + city.getServerId());
        // The alert row is refreshed from the same conditions object before the other fields.
        updateAlerts(current);

        TextView todayWeaText = (TextView) findViewById(R.id.todayWeaText);
        todayWeaText.setText(WeatherResources.getWeatherStringRes(current.getWeatherId()));

        TextView currentTempTextValue = (TextView) findViewById(R.id.currentTempTextValue);
        currentTempTextValue.setText(String.valueOf(current.getTemperature()));

        TextView humidity = (TextView) findViewById(R.id.humidity);
        humidity.setText(String.valueOf(current.getHumidity()) + "%");

        AirQuality air = current.getAirQuality();
        LinearLayout airlayout = (LinearLayout) this.findViewById(R.id.airLayout);
        View airline = this.findViewById(R.id.airLine);
        // The air row is hidden when there is no air quality object or its value is 0 or below,
        // though the number, its label and its color are still set. For example, aqi 0 sets the
        // text "0" and then hides the row.
        if (air != null) {
            int aqiValue = air.getAqi();
            TextView airQualityDesc = (TextView) this.findViewById(R.id.airQualityDesc);
            airQualityDesc.setText( String.valueOf(aqiValue));
            TextView two_down = (TextView) this.findViewById(R.id.two_down);
            two_down.setText(WeatherResources.getAqiStringRes(aqiValue));
            Log.e("aqi_debug", "aqi val: " + aqiValue + " text: " + two_down.getText() + " city: " + city.getDisplayName() + " publishtime: "  + current.getPublishTime());
            // The label gets the band color from setAqiColor, so a value of 120 gets the third
            // band.
            setAqiColor(aqiValue, two_down);
            if (aqiValue <= 0) {
                airlayout.setVisibility(View.GONE);
                airline.setVisibility(View.GONE);
            } else {
                airlayout.setVisibility(View.VISIBLE);
                airline.setVisibility(View.VISIBLE);

            }

        } else {
            airlayout.setVisibility(View.GONE);
            airline.setVisibility(View.GONE);
        }

        TextView windLevel = (TextView) this.findViewById(R.id.wind);
        int windpowerid = current.getWindPowerLevel();
        // A wind power above 0 shows the number followed by the level label; 0 or below hides the
        // number and shows the breeze label in the second view.
        if(windpowerid >0){
            windLevel.setText(String.valueOf(windpowerid));
            windLevel.setVisibility(View.VISIBLE);
            TextView tv = (TextView) this.findViewById(R.id.wind2);
            tv.setText(R.string.level);
        }else{
            windLevel.setVisibility(View.GONE);
            TextView tv = (TextView) this.findViewById(R.id.wind2);
            tv.setText(R.string.breeze);
        }


        TextView threedown = (TextView) this.findViewById(R.id.three_down);
        threedown.setText(current.getWindDirection());

        TextView todayTemp = (TextView) findViewById(R.id.todayTempText);
        // Set only after the views are filled. If the forecasts are already in, the 24-hour strip
        // fills now; otherwise updateForecast fills it when it finishes.
        conditionsLoaded = true;
        if (forecastLoaded) {
            updateHourly(current);
        }
        String publishTime = current.getPublishTime();
        // The publish time is split on spaces and its second token is passed on, so a value such
        // as "<date> 08:30" gives "08:30". The value needs at least one space.
        String[] times = publishTime.split(" ");
        setLastUpdateTime(times[1]);
        Log.d("weather", "publish time is " + current.getPublishTime()
                + " in MainWeatherInfoView. ");

    }

    /**
     * With a life index, the sun image block is hidden, both index layouts are shown and six texts
     * are filled. Without one, the index layouts are hidden and the sun image block is shown
     * again. Unlike updateConditions, this method reads city without a null check.
     */
    public void updateIndex() {
        if (pendingState == -1) {
            loadState = 1;
        } else {
            loadState = 0;
        }

        LifeIndex index = city.getLifeIndex();
        if (index != null) {
            LinearLayout lo = (LinearLayout) findViewById(R.id.sun_image);
            lo.setVisibility(View.GONE);
            RelativeLayout indexLayout1 = (RelativeLayout) findViewById(R.id.index_title_layout);
            indexLayout1.setVisibility(View.VISIBLE);
            RelativeLayout indexLayout2 = (RelativeLayout) findViewById(R.id.index_layout);
            indexLayout2.setVisibility(View.VISIBLE);
            TextView wind_1_text = (TextView) findViewById(R.id.wind_1_text);
            wind_1_text.setText(index.getDressingIndex());
            TextView humidy_text = (TextView) findViewById(R.id.humidy_text);
            humidy_text.setText(index.getUvIndex());
            TextView cloth_text = (TextView) findViewById(R.id.cloth_text);
            cloth_text.setText(index.getComfortIndex());
            TextView sport_text = (TextView) findViewById(R.id.sport_text);
            sport_text.setText(index.getFishingIndex());
            TextView car_text = (TextView) findViewById(R.id.car_text);
            car_text.setText(index.getCarWashIndex());
            TextView feeling_text = (TextView) findViewById(R.id.feeling_text);
            feeling_text.setText(index.getExerciseIndex());
        } else {
            RelativeLayout indexLayout1 = (RelativeLayout) findViewById(R.id.index_title_layout);
            indexLayout1.setVisibility(View.GONE);
            RelativeLayout indexLayout2 = (RelativeLayout) findViewById(R.id.index_layout);
            indexLayout2.setVisibility(View.GONE);
            LinearLayout lo = (LinearLayout) findViewById(R.id.sun_image);
            lo.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Fills the weekday, icon and air badge for forecast slots 0 to 5, today's header temperatures
     * and sun times, the chart and the six temperature cells, then fills the hourly strip if the
     * conditions came first.
     */
    public void updateForecast() {
        if (pendingState == -1) {
            loadState = 1;
        } else {
            loadState = 0;
        }
        // With a null list, only the first fifteen layout is made visible and forecastLoaded stays
        // false, so the hourly strip keeps waiting.
        List<Forecast> forecasts = city.getForecasts();
        if (forecasts != null) {

            List<WeatherInfo> weatherInfoList = new ArrayList<WeatherInfo>();
            Log.d("weather", "forcasts size is " + String.valueOf(forecasts.size()));
            for (int i = 0; i < forecasts.size(); i++) {
                Forecast one = forecasts.get(i);
                // Null entries are skipped, but i still advances, so slot numbers follow the list
                // position.
                if (one == null) {
                    continue;
                }
                String date = one.getForecastDate();
                Log.e("today", "updateForcast today: " + date + city.getDisplayName());
                // The entry dated today in the city's time zone fills the header max and min and
                // the sunrise and sunset times. When both sun times are empty, the null_data text
                // shows the unknown string; otherwise it is cleared.
                if (DateUtils.isToday(one.getForecastDate(), city.getTimeZone())) {
                    TextView todayTempText_Up = (TextView) findViewById(R.id.tempUpDesc);
                    todayTempText_Up.setText(String.valueOf(one.getMaxTemperature())
                            + WeatherResources.getCelsiusSign());
                    TextView todayTempText = (TextView) findViewById(R.id.todayTempText);

                    todayTempText.setText(String.valueOf(one.getMinTemperature())
                            + WeatherResources.getCelsiusSign());

                    TextView sunriseText = (TextView) findViewById(R.id.sunrise_text);
                    sunriseText.setText(one.getSunRiseTime());
                    TextView sunsetText = (TextView) findViewById(R.id.sunset_text);
                    sunsetText.setText(one.getSunSetTime());
                    TextView nullDataText = (TextView) findViewById(R.id.null_data);
                    if (TextUtils.isEmpty(one.getSunRiseTime())
                            && TextUtils.isEmpty(one.getSunSetTime())) {
                        nullDataText.setText(getResources().getText(R.string.wea_unknow));
                    } else {
                        nullDataText.setText("");
                    }
                }
                // Each WeatherInfo keeps the list position and the max and min for the chart. A
                // day before today in the city's zone is marked dark, and dark entries get the
                // second text color in the weekday and temperature labels.
                WeatherInfo wtinfo = new WeatherInfo(i, one.getMaxTemperature(),
                        one.getMinTemperature());
                if (DateUtils.isBeforeToday(one.getForecastDate(), city.getTimeZone())) {
                    wtinfo.setDark(true);
                }
                weatherInfoList.add(wtinfo);
                TextView week = null;
                // Only positions 0 to 5 have views; later entries still go into the chart list but
                // get no weekday, icon or badge.
                switch (i) {
                case 0:
                    week = (TextView) findViewById(R.id.week_0);
                    week.setText(DateUtils.getWeekdayResForDate(one.getForecastDate(),
                            city.getTimeZone()));
                    if (!weatherInfoList.get(i).isDark()) {
                        week.setTextColor(0xff333333);
                    } else {
                        week.setTextColor(0xffcccccc);
                    }
                    ImageView iconimage = (ImageView) findViewById(R.id.weather_icon_0);
                    iconimage.setImageResource(WeatherResources.getWeatherIconRes(one
                            .getWeatherIdDay()));

                    Log.e("aqi_debug", "updateForcast aqi 0 : " + one.getAirQuality());
                    // A negative value blanks and hides the badge; setAqiBadge picks the label,
                    // color and background for 0 and above.
                    setAqiBadge(one.getAirQuality(), null, aqi0Text);
                    break;
                case 1:
                    week = (TextView) findViewById(R.id.week_1);
                    week.setText(DateUtils.getWeekdayResForDate(one.getForecastDate(),
                            city.getTimeZone()));
                    if (!weatherInfoList.get(i).isDark()) {
                        week.setTextColor(0xff333333);
                    } else {
                        week.setTextColor(0xffcccccc);
                    }
                    iconimage = (ImageView) findViewById(R.id.weather_icon_1);
                    iconimage.setImageResource(WeatherResources.getWeatherIconRes(one
                            .getWeatherIdDay()));

                    Log.e("aqi_debug", "updateForcast aqi 1 : " + one.getAirQuality());
                    // Day 1 alone decides the layout. Above 0, it shows the aqi row, its badge and
                    // the first fifteen layout. At 0 or below, it makes the row INVISIBLE, which
                    // keeps its space, and switches to the second fifteen layout without touching
                    // aqi1Text.
                    if (one.getAirQuality() > 0) {
                        aqiLayout.setVisibility(View.VISIBLE);
                        setAqiBadge(one.getAirQuality(), null, aqi1Text);
                        fifteenLayout1.setVisibility(View.VISIBLE);
                        fifteenLayout2.setVisibility(View.GONE);
                    } else {
                        aqiLayout.setVisibility(View.INVISIBLE);
                        fifteenLayout1.setVisibility(View.GONE);
                        fifteenLayout2.setVisibility(View.VISIBLE);
                    }

                    break;
                case 2:
                    week = (TextView) findViewById(R.id.week_2);
                    week.setText(DateUtils.getWeekdayResForDate(one.getForecastDate(),
                            city.getTimeZone()));
                    if (!weatherInfoList.get(i).isDark()) {
                        week.setTextColor(0xff333333);
                    } else {
                        week.setTextColor(0xffcccccc);
                    }
                    iconimage = (ImageView) findViewById(R.id.weather_icon_2);
                    iconimage.setImageResource(WeatherResources.getWeatherIconRes(one
                            .getWeatherIdDay()));

                    Log.e("aqi_debug", "updateForcast aqi 2 : " + one.getAirQuality());
                    setAqiBadge(one.getAirQuality(), null, aqi2Text);
                    break;
                case 3:
                    week = (TextView) findViewById(R.id.week_3);
                    week.setText(DateUtils.getWeekdayResForDate(one.getForecastDate(),
                            city.getTimeZone()));
                    if (!weatherInfoList.get(i).isDark()) {
                        week.setTextColor(0xff333333);
                    } else {
                        week.setTextColor(0xffcccccc);
                    }
                    iconimage = (ImageView) findViewById(R.id.weather_icon_3);
                    iconimage.setImageResource(WeatherResources.getWeatherIconRes(one
                            .getWeatherIdDay()));

                    Log.e("aqi_debug", "updateForcast aqi 3 : " + one.getAirQuality());

                    setAqiBadge(one.getAirQuality(), null, aqi3Text);
                    break;
                case 4:
                    week = (TextView) findViewById(R.id.week_4);
                    week.setText(DateUtils.getWeekdayResForDate(one.getForecastDate(),
                            city.getTimeZone()));


                    if (!weatherInfoList.get(i).isDark()) {
                        week.setTextColor(0xff333333);
                    } else {
                        week.setTextColor(0xffcccccc);
                    }
                    iconimage = (ImageView) findViewById(R.id.weather_icon_4);
                    iconimage.setImageResource(WeatherResources.getWeatherIconRes(one
                            .getWeatherIdDay()));
                    
                  
                    Log.e("aqi_debug", "updateForcast aqi 4 : " + one.getAirQuality());
                    setAqiBadge(one.getAirQuality(), null, aqi4Text);
                    break;
                case 5:
                    week = (TextView) findViewById(R.id.week_5);
                    week.setText(DateUtils.getWeekdayResForDate(one.getForecastDate(),
                            city.getTimeZone()));
                    if (!weatherInfoList.get(i).isDark()) {
                        week.setTextColor(0xff333333);
                    } else {
                        week.setTextColor(0xffcccccc);
                    }
                    iconimage = (ImageView) findViewById(R.id.weather_icon_5);
                    iconimage.setImageResource(WeatherResources.getWeatherIconRes(one
                            .getWeatherIdDay()));

                    Log.e("aqi_debug", "updateForcast aqi 5 : " + one.getAirQuality());
                    setAqiBadge(one.getAirQuality(), null, aqi5Text);
                    break;
                default:
                    break;

                }
            }
           
            // All six badges are hidden when any of badges 1 to 5 has no text; badge 0 is not
            // checked. For example, day 3 with aqi -1 leaves aqi3Text empty, so all six become
            // invisible. Nothing here shows them again; setAqiBadge makes each one visible when it
            // gets a value of 0 or above.
            if (!(hasText(aqi1Text) && hasText(aqi2Text) && hasText(aqi3Text)
                    && hasText(aqi4Text) && hasText(aqi5Text))) {
                aqi0Text.setVisibility(View.INVISIBLE);
                aqi1Text.setVisibility(View.INVISIBLE);
                aqi2Text.setVisibility(View.INVISIBLE);
                aqi3Text.setVisibility(View.INVISIBLE);
                aqi4Text.setVisibility(View.INVISIBLE);
                aqi5Text.setVisibility(View.INVISIBLE);

            }
            
            // The chart gets data only when at least one entry was not null; otherwise it keeps
            // its previous data.
            if (weatherInfoList.size() > 0) {
                chartView.setWeatherChartInfo(weatherInfoList);

                if (weatherInfoList != null && weatherInfoList.size() > 0) {
                    // The sixth temperature cell is hidden when there are fewer than six entries,
                    // so five entries hide it.
                    if (weatherInfoList.size() < 6) {
                        temp6Layout.setVisibility(View.GONE);
                    } else {
                        temp6Layout.setVisibility(View.VISIBLE);
                    }
                    // The font is loaded from assets once per call and applied to each cell below.
                    Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),
                            "fonts/haibao.ttf");
                    for (int i = 0; i < weatherInfoList.size(); i++) {
                        switch (i) {
                        case 0:
                            // Each cell shows the min and max texts from its WeatherInfo joined by
                            // a slash.
                            temp1Text.setText(weatherInfoList.get(i).getMinText() + "/"
                                    + weatherInfoList.get(i).getMaxText());
                            temp1Text.setTypeface(typeFace);
                            if (!weatherInfoList.get(i).isDark()) {
                                temp1Text.setTextColor(0xff333333);
                            } else {
                                temp1Text.setTextColor(0xffcccccc);
                            }
                            break;
                        case 1:
                            temp2Text.setText(weatherInfoList.get(i).getMinText() + "/"
                                    + weatherInfoList.get(i).getMaxText());
                            temp2Text.setTypeface(typeFace);
                            if (!weatherInfoList.get(i).isDark()) {
                                temp2Text.setTextColor(0xff333333);
                            } else {
                                temp2Text.setTextColor(0xffcccccc);
                            }
                            break;
                        case 2:
                            temp3Text.setText(weatherInfoList.get(i).getMinText() + "/"
                                    + weatherInfoList.get(i).getMaxText());
                            temp3Text.setTypeface(typeFace);
                            if (!weatherInfoList.get(i).isDark()) {
                                temp3Text.setTextColor(0xff333333);
                            } else {
                                temp3Text.setTextColor(0xffcccccc);
                            }
                            break;
                        case 3:
                            temp4Text.setText(weatherInfoList.get(i).getMinText() + "/"
                                    + weatherInfoList.get(i).getMaxText());
                            temp4Text.setTypeface(typeFace);
                            if (!weatherInfoList.get(i).isDark()) {
                                temp4Text.setTextColor(0xff333333);
                            } else {
                                temp4Text.setTextColor(0xffcccccc);
                            }
                            break;
                        case 4:
                            temp5Text.setText(weatherInfoList.get(i).getMinText() + "/"
                                    + weatherInfoList.get(i).getMaxText());
                            temp5Text.setTypeface(typeFace);
                            if (!weatherInfoList.get(i).isDark()) {
                                temp5Text.setTextColor(0xff333333);
                            } else {
                                temp5Text.setTextColor(0xffcccccc);
                            }
                            break;
                        case 5:
                            temp6Text.setText(weatherInfoList.get(i).getMinText() + "/"
                                    + weatherInfoList.get(i).getMaxText());
                            temp6Text.setTypeface(typeFace);
                            if (!weatherInfoList.get(i).isDark()) {
                                temp6Text.setTextColor(0xff333333);
                            } else {
                                temp6Text.setTextColor(0xffcccccc);
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            // Set after all forecast views are filled. The strip fills here only if the conditions
            // arrived earlier and the strip has not been filled yet.
            forecastLoaded = true;
            if (!hourlyLoaded && conditionsLoaded) {
                updateHourly(city.getCurrentConditions());
            }
        } else {
            fifteenLayout1.setVisibility(View.VISIBLE);
            fifteenLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Needs both loaded flags and non-null conditions. It looks up today's and tomorrow's
     * forecasts through WeatherResources and passes tomorrow's on as found. hourlyLoaded is set
     * only when today's forecast exists, so a later updateForecast retries the fill.
     */
    public void updateHourly(CurrentConditions conditions) {
        if (forecastLoaded && conditionsLoaded) {
            Log.d("weather", "update 24 hours");
            if (conditions != null) {
                Forecast todayForecast = WeatherResources.getTodayForecast(city);
                Forecast tomorrowForecast = WeatherResources.getTomorrowForecast(city);

                Today24HourForcastView hourlyList = (Today24HourForcastView) findViewById(R.id.weather_slide_list);
                if (todayForecast != null) {
                    hourlyList.updateForecasts(conditions, todayForecast, tomorrowForecast);
                    hourlyLoaded = true;
                } else {
                    Log.e("weather",
                            "forcast is null when 24 hours are updated. There must be something wrong!");
                }
            }
        }
    }

    /**
     * Starts AlarmActivity with the raw alarm info string and the city's time-zone id as extras;
     * nothing happens without a city or current conditions.
     */
    public void openAlarm() {
        if (city != null) {
            CurrentConditions current = city.getCurrentConditions();
            if (current != null) {
                Intent intent = new Intent(activity, AlarmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("alarmInfo", current.getAlarmInfo());
                bundle.putString("timeZoneId", city.getTimeZone().getID());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Called when the activity was opened for this page's city server id: shows its alerts.
     */
    public void onServerIdMatched() {
        openAlarm();
    }

    /**
     * Binds every field, wires the listeners, builds the animations and the refresh logic, sizes
     * the top block and finally runs the first updates. Those updates come last because they write
     * into the fields bound above.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and handed to RefreshScrollView's setContentLayout; the
        // findViewById calls below search this content.
        ViewGroup content = (ViewGroup) inflater.inflate(
                R.layout.main_weather_info_view_content, null);
        setContentLayout(content);

        fifteenLayout1 = (RelativeLayout) findViewById(R.id.fifteen1);
        fifteenLayout2 = (RelativeLayout) findViewById(R.id.fifteen2);
        aqi0Text = (TextView) findViewById(R.id.aqi0_text);
        aqi1Text = (TextView) findViewById(R.id.aqi1_text);
        aqi2Text = (TextView) findViewById(R.id.aqi2_text);
        aqi3Text = (TextView) findViewById(R.id.aqi3_text);
        aqi4Text = (TextView) findViewById(R.id.aqi4_text);
        aqi5Text = (TextView) findViewById(R.id.aqi5_text);
        aqiLayout = (LinearLayout) findViewById(R.id.aqi_layout);
        moreForecastText = (TextView) findViewById(R.id.moreForcast);
        moreForecastText2 = (TextView) findViewById(R.id.moreForcast2);
        moreForecastText.setOnClickListener(this);
        moreForecastText2.setOnClickListener(this);

        logoView = (TextView) findViewById(R.id.btn_logo);
        logoView.setOnClickListener(this);

        sixTempLayout = (LinearLayout) findViewById(R.id.sixtemp);
        temp1Text = (TextView) findViewById(R.id.temp1);
        temp2Text = (TextView) findViewById(R.id.temp2);
        temp3Text = (TextView) findViewById(R.id.temp3);
        temp4Text = (TextView) findViewById(R.id.temp4);
        temp5Text = (TextView) findViewById(R.id.temp5);
        temp6Text = (TextView) findViewById(R.id.temp6);
        temp6Layout = (LinearLayout) findViewById(R.id.temp6_layout);
        handleImage = (ImageView) findViewById(R.id.handle);

        foldLayout= (RelativeLayout) findViewById(R.id.foldlayout);
        foldLayout.setOnClickListener(this);
        detailLayout = (RelativeLayout) findViewById(R.id.todayWeatherDetail);
        if (detailLayout != null) {
            detailLayout.setOnClickListener(this);
        }

        hourlyView = (Today24HourForcastView) findViewById(R.id.weather_slide_list);

        if (hourlyView != null) {
            // Only items whose icon resource is -3 open their link; taps on other items are
            // ignored.
            hourlyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Today24HourForcastView.ForecastItem item = hourlyView.getForecast(position);
                    if (item != null && item.getIconRes() == -3){
                        String url = item.getLink();
                        openUrl(getContext(), url);
                    }
                }
            });
        }
        
        expandLine = (View) findViewById(R.id.expand_line);

        chartView = (WeatherChartView) findViewById(R.id.lineView2);

        sunText = (TextView) findViewById(R.id.tv_sun);

        // Today's date in the city's time zone. Calendar months start at 0, so 1 is added: month
        // index 0 gives "1". Year and day are not padded, and getToday returns this label.
        Calendar calendar = Calendar.getInstance(city.getTimeZone());
        todayDate = calendar.get(Calendar.YEAR) + "/"
                + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.DATE) + " "
                + getContext().getString(R.string.today);
        sunText.setText(todayDate);

        // Built before the first updates and the refresh listener; toggleExpand and
        // updateExpandState depend on the animators and rotations.
        initAnimations();

        // A null activity ends the refresh with 1. The first refresh, while lastUpdateTime is
        // still 0, always fetches. A later one within 60 s ends at once with -2 unless the last
        // result was 1; otherwise it fetches. For example, if the last refresh got an update
        // (networkState 0) 30 s ago, the result is -2, while a timed-out one (1) fetches again.
        this.setonRefreshListener(new RefreshScrollView.OnRefreshListener() {

            @Override
            public void onRefresh() {


                if (activity == null) {
                    onRefreshComplete(1);
                } else if (lastUpdateTime < 1) {
                    // The task waits in the background while conditions, forecast and index are
                    // requested for the city's server id; the wait ends as soon as an update
                    // method sets loadState to 0.
                    new RefreshTask().execute();                   
                    
                    DataManager dataManager = DataManager.getInstance();
                    if (dataManager != null) {
                        String cityId = city.getServerId();
                        dataManager.fetchConditions(cityId);
                        dataManager.fetchForecast(cityId);
                        dataManager.fetchIndex(cityId);
                    } 

                } else if (Calendar.getInstance().getTimeInMillis() - lastUpdateTime
                        < UPDATE_TIME_MIN
                         && networkState != 1) {
                    onRefreshComplete(-2);
                } else {
                    new RefreshTask().execute();
                    DataManager dataManager = DataManager.getInstance();
                    if (dataManager != null) {
                        String cityId = city.getServerId();
                        dataManager.fetchConditions(cityId);
                        dataManager.fetchForecast(cityId);
                        dataManager.fetchIndex(cityId);
                    }

                }
            }

        });
        
        RelativeLayout  topView = (RelativeLayout) findViewById(R.id.top_info);
        LinearLayout.LayoutParams    lp = ( LinearLayout.LayoutParams)topView.getLayoutParams();
        // The top block's height comes from displayParams; its layout params are cast to
        // LinearLayout's, so its parent must be a LinearLayout.
        lp.height =displayParams.value;
        topView.setLayoutParams(lp);

        TextView currentTempTextValue = (TextView) findViewById(R.id.currentTempTextValue);
    	// The current temperature uses a separate font from assets.
    	Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/weather_font.ttf");
    	currentTempTextValue.setTypeface(tf);
        LinearLayout today_alert_layout = (LinearLayout) findViewById(R.id.today_alert_layout);     
        // Tapping the alert row opens the alarm screen through openAlarm.
        today_alert_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                openAlarm();
            }
        });
        
        RelativeLayout today_weather_layout = (RelativeLayout) findViewById(R.id.todayWeatherLayout);     
        today_weather_layout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // Before current conditions load there is no link, and openUrl opens its default page.
                CurrentConditions current = city.getCurrentConditions();
                String today_link = current != null ? current.getLink() : null;
                openUrl(activity, today_link);
            }
        });
        
        // First fill from whatever the city already holds. The final updateHourly call fills the
        // strip only when both the conditions and the forecasts loaded above.
        updateConditions();
        updateForecast();
        updateIndex();
        updateHourly(city.getCurrentConditions());
    }

    /**
     * All four animations run for 200 ms with a linear interpolator; each rotation starts its
     * height animator from its start listener.
     */
    private void initAnimations() {
        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.setDuration(200);
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = detailLayout.getLayoutParams();
                // With collapsedHeight 120 and value 0.25, the height is 30 and the padding -90;
                // at 1 they are 120 and 0. The negative padding pulls the hourly strip up so it
                // slides in as the area grows.
                lp.height = (int) (collapsedHeight * value);
                int paddingTop = (int) (collapsedHeight * value - collapsedHeight);
                hourlyView.setPaddingRelative(0, paddingTop, 0, 0);
                detailLayout.setLayoutParams(lp);
            }
        });
        expandAnimator.setInterpolator(new LinearInterpolator());

        // The same formula as the expand animator, with the value running from 1 to 0.
        collapseAnimator = ValueAnimator.ofFloat(1, 0);
        collapseAnimator.setDuration(200);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = detailLayout.getLayoutParams();
                lp.height = (int) (collapsedHeight * value);
                int paddingTop = (int) (collapsedHeight * value - collapsedHeight);
                hourlyView.setPaddingRelative(0, paddingTop, 0, 0);
                detailLayout.setLayoutParams(lp);
            }
        });
        collapseAnimator.setInterpolator(new LinearInterpolator());

        // Turns the handle by -180 degrees around its own center; setFillAfter keeps the final
        // angle after the animation ends.
        expandRotation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        expandRotation.setInterpolator(new LinearInterpolator());
        expandRotation.setDuration(200);
        expandRotation.setFillAfter(true);
        expandRotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // setPaddingRelative exists from API 17, so older devices get the full height at
                // once, with no padding animation.
                if (Build.VERSION.SDK_INT >= 17) {
                    expandAnimator.start();
                } else {
                    ViewGroup.LayoutParams lp = detailLayout.getLayoutParams();
                    lp.height = collapsedHeight;
                    detailLayout.setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                ((MainInfoActivity) activity).infoMode = 1;
                expandLine.setVisibility(View.VISIBLE);
                if (!((MainInfoActivity)activity).scrolledToTop) {
                    sixTempLayout.setAlpha(0);
                    chartView.setAlpha(1);
                } else {
                    sixTempLayout.setAlpha(0);
                    chartView.setAlpha(1);
                }
            }

        });

        // Mirror of the expand rotation, from -180 back to 0 degrees.
        collapseRotation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        collapseRotation.setInterpolator(new LinearInterpolator());
        collapseRotation.setDuration(200);
        collapseRotation.setFillAfter(true);
        collapseRotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                if (Build.VERSION.SDK_INT >= 17) {
                    collapseAnimator.start();
                } else {
                    // Before API 17 the area drops to 0 height at once.
                    ViewGroup.LayoutParams lp = detailLayout.getLayoutParams();
                    lp.height = 0;
                    detailLayout.setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {

                ((MainInfoActivity) activity).infoMode = 0;
                expandLine.setVisibility(View.GONE);
                if (!((MainInfoActivity)activity).scrolledToTop) {
                    sixTempLayout.setAlpha(1);
                    chartView.setAlpha(0);
                } else {
                    sixTempLayout.setAlpha(0);
                    chartView.setAlpha(1);
                }
            }

        });
    }

    /**
     * Shows the alert row only when the list is non-empty and hides it otherwise. current must not
     * be null.
     */
    private void updateAlerts(CurrentConditions current) {
        List<WeatherAlarm> alarms = current.getAlarms();
        LinearLayout today_alert_layout = (LinearLayout) findViewById(R.id.today_alert_layout);
        if (alarms != null && alarms.size() != 0) {
            today_alert_layout.setVisibility(View.VISIBLE);

            ImageView todayAlert = (ImageView) findViewById(R.id.todayAlert);
            TextView alert_text = (TextView) findViewById(R.id.todayAlertText);
            // With several alarms, the icon follows the highest color level, skipping null entries
            // after the first, and the text is the count plus a suffix. For example, levels 1, 3
            // and 2 give the icon for 3 and the text "3" plus the suffix.
            if (alarms.size() > 1) {
                int highestAlarmId = alarms.get(0).getColorLevel();
                for (int i = 1; i < alarms.size(); i++) {
                    WeatherAlarm alarm = alarms.get(i);
                    if (alarm != null && alarm.getColorLevel() > highestAlarmId) {
                        highestAlarmId = alarm.getColorLevel();
                    }
                }
                int iconResId = WeatherResources.getAlertIconRes(highestAlarmId);
                todayAlert.setImageResource(iconResId);

                alert_text.setText(String.valueOf(alarms.size()) +
                        getResources().getString(R.string.several_alarms));
            } else {
                WeatherAlarm alarm = alarms.get(0);
                int colorLevel = alarm.getColorLevel();
                int alarmResId = WeatherResources.getAlertIconRes(colorLevel);
                // For a single alarm, the icon changes only when the resource is not -1; otherwise
                // the previous image stays. The text is the title plus the alert suffix.
                if (alarmResId != -1) {
                    todayAlert.setImageResource(alarmResId);
                }
                alert_text.setText(alarm.getTitle()
                        + activity.getResources().getString(R.string.alert_str));
            }
            // Marks the conditions' alarms as posted once they have been shown.
            if (!current.isAlarmPosted()) {
                current.setAlarmPosted(true);
            }
        } else {
            today_alert_layout.setVisibility(View.GONE);
        }
    }

    public int getBackGroundDrawableId() {
        return backgroundResId;
    }

    public AddedCity getAddedCity() {
        return city;
    }

    /**
     * Past the activity's topDistance, the shared scroller drives the scroll only during a fling
     * and the superclass handles the rest. At or above it, the scroller is always stepped. Each
     * step sets the static scrolling flag and redraws until the scroller finishes.
     */
    @Override
    public void computeScroll() {
        if (((MainInfoActivity)activity).currentY > ((MainInfoActivity) activity).topDistance) {
            if (flinging) {
                if (scroller.computeScrollOffset()) {
                    scrolling = true;
                    scrollTo(scroller.getCurrX(), scroller.getCurrY());
                    invalidate();
                } else {
                    scrolling = false;
                    flinging = false;
                }
            } else {
                super.computeScroll();
            }
        } else {
            if (scroller.computeScrollOffset()) {
                scrolling = true;
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                invalidate();
            } else {
                scrolling = false;
            }
        }
    }

    // Scrolls vertically to distanceY; the horizontal position is kept.
    public void animateScrollTo(int distanceX, int distanceY) {
        // Runs a 1000 ms scroll from the current position to distanceY, so with scrollY 300 and
        // distanceY 0 the change is -300. Requests that arrive while the shared scroller is moving
        // are dropped.
        if (!scrolling) {
            scroller.startScroll(getScrollX(), getScrollY(), 0,
                    distanceY - getScrollY(), 1000);

            invalidate();
        }
    }

    /**
     * The bands include their upper bound: up to 50, 51 to 100, 101 to 150, 151 to 200, 201 to
     * 300, and above 300. Values of 0 or below take the first band, and 120 takes the third.
     */
    private void setAqiColor(int aqi, TextView textview) {

        int color;
        if (aqi <= 50) {
            color = 0xff7cc171;  //优  
        } else if (aqi > 50 && aqi <= 100) {
            color = 0xfff0ab2a;  //良  
        } else if (aqi > 100 && aqi <= 150) {
            color = 0xfff99149;  //轻度  
        } else if (aqi > 150 && aqi <= 200) {
            color = 0xfff56946;  //中度  
        } else if (aqi > 200 && aqi <= 300) {
            color = 0xffd63f86;  //重度  
        } else {
            color = 0xff91123c;  //严重 
        }
        textview.setTextColor(color);
    }

    /**
     * A null URL falls back to a built-in default page. A partner query parameter is appended with
     * "&" when the URL already has a "?" and with "?" otherwise, so "p?c=1" gets "&partner=" and
     * "p" gets "?partner=". When no activity can handle the intent, a toast is shown instead.
     */
    private void openUrl(Context context, String url) {
        Log.e("weather", "url = " + url);
        if (url == null) {
            url = "http://m.weathercn.com";
        }
        if (url.contains("?")) {
            url = url + "&partner=YOUR_PARTNER_ID";
        } else {
            url = url + "?partner=YOUR_PARTNER_ID";
        }
        try {
            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // notify the user
            Toast.makeText(context, context.getString(R.string.no_activity_found),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Needs the city's server id. The more-forecast ids and the five-day layout give today's
     * more-days link, and the logo gives today's link. It returns null when there is no id, no
     * forecast for today or no matching case.
     */
    private String getLinkForId(int id) {
        String link = null;
        String cityId = city.getServerId();
        if (cityId != null) {
            switch (id) {
            case R.id.fivedays_weather_layout:
            case R.id.moreForcast:
            case R.id.moreForcast2:
                Forecast todayForcast = getTodayForcast();
                if (todayForcast != null) {
                    link = todayForcast.getMoreDaysLink();
                }
                break;
            case R.id.btn_logo:
                Forecast forcast = getTodayForcast();
                if (forcast != null) {
                    link = forcast.getTodayLink();
                }
                break;
            default:
                break;
            }
        }
        return link;
    }

    @Override
    protected boolean isAtTop() {
        // The page counts as at the top whenever the activity's currentY has not passed
        // topDistance; otherwise the superclass decides.
        if (((MainInfoActivity) activity).currentY <= ((MainInfoActivity) activity).topDistance) {
            return true;
        }
        return super.isAtTop();
    }

    /**
     * Skipped only when the activity-wide hasChildren flag is set and this page has already set
     * its adapter. Otherwise it sets up the adapter, fills the strip and sets both flags.
     */
    public void set24Adapter() {
        if (((MainInfoActivity) activity).hasChildren && adapterSet) {
        } else {
            Log.d("weather", "set 24 adapter");
            hourlyView.setupAdapter();

            updateHourly(city.getCurrentConditions());
            ((MainInfoActivity) activity).hasChildren = true;
            adapterSet = true;
        }
    }

    /**
     * Uses the same bands as setAqiColor, but negative values blank and hide the badge and 0 shows
     * as excellent. Each shown badge gets the band's label, text color and circle background.
     */
    private void setAqiBadge(int aqi , ImageView tempbg , TextView tempValue){
        if (aqi < 0) {
            tempValue.setText("");
            tempValue.setVisibility(View.INVISIBLE);
        } else if (aqi >= 0 && aqi <= 50) {
            tempValue.setText(R.string.air_excellent);
            setAqiColor(aqi, tempValue);
            tempValue.setBackgroundResource(R.drawable.circle_you);
            tempValue.setVisibility(View.VISIBLE);
        } else if (aqi > 50 && aqi <= 100) {
            tempValue.setText(R.string.air_good);
            setAqiColor(aqi, tempValue);

            tempValue.setBackgroundResource(R.drawable.circle_liang);
            tempValue.setVisibility(View.VISIBLE);
        } else if (aqi > 100 && aqi <= 150) {
            // Only the first two characters of the pollution label are shown, so the string must
            // have at least two.
            tempValue.setText(getResources().getString(
                    R.string.air_minor_pollution).substring(0, 2));
            setAqiColor(aqi, tempValue);
            tempValue.setBackgroundResource(R.drawable.circle_light);
            tempValue.setVisibility(View.VISIBLE);
        } else if (aqi > 150 && aqi <= 200) {
            tempValue.setText(getResources().getString(
                    R.string.air_moderate_pollution).substring(0, 2));
            setAqiColor(aqi, tempValue);
            tempValue.setBackgroundResource(R.drawable.circle_middle);
            tempValue.setVisibility(View.VISIBLE);
        } else if (aqi > 200 && aqi <= 300) {
            tempValue.setText(getResources().getString(
                    R.string.air_heavy_pollution).substring(0, 2));
            setAqiColor(aqi, tempValue);
            tempValue.setBackgroundResource(R.drawable.circle_heavy);
            tempValue.setVisibility(View.VISIBLE);
        } else {
            tempValue.setText(getResources().getString(
                    R.string.air_severe_pollution).substring(0, 2));
            setAqiColor(aqi, tempValue);
            tempValue.setBackgroundResource(R.drawable.circle_severe);
            tempValue.setVisibility(View.VISIBLE);
        }
    }

    public String getToday() {
        return todayDate;
    }

    /**
     * Returns the first entry dated today in the city's time zone, or null when there is no list
     * or no match.
     */
    private Forecast getTodayForcast() {
        List<Forecast> forecasts = city.getForecasts();

        if (forecasts != null) {
            for (int i = 0; i < forecasts.size(); i++) {
                Forecast forecast = forecasts.get(i);
                // A null entry is skipped, as updateForecast does.
                boolean isToday = forecast != null && DateUtils.isToday(forecast.getForecastDate(), city.getTimeZone());
                if (isToday) {
                    return forecast;
                }
            }
        }
        return null;
    }

    private boolean hasText(TextView tv) {
        // False for a null view or an empty text.
        return tv != null && (!TextUtils.isEmpty(tv.getText()));
    }

    /**
     * The result is 0 when an update arrived within 10 s, 1 when none did, and null only after an
     * exception; handleResult turns it into the refresh outcome.
     */
    class RefreshTask extends AsyncTask<String, Integer, Integer> {
        protected Integer doInBackground(String... params) {
           return fetchData(params);
        }

        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        protected Integer fetchData(String... params) {
            Integer result = null;
            try {
                // Stamped when the task starts, so the 60-second throttle counts from the start of
                // the refresh, not from its end.
                lastUpdateTime = Calendar.getInstance().getTimeInMillis();
                long startTime = Calendar.getInstance().getTimeInMillis();
                // From here on, every update method call sets loadState to 0.
                pendingState = 1;
                // wait up to 10 seconds for an update to reset loadState to 0
                while (Calendar.getInstance().getTimeInMillis() - startTime < 10 * 1000) {
                    if (loadState != 0) {
                        continue;
                    }
                    break;
                }
                // The result is whatever loadState holds when the loop ends: 0 if an update set
                // it, or 1 once the 10 seconds have passed.
                result = loadState;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void handleResult(Integer result) {
            // Runs on the UI thread, called from onPostExecute.
            super.onPostExecute(result);
            Log.e("netwok_realOk", "onPostExecute: " + result);
            // A null result, from an exception in fetchData, counts as 1.
            if (result == null) {
                result = 1;
            }
            // Kept for onRefresh: a stored 1 lets the next refresh skip the 60-second throttle.
            networkState = result;
            // Every path, the early returns below too, puts loadState back to 1, so the next
            // refresh waits for a fresh update instead of reading an old 0.
            loadState = 1;
            // The setting defaults to "2". The result is passed through unchanged in every case
            // except "2" with no network, which reports 1. For example, "0" without Wi-Fi or "1"
            // passes the result, and any other setting value falls through to the same call.
            String preference = WeatherSettings.getStringPreference(activity,
                    "preferences_weather_listpref", "2");
            if (TextUtils.equals(preference, "0")) {
                if (!NetworkUtils.isWifiConnected(activity)) {
                    onRefreshComplete(result);
                    return;
                }
            } else if (TextUtils.equals(preference, "1")) {
                onRefreshComplete(result);
                return;
            } else if (TextUtils.equals(preference, "2")) {
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    onRefreshComplete(1);
                    return;
                }
            }
            onRefreshComplete(result);
        }
       
    }

    /**
     * Bound in initViews; a click on it makes onClick ask the activity to refresh all pages.
     */
    private RelativeLayout foldLayout;

}
