/*
 * Hosts the main screen: a ViewPager with one page per tab button, a tab bar that switches pages,
 * and the flow that starts a screen recording. EventBus messages drive it: jump_to_vip selects the
 * VIP tab, startScreen checks permissions and asks for capture consent, pauseScreen pauses or
 * resumes the recording service, and stopServiceReceiver refreshes the home tab. The capture
 * result goes to the home tab's countdown, and the same onActivityResult also forwards every
 * result to the QQ and Weibo sign-in handlers. The activity registers on EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.eltavik.dailyscreen.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.eltavik.dailyscreen.Constants;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.tabpager.SettingTabPager;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.tabpager.VideoTabPager;
import com.eltavik.dailyscreen.tabpager.VipTabPager;
import com.cysano.paycommon.OtherLoginManager;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tab pages at the Constants positions and the tab bar under them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Button i selects page i, so this order must match the Constants tab positions that createTab
     * and showabIndex use.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_video, R.id.tab_vip, R.id.tab_see, R.id.tab_setting};

    /**
     * The action of the broadcast the recording service sends when a recording ends.
     */
    public static String videppathaction = "com.eltavik.dailyscreen.MainActivity.videppathaction";

    /**
     * Request codes that tell the permission dialog result and the capture consent result apart
     * from other results, such as the sign-in ones.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1001;
    private static final int REQUEST_RECORD_PERMISSIONS = 1002;

    public Tabbar mTabbar;
    private HomeTabPager homeTabPager;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.main_pager);
        // A limit as large as the tab count keeps every page alive once it is created, so the home
        // page and the reference to it are not dropped when another tab is shown.
        viewPager.setOffscreenPageLimit(TAB_IDS.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createTab(position);
            }

            @Override
            public int getCount() {
                return TAB_IDS.length;
            }
        });
        mTabbar = new Tabbar();
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            // index is a final copy of i for the lambda; each button selects the page at its own
            // position.
            findViewById(TAB_IDS[i]).setOnClickListener(v -> mTabbar.showabIndex(index));
        }
        mTabbar.showabIndex(Constants.TAB_HOME_POS);
        EventBus.getDefault().register(this);
    }

    /**
     * The page at a tab position.
     */
    private Fragment createTab(int position) {
        // The home page is kept so events and capture results can reach it; homeTabPager stays
        // null until the adapter creates that page, and its callers check for that. A position
        // that no case matches gets an empty Fragment.
        switch (position) {
            case Constants.TAB_SETTING_POS:
                return new SettingTabPager();
            case Constants.TAB_HOME_POS:
                homeTabPager = new HomeTabPager();
                return homeTabPager;
            case Constants.TAB_VIDEO_POS:
                return new VideoTabPager();
            case Constants.TAB_VIP_POS:
                return new VipTabPager();
            default:
                return new Fragment();
        }
    }

    /**
     * MAIN delivers events on the UI thread, which the tab switch and the home tab refresh need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("jump_to_vip".equals(event.getMessage())) {
            mTabbar.showabIndex(Constants.TAB_VIP_POS);
        } else if ("startScreen".equals(event.getMessage())) {
            startScreen(event.getStartScreen());
        } else if ("pauseScreen".equals(event.getMessage())) {
            if (event.getPauseScreen()) {
                ScreenRecordService.pauseRecord();
            } else {
                ScreenRecordService.resumeRecord();
            }
            refreshHome();
        } else if ("stopServiceReceiver".equals(event.getMessage())) {
            refreshHome();
        }
    }

    private void refreshHome() {
        if (homeTabPager != null) {
            homeTabPager.refreshViews();
        }
    }

    /**
     * Starts a recording in the orientation: the permissions it needs, then the screen-capture
     * consent, whose result goes to the home tab's countdown and on to the recording service.
     */
    private void startScreen(boolean isVertical) {
        // Ignored while a recording runs, while the countdown runs, or before the home page
        // exists, so one request cannot start two recordings.
        if (HomeTabPager.isStartRecord || homeTabPager == null || homeTabPager.isCountingDown()) {
            return;
        }
        HomeTabPager.isVerticalRecord = isVertical;
        List<String> missing = new ArrayList<>();
        // The audio permission is asked only when the luyin setting is on; a missing setting
        // counts as on.
        if (getSharedPreferences(HomeTabPager.SETTINGS_FILE, MODE_PRIVATE).getBoolean("luyin", true)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (missing.isEmpty()) {
            askScreenCapture();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_RECORD_PERMISSIONS);
        }
    }

    private void askScreenCapture() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The capture consent is asked once the permission dialog closes, whatever the grant
        // results were.
        if (requestCode == REQUEST_RECORD_PERMISSIONS) {
            askScreenCapture();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused consent or missing data starts nothing.
        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == RESULT_OK && data != null && homeTabPager != null) {
            homeTabPager.startCountDown(resultCode, data);
        }
        // The QQ and Weibo sign-in results come back to this screen; the login manager's
        // listeners take them.
        Tencent.onActivityResultData(requestCode, resultCode, data, OtherLoginManager.getInstance().getLoginListener());
        if (OtherLoginManager.getInstance().getmSsoHandler() != null) {
            OtherLoginManager.getInstance().getmSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The tab bar: selecting a tab shows its page and marks its button.
     */
    public class Tabbar {

        /**
         * Jumps to the page without animation, then marks only the button at index as selected; an
         * index outside the tabs leaves no button selected.
         */
        public void showabIndex(int index) {
            viewPager.setCurrentItem(index, false);
            for (int i = 0; i < TAB_IDS.length; i++) {
                findViewById(TAB_IDS[i]).setSelected(i == index);
            }
        }
    }
}
