package com.syteza.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syteza.weather.AnimationView.BubbleGradientView;
import com.syteza.weather.AnimationView.CloudView;
import com.syteza.weather.AnimationView.DenseSnowView;
import com.syteza.weather.AnimationView.FogAnimation;
import com.syteza.weather.AnimationView.GradientCircleView;
import com.syteza.weather.AnimationView.HazeView;
import com.syteza.weather.AnimationView.HeavyRainView;
import com.syteza.weather.AnimationView.LightRainView;
import com.syteza.weather.AnimationView.RainView;
import com.syteza.weather.AnimationView.RainView2;
import com.syteza.weather.AnimationView.SandView;
import com.syteza.weather.AnimationView.SnowView;
import com.syteza.weather.AnimationView.SparseSnowView;
import com.syteza.weather.AnimationView.WeatherBaseView;
import com.syteza.weather.ui.AddCityActivity;
import com.syteza.weather.ui.MainInfoActivity;
import com.syteza.weather.ui.MainWeatherInfoView;
import com.syteza.weather.ui.WeatherResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;

/** The weather animation behind the city pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimationTest extends AppTestSupport {

    private static int weatherOf(MainInfoActivity a, int page) {
        ViewGroup pages = a.findViewById(R.id.scrollLayout);
        return ((MainWeatherInfoView) pages.getChildAt(page)).city.getCurrentConditions().getWeatherId();
    }

    /** The layer in front shows the weather of the page on screen, also after a swipe. */
    @Test
    public void backgroundFollowsThePageOnScreen() {
        MainInfoActivity a = MainScreenTest.start(this, "101924", "106577");
        WeatherBaseView back = a.findViewById(R.id.ivWeatherBg1), front = a.findViewById(R.id.ivWeatherBg2);
        assertEquals(weatherOf(a, 0), front.getWeatherId());
        assertEquals(1f, front.getAlpha(), 0);
        assertEquals(0f, back.getAlpha(), 0);

        int w = a.findViewById(R.id.scrollLayout).getWidth();
        MainScreenTest.drag(a, w * 0.8f, 150, w * 0.2f, 150, 12);
        MainScreenTest.frames(a, 600);
        assertEquals(weatherOf(a, 1), back.getWeatherId());
        assertEquals(1f, back.getAlpha(), 0);
        assertEquals(0f, front.getAlpha(), 0);
    }

    /** A jump from the add-city screen to an added city brings that city's weather behind it. */
    @Test
    public void jumpFromTheAddCityScreenShowsTheCitysWeather() {
        MainInfoActivity a = MainScreenTest.start(this, "101924");
        for (int i = 1; weatherOf(a, i - 1) == weatherOf(a, 0); i++) { // a city with other weather
            AddCityTest.tapHotCity(AddCityTest.open(), i);
        }
        AddCityActivity add = AddCityTest.openFromCityList(a);
        AddCityTest.tapHotCity(add, 0);
        AddCityTest.returnResult(add, a);
        WeatherBaseView back = a.findViewById(R.id.ivWeatherBg1), front = a.findViewById(R.id.ivWeatherBg2);
        assertEquals(weatherOf(a, 0), (back.getAlpha() == 1 ? back : front).getWeatherId());
    }

    /** Each weather code gets its effect and background, and every effect draws and moves. */
    @Test
    public void weatherCodesPickEffectsThatDraw() {
        MainInfoActivity a = MainScreenTest.start(this);
        WeatherBaseView view = a.findViewById(R.id.ivWeatherBg1);
        FrameLayout bg = a.findViewById(R.id.pic_bg1);
        Object[][] cases = {{0, CloudView.class, false}, {1, BubbleGradientView.class, false},
                {2, GradientCircleView.class, false}, {53, HazeView.class, true}, {3, HeavyRainView.class, false},
                {5, RainView.class, false}, {7, LightRainView.class, false}, {9, RainView2.class, false},
                {13, DenseSnowView.class, true}, {14, SparseSnowView.class, true}, {16, SnowView.class, true},
                {20, SandView.class, true}, {99, CloudView.class, false}};
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (Object[] c : cases) {
            WeatherResources.applyWeatherAnimation(a, (Integer) c[0], true, view, bg);
            assertEquals("code " + c[0], c[1], WeatherResources.currentDrawer.getClass());
            assertEquals("code " + c[0], c[2], bg.getVisibility() == View.VISIBLE);

            int[] first = pixels(view, frame);
            assertTrue("code " + c[0] + " draws", Arrays.stream(first).anyMatch(p -> p != 0));
            boolean moved = false;
            for (int i = 0; i < 5 && !moved; i++) {
                moved = !Arrays.equals(first, pixels(view, frame));
            }
            assertTrue("code " + c[0] + " moves", moved);
        }

        // fog is an overlay on the background instead of an effect, gone again with other weather;
        // its layers drift while it is shown and stand still once it is removed (frames come
        // with the clock, as on a display, not back to back until the animations end)
        ShadowChoreographer.setPaused(true);
        WeatherResources.applyWeatherAnimation(a, 18, true, view, bg);
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(bg.getChildAt(0) instanceof FogAnimation);
        View fog = bg.findViewById(R.id.fog);
        MainScreenTest.frames(a, 300);
        assertTrue(fog.getTranslationX() < 0);
        WeatherResources.applyWeatherAnimation(a, 7, true, view, bg);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0, bg.getChildCount());
        assertFalse(bg.getVisibility() == View.VISIBLE);
        float x = fog.getTranslationX();
        MainScreenTest.frames(a, 300);
        assertEquals("removed fog still moves", x, fog.getTranslationX(), 0);
    }

    /** While rain fades in, its drops fade with it, each at its own opacity. */
    @Test
    public void rainDropsFadeInWithTheEffect() {
        MainInfoActivity a = MainScreenTest.start(this);
        WeatherBaseView view = a.findViewById(R.id.ivWeatherBg1);
        WeatherResources.applyWeatherAnimation(a, 9, true, view, a.findViewById(R.id.pic_bg1));
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        int[] first = pixels(view, frame);
        // drawn at 0.6: the background at 0.6 and drops at most half opaque, at 0.6 of that, on
        // it; even where three drops cross, a pixel stays below a single drop at full strength
        int most = Math.round(255 * (1 - 0.4f * 0.7f * 0.7f * 0.7f));
        assertTrue(Arrays.stream(first).allMatch(p -> Color.alpha(p) <= most));
    }

    private static int[] pixels(View view, Bitmap frame) {
        frame.eraseColor(0);
        view.draw(new Canvas(frame));
        int[] px = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(px, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return px;
    }
}
