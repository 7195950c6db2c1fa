/*
 * Screen for choosing a city to add or to jump to, showing preset hot cities, a located-city
 * prompt and a live search list. Each text change starts a WeatherCnSource search. Its answer
 * arrives off the UI thread, is kept only if it matches the latest input, and reaches the list
 * through handler. Picking a city returns a jump result with its server id when it is already
 * added; otherwise DataManager is asked to add it and the screen closes. From onCreate to
 * onDestroy the activity listens to LocationManager, to return a locating result, and to
 * DataManager, to update the located-city prompt.
 */
package com.syteza.weather.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsalor.locationlibrary.LocationCallback;
import com.ixsalor.locationlibrary.LocationInfo;
import com.ixsalor.locationlibrary.LocationManager;
import com.syteza.weather.R;
import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.City;
import com.syteza.weather.data.CityLocation;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.data.CityChangeListener;
import com.syteza.weather.data.WeatherRequestThread;
import com.syteza.weather.forecast.ApiResponse;
import com.syteza.weather.forecast.WeatherCnSource;
import com.syteza.weather.forecast.WeatherSource;
import com.syteza.weather.util.StatusBarUtils;
import com.syteza.weather.widget.AlwaysMarqueeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AddCityActivity extends Activity implements View.OnClickListener, LocationCallback, CityChangeListener {

    /**
     * Preset cities for the grid. They are copied from DataManager in onCreate only when it is
     * initialised, and HotCityAdapter needs this list to be non-null.
     */
    private List<City> hotCities = null;
    /**
     * Server ids of cities already added, used to choose between jumping to a city and adding it,
     * and to mark it in both lists.
     */
    private List<String> addedCityIds = null;
    private DataManager dataManager = null;

    private ListView searchList;

    /**
     * Latest parsed search answer, written on the response thread and read on the UI thread by
     * showSearchResults.
     */
    private List<CityLocation> searchResults = null;
    // the input of the latest search; answers for older inputs are dropped
    private volatile String searchInput = null;
    private SearchResultAdapter searchAdapter = null;
    private ProgressDialog progressDialog = null;

    private EditText searchEdit;

    private TextView locateTv;
    private ViewGroup hotCityLayout;
    private LinearLayout noResultLayout;

    private ImageButton clearButton;
    /**
     * Time of the last accepted hot city tap, in milliseconds, for the debounce in onClick. Its
     * initial zero lets the first tap through.
     */
    private long lastClickTime;

    /**
     * Bound to the thread that creates the activity, so message 0, sent from the search callback,
     * runs showSearchResults where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Log.d("weather.AddCityActivity", "sync preset city completed");
                showSearchResults();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.applyTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.add_city);

        dataManager = DataManager.getInstance();
        locateTv = (TextView) findViewById(R.id.locate_tv);
        locateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddedCity locatedCity = dataManager.getLocatedCity();
                if (locatedCity != null) {
                    finishWithCity(locatedCity.getServerId());
                } else {
                    SharedPreferences spf = getSharedPreferences("Weather", Context.MODE_PRIVATE);
                    if (spf != null) {
                        spf.edit().putBoolean("LocatedCityDeletedManually", false).commit();
                    }
                    dataManager.startLocating(true);
                    LocationInfo info = LocationManager.getInstance().getCurrentLocation();
                    if (info != null) {
                        onLocated(info);
                    }
                }
            }
        });

        if (dataManager != null) {
            if (dataManager.isInited()) {
                hotCities = dataManager.getHotCities();
                addedCityIds = dataManager.getAddedCityIds();
                AddedCity city = dataManager.getLocatedCity();
                if (city != null) {
                    locateTv.setText(getResources().getString(R.string.location_prompt) + "：" + city.getDisplayName());
                }

                TextView cancelTextView = (TextView) findViewById(R.id.hide_searchlayout_button);
                if (cancelTextView != null) {
                    // Cancel is hidden while no city has been added, so this button cannot leave
                    // the user with an empty city list.
                    if (dataManager.getAddedCities().size() == 0 ){
                        cancelTextView.setVisibility(View.INVISIBLE);
                    }else{
                        cancelTextView.setVisibility(View.VISIBLE);
                        cancelTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                }
                // onDestroy removes this listener.
                dataManager.addListener(this);
            } else {
                Log.e("weather", "Data manager is not inited in AddCityActivity, There must be something wrong!");
                // Returning here leaves the search views unbound and hotCities null.
                return;
            }
        }

        hotCityLayout = (ViewGroup) findViewById(R.id.llHotCity);
        searchList = (ListView) findViewById(R.id.lvSearchCity);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city is taken from the adapter's own copy, the rows shown, not from
                // searchResults, which a newer search clears or replaces.
                if (position < parent.getCount()) {
                    CityLocation city = (CityLocation) parent.getItemAtPosition(position);
                    String serverid = city.getServerId();
                    // An added city returns a jump to it. Otherwise DataManager is asked to add
                    // the city, and the screen closes without setting a result.
                    if (addedCityIds != null && addedCityIds.contains(serverid)) {
                        finishWithCity(serverid);
                    } else {
                        if (dataManager != null) {
                            dataManager.addCity(city, false);
                        }

                        finish();
                    }
                }
            }
        });

        GridView gv = (GridView) findViewById(R.id.gvHotCity);
        if (gv != null) {
            HotCityAdapter adapter = new HotCityAdapter(this);
            gv.setAdapter(adapter);
        }

        noResultLayout = (LinearLayout) findViewById(R.id.no_search_result_layout);

        searchEdit = (EditText) findViewById(R.id.etCityInput);
        clearButton = (ImageButton) findViewById(R.id.imageButtonClear);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key only hides the keyboard, because a search already runs on every
                // text change.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(v);
                    handled = true;
                }
                return handled;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires onTextChanged with length zero, which restores the hot
                // city view.
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed length is used, so whitespace-only input restores the hot city view.
                // Every non-empty change starts a new search, and only the response to the latest
                // one sets the results.
                int len = searchEdit.getText().toString().trim().length();
                if (len <= 0) {
                    searchList.setVisibility(View.GONE);
                    hotCityLayout.setVisibility(View.VISIBLE);
                    locateTv.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.INVISIBLE);
                } else {
                    hotCityLayout.setVisibility(View.GONE);
                    locateTv.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);
                    searchCity();
                }
            }
        });
        // Registered here and removed in onDestroy, together with the DataManager listener.
        LocationManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationManager.getInstance().removeListener(this);
        if (dataManager != null) {
            dataManager.removeListener(this);
        }
    }

    /**
     * Grid adapter over hotCities. Each cell is inflated fresh, tagged with its position for
     * onClick, and coloured blue when its city is already added.
     */
    private class HotCityAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public HotCityAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return hotCities.size();
        }

        @Override
        public Object getItem(int position) {
            return hotCities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layout = inflater.inflate(R.layout.hot_city_item, null);

            City city = hotCities.get(position);

            AlwaysMarqueeTextView title = (AlwaysMarqueeTextView) layout.findViewById(R.id.hotCityName);
            title.setText(city.getCityName());

            // The Integer tag is what onClick uses to find the tapped hot city.
            layout.setTag(position);
            layout.setOnClickListener(AddCityActivity.this);

            if (addedCityIds != null && addedCityIds.contains(city.getServerId())) {
                title.setTextColor(getResources().getColor(R.color.kind_of_blue));
            } else {
                title.setTextColor(getResources().getColor(R.color.kind_of_black));
            }

            return layout;
        }
    }

    /**
     * List adapter holding its own copy of the search results, so clearing or replacing
     * searchResults does not change the rows on screen until setItems is called.
     */
    private class SearchResultAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<CityLocation> items = new ArrayList<CityLocation>();

        public SearchResultAdapter(Activity context, List<CityLocation> listData) {

            if (context == null || listData == null) {
                return;
            }
            inflater = context.getLayoutInflater();

            items.clear();
            if (listData != null && listData.size() > 0) {
                for (int i = 0; i < listData.size(); i++) {
                    items.add(listData.get(i));
                }
            }
        }

        /**
         * Replaces the copy; the caller must then call notifyDataSetChanged for the list to
         * redraw.
         */
        public void setItems(List<CityLocation> data) {
            items.clear();
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    items.add(data.get(i));
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh; the check mark is made visible only for cities already
            // added.
            View view = inflater.inflate(R.layout.simple_list_item_1, null);
            ImageView isAdded = (ImageView) view.findViewById(R.id.isAdded);
            TextView text = (TextView) view.findViewById(R.id.text);
            isAdded.setImageResource(R.drawable.selected_city);
            text.setVisibility(View.VISIBLE);

            if (items != null && items.size() > position) {
                CityLocation item = items.get(position);
                if (item != null) {
                    if (addedCityIds != null) {
                        boolean added = addedCityIds.contains(item.getServerId());
                        if (added) {
                            isAdded.setVisibility(View.VISIBLE);
                        }
                        text.setText(item.getDisplayName());
                    }

                }
            }
            return view;
        }

    }


    @Override
    public void onClick(View view) {
        Log.d("weather", "click to add city");
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 1500L) {
            lastClickTime = now;
        } else {
            return;
        }
        // Only hot city cells carry an Integer tag; other views that reach this handler do
        // nothing.
        if (view.getTag() instanceof Integer) {
            int position = (Integer) view.getTag();
            City cityDef = hotCities.get(position);
            String serverid = cityDef.getServerId();
            // Builds a CityLocation for DataManager.addCity from the hot city definition, looking
            // up its time zone by id.
            CityLocation city = new CityLocation();
            city.setServerId(cityDef.getServerId());
            city.setCityNameEn(cityDef.getCityNameCn());
            city.setCityNameCn(cityDef.getCityNameEn());
            city.setCityNameTw(cityDef.getCityNameTw());
            city.setTimeZone(TimeZone.getTimeZone(cityDef.getTimeZone()));

            if (addedCityIds != null && addedCityIds.contains(serverid)) {
                finishWithCity(serverid);
            } else {
                if (dataManager != null) {
                    dataManager.addCity(city, false);
                }

                finish();
            }
        }
    }

    @Override
    public void onCityAdded(AddedCity addedCity) {
        // Only a located city changes the prompt text; other added cities leave the screen as it
        // is.
        if (addedCity.isLocated()) {
            Log.d("weather", "city is added in AddCityActivity.");
            TextView locatedTv = (TextView) findViewById(R.id.locate_tv);
            locatedTv.setText(getResources().getString(R.string.location_prompt) + "：" + addedCity.getDisplayName());
        }
    }

    @Override
    public void onCityDeleted(String cityid, boolean located) {

    }

    @Override
    public void onCityChanged(String cityid, int type) {

    }


    @Override
    public void onLocating() {

    }

    @Override
    public void onLocated(LocationInfo locationInfo) {
        // Any location fix closes the screen with a locating result, and the caller decides what
        // to do with it.
        Intent intent = new Intent();
        intent.putExtra("result_action", "result_action_locating");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLocationError(int error) {

    }

    private void finishWithCity(String serverid) {
        // Result for a city that is already added: the caller receives the jump action and the
        // server id.
        Intent intent = new Intent();
        intent.putExtra("result_action", "result_action_jump");
        intent.putExtra("cityId", serverid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCitySortChanged() {
    }

    public void hideKeyboard(View v) {
        // Hides the soft keyboard for the view's window when the input method is active.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

        }
    }

    private void searchCity() {
        // Empties the previous answer. The visible rows do not change, because the adapter holds
        // its own copy.
        if (searchResults != null) {
            searchResults.clear();
        }
        // Single quotes are doubled, e.g. x'y becomes x''y. The escaped text is both what is
        // searched for and the key that responses are matched against.
        String input = searchEdit.getText().toString().trim().replace("'", "''");
        // Set before the request, so an answer for any earlier input fails the check in
        // onResponse.
        searchInput = input;
        WeatherSource source = new WeatherCnSource();
        if (source != null) {
            try {
                source.searchCities(this, input, new WeatherRequestThread.ResponseCallback() {

                    @Override
                    public void onResponse(ApiResponse resp) {
                        // Drops answers to older input: after typing a and then ab, a late answer
                        // for a is ignored because searchInput is now ab.
                        if (!input.equals(searchInput)) {
                            return;
                        }
                        // Parsing runs on the response thread; the view update is handed to
                        // handler.
                        searchResults = source.getParser().parseCities(resp);
                        handler.sendEmptyMessage(0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showSearchResults() {
        // Creates the list adapter on the first non-empty answer and refreshes it on later ones. A
        // null or empty answer shows the no-result layout and hides the list.
        dismissProgress();
        if (searchResults != null && searchResults.size() != 0) {
            searchList.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.INVISIBLE);
            if (searchAdapter == null) {
                searchAdapter = new SearchResultAdapter(this, searchResults);
                searchList.setAdapter(searchAdapter);
            } else {
                searchAdapter.setItems(searchResults);
                searchAdapter.notifyDataSetChanged();
            }
        } else {
            noResultLayout.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.INVISIBLE);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Dropping the reference makes a repeated call do nothing.
            progressDialog = null;
        }
    }
}
