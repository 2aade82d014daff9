package com.dorlario;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlario.stubs.FeedServer;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part, for the tests and for Start: the phone that runs MainActivity with the feed
 * server and weather API stand-ins behind the JVM proxy setting, what the phone knows of its
 * location, what a user does, and what the screen shows.
 */
final class Phone {

    static FeedServer feeds;
    /** The lifecycle of the app that open started, for leaving it. */
    static ActivityController<MainActivity> app;

    /** Starts the stand-ins, then opens the app as open does. */
    static MainActivity start(String city, String postcode) throws Exception {
        feeds = FeedServer.start();
        return open(city, postcode);
    }

    static void stop() {
        if (feeds != null) {
            feeds.stop();
        }
    }

    /** Puts a last known location with its address (none when city is null), then opens the app. */
    static MainActivity open(String city, String postcode) {
        Context context = RuntimeEnvironment.getApplication();
        // as a user tapping Allow on the location permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (city != null) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(18.79);
            here.setLongitude(98.98);
            LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
            Address address = new Address(Locale.getDefault());
            address.setLocality(city);
            address.setPostalCode(postcode);
            HereGeocoder.address = address;
        }
        app = Robolectric.buildActivity(MainActivity.class).setup();
        return app.get();
    }

    /** Lets the phone's clock and main looper run until the condition holds, for at most a minute. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("the screen did not settle");
    }

    /** Swipes to the page, then waits until a list page has loaded its feed or the weather page has answered. */
    static Fragment show(MainActivity app, int page) throws InterruptedException {
        app.pager.setCurrentItem(page);
        waitFor(() -> shown(app) != null);
        Fragment fragment = shown(app);
        waitFor(() -> loaded(fragment));
        return fragment;
    }

    static Fragment shown(MainActivity app) {
        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            if (f.isMenuVisible() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static boolean loaded(Fragment fragment) {
        View v = fragment.getView();
        TextView pressure = v.findViewById(R.id.txt_press);
        if (pressure != null) {
            ImageView icon = v.findViewById(R.id.imageView);
            return dialog() != null || pressure.getText().toString().startsWith("error")
                    || icon.getDrawable() != null && pressure.getText().length() > 0;
        }
        return list(fragment).getAdapter() != null;
    }

    static ListView list(Fragment fragment) {
        return (ListView) ((android.view.ViewGroup) fragment.getView()).getChildAt(0);
    }

    /** The title, subtitle and icon of each row of a list page. */
    static String rows(Fragment fragment) {
        ListView list = list(fragment);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            int icon = shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId();
            out.append(i).append(": ").append(text(row, R.id.item_title)).append(" | ")
                    .append(text(row, R.id.item_subtitle)).append(" [")
                    .append(row.getResources().getResourceEntryName(icon)).append("]\n");
        }
        return out.toString();
    }

    static String text(View parent, int id) {
        return shown(((TextView) parent.findViewById(id)).getText());
    }

    /** The text as the screen shows it, with (picture) for each fetched image and (no picture) for one not (yet) fetched. */
    static String shown(CharSequence text) {
        String out = text.toString();
        if (text instanceof Spanned) {
            for (ImageSpan image : ((Spanned) text).getSpans(0, text.length(), ImageSpan.class)) {
                boolean fetched = image.getDrawable().getBounds().width() == 65;
                out = out.replaceFirst("\uFFFC", fetched ? "(picture)" : "(no picture)");
            }
        }
        return out;
    }

    /** Taps the row, then opens and waits for the detail screen that the tap started. */
    static mainweather tap(Activity app, Fragment fragment, int row) throws InterruptedException {
        ListView list = list(fragment);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(app).getNextStartedActivity();
        mainweather detail = Robolectric.buildActivity(mainweather.class, started).setup().get();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.weather_name).length() > 0);
        return detail;
    }

    /** The Enable GPS dialog, when the weather page shows it. */
    static AlertDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }
}
