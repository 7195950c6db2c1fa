/*
 * Runs the add-city screen through Robolectric, with a server started before each test. Helpers
 * open the screen, type a search and tap results or hot-city cells, calling settle after each
 * step. returnResult passes a finished screen's result back to the screen that started it. The
 * tests cover search results and added marks, Chinese names, adding a city and jumping to one,
 * cancelling, and the city limit; they read the stored cities through DataManager and the main
 * screen's city label.
 */
package com.syteza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.DataManager;
import com.syteza.weather.ui.AddCityActivity;
import com.syteza.weather.ui.CityListActivity;
import com.syteza.weather.ui.MainInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddCityTest extends AppTestSupport {

    @Before
    public void server() {
        // Every test starts with the server running; the cities and weather read below come from
        // it.
        startServer();
    }

    static AddCityActivity open() {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // use.
        return Robolectric.buildActivity(AddCityActivity.class).setup().get();
    }

    static ListView search(Activity add, String text) {
        ((EditText) add.findViewById(R.id.etCityInput)).setText(text);
        // The list is read only after settle(), so the results for the typed text are in place.
        settle();
        return add.findViewById(R.id.lvSearchCity);
    }

    static void tapResult(ListView list, int position) {
        // Clicks the row as the list would, with the child at that index and an id of 0.
        list.performItemClick(list.getChildAt(position), position, 0);
        settle();
    }

    static View hotCity(Activity add, int position) {
        // Idling the main looper lets the grid lay out its cells, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) add.findViewById(R.id.gvHotCity)).getChildAt(position);
    }

    static void tapHotCity(Activity add, int position) {
        hotCity(add, position).performClick();
        settle();
    }

    /** Hands the finished activity's result to the one that started it, as Android does. */
    static void returnResult(Activity from, Activity to) {
        // A result is handed back only after the screen has called finish.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    /**
     * Tapping a city that is already added finishes with RESULT_OK and a jump action carrying its
     * id, instead of adding it again.
     */
    static void assertJump(Activity add, String cityId) {
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        assertEquals("result_action_jump", result.getStringExtra("result_action"));
        assertEquals(cityId, result.getStringExtra("cityId"));
    }

    /** Opens this screen through the city list's add entry, as the main screen's add button does once cities exist. */
    static AddCityActivity openFromCityList(MainInfoActivity main) {
        main.findViewById(R.id.btn_addCity).performClick();
        Activity list = startNext(main, CityListActivity.class).get();
        shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("result_action", "result_action_addcity"));
        return startNext(main, AddCityActivity.class).get();
    }

    static List<AddedCity> cities() {
        return DataManager.getInstance().getAddedCities();
    }

    static String label(Activity main) {
        return ((TextView) main.findViewById(R.id.city_label)).getText().toString();
    }

    @Test
    public void searchListsMatchesMarksAddedAndClears() {
        // Adds Shanghai first, so the second search shows it with the added mark.
        tapResult(search(open(), "shanghai"), 0);
        AddCityActivity add = open();
        ListView list = search(add, "shan");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.llHotCity).getVisibility());
        // "shan" matches two cities, with Shanghai listed first.
        assertEquals(2, list.getCount());
        View shanghai = list.getChildAt(0), foshan = list.getChildAt(1);
        assertEquals("Shanghai,Shanghai", ((TextView) shanghai.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, shanghai.findViewById(R.id.isAdded).getVisibility());
        assertEquals("Foshan,Guangdong", ((TextView) foshan.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, foshan.findViewById(R.id.isAdded).getVisibility());

        // With no match, the empty-result layout shows and the list is INVISIBLE; after clearing,
        // the list is GONE and the hot cities return.
        search(add, "nowhere");
        assertEquals(View.VISIBLE, add.findViewById(R.id.no_search_result_layout).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());

        add.findViewById(R.id.imageButtonClear).performClick();
        assertEquals("", ((EditText) add.findViewById(R.id.etCityInput)).getText().toString());
        assertEquals(View.VISIBLE, add.findViewById(R.id.llHotCity).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertNotEquals(View.VISIBLE, add.findViewById(R.id.no_search_result_layout).getVisibility());
    }

    /**
     * Runs under a Chinese locale, where names show in Chinese, joined with a full-width comma.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void searchedAndHotCitiesShowTheirChineseNamesUnderChinese() {
        MainInfoActivity main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        AddCityActivity add = startNext(main, AddCityActivity.class).get();
        ListView list = search(add, "北京");
        assertEquals("北京，北京", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
        tapResult(list, 0);
        returnResult(add, main);
        assertEquals("北京", label(main));
        // The main screen shows the new city even though this screen was not started from it.
        tapHotCity(open(), 1);
        assertEquals("上海", label(main));
    }

    @Test
    public void tappedResultIsAddedWithWeatherAndAnAddedOneIsJumpedTo() {
        MainInfoActivity main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        AddCityActivity add = startNext(main, AddCityActivity.class).get();
        tapResult(search(add, "beijing"), 0);
        returnResult(add, main);
        assertFalse(main.isFinishing());
        assertEquals("Beijing", label(main));
        AddedCity beijing = cities().get(0);
        // The city is stored under the server's id, with its current conditions already fetched.
        assertEquals("101924", beijing.getServerId());
        assertNotNull(beijing.getCurrentConditions());
        // The first page of the main screen's pager shows the fetched temperature.
        ViewGroup page = (ViewGroup) ((ViewGroup) main.findViewById(R.id.scrollLayout)).getChildAt(0);
        assertEquals(String.valueOf(beijing.getCurrentConditions().getTemperature()),
                ((TextView) page.findViewById(R.id.currentTempTextValue)).getText().toString());

        // a second city, then back to the first through the city list's add entry
        tapResult(search(open(), "shanghai"), 0);
        assertEquals("Shanghai", label(main));
        add = openFromCityList(main);
        tapResult(search(add, "beijing"), 0);
        // Tapping an already added city through the city-list path returns a jump, not an add.
        assertJump(add, "101924");
        returnResult(add, main);
        assertEquals("Beijing", label(main));
        // The jump added nothing, so two cities remain.
        assertEquals(2, cities().size());
    }

    @Test
    public void hotCitiesAreListedAddedAndJumpedTo() {
        AddCityActivity add = open();
        GridView grid = add.findViewById(R.id.gvHotCity);
        assertEquals(33, grid.getAdapter().getCount());
        tapHotCity(add, 0);
        assertTrue(add.isFinishing());
        // A screen opened on its own finishes after a hot-city add without setting a result
        // intent.
        assertNull(shadowOf(add).getResultIntent());
        AddedCity beijing = cities().get(0);
        assertEquals("101924", beijing.getServerId());
        assertEquals("Beijing", beijing.getDisplayName());
        assertNotNull(beijing.getCurrentConditions());

        add = open();
        TextView cell = hotCity(add, 0).findViewById(R.id.hotCityName);
        // A hot city that is already added is drawn in kind_of_blue.
        assertEquals(add.getColor(R.color.kind_of_blue), cell.getCurrentTextColor());
        tapHotCity(add, 0);
        assertJump(add, "101924");
        assertEquals(1, cities().size());
    }

    @Test
    public void cancelClosesWhenCitiesExistWhileBackingOutOfTheFirstCityClosesTheApp() {
        MainInfoActivity main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        AddCityActivity first = startNext(main, AddCityActivity.class).get();
        // With no cities the cancel button is hidden, and backing out makes the main screen
        // finish.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.hide_searchlayout_button).getVisibility());
        first.onBackPressed();
        returnResult(first, main);
        assertTrue(main.isFinishing());

        // Once a city exists, the cancel button closes the screen.
        tapHotCity(open(), 0);
        AddCityActivity add = open();
        add.findViewById(R.id.hide_searchlayout_button).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void addButtonOpensThisScreenWithoutCitiesAndRefusesAtTheLimit() {
        tapHotCity(open(), 0);
        MainInfoActivity main = Robolectric.buildActivity(MainInfoActivity.class).setup().get();
        // With no cities left, the add button opens this screen directly instead of the city list.
        DataManager.getInstance().deleteCity(cities().get(0), true);
        main.findViewById(R.id.btn_addCity).performClick();
        AddCityActivity add = startNext(main, AddCityActivity.class).get();
        // Adds the first ten hot cities: the first through the screen the main screen started, the
        // rest through new screens.
        for (int i = 0; i < 10; i++) {
            tapHotCity(i == 0 ? add : open(), i);
        }
        returnResult(add, main);
        main.findViewById(R.id.btn_addCity).performClick();
        Activity list = startNext(main, CityListActivity.class).get();
        shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK,
                new Intent().putExtra("result_action", "result_action_addcity"));
        // At ten cities the add-city action starts nothing and shows the city_num_full toast
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.city_num_full), ShadowToast.getTextOfLatestToast());
    }
}
