/*
 * Drives the home tab's recording controls. The start buttons post "startScreen", and once consent
 * comes back, startCountDown ticks a one-second countdown on the main-thread handler before
 * startRecordService launches ScreenRecordService with that consent. While recording, refreshViews
 * swaps the start buttons for the time, pause and stop controls and restarts a once-a-second tick
 * that reads the time from ScreenRecordService. The static isStartRecord is shared with the
 * service, which clears it when its init fails, and stopRecord also clears it. startCountDown
 * relies on onCreateView having bound the views.
 */
package com.eltavik.dailyscreen.tabpager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavik.dailyscreen.MessageEvent;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.service.CamerViewService;
import com.eltavik.dailyscreen.service.ScreenRecordService;
import com.eltavik.dailyscreen.utils.TimeUtil;
import com.eltavik.dailyscreen.utils.ToastUtils;
import com.eltavik.dailyscreen.utils.ZhugeIoEvent;
import com.eltavik.dailyscreen.xuanfuchuang.MyWindowManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The home tab: start recording in landscape or portrait, the countdown, pause/continue and stop,
 * the recorded time. The floating windows show while this tab lives, unless hidden in Settings.
 * Starting posts the same "startScreen" message as the floating panel; the activity asks for the
 * screen capture and hands the consent back to startCountDown.
 */
public class HomeTabPager extends Fragment {

    /**
     * The preferences file the Settings tab keeps "luyin", "countDownTime", "bitRate", "fpsRate"
     * and "yincangXuanfu" in (com.cysano.common.util.Preferences).
     */
    public static final String SETTINGS_FILE = "common_preferences";

    /**
     * Set true as soon as the service is started, before it is known whether recording began.
     * timeTick reads it to decide whether to keep ticking, and refreshViews reads it to pick the
     * layout.
     */
    public static boolean isStartRecord = false;

    /**
     * Passed to the service as "isVerticalRecord"; true gives a narrow, tall video.
     */
    public static boolean isVerticalRecord = true;

    private TextView timeText, countdownText, pauseText;
    private View startLayout, recordLayout, pauseButton;

    /**
     * Runs both countdownTick and timeTick on the main thread, where they may touch views;
     * onDestroyView clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no countdown is running; 0 or more means one is in progress.
     */
    private int countdown = -1;
    /**
     * The consent is kept from startCountDown until the countdown ends and startRecordService
     * forwards it.
     */
    private int resultCode;
    private Intent resultData;

