/*
 * Shows two tabs, install beacon and edit beacon, in a ViewPager linked to a TabLayout. onCreate
 * builds the pager adapter, which holds one fragment and one title for each tab. The TabLayout
 * then takes its tab labels from the adapter's page titles. It also sets App.isGotoScanPage when
 * the camera permission request with code 4 is granted.
 */
package com.torratec.wifitool.userinterface;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torratec.wifitool.R;
import com.torratec.wifitool.userinterface.fragments.EditBeaconFragment;
import com.torratec.wifitool.userinterface.fragments.InstallBeaconFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class InstallEditBeaconActivity extends AppCompatActivity {

    private static final String TAG = InstallEditBeaconActivity.class.getSimpleName();

    private Context ctx;

    protected TabLayout tabLayout;

    ViewPagerAdapter floorMapAdapter;
    private ViewPager viewPager;
    private List<String> mFragmentTitleList;

    int PERMISSION_REQUEST_CAMERA = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_edit_beacon);

        this.ctx = this;

        // The stock back arrow is tinted white with SRC_ATOP, so its shape is kept and only its
        // color changes.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        tabLayout.setVisibility(View.VISIBLE);
        setupViewPagerMap(viewPager);

        // Must run after setAdapter in setupViewPagerMap, because the tabs are built from the
        // adapter's current pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPagerMap(ViewPager viewPager) {

        // The adapter and title list are built only while floorMapAdapter is null.
        // mFragmentTitleList has to exist before the addFragment calls, because each one appends
        // to it.
        if (floorMapAdapter == null) {
            mFragmentTitleList = new ArrayList<>();
            floorMapAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            floorMapAdapter.addFragment(new InstallBeaconFragment(), ctx.getString(R.string.install_beacon));
            floorMapAdapter.addFragment(new EditBeaconFragment(), ctx.getString(R.string.edit_beacon));

            viewPager.setAdapter(floorMapAdapter);
        } else {
            viewPager.setAdapter(floorMapAdapter);
        }
        viewPager.setCurrentItem(0, true);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so position 0
     * gives InstallBeaconFragment with its title and position 1 gives EditBeaconFragment with its
     * title.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * POSITION_NONE tells the pager that no page keeps its place, so on a data change every
         * page fragment is recreated instead of reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request (code 4) is handled; a denied or cancelled request leaves
        // App.isGotoScanPage unchanged.
        if(requestCode == PERMISSION_REQUEST_CAMERA){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                App.isGotoScanPage = true;
            }

        }
    }

}
