/*
 * Wires the launcher screen's pager to an inline FragmentPagerAdapter whose page count is fixed at
 * two. That adapter calls getItem for a fresh fragment only when a page has none yet, and it names
 * each tab from string resources.
 */
package network.andreas.network_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Launcher activity: a ViewPager with the SIM tab (TabFragment) and the Wi-Fi tab (TabFragment2).
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the pager lookup below finds nothing.
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 gets TabFragment2; with getCount at 2 that is only
                // position 1.
                return position == 0 ? new TabFragment() : new TabFragment2();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same position rule as getItem, so tab 0 reads the SIM string
                // and tab 1 the Wi-Fi string.
                return getString(position == 0 ? R.string.tab_sim : R.string.tab_wifi);
            }
        });
    }
}
