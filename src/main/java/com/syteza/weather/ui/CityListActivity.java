/*
 * Lists the added cities with today's weather for each, lets the user drag rows to reorder them or
 * swipe a row open to delete it, and hands the chosen action back to the calling activity.
 * onCreate copies the DataManager's cities into the local list, registers this activity as a
 * listener and passes that same list object to the adapter and to the drag view. Each change
 * callback refills the list in place and notifies the adapter. onDragStop writes the dragged order
 * and the default-city type to the database. Choosing a city or asking to add one sets a RESULT_OK
 * intent with a result_action extra and finishes the screen.
 */
package com.syteza.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.weather.LocaleHelper;
import com.syteza.weather.R;
import com.syteza.weather.dbaccess.CityDao;
import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.CityChangeListener;
import com.syteza.weather.util.StatusBarUtils;
import com.syteza.weather.widget.dragslidelist.DragListView;
import com.syteza.weather.widget.dragslidelist.SlideAndDragListView;
import com.syteza.weather.widget.dragslidelist.SlideMenu;
import com.syteza.weather.widget.dragslidelist.SlideMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added cities in a reorderable list. Data changes arrive through CityChangeListener
 * callbacks, and the user's choice goes back to the caller as a result intent before the screen
 * closes.
 */
public class CityListActivity extends Activity implements CityChangeListener,
        DragListView.DragListener, SlideAndDragListView.OnMenuItemClickListener,
        SlideAndDragListView.OnItemDeleteListener, SlideAndDragListView.OnListItemClickListener {

    private SlideAndDragListView cityListView;

    /**
     * Set from DataManager.getInstance() in onCreate. It supplies the city list and takes the
     * delete, sort and widget calls.
     */
    private DataManager dataManager = null;

    private CityListAdapter cityAdapter = null;

    /**
     * The adapter and the drag view both keep this same object. setCities refills it in place
     * instead of replacing it, so they keep seeing the current cities.
     */
    private List<AddedCity> cities = new ArrayList<AddedCity>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.applyTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_city_list);
        dataManager = DataManager.getInstance();
        if (dataManager != null) {
            // If the manager is not initialised, onCreate returns after setContentView. No
            // listener is registered, and initView never runs, so the list has no adapter or
            // handlers.
            if (!dataManager.isInited()) {
                Log.e("weather", "Data manager is not inited in CityListActivity, there must be something wrong!");
                return;
            }
            // Paired with removeListener in onDestroy.
            dataManager.addListener(this);
            setCities(dataManager.getAddedCities());

        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataManager.removeListener(this);
    }

    @Override
    public void onCityAdded(AddedCity addedCity) {
        // Only an added located city refreshes the list here. Other additions leave the shown list
        // unchanged.
        if (addedCity.isLocated())  {
            setCities(dataManager.getAddedCities());
            if (cities.size() > 0) {
                cityAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCityDeleted(String cityid, boolean located) {
        Log.d("weather", "onCityDeleted in CityListActivity enter");
        setCities(dataManager.getAddedCities());
        // The adapter is notified only while cities remain.
        if (cities.size() > 0) {
            cityAdapter.notifyDataSetChanged();
        } else {
            // With the last city gone there is nothing to show, so the screen closes and asks the
            // caller to add a city.
            launchAddCity();
        }
    }

    @Override
    public void onCityChanged(String cityid, int type) {
        // Only change type 0 refreshes the list. Every other type is ignored here.
        if (type == 0) {
            setCities(dataManager.getAddedCities());
            if (cities.size() > 0) {
                cityAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onCitySortChanged() {

    }

    @Override
    public void onDragStop(int position) {
        Log.d("weather", " stop drag on " + position);
        boolean citySortChanged = false;
        // Walks cities in the order the drag left it, treating each index as the new order number.
        // Dragging C to the top of [A,B,C] gives [C,A,B], so C, A and B get 0, 1 and 2, and each
        // changed value is written to the database and to the object.
        for (int i = 0; i < cities.size(); i++) {
            AddedCity addedCity = cities.get(i);
            Log.d("weather", "old order No: " + addedCity.getOrderNo() + " / new order no: " + i);
            if (addedCity.getOrderNo() != i) {
                CityDao.updateOrderNo(this, addedCity.getRowId(), i);
                addedCity.setOrderNo(i);
                citySortChanged = true;
            }
            // the first city in the list becomes the default one (type 1), all others are type 2
            if (i == 0) {
                if (addedCity.getType() != 1) {
                    Log.d("weather", "set default to " + addedCity.getServerId());
                    addedCity.setType(1);
                    CityDao.updateType(this, addedCity.getRowId(), 1);
                    // Only a change of default city is pushed to the widget. The other rows only
                    // get their stored type updated.
                    dataManager.updateCityWidget(addedCity);
                }
            } else {
                if (addedCity.getType() != 2) {
                    addedCity.setType(2);
                    CityDao.updateType(this, addedCity.getRowId(), 2);
                }
            }

        }
        // The manager re-sorts its own list only when some order number actually changed. Type
        // changes alone do not trigger it.
        if (citySortChanged) {
            dataManager.sortAddedCities();
        }
    }

    @Override
    public void onDragMove(int position) {

    }

    @Override
    public void onDragStart(int position) {
        Log.d("weather", "start drag on " + position);
    }

    @Override
    public void onItemDelete(View view, int position) {
        Log.d("weather", "click delete button in menu.");
        // The adapter's list is the same object as cities, so position indexes the shown order.
        AddedCity addedCity = cityAdapter.cities.get(position);
        if (addedCity.isLocated()) {
            Log.d("weather", "delete located city in CityListActivity.");
        } else {
            Log.d("weather", "delete normal city in CityListActivity.");
        }

        // The list is not edited here. It is refreshed only through the onCityDeleted callback.
        dataManager.deleteCity(addedCity, true);

    }

    @Override
    public void onListItemClick(View v, int position) {
        // Positions outside the adapter's range only log its size and leave the screen open.
        if (position >= 0 && position < cityAdapter.getCount()) {
            Intent intent = new Intent();
            intent.putExtra("result_action", "result_action_jump");
            // The caller gets the city's server id, not its database row id.
            intent.putExtra("cityId", cityAdapter.cities.get(position).getServerId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Log.d("weather", "weather adapter's size is " + cityAdapter.getCount());
        }
    }

    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition,
            int direction) {
        // Returns 2 only for direction -1 and button 0, which is the single delete item
        // createSlideMenu adds. Every other combination returns 0. How SlideAndDragListView acts
        // on these codes is up to that class.
        switch (direction) {
            case -1:
                switch (buttonPosition) {
                    case 0:
                        Log.d("weather", "onMenuItemClick: click delete button in menu");
                        return 2;
                }
                return 0;


        }
        return 0;
    }

    private void setCities(List<AddedCity> cities) {
        // A null argument leaves the previous contents as they were. Otherwise the elements are
        // copied one by one into the existing list.
        if (cities != null) {
            this.cities.clear();
            for(int i = 0; i < cities.size(); ++i) {
                this.cities.add(cities.get(i));
            }
        }
    }

    private void initView() {
        Log.d("weather", "initView in CityListActivity Enter");
        Log.d("weather", "added cities have " + cities.size());
        // The adapter receives cities itself, not a copy.
        cityAdapter = new CityListAdapter(this, cities);

        cityListView = (SlideAndDragListView)findViewById(R.id.lvCityListview);
        cityListView.setMenu(createSlideMenu());
        cityListView.setOnMenuItemClickListener(this);
        cityListView.setOnItemDeleteListener(this);
        cityListView.setOnListItemClickListener(this);
        cityListView.setAdapter(cityAdapter);
        // The drag view is handed the same list that the adapter and onDragStop read.
        cityListView.setOnDragListener(this, cities);

        Button addCityButton = (Button) findViewById(R.id.addCityButton);
        addCityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchAddCity();
            }
        });
    }

    private SlideMenu createSlideMenu() {
        // The menu holds one item, so buttonPosition 0 in onMenuItemClick is this delete button.
        SlideMenu menu = new SlideMenu(false, false);
        // The button is 62 dp wide, converted to pixels. The colours are ARGB: white title text on
        // a near-white background.
        menu.addItem(new SlideMenuItem.SlideMenuItemBuilder()
                .setWidth((int) DensityUtils.dpToPx(this, 62)).setIcon(getResources()
                        .getDrawable(R.drawable.btn_right0))
                .setTitle(getResources().getString(R.string.cityitem_oper_del))
                .setTitleColor(0xFFFFFFFF).setBackgroundColor(0xFFfafafa)
                .setTextSize(15).build());
        return menu;
    }

    /**
     * Used both by the add button and when the last city has been deleted.
     */
    private void launchAddCity() {
        Intent intent = new Intent();
        intent.putExtra("result_action",
                "result_action_addcity");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stored as the row's tag, so findViewById runs only when a row view is first built.
     */
    private class ViewHolder {
        ImageView locateIcon;
        TextView defaultCityText;
        TextView cityNameText;
        ImageView weatherIcon;
        TextView tempText;
        TextView weatherInfoText;
        ViewHolder(ImageView ivLocate, TextView tvDefaultCity, TextView tvCityName,
                ImageView iconWeather, TextView tvMaxMinTemp, TextView weatherInfo) {
            locateIcon = ivLocate;
            defaultCityText = tvDefaultCity;
            cityNameText = tvCityName;
            weatherIcon = iconWeather;
            tempText = tvMaxMinTemp;
            weatherInfoText = weatherInfo;
        }
    }

    private class CityListAdapter extends BaseAdapter {
        Activity activity;
        List<AddedCity> cities;

        public CityListAdapter(Activity activity, List<AddedCity> cities) {
            this.activity = activity;
            this.cities = cities;
        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            return cities != null && cities.size() > 0 ? cities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so a row's id changes when it is dragged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.city_list_fragment_land_item, null);
            }

            ViewHolder viewHold = (ViewHolder) convertView.getTag();
            if (viewHold == null) {
                ImageView ivLocate = (ImageView) convertView
                        .findViewById(R.id.ivLocate);
                TextView tvDefaultCity = (TextView) convertView
                        .findViewById(R.id.tvDefaultCity);
                TextView tvCityName = (TextView) convertView
                        .findViewById(R.id.tvCityName);
                ImageView iconWeather = (ImageView) convertView.findViewById(R.id.iconWeather);
                TextView tvMaxMinTemp = (TextView) convertView.findViewById(R.id.maxMinTemp);
                TextView weatherInfo = (TextView) convertView.findViewById(R.id.weather_information);
                viewHold = new ViewHolder(ivLocate, tvDefaultCity, tvCityName, iconWeather, tvMaxMinTemp, weatherInfo);
                convertView.setTag(viewHold);
            }
            // The background is reset on every bind, including for recycled rows.
            convertView.findViewById(R.id.zItemBg).setBackgroundResource(
                    R.drawable.half_tran_sel_bg);
            // Hidden first and shown again only for position 0, so a recycled row that used to be
            // first does not keep the default label.
            viewHold.defaultCityText.setVisibility(View.GONE);

            AddedCity city = cities.get(position);
            // INVISIBLE keeps the icon's space, so names stay aligned whether or not a city is
            // located.
            if (city.isLocated()) {
                viewHold.locateIcon.setVisibility(View.VISIBLE);
            } else {
                viewHold.locateIcon.setVisibility(View.INVISIBLE);
            }

            if (position == 0) {
                viewHold.defaultCityText.setVisibility(View.VISIBLE);
            }

            String cityName = city.getDisplayName();
            if (cityName != null) {
                // Chinese-locale names are cut at 7 characters, others at 14. A 16-letter name
                // keeps its first 14 letters plus "...", 17 characters in all.
                if (LocaleHelper.isChineseLocale()) {
                    if (cityName.length() > 7) {
                        cityName = cityName.substring(0, 7) + "...";
                    }
                } else {
                    if (cityName.length() > 14) {
                        cityName = cityName.substring(0, 14) + "...";
                    }
                }
            }
            viewHold.cityNameText.setText(cityName);
            Forecast f = WeatherResources.getTodayForecast(city);
            // With no forecast for today the row shows the no-data icon, dashed temperatures and a
            // dash for the description.
            if (f != null) {
                int id = f.getWeatherIdDay();
                viewHold.weatherIcon.setImageResource(WeatherResources.getBigWeatherIconRes(id));
                // A maximum of 25 and a minimum of 18 show as 25/18 followed by the Celsius sign.
                viewHold.tempText.setText(f.getMaxTemperature() + "/" + f.getMinTemperature() + WeatherResources.getCelsiusSign());
                String status = activity.getResources().getString(WeatherResources.getWeatherStringRes(f.getWeatherIdDay()));
                String statusNight = activity.getResources().getString(WeatherResources.getWeatherStringRes(f.getWeatherIdNight()));
                String statusShowString;
                // Day and night descriptions are joined with a slash only when their texts differ,
                // so a day-and-night pair with the same text shows it once.
                if (!status.equals(statusNight)) {
                    statusShowString = status + "/" + statusNight;
                } else {
                    statusShowString = status;
                }
                // The description limit is 6 characters in the Chinese locale and 12 otherwise,
                // with "..." appended after the cut.
                if (LocaleHelper.isChineseLocale()) {
                    if (statusShowString.length() > 6) {
                        statusShowString = statusShowString.substring(0, 6) + "...";
                    }
                } else {
                    if (statusShowString.length() > 12) {
                        statusShowString = statusShowString.substring(0, 12) + "...";
                    }
                }
                viewHold.weatherInfoText.setText(statusShowString);
            } else {
                viewHold.weatherIcon.setImageResource(R.drawable.nodate132);
                viewHold.tempText.setText("--/--" + WeatherResources.getCelsiusSign());
                viewHold.weatherInfoText.setText("--");
            }

            return convertView;
        }

    }
}
