/*
 * Checks the weather-here page at position 7. It covers the location line and readings for the
 * last known locality and the API's error for a city it does not know. It also covers the Enable
 * GPS dialog shown when no location is known, its two buttons, and leaving the app before the
 * weather answer arrives. Locations come from Phone.open, which sets the last known GPS fix and
 * the address HereGeocoder gives for it.
 */
package com.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherHereTest {

    @After
    public void stopStandIns() {
        Phone.stop();
    }

    @Test
    public void showsTheWeatherOfTheLastKnownLocality() throws Exception {
        // Phone.show waits for the weather icon and the pressure line, so every reading below is
        // already set.
        View page = Phone.show(Phone.start("Chiang Mai", "50200"), 7).getView();
        assertEquals("พื้นที่ปัจจุบัน: Chiang Mai 50200", Phone.text(page, R.id.editTextLocation));
        assertEquals("Chiang Mai", Phone.text(page, R.id.txt_city));
        assertEquals("26.2 °C", Phone.text(page, R.id.txt_temp));
        assertEquals("สถานะ: Rain, light rain", Phone.text(page, R.id.txt_status));
        assertEquals("ความชื้นสัมพัทธ์: 71 %", Phone.text(page, R.id.txt_humidity));
        assertEquals("ความกดอากาศ: 1012 hPa", Phone.text(page, R.id.txt_press));
        assertNotNull(((ImageView) page.findViewById(R.id.imageView)).getDrawable());
    }

    @Test
    public void aCityTheApiDoesNotKnowShowsTheErrorInThePressureLine() throws Exception {
        // The postcode is empty, but its separating space still ends the English location line.
        MainActivity app = Phone.start("Atlantis", "");
        shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        View page = Phone.show(app, 7).getView();
        assertEquals("Current Location : Atlantis ", Phone.text(page, R.id.editTextLocation));
        // The failed call's status lands in the pressure line, which Phone.show also treats as
        // loaded.
        assertEquals("error :404 Not Found", Phone.text(page, R.id.txt_press));
    }

    @Test
    public void withNoKnownLocationEnableGpsOpensTheLocationSettings() throws Exception {
        // With a null city, no last known location or address is set.
        MainActivity app = Phone.start(null, null);
        shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        assertEquals("Location not available", Phone.text(Phone.show(app, 7).getView(), R.id.editTextLocation));
        // Phone.dialog finds the Enable GPS dialog the page showed; its positive button is Enable.
        Phone.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click is handled through the main looper's queue, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void ignoreClosesTheEnableGpsDialog() throws Exception {
        Phone.show(Phone.start(null, null), 7);
        AlertDialog dialog = Phone.dialog();
        // The negative button is Ignore.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void leavingBeforeTheWeatherArrivesEndsItsCallQuietly() throws Exception {
        leaveBeforeTheWeatherArrives(Phone.start("Chiang Mai", "50200"));
        // Uses open, not start, because the feed server from start is still running. Phone.app now
        // controls this second activity.
        MainActivity english = Phone.open("Chiang Mai", "50200");
        shadowOf(english).clickMenuItem(MainActivity.MENU_LANGUAGE);
        // Idling lets the toggle's new adapter put the English fragments in place before the page
        // is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        leaveBeforeTheWeatherArrives(english);
    }

    private static void leaveBeforeTheWeatherArrives(MainActivity app) throws Exception {
        // as on a phone where this is the app's first weather answer: Picasso is made by the first
        // picture that it loads, from the context given then
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        // A null target sets the static field, so the next picture request builds a new Picasso.
        picasso.set(null, null);
        // Selects page 7 without waiting for its answer, unlike Phone.show.
        app.pager.setCurrentItem(7);
        View page = Phone.shown(app).getView();
        // The activity is destroyed while the weather call is still out. The wait below passes
        // only once the late answer has filled the pressure line of the detached page view without
        // throwing.
        Phone.app.pause().stop().destroy();
        // the answer to the page's call comes after the app is gone
        Phone.waitFor(() -> Phone.text(page, R.id.txt_press).length() > 0);
    }
}
