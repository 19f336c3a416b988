package com.eltavik.dailyscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.eltavik.dailyscreen.Constants;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.tabpager.VipTabPager;
import com.cysano.paycommon.OtherLoginManager;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the tab pages at the Constants positions and the tab bar under them.
 */
public class MainActivity extends AppCompatActivity {

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_video, R.id.tab_vip, R.id.tab_see, R.id.tab_setting};

    public Tabbar mTabbar;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.main_pager);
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
            findViewById(TAB_IDS[i]).setOnClickListener(v -> mTabbar.showabIndex(index));
        }
        mTabbar.showabIndex(Constants.TAB_HOME_POS);
        EventBus.getDefault().register(this);
    }

    /**
     * The page at a tab position.
     */
    private Fragment createTab(int position) {
        switch (position) {
            case Constants.TAB_VIP_POS:
                return new VipTabPager();
            default:
                return new Fragment();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("jump_to_vip".equals(event.getMessage())) {
            mTabbar.showabIndex(Constants.TAB_VIP_POS);
        }
    }

    /**
     * The QQ and Weibo sign-in results come back to this screen; the login manager's listeners
     * take them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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

        public void showabIndex(int index) {
            viewPager.setCurrentItem(index, false);
            for (int i = 0; i < TAB_IDS.length; i++) {
                findViewById(TAB_IDS[i]).setSelected(i == index);
            }
        }
    }
}
