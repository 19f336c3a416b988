/*
 * Help screen with eight collapsible sections. Tapping a section's row or its arrow icon toggles
 * that section's detail image and swaps the arrow drawable, and a boolean per section tracks the
 * current state. On the first visit, recorded in the "help" SharedPreferences file, a guide
 * overlay highlights the first section's title after a short delay. The screen answers the
 * BaseActivity hooks with its banner container and with empty, null or zero values. It also offers
 * a handler that opens a chat in an external messaging app when that app's package is installed.
 */
package com.eltavik.dailyscreen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.common.BaseActivity;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.views.guideview.Guide;
import com.eltavik.dailyscreen.views.guideview.GuideBuilder;
import com.eltavik.dailyscreen.views.guideview.SimpleComponent;

//帮助
public class HelpActivity extends BaseActivity implements View.OnClickListener{
    /**
     * lin20 is not found in initview; getBannerView looks it up on first use.
     */
    @Nullable
    private RelativeLayout btn_return,lin20;
    private ImageView ig_w1,ig_w2,ig_w3,ig_w4,ig_w5,ig_w6,ig_w7,ig_w8,ig_w1_xx,ig_w2_xx,ig_w3_xx,ig_w4_xx,ig_w5_xx,ig_w6_xx,ig_w7_xx,ig_w8_xx;
    /**
     * All the flags start false, so the first tap on any section takes the else branch and makes
     * its detail visible.
     */
    private boolean isw1show,isw2show,isw3show,isw4show,isw5show,isw6show,isw7show,isw8show;
    private TextView tv_w1;
    private LinearLayout ll_w1,ll_w2,ll_w3,ll_w4,ll_w5,ll_w6,ll_w7,ll_w8;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOrientation();
        setContentView(R.layout.helpactivity);
        initview();
        SharedPreferences pre = getSharedPreferences("help", Context.MODE_PRIVATE);
        // A missing key reads as false, so a fresh install shows the guide.
        boolean firstguide_help = pre.getBoolean("firstguide_help", false);
        if (!firstguide_help) {
            // Posting to the content view with a 400 ms delay gives layout time to place tv_w1
            // before the guide highlights it.
            findViewById(android.R.id.content).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showZY();
                }
            }, 400);
            // The flag is written at once, not when the guide closes, so leaving during the delay
            // still counts as seen; commit writes synchronously.
            pre.edit().putBoolean("firstguide_help", true).commit();
        }
    }

    private void initview() {
        btn_return = (RelativeLayout) findViewById(R.id.btn_return);
        ig_w1 = (ImageView) findViewById(R.id.ig_w1);
        ig_w2 = (ImageView) findViewById(R.id.ig_w2);
        ig_w3 = (ImageView) findViewById(R.id.ig_w3);
        ig_w4 = (ImageView) findViewById(R.id.ig_w4);
        ig_w5 = (ImageView) findViewById(R.id.ig_w5);
        ig_w6 = (ImageView) findViewById(R.id.ig_w6);
        ig_w7 = (ImageView) findViewById(R.id.ig_w7);
        ig_w8 = (ImageView) findViewById(R.id.ig_w8);
        ig_w1_xx = (ImageView) findViewById(R.id.ig_w1_xx);
        ig_w2_xx = (ImageView) findViewById(R.id.ig_w2_xx);
        ig_w3_xx = (ImageView) findViewById(R.id.ig_w3_xx);
        ig_w4_xx = (ImageView) findViewById(R.id.ig_w4_xx);
        ig_w5_xx = (ImageView) findViewById(R.id.ig_w5_xx);
        ig_w6_xx = (ImageView) findViewById(R.id.ig_w6_xx);
        ig_w7_xx = (ImageView) findViewById(R.id.ig_w7_xx);
        ig_w8_xx = (ImageView) findViewById(R.id.ig_w8_xx);
        ll_w1 = (LinearLayout) findViewById(R.id.ll_w1);
        ll_w2 = (LinearLayout) findViewById(R.id.ll_w2);
        ll_w3 = (LinearLayout) findViewById(R.id.ll_w3);
        ll_w4 = (LinearLayout) findViewById(R.id.ll_w4);
        ll_w5 = (LinearLayout) findViewById(R.id.ll_w5);
        ll_w6 = (LinearLayout) findViewById(R.id.ll_w6);
        ll_w7 = (LinearLayout) findViewById(R.id.ll_w7);
        ll_w8 = (LinearLayout) findViewById(R.id.ll_w8);
        tv_w1 = (TextView) findViewById(R.id.tv_w1);

        ll_w1.setOnClickListener(this);
        ll_w2.setOnClickListener(this);
        ll_w3.setOnClickListener(this);
        ll_w4.setOnClickListener(this);
        ll_w5.setOnClickListener(this);
        ll_w6.setOnClickListener(this);
        ll_w7.setOnClickListener(this);
        ll_w8.setOnClickListener(this);
        ig_w1_xx.setOnClickListener(this);
        ig_w2_xx.setOnClickListener(this);
        ig_w3_xx.setOnClickListener(this);
        ig_w4_xx.setOnClickListener(this);
        ig_w5_xx.setOnClickListener(this);
        ig_w6_xx.setOnClickListener(this);
        ig_w7_xx.setOnClickListener(this);
        ig_w8_xx.setOnClickListener(this);

        // The return button only closes this screen, with nothing saved.
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    public String[] getAdType() {
        // Returns an empty array, so this screen names no ad types.
        return new String[0];
    }

    @Override
    public RelativeLayout getBannerView() {
        // The view is cached after the first lookup, so repeated calls return the same instance.
        if (lin20 == null) {
            lin20 = (RelativeLayout) findViewById(R.id.lin20);
        }
        return lin20;
    }

    @Override
    public int getBannerPositionIndex() {
        return 0;
    }

    @Nullable
    @Override
    public ViewGroup getNativeView() {
        // No native container is offered; the native and reward position hooks below return 0.
        return null;
    }

    @Override
    public int getNativePositionIndex() {
        return 0;
    }

    @Override
    public int getRewardVideoPositionIndex() {
        return 0;
    }

    public void clickQQ(View view) {
        // The chat link opens only when the package is found; otherwise the user sees a short
        // toast.
        if (checkApkExist(this, "com.tencent.mobileqq")) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1")));
        } else {
            Toast.makeText(this, "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
        }
    }

    //判断是否安装该应用
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty package name returns false without querying PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data;
            // when nothing matches, the lookup throws NameNotFoundException, which maps to false.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row and its arrow share a case, so a tap on either toggles the same section; the
            // eight cases repeat this pattern with only the index changed.
            case R.id.ig_w1_xx:
            case R.id.ll_w1:
                // A shown section is hidden and its arrow set to helpxx, while a hidden section is
                // shown and set to helpxs; the flag flips last, so it always records the new
                // state.
                if (isw1show) {
                    ig_w1.setVisibility(View.GONE);
                    ig_w1_xx.setImageResource(R.drawable.helpxx);
                } else {
                    ig_w1.setVisibility(View.VISIBLE);
                    ig_w1_xx.setImageResource(R.drawable.helpxs);
                }
                isw1show = !isw1show;
                break;
            case R.id.ig_w2_xx:
            case R.id.ll_w2:
                if (isw2show) {
                    ig_w2.setVisibility(View.GONE);
                    ig_w2_xx.setImageResource(R.drawable.helpxx);
                } else {
                    ig_w2.setVisibility(View.VISIBLE);
                    ig_w2_xx.setImageResource(R.drawable.helpxs);
                }
                isw2show = !isw2show;
                break;
            case R.id.ig_w3_xx:
            case R.id.ll_w3:
                if (isw3show) {
                    ig_w3.setVisibility(View.GONE);
                    ig_w3_xx.setImageResource(R.drawable.helpxx);
                } else {
                    ig_w3.setVisibility(View.VISIBLE);
                    ig_w3_xx.setImageResource(R.drawable.helpxs);
                }
                isw3show = !isw3show;
                break;
            case R.id.ig_w4_xx:
            case R.id.ll_w4:
                if (isw4show) {
                    ig_w4.setVisibility(View.GONE);
                    ig_w4_xx.setImageResource(R.drawable.helpxx);
                } else {
                    ig_w4.setVisibility(View.VISIBLE);
                    ig_w4_xx.setImageResource(R.drawable.helpxs);
                }
                isw4show = !isw4show;
                break;
            case R.id.ig_w5_xx:
            case R.id.ll_w5:
                if (isw5show) {
                    ig_w5.setVisibility(View.GONE);
                    ig_w5_xx.setImageResource(R.drawable.helpxx);
                } else {
                    ig_w5.setVisibility(View.VISIBLE);
                    ig_w5_xx.setImageResource(R.drawable.helpxs);
                }
                isw5show = !isw5show;
                break;
            case R.id.ig_w6_xx:
            case R.id.ll_w6:
                if (isw6show) {
                    ig_w6.setVisibility(View.GONE);
                    ig_w6_xx.setImageResource(R.drawable.helpxx);
                } else {
                    ig_w6.setVisibility(View.VISIBLE);
                    ig_w6_xx.setImageResource(R.drawable.helpxs);
                }
                isw6show = !isw6show;
                break;
            case R.id.ig_w7_xx:
            case R.id.ll_w7:
                if (isw7show) {
                    ig_w7.setVisibility(View.GONE);
                    ig_w7_xx.setImageResource(R.drawable.helpxx);
                } else {
                    ig_w7.setVisibility(View.VISIBLE);
                    ig_w7_xx.setImageResource(R.drawable.helpxs);
                }
                isw7show = !isw7show;
                break;
            case R.id.ig_w8_xx:
            case R.id.ll_w8:
                if (isw8show) {
                    ig_w8.setVisibility(View.GONE);
                    ig_w8_xx.setImageResource(R.drawable.helpxx);
                } else {
                    ig_w8.setVisibility(View.VISIBLE);
                    ig_w8_xx.setImageResource(R.drawable.helpxs);
                }
                isw8show = !isw8show;
                break;
            // Clicks from any other view do nothing.
            default:
                break;
        }
    }

    private void showZY() {
        // The guide highlights tv_w1 under a mask of alpha 150 out of 255, with corner 25 and
        // padding 10. The target stays beneath the mask, and touches outside it are not allowed.
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(tv_w1)
                .setAlpha(150)
                .setHighTargetCorner(25)
                .setHighTargetPadding(10)
                .setOverlayTarget(false)// targetView是否放在蒙版上
                .setOutsideTouchable(false);
        builder.setHighTargetGraphStyle(0);
        builder.addComponent(new SimpleComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(true);
        // The guide attaches to this activity, so it needs the view hierarchy that setContentView
        // built.
        guide.show(this);
    }
}
