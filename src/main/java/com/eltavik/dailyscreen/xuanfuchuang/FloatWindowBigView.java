/*
 * Builds the large floating control panel that lets the user start, pause, resume or stop a screen
 * recording, open the main screen, and toggle the camera bubble. The constructor reads the shared
 * static recording flags in HomeTabPager and ScreenRecordService.mediaType to pick which buttons
 * are visible and how the pause button is labelled. Each button then acts by posting a
 * MessageEvent on the default EventBus, starting or stopping a service, or launching MainActivity.
 * Almost every handler finishes by telling MyWindowManager to remove this big window and show the
 * small one. The camera toggle keeps its on/off state in the "config" preference "isCamerView",
 * which the stop handler also reads.
 */
package com.eltavik.dailyscreen.xuanfuchuang;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.MainActivity;
import com.eltavik.dailyscreen.service.CamerViewService;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.tabpager.HomeTabPager;
import com.eltavik.dailyscreen.utils.ToastUtils;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 大悬浮窗
 *
 */
public class FloatWindowBigView extends LinearLayout {

    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;

    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;

    /**
     * Stop control chosen by API level in the constructor: stopLayout on Android N and later,
     * stopLayout_One on earlier versions.
     */
    private LinearLayout stopLayout;

    /**
     * Label of the pause button; it reads "pause" while recording runs and "continue" while
     * recording is paused.
     */
    private TextView pauseText;

    private ImageView pauseImage;
    /**
     * 上下文对象
     */
    private Context context;


    /**
     * All wiring happens here, so each time the panel opens it shows a fresh view of the current
     * recording state.
     */
    public FloatWindowBigView(final Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
        View view = findViewById(R.id.big_window_layout);
        // These sizes are copied into static fields, so each new instance overwrites the values
        // that any other code reads.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        ImageView ig_camer = (ImageView) findViewById(R.id.ig_camer);
        LinearLayout btn_open = (LinearLayout) findViewById(R.id.btn_open);
        final LinearLayout btn_hengstart = (LinearLayout) findViewById(R.id.btn_hengstart);
        final LinearLayout btn_shustart = (LinearLayout) findViewById(R.id.btn_shustart);
        LinearLayout pause = (LinearLayout) findViewById(R.id.btn_pause);

        // Pausing is offered only from N on. Before N the field points at stopLayout_One, while
        // the N-only stopLayout and the pause button are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopLayout = (LinearLayout) findViewById(R.id.stopLayout);
        } else {
            stopLayout = (LinearLayout) findViewById(R.id.stopLayout_One);
            LinearLayout stopLayout = (LinearLayout) findViewById(R.id.stopLayout);
            stopLayout.setVisibility(GONE);
            pause.setVisibility(GONE);
        }
        pauseText = (TextView) findViewById(R.id.pauseText);
        pauseImage = (ImageView) findViewById(R.id.pauseImage);

