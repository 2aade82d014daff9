/*
 * Shows a ViewPager with a page per entry of the title array and an options menu. The page titles,
 * fragment classes and item ids all depend on the english flag. One menu item flips that flag and
 * the other starts the about screen. Flipping installs a fresh Pages adapter, which reads its
 * titles once when built, and rebuilds the menu so its labels follow. The about screen receives
 * the chosen language as the lang extra.
 */
package com.dorlario;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: swipeable pages of the Thai or the English fragments, a menu item that switches
 * between the two and one that opens about.
 */
public class MainActivity extends AppCompatActivity {

    static final int MENU_LANGUAGE = 1;
    static final int MENU_ABOUT = 2;

    /**
     * False until the first language toggle, so the app opens on the Thai pages.
     */
    boolean english;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new Pages());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_LANGUAGE, Menu.NONE, english ? R.string.menu_languageen : R.string.menu_language);
        menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, english ? R.string.menu_abouten : R.string.menu_about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_LANGUAGE:
                english = !english;
                // A new adapter is needed because Pages fixes its titles when constructed. Setting
                // it makes the pager read getItemId again, and the shifted ids make it build the
                // other language's fragments.
                pager.setAdapter(new Pages());
                // Reruns onCreateOptionsMenu so both items get the labels of the new language.
                invalidateOptionsMenu();
                return true;
            case MENU_ABOUT:
                Intent intent = new Intent(this, about.class);
                intent.putExtra("lang", english ? "English" : "Thai");
                startActivity(intent);
                return true;
        }
        // Ids other than the two above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /** The eight pages of the chosen language. */
    class Pages extends FragmentPagerAdapter {

        /**
         * Read once from the english flag as it is at construction, so changing the flag alone
         * does not retitle an existing adapter.
         */
        final String[] titles = getResources().getStringArray(english ? R.array.pagesen : R.array.pages);

        Pages() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Position 6 differs in kind between the languages: the English page is a warnings
            // list and the Thai one a regional list. Positions 7 and above all fall to default.
            switch (position) {
                case 0: return english ? new ForecastFragmenten() : new ForecastFragment();
                case 1: return english ? new LastnorthFragmenten() : new LastnorthFragment();
                case 2: return english ? new LastnortheastFragmenten() : new LastnortheastFragment();
                case 3: return english ? new LastcentralFragmenten() : new LastcentralFragment();
                case 4: return english ? new LasteasternFragmenten() : new LasteasternFragment();
                case 5: return english ? new LastsoutheastFragmenten() : new LastsoutheastFragment();
                case 6: return english ? new WarningFragmenten() : new LastsouthernwestFragment();
                default: return english ? new GetCurrentLocationen() : new GetCurrentLocation();
            }
        }

        /** Each language's pages get their own ids, so a switch creates new fragments. */
        @Override
        public long getItemId(int position) {
            // The offset is the English array's length. With eight titles, Thai ids run 0 to 7 and
            // English ids 8 to 15; English position 3 gives 11. The ranges stay apart only while
            // the Thai array is no longer than the English one.
            return english ? position + titles.length : position;
        }

        @Override
        public int getCount() {
            // The title array sets the count, so an array longer than the positions getItem names
            // repeats the default page.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
