/*
 * Checks MainActivity's page titles and first rows, and the language toggle's effect on titles,
 * fragment classes and the about screen. It also checks how about reads its lang extra, building
 * about by hand from the intent the menu started.
 */
package com.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void stopStandIns() {
        Phone.stop();
    }

    @Test
    public void opensOnTheThaiPagesWithTheirRows() throws Exception {
        MainActivity app = Phone.start("Chiang Mai", "50200");
        // Eight pages, titled from the Thai array.
        assertEquals(8, app.pager.getAdapter().getCount());
        assertEquals("พยากรณ์อากาศ", app.pager.getAdapter().getPageTitle(0));
        assertEquals("อากาศที่นี่", app.pager.getAdapter().getPageTitle(7));
        assertTrue(Phone.rows(Phone.show(app, 0)).startsWith("0: กรุงเทพฯ และปริมณฑล | \"มีเมฆบางส่วน 26-35 °C\" [wbkk]"));
    }

    @Test
    public void menuSwitchesAllPagesBetweenThaiAndEnglish() throws Exception {
        MainActivity app = Phone.start("Chiang Mai", "50200");
        shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        assertEquals("Warnings", app.pager.getAdapter().getPageTitle(6));
        assertTrue(Phone.show(app, 6) instanceof WarningFragmenten);

        // A second toggle returns to Thai, where position 6 is a regional list rather than the
        // English warnings page.
        shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        assertEquals("ภาคใต้ฝั่งอันดามัน", app.pager.getAdapter().getPageTitle(6));
        assertTrue(Phone.show(app, 6) instanceof LastsouthernwestFragment);
    }

    @Test
    public void aboutShowsTheTextsOfTheLanguageShown() throws Exception {
        MainActivity app = Phone.start("Chiang Mai", "50200");
        assertEquals("สัญลักษณ์", aboutSymbol(app));
        shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        assertEquals("Symbols", aboutSymbol(app));
    }

    @Test
    public void aboutTakesEnglishInAnyCaseAndThaiForAnythingElse() {
        // Hand-made intents reach about without the menu. Its English check ignores case, and any
        // other value, even another language's name, falls back to Thai.
        assertEquals("Symbols", aboutSymbol(new Intent().putExtra("lang", "eNGLISH")));
        assertEquals("สัญลักษณ์", aboutSymbol(new Intent().putExtra("lang", "Deutsch")));
    }

    private static String aboutSymbol(MainActivity app) {
        shadowOf(app).clickMenuItem(MainActivity.MENU_ABOUT);
        // Under Robolectric the menu only records the started intent; the helper below runs it.
        return aboutSymbol(shadowOf(app).getNextStartedActivity());
    }

    private static String aboutSymbol(Intent intent) {
        // Names the about activity on the intent, which the hand-made intents of the test above
        // lack.
        intent.setClassName("com.dorlario", "com.dorlario.about");
        // setup takes about through create, start and resume, so its views hold their texts.
        about screen = Robolectric.buildActivity(about.class, intent).setup().get();
        return ((TextView) screen.findViewById(R.id.about_symbol)).getText().toString();
    }
}