        // Visibility depends only on isStartRecord, because each pair of branches with the same
        // isStartRecord value does the same thing. For example, when recording with either
        // orientation the start buttons are hidden, stop is shown, and pause is shown on N+. When
        // idle, both start buttons show and stop and pause are hidden.
        if (HomeTabPager.isStartRecord && HomeTabPager.isVerticalRecord) {
            //是否在录制，录制方向
            btn_hengstart.setVisibility(GONE);
            btn_shustart.setVisibility(GONE);
            stopLayout.setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pause.setVisibility(VISIBLE);
            }
        } else if (HomeTabPager.isStartRecord && !HomeTabPager.isVerticalRecord) {
            btn_hengstart.setVisibility(GONE);
            btn_shustart.setVisibility(GONE);
            stopLayout.setVisibility(VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pause.setVisibility(VISIBLE);
            }

        } else if (!HomeTabPager.isStartRecord && HomeTabPager.isVerticalRecord) {
            btn_hengstart.setVisibility(VISIBLE);
            btn_shustart.setVisibility(VISIBLE);
            stopLayout.setVisibility(GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pause.setVisibility(GONE);
            }

        } else if (!HomeTabPager.isStartRecord && !HomeTabPager.isVerticalRecord) {
            btn_hengstart.setVisibility(VISIBLE);
            btn_shustart.setVisibility(VISIBLE);
            stopLayout.setVisibility(GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pause.setVisibility(GONE);
            }

        }
        // Both start buttons post "startScreen" and differ only in the boolean they send (false
        // here, true below). The EventBus subscriber does the actual start, and the Intent built
        // here is never started.
        btn_hengstart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setClass(DemoApplication.sharedApplication, MainActivity.class);
                EventBus.getDefault().post(new MessageEvent("startScreen", false));
                MyWindowManager.removeBigWindow(context);
                MyWindowManager.smallWindowVisible();
            }
        });
        btn_shustart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setClass(DemoApplication.sharedApplication, MainActivity.class);
                EventBus.getDefault().post(new MessageEvent("startScreen", true));
                MyWindowManager.removeBigWindow(context);
                MyWindowManager.smallWindowVisible();
            }
        });
        // Stop sequence: stop the camera bubble only if its preference is on, stop
        // ScreenRecordService, bring MainActivity forward, swap to the small window, then clear
        // the shared recording flag and the timer text.
        stopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(context, "停止录屏-悬浮窗");
                TCAgent.onEvent(getContext(), "停止录屏");
                ToastUtils.showToast(context,context.getString(R.string.save_path));
                if (context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isCamerView", false)) {
                    Intent intentCamer = new Intent(context, CamerViewService.class);
                    context.stopService(intentCamer);
                }

                Intent it = new Intent(context, ScreenRecordService.class);
                context.stopService(it);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setClass(DemoApplication.sharedApplication, MainActivity.class);
                context.startActivity(intent);
                MyWindowManager.smallWindowVisible();
                MyWindowManager.removeBigWindow(DemoApplication.sharedApplication);
                HomeTabPager.isStartRecord = false;
                ZhugeIoEvent.getInstance().startEvent("2");
                // The small window may not exist, so its timer is reset to "00:00" only when it is
                // present.
                if (MyWindowManager.smallWindow != null) {
                    MyWindowManager.smallWindow.tv_time.setText("00:00");
                }
                // Posted last, after the services are stopped and the flag is cleared, so
                // subscribers see the stopped state.
                EventBus.getDefault().post(new MessageEvent("stopServiceReceiver"));
            }
        });


        // Only N+ shows the pause button. If mediaType is neither START nor PAUSE, the label and
        // icon keep their layout defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ScreenRecordService.mediaType == ScreenRecordService.MediaType.START) {
                pauseText.setText("暂停录制");
                pauseImage.setImageResource(R.drawable.ic_pause);
            } else if (ScreenRecordService.mediaType == ScreenRecordService.MediaType.PAUSE) {
                pauseText.setText("继续录制");
                pauseImage.setImageResource(R.drawable.ic_continue);
            }
        }
        pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               // Sends true to pause a running recording and false to resume a paused one. In any
               // other state nothing is posted, but the window still closes.
               if(ScreenRecordService.mediaType == ScreenRecordService.MediaType.START) {
                   EventBus.getDefault().post(new MessageEvent("pauseScreen", true));
               } else if(ScreenRecordService.mediaType == ScreenRecordService.MediaType.PAUSE) {
                   EventBus.getDefault().post(new MessageEvent("pauseScreen", false));
               }
                MyWindowManager.removeBigWindow(context);
                MyWindowManager.smallWindowVisible();
            }
        });

        btn_open.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.setClass(context, MainActivity.class);
                context.startActivity(intent);
                MyWindowManager.smallWindowVisible();
                MyWindowManager.removeBigWindow(context);
            }
        });

        // Toggles the camera bubble. The preference is flipped with commit(), which writes
        // synchronously, so the stop handler reads the new value at once.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences config = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                boolean isOpen = config.getBoolean("isCamerView", false);
                if (!isOpen) {

                    ig_camer.setImageResource(R.drawable.stopcamer);
                    config.edit().putBoolean("isCamerView", true).commit();
                    Log.d("SettingTabPager", "Switch,开启");
                    // From Android M on, the bubble needs the draw-over-other-apps permission.
                    // Without it, the user is sent to the system overlay permission screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(context.getApplicationContext())) {
                            Intent intent = new Intent(context, CamerViewService.class);
                            context.startService(intent);
                        } else {
                            // No bubble without the permission: the icon and the flag stay off.
                            ig_camer.setImageResource(R.drawable.camer);
                            config.edit().putBoolean("isCamerView", false).commit();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The application context needs FLAG_ACTIVITY_NEW_TASK to start an
                            // activity, which is why the flag is added above.
                            context.getApplicationContext().startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, CamerViewService.class);
                        context.startService(intent);
                    }


                } else {
                    ig_camer.setImageResource(R.drawable.camer);
                    config.edit().putBoolean("isCamerView", false).commit();
                    Intent intent = new Intent(context, CamerViewService.class);
                    context.stopService(intent);
                    Log.d("SettingTabPager", "Switch,关闭");
                }
            }
        });
    }

    /**
     * Returns true when the package of the top running task is one of the launcher packages from
     * getHomes(). getRunningTasks(1) asks for at most one task, the foreground one.
     */
    private boolean isHome() {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        return getHomes().contains(rti.get(0).topActivity.getPackageName());
    }

    /**
     * Collects the package name of every activity that answers a MAIN/HOME intent, which means the
     * installed launchers.
     */
    private List<String> getHomes() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }
}
