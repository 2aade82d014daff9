/*
 * Drives the app through Phone to check the feed list pages. It covers their rows' titles, quoted
 * subtitles and icons, the warnings page's inline pictures, and the detail screen a tapped row
 * opens. It also covers behaviour with the feed server down, after swiping away and back, and when
 * the app is left mid-load. Rows are compared in the "i: title | subtitle [icon]" form that
 * Phone.rows builds.
 */
package com.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dorlario.stubs.FeedServer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {

    @After
    public void stopStandIns() {
        // Stops the feed server that Phone.start left running, if any.
        Phone.stop();
    }

    @Test
    public void regionalForecastListsEachResultWithItsQuotedScoreAndIcon() throws Exception {
        Fragment page = Phone.show(Phone.start("Chiang Mai", "50200"), 0);
        assertTrue(page instanceof ForecastFragment);
        // the feed's imgicon WNorth.PNG is matched ignoring case
        assertTrue(Phone.rows(page).contains("1: ภาคเหนือ | \"ฝนฟ้าคะนองร้อยละ 40 ของพื้นที่\" [wnorth]\n"));
        // The forecast feed yields seven rows on page 0.
        assertEquals(7, Phone.list(page).getAdapter().getCount());
    }

    @Test
    public void anIconNameTheListsDoNotKnowGetsTheEmptyIcon() throws Exception {
        MainActivity app = Phone.start("Chiang Mai", "50200");
        // The language is switched first, since the unknown icon name sits in the last row, index
        // 3, of the English page 0.
        shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        assertTrue(Phone.rows(Phone.show(app, 0)).endsWith("3: Mountain tops | \"Frost on the peaks\" [empty]\n"));
    }

    @Test
    public void latestWeatherByRegionRendersTheRowsAsHtml() throws Exception {
        Fragment page = Phone.show(Phone.start("Chiang Mai", "50200"), 1);
        assertTrue(page instanceof LastnorthFragment);
        assertEquals("0: เชียงใหม่ | \"ฝนเล็กน้อย 22 °C\" [wnorth]\n"
                + "1: เชียงราย | \"มีหมอก 20 °C\" [wnorth]\n"
                + "2: น่าน | \"ท้องฟ้าแจ่มใส 24 °C\" [wnorth]\n", Phone.rows(page));
    }

    @Test
    public void warningsShowThePicturesOfTheirRowsWithoutWaitingForThem() throws Exception {
        // each load and download starts two seconds late, so a row that waited would have its picture
        ScheduledExecutorService late = Executors.newSingleThreadScheduledExecutor();
        // Every AsyncTask, the feed load and each picture download alike, then runs on one
        // background thread two seconds after it is queued.
        ShadowPausedAsyncTask.overrideExecutor(task -> late.schedule(task, 2, TimeUnit.SECONDS));
        MainActivity app = Phone.start("Chiang Mai", "50200");
        shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        Fragment page = Phone.show(app, 6);
        // Phone.show returned once the adapter was set. The row's image span therefore still lacks
        // its 65-pixel bounds and reads as (no picture), which proves the list did not hold back
        // for it.
        assertTrue(Phone.rows(page).startsWith(
                "0: Tropical storm warning | \"(no picture) Storm over the Gulf of Thailand\" [wsoutheast]\n"));
        // Polls the main looper, up to Phone's one-minute limit, until the late download fills the
        // span in place.
        Phone.waitFor(() -> Phone.rows(page).startsWith(
                "0: Tropical storm warning | \"(picture) Storm over the Gulf of Thailand\" [wsoutheast]\n"));
        late.shutdown();
    }

    @Test
    public void tappingARowShowsItsNameScoreAndTheLinkedItems() throws Exception {
        MainActivity app = Phone.start("Chiang Mai", "50200");
        // Tap starts mainweather from the intent the row click started, then waits until its name
        // is set.
        mainweather detail = Phone.tap(app, Phone.show(app, 1), 0);
        // Phone.text returns plain strings, so each item title loses its underline. Each <br/> of
        // parseItems shows as a newline, giving two after every item.
        View screen = detail.getWindow().getDecorView();
        assertEquals("เชียงใหม่", Phone.text(screen, R.id.weather_name));
        // The score keeps the quotes the list shows.
        assertEquals("\"ฝนเล็กน้อย 22 °C\"", Phone.text(screen, R.id.weather_score));
        // the channel's own title and description are left out
        assertEquals("ประกาศกรมอุตุนิยมวิทยา\nฝนฟ้าคะนองร้อยละ 40 ของพื้นที่ ลมตะวันตกเฉียงใต้ความเร็ว 10-25 กม./ชม.\n\n"
                + "คำแนะนำ\nประชาชนควรระวังอันตรายจากฝนตกหนัก\n\n", Phone.text(screen, R.id.weather_items));
    }

    @Test
    public void withTheFeedServerDownAPageShowsNoRows() throws Exception {
        // The server is started and stopped at once, and open is used rather than start, so
        // nothing answers while page 0 loads.
        FeedServer.start().stop();
        Fragment page = Phone.show(Phone.open("Chiang Mai", "50200"), 0);
        // The page still gets an adapter, which is what Phone.show waits for, but with no rows.
        assertEquals(0, Phone.list(page).getAdapter().getCount());
    }

    @Test
    public void aListSwipedAwayAndBackStillShowsItsRows() throws Exception {
        MainActivity app = Phone.start("Chiang Mai", "50200");
        Phone.show(app, 0);
        // Jumping straight to page 3 puts page 0 outside the ViewPager's default one-page
        // offscreen range, so its fragment's view is torn down. Showing it again must rebuild the
        // list with its rows.
        app.pager.setCurrentItem(3, false);
        assertEquals(7, Phone.list(Phone.show(app, 0)).getAdapter().getCount());
        // Page 1 was also outside the range around page 3 and must likewise come back with its
        // three rows.
        assertEquals(3, Phone.list(Phone.show(app, 1)).getAdapter().getCount());
    }

    @Test
    public void leavingWhileTheListsLoadClosesTheirDialogsAndEndsTheLoadsQuietly() throws Exception {
        // the loads wait until the app is gone, then finish
        PausedExecutorService loads = new PausedExecutorService();
        // Queued AsyncTasks wait in the paused executor until runAll.
        ShadowPausedAsyncTask.overrideExecutor(loads);
        MainActivity app = Phone.start("Chiang Mai", "50200");
        // The switch builds the English pages, whose loads are queued as well.
        shadowOf(app).clickMenuItem(MainActivity.MENU_LANGUAGE);
        // Destroys the activity through the controller that open kept, while every load is still
        // queued.
        Phone.app.pause().stop().destroy();
        for (Dialog loading : ShadowDialog.getShownDialogs()) {
            // Every loading dialog shown so far must be closed once the activity is gone.
            assertFalse(loading.isShowing());
        }
        // The queued loads now run and post their results, and idling the main looper delivers
        // them. The test passes only if none of that throws.
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