    private final Runnable countdownTick = new Runnable() {
        @Override
        public void run() {
            // With countdownTime 3 this shows 3, 2 and 1 a second apart, then starts recording one
            // second after 1, three seconds in all; with 0 or less it starts at once.
            if (countdown > 0) {
                countdownText.setText(String.valueOf(countdown));
                countdown--;
                handler.postDelayed(this, 1000);
            } else {
                // The reset comes before startRecordService so that isCountingDown is already
                // false when that method calls refreshViews.
                countdown = -1;
                countdownText.setVisibility(View.GONE);
                startRecordService();
            }
        }
    };

    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            timeText.setText(TimeUtil.minisec2time(ScreenRecordService.getRecordTime()));
            // Rescheduling stops once recording ends, leaving the last time shown; refreshViews
            // restarts the chain.
            if (isStartRecord) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        timeText = (TextView) view.findViewById(R.id.tv_record_time);
        countdownText = (TextView) view.findViewById(R.id.tv_countdown);
        pauseText = (TextView) view.findViewById(R.id.btn_home_pause);
        startLayout = view.findViewById(R.id.ll_home_start);
        recordLayout = view.findViewById(R.id.ll_home_record);
        pauseButton = pauseText;
        view.findViewById(R.id.btn_home_landscape).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeIoEvent.getInstance().startEvent("5");
                EventBus.getDefault().post(new MessageEvent("startScreen", false));
            }
        });
        view.findViewById(R.id.btn_home_portrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeIoEvent.getInstance().startEvent("6");
                EventBus.getDefault().post(new MessageEvent("startScreen", true));
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is true while the recording runs, and false when it is paused or
                // stopped.
                EventBus.getDefault().post(new MessageEvent("pauseScreen", ScreenRecordService.mediaType == ScreenRecordService.MediaType.START));
            }
        });
        view.findViewById(R.id.btn_home_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecord();
            }
        });
        refreshViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showFloatWindow();
        refreshViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the fragment is attached, when getContext is null and no
        // settings can be read.
        if (isVisibleToUser && getContext() != null) {
            showFloatWindow();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops a pending countdown tick and time tick, so a countdown still running when the view
        // goes never starts the service.
        handler.removeCallbacksAndMessages(null);
        countdown = -1;
        super.onDestroyView();
    }

    private SharedPreferences settings() {
        return getContext().getSharedPreferences(SETTINGS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The small floating window, unless "yincangXuanfu" hides it; it needs the overlay permission.
     */
    private void showFloatWindow() {
        Context context = getContext().getApplicationContext();
        // When hidden, both windows are removed. Otherwise the small window is created only where
        // overlays are allowed: always below API 23, and above that once the user has granted the
        // permission.
        if (settings().getBoolean("yincangXuanfu", false)) {
            MyWindowManager.removeBigWindow(context);
            MyWindowManager.removeSmallWindow(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            MyWindowManager.createSmallWindow(context);
        }
    }

    public boolean isCountingDown() {
        // True from startCountDown until its last tick, including a countdownTime of 0 until that
        // first tick runs.
        return countdown >= 0;
    }

    /**
     * The screen-capture consent was given: count down "countDownTime" seconds, then record.
     */
    public void startCountDown(int code, Intent data) {
        resultCode = code;
        resultData = data;
        countdown = settings().getInt("countDownTime", 3);
        // The text is hidden for 0 or less, since the first tick then starts recording at once.
        countdownText.setVisibility(countdown > 0 ? View.VISIBLE : View.GONE);
        refreshViews();
        // The first tick runs right away, so the first number shows without a one-second delay.
        countdownTick.run();
    }

    private void startRecordService() {
        Context context = getContext();
        // The fragment may be detached by the time the delayed tick fires, and then nothing
        // starts.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ScreenRecordService.class);
        intent.putExtra("code", resultCode);
        intent.putExtra("data", resultData);
        intent.putExtra("isVerticalRecord", isVerticalRecord);
        context.startService(intent);
        isStartRecord = true;
        ZhugeIoEvent.getInstance().startEvent("1");
        // The bubble starts only when "isCamerView" in "config" is on and overlays are allowed,
        // the same overlay check showFloatWindow makes.
        if (context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isCamerView", false)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))) {
            context.startService(new Intent(context, CamerViewService.class));
        }
        refreshViews();
    }

    /**
     * Stops the recording as the floating panel's stop does.
     */
    private void stopRecord() {
        Context context = getContext();
        ToastUtils.showToast(context, context.getString(R.string.save_path));
        // Stopped under the same "isCamerView" flag that startRecordService checks.
        if (context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isCamerView", false)) {
            context.stopService(new Intent(context, CamerViewService.class));
        }
        // Stopping the service makes its onDestroy stop the recorder and hand the finished file
        // on.
        context.stopService(new Intent(context, ScreenRecordService.class));
        isStartRecord = false;
        ZhugeIoEvent.getInstance().startEvent("2");
        if (MyWindowManager.smallWindow != null) {
            MyWindowManager.smallWindow.tv_time.setText("00:00");
        }
        EventBus.getDefault().post(new MessageEvent("stopServiceReceiver"));
    }

    /**
     * Shows the start buttons, or while recording the time with pause/continue and stop.
     */
    public void refreshViews() {
        // This is null until onCreateView has bound the views.
        if (timeText == null) {
            return;
        }
        startLayout.setVisibility(isStartRecord || isCountingDown() ? View.GONE : View.VISIBLE);
        recordLayout.setVisibility(isStartRecord ? View.VISIBLE : View.GONE);
        // Pausing uses MediaRecorder.pause, which exists only from API 24.
        pauseButton.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
        pauseText.setText(ScreenRecordService.mediaType == ScreenRecordService.MediaType.PAUSE ? "继续录制" : "暂停录制");
        // Removing the pending tick first keeps a single tick chain, however often this is called.
        handler.removeCallbacks(timeTick);
        timeTick.run();
    }
}
