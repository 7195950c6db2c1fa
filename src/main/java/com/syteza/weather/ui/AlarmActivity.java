/*
 * Shows a list of weather alarms handed over in the launching intent. onCreate parses the raw
 * alarm string and time zone id into the alarms list, using the parser from WeatherSourceFactory.
 * The inner adapter reads that list from the outer instance each time it renders a row. The action
 * bar's up arrow goes through the same back handling as the hardware back key, and that handling
 * finishes the activity.
 */
package com.syteza.weather.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.weather.R;
import com.syteza.weather.data.WeatherAlarm;
import com.syteza.weather.forecast.WeatherParser;
import com.syteza.weather.forecast.WeatherSourceFactory;

import java.util.List;
import java.util.TimeZone;

public class AlarmActivity extends Activity {
    /**
     * Filled once in onCreate. The adapter reads it through AlarmActivity.this and treats null as
     * an empty list.
     */
    private List<WeatherAlarm> alarms = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_alarm);
        // Precondition: the launching intent must carry extras with "alarmInfo" and "timeZoneId".
        // Without extras the bundle is null and the getString calls throw NullPointerException.
        Bundle bundle = getIntent().getExtras();
        String alarmInfo = bundle.getString("alarmInfo");
        String timeZoneId = bundle.getString("timeZoneId");
        Log.d("weather", "alarm info is " + alarmInfo + " in AlarmActivity.");
        WeatherParser parser = WeatherSourceFactory.createSource().getParser();
        // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so publish times
        // would then be read in GMT.
        alarms = parser.parseAlarms(alarmInfo, TimeZone.getTimeZone(timeZoneId));
        Log.d("weather", "There are " + String.valueOf(alarms.size()) + " alarms.");
        ListView listView = (ListView) findViewById(R.id.alarm_list_view);
        // The adapter is attached only after alarms is parsed, so the list view's first getCount
        // already sees every parsed alarm.
        listView.setAdapter(new AlarmAdapter(this));
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.alarm_title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        // android.R.id.home is the up arrow enabled below. It is handled like the back key. Any
        // other item goes to the default handling.
        if (itemId == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Each row's id equals its position. getItem and getCount follow the current contents of the
     * outer alarms list.
     */
    private class AlarmAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater inflater = null;

        public AlarmAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return AlarmActivity.this.alarms != null ? AlarmActivity.this.alarms.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return AlarmActivity.this.alarms != null ? AlarmActivity.this.alarms.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlarmViewHolder holder = null;
            // A freshly inflated row caches its child views in a holder stored as the view's tag.
            // A recycled row reuses that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alarm_list_item, null);
                holder = new AlarmViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.alarm_imageview);
                holder.title = (TextView)convertView.findViewById(R.id.alarm_title_textview);
                holder.postTime = (TextView)convertView.findViewById(R.id.alarm_post_time_textview);
                holder.content = (TextView)convertView.findViewById(R.id.alarm_content_textview);
                convertView.setTag(holder);
            } else {
                holder = (AlarmViewHolder)convertView.getTag();
            }
            if (AlarmActivity.this.alarms != null) {
                WeatherAlarm alarmInfo = AlarmActivity.this.alarms.get(position);
                // A null entry is skipped, so the row keeps whatever texts and icon it last
                // showed.
                if (alarmInfo != null) {
                    // The icon comes from the alarm's colour level. The title and publish time
                    // each get a localized suffix appended, e.g. the title followed by the
                    // alert_str text.
                    holder.icon.setImageResource(WeatherResources.getAlertIconRes(alarmInfo.getColorLevel()));
                    holder.title.setText(alarmInfo.getTitle() + context.getResources().getString(R.string.alert_str));
                    String posttime = alarmInfo.getPublishTime() + context.getResources().getString(R.string.post_time);
                    holder.postTime.setText(posttime);
                    holder.content.setText(alarmInfo.getContent());
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the four child views of one row so that getView can refill recycled rows.
     */
    private final class AlarmViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView postTime;
        public TextView content;
    }
}
