package com.dorlario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, and prints what the screen shows (see README.md).
 * -Dlang=en switches to the English pages through the menu; -Dpage=0..7 swipes to that page, or
 * -Dpage=about opens About; -Dtap=N taps row N, -Dtap=Enable or -Dtap=Ignore a dialog button;
 * -Dcity and -Dpostcode give the address of the phone's last known location (-Dcity= for none).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String city = System.getProperty("city", "Chiang Mai");
        MainActivity app = Phone.start(city.isEmpty() ? null : city, System.getProperty("postcode", "50200"));
        if (System.getProperty("lang", "th").startsWith("en")) {
            shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        }
        String page = System.getProperty("page", "0");
        if (page.equals("about")) {
            shadowOf(app).clickMenuItem(MainActivity.MENU_ABOUT);
            Activity about = Robolectric.buildActivity(about.class, shadowOf(app).getNextStartedActivity()).setup().get();
            print("About", texts(about.findViewById(R.id.about_content).getParent()));
            return;
        }
        int shown = Integer.parseInt(page);
        Fragment fragment = Phone.show(app, shown);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < app.pager.getAdapter().getCount(); i++) {
            CharSequence title = app.pager.getAdapter().getPageTitle(i);
            titles.append(i == shown ? "[" + title + "]" : title).append("  ");
        }
        print("Pages", titles.toString());
        String tap = System.getProperty("tap", "");
        if (fragment.getView().findViewById(R.id.txt_press) == null) {
            print("Rows", Phone.rows(fragment));
            if (!tap.isEmpty()) {
                mainweather detail = Phone.tap(app, fragment, Integer.parseInt(tap));
                print("Detail", texts(detail.findViewById(R.id.weather_name).getParent()));
            }
            return;
        }
        print("Weather here", texts(fragment.getView()));
        AlertDialog dialog = Phone.dialog();
        if (dialog != null) {
            print("Dialog", texts(dialog.getWindow().getDecorView()));
            if (!tap.isEmpty()) {
                while (shadowOf(app).getNextStartedActivity() != null) {
                    // what started before the tap, such as the location permission request
                }
                int which = tap.equals("Enable") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
                dialog.getButton(which).performClick();
                Phone.waitFor(() -> true);
                Intent next = shadowOf(app).getNextStartedActivity();
                print("After " + tap, "dialog " + (dialog.isShowing() ? "open" : "closed")
                        + (next == null ? "" : ", started " + next.getAction()));
            }
        }
    }

    /** The texts of the view's TextViews, a line each, in screen order, and whether it shows an image. */
    private static String texts(Object view) {
        StringBuilder out = new StringBuilder();
        collect((View) view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = Phone.shown(((TextView) view).getText());
            out.append(view instanceof Button ? "[" + text + "]" : text).append('\n');
        } else if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) {
            out.append("(picture)\n");
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void print(String heading, String body) {
        System.out.println("== " + heading + " ==\n" + body);
    }
}
