/*
 * Builds a settings screen as a support Fragment: init wires every row and switch of the inflated
 * layout, loads their saved values and writes changes back as they happen. Most values go through
 * the Preferences singleton, while the overlay switch and the "definition" factor use a private
 * SharedPreferences file named "config". Free space is kept in totalSize and totalSizeStr, which
 * init fills, the bit rate dialog callback reads and setUserVisibleHint refills once storage
 * permission appears, to show an estimated recording time. onResume hides the overlay and
 * notification rows once those permissions are granted, and init ends by requesting a banner ad.
 */
package com.eltavik.dailyscreen.tabpager;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.adadapter.AdBean;
import com.cysano.adadapter.AdListener;
import com.cysano.common.AdManager;
import com.cysano.common.CommonConfig;
import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.cysano.common.util.PermissionUtil;
import com.cysano.common.util.Preferences;
import com.eltavik.dailyscreen.DemoApplication;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.activity.FeedbackActivity;
import com.eltavik.dailyscreen.activity.HelpActivity;
import com.eltavik.dailyscreen.activity.SurveyActivity;
import com.eltavik.dailyscreen.activity.TouchActivity;
import com.eltavik.dailyscreen.dialog.CountDownDialog;
import com.eltavik.dailyscreen.dialog.SelectBitRateDialog;
import com.eltavik.dailyscreen.dialog.SelectFPSRateDialog;
import com.eltavik.dailyscreen.netcheck.utils.NetWorkUtils;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;
import com.eltavik.dailyscreen.utils.TimeUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Implements AdListener so showBanner can pass this fragment as the ad callback; every callback
 * body is empty, so ad events change nothing on this screen.
 */
public class SettingTabPager extends Fragment implements AdListener {

    /**
     * Clickable rows looked up in init; of these only xuanfuchuangLayout and openTongzhiLayout are
     * read again later, by onResume, which may hide them.
     */
    private RelativeLayout countDownLayout,helpLayout,questLayout,qqLayout,wenjuanLayout,shareLayout,scoreLayot,xuanfuchuangLayout,openTongzhiLayout,fpsLayout,bitRateLayout;
    /**
     * Labels set at start-up and from dialog callbacks; bitRateText, savePathStatusText and
     * savePathContentText are also rewritten by setUserVisibleHint, so they must be bound before
     * it runs with a visible hint.
     */
    private TextView countDownText,shakeText,versionText,bitRateText,savePathContentText,savePathStatusText,fpsText;
    /**
     * Switches restored from saved values in init; each listener persists the new state
     * immediately, so there is no separate save step.
     */
    private  SwitchCompat shakeSwitch,yincangXuanfuSwitch,zhuboSwitch,luyinSwitch;
    /**
     * Each dialog is created lazily on the first tap of its row and then reused, so the callback
     * registered at creation is the only one it ever calls.
     */
    private  CountDownDialog countDownDialog;
    private SelectBitRateDialog selectBitRateDialog;
    private SelectFPSRateDialog selectFPSRateDialog;
    /**
     * The "config" store, opened in init and read again by the bit rate callback and
     * setUserVisibleHint for the "definition" factor; it stays null until init runs.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Container for the banner ad; showBanner only requests an ad when it is visible.
     */
    private RelativeLayout setting_banner;

    /**
     * Free bytes on the data partition, or 0 while storage permissions are missing; a value of 0
     * also tells setUserVisibleHint that a refresh is still due.
     */
    private  long totalSize = 0;
    /**
     * Readable form of totalSize from Formatter.formatFileSize, embedded in the storage status
     * text.
     */
    private String totalSizeStr;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent and wires everything in init before returning, so the view
        // tree is complete when the host attaches it.
        View rootView = inflater.inflate(R.layout.fragment_setting, null);
        init(rootView);
        return rootView;
    }

    private void init(View rootView) {
        luyinSwitch = (SwitchCompat)rootView.findViewById(R.id.luyinSwitch);
        // The "luyin" flag defaults to true when it was never saved; the cast expects Preferences
        // to return a Boolean for this key.
        boolean isLuyin = (boolean) Preferences.getSharedPreference().getValue("luyin",true);
        luyinSwitch.setChecked(isLuyin);
        luyinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Both branches store the switch state as is, so the saved value always mirrors
                // the switch.
                if (isChecked){
                    Preferences.getSharedPreference().putValue("luyin", isChecked);
                } else {
                    Preferences.getSharedPreference().putValue("luyin", isChecked);
                }
            }
        });

        zhuboSwitch = (SwitchCompat)rootView.findViewById(R.id.openZhuboSwitch);
        countDownLayout = (RelativeLayout)rootView.findViewById(R.id.countdownLayout);
        countDownText = (TextView)rootView.findViewById(R.id.countdownText);
        // Countdown seconds default to 3. Stored values 0 to 5 get a label; any other value leaves
        // the layout's own text in place.
        int countDownTime = (int) Preferences.getSharedPreference().getValue("countDownTime",3);
        switch (countDownTime) {
            case 0:
                countDownText.setText("无倒计时");
                break;
            case 1:
                countDownText.setText("1 s");
                break;
            case 2:
                countDownText.setText("2 s");
                break;
            case 3:
                countDownText.setText("3 s");
                break;
            case 4:
                countDownText.setText("4 s");
                break;
            case 5:
                countDownText.setText("5 s");
                break;
        }
        countDownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the first tap only; the callback saves the picked seconds and relabels
                // the row in the same format as the switch above, so 0 gives the no-countdown
                // label and 4 gives "4 s".
                if (countDownDialog == null) {
                    countDownDialog = new CountDownDialog(getContext(), R.style.rate_dialog, new CountDownDialog.CountDownLintener() {
                        @Override
                        public void CountDownItem(int seconds) {
                            Preferences.getSharedPreference().putValue("countDownTime", seconds);
                            countDownText.setText(seconds == 0 ? "无倒计时" : seconds + " s");
                        }
                    });
                }
                countDownDialog.show();
            }
        });

        helpLayout = (RelativeLayout)rootView.findViewById(R.id.helpLayout);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        questLayout = (RelativeLayout)rootView.findViewById(R.id.questLayout);
        questLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        qqLayout = (RelativeLayout)rootView.findViewById(R.id.qqLayout);
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deep link is fired only when checkApkExist finds the package; otherwise a
                // toast is shown, since startActivity with no matching handler would throw
                // ActivityNotFoundException.
                if (checkApkExist(getContext(), "com.tencent.mobileqq")) {
                    startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000000&version=1")));
                } else {
                    Toast.makeText(getContext(), "本机未安装QQ应用", Toast.LENGTH_SHORT).show();
                }
            }
        });

        wenjuanLayout = (RelativeLayout)rootView.findViewById(R.id.wenjuanLayout);
        wenjuanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyActivity.present(getContext());
            }
        });

        shareLayout = (RelativeLayout)rootView.findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        scoreLayot = (RelativeLayout)rootView.findViewById(R.id.scoreLayout);
        scoreLayot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme addresses the store app for this package; NEW_TASK is added
                // so the store opens in its own task.
                Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }
        });

        versionText = (TextView)rootView.findViewById(R.id.versionNameText);
        // getVersion returns "1.0" if the package lookup fails.
        versionText.setText(getVersion());

        xuanfuchuangLayout = (RelativeLayout)rootView.findViewById(R.id.xuanfuchuangLayout);
        // The overlay permission screen is only available from API 23, so the row is hidden below
        // that; the click handler repeats the level check as a guard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            xuanfuchuangLayout.setVisibility(View.GONE);
        }
        xuanfuchuangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    startActivity(intent);
                }
            }
        });

        openTongzhiLayout = (RelativeLayout)rootView.findViewById(R.id.openTongzhiLayout);
        openTongzhiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 26 the app's own notification settings page is opened directly; older
                // releases fall back to the app details screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, getActivity().getApplicationInfo().uid);
                    startActivity(intent);
                } else {
                    // android 4.4
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        // On 4.4 the details URI is parsed from a "package:" string with the
                        // default category added; the other branch builds the same URI with
                        // Uri.fromParts.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                    } else {
                        // others
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getActivity().getApplication().getPackageName(), null));
                        startActivity(intent);
                    }
                }
            }
        });

        shakeSwitch = (SwitchCompat)rootView.findViewById(R.id.shakeSwitch);
        shakeText = (TextView)rootView.findViewById(R.id.shakeContentText);
        // The "shake" flag defaults to false. setChecked runs before the listener is attached, so
        // restoring the state does not write it back.
        boolean isShake = (boolean) Preferences.getSharedPreference().getValue("shake",false);
        if (isShake) {
            shakeText.setText("已启用");
        } else {
            shakeText.setText("未启用");
        }
        shakeSwitch.setChecked(isShake);
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    Preferences.getSharedPreference().putValue("shake", true);
                    shakeText.setText("已启用");
                } else {
                    Preferences.getSharedPreference().putValue("shake", false);
                    shakeText.setText("未启用");
                }
            }
        });

        yincangXuanfuSwitch = (SwitchCompat)rootView.findViewById(R.id.yincangXuanfuSwitch);
        // Defaults to false; the listener stores the raw switch state with no further checks.
        boolean yincangXuanfu = (boolean)Preferences.getSharedPreference().getValue("yincangXuanfu", false);
        yincangXuanfuSwitch.setChecked(yincangXuanfu);
        yincangXuanfuSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Preferences.getSharedPreference().putValue("yincangXuanfu", isChecked);
            }
        });

        // Opened from the application context, so it does not depend on this fragment being
        // attached; the zhuboSwitch listener reopens the same file.
        sharedPreferences = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);

        boolean isCamerView = true;
        // From API 23 the switch shows on only when the saved "isCamerView" flag is true and
        // overlay drawing is currently allowed, so a flag saved before the permission was revoked
        // shows as off without being rewritten. Below 23 the flag alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(sharedPreferences.getBoolean("isCamerView", false) && Settings.canDrawOverlays(getContext()))) {
                isCamerView = false;

            } else {
                isCamerView =true;
            }

        }else {
            isCamerView = sharedPreferences.getBoolean("isCamerView", false);
        }
        zhuboSwitch.setChecked(isCamerView);
        zhuboSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences sharedPreferences = DemoApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
                // Turning on with overlay permission saves true. Without it, setChecked(false)
                // fires this listener again with false, which saves false and logs, and then the
                // overlay settings screen is opened so the user can grant it.
                if (isChecked) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.canDrawOverlays(getActivity().getApplicationContext())) {
                            sharedPreferences.edit().putBoolean("isCamerView", true).commit();
                            Log.d("SettingTabPager", "Switch,开启");
                        } else {
                            zhuboSwitch.setChecked(false);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                            // The intent is started from the application context, which is not an
                            // Activity, so NEW_TASK is required for startActivity to succeed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().getApplicationContext().startActivity(intent);
                        }
                    } else {
                        sharedPreferences.edit().putBoolean("isCamerView", true).commit();
                    }
                } else {
                    sharedPreferences.edit().putBoolean("isCamerView", false).commit();
                    Log.d("SettingTabPager", "Switch,关闭");
                }
            }
        });

        savePathContentText = (TextView)rootView.findViewById(R.id.savePathContentText);
        savePathStatusText = (TextView)rootView.findViewById(R.id.savePathStatusText);

        // Free space is read only when both storage permissions are granted; otherwise totalSize
        // stays 0 and the path row shows the permission prompt.
        if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // The figure comes from the data partition via getAvailableInternalMemorySize, while
            // the path shown is the DCIM Camera folder on external storage.
            totalSize = getAvailableInternalMemorySize();
            savePathContentText.setText(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
        } else {
            savePathContentText.setText("请开启存储权限");
        }
        // Formatted even when totalSize is 0, so totalSizeStr is never null once init has run.
        totalSizeStr = Formatter.formatFileSize(getContext(), totalSize);
        bitRateText = (TextView)rootView.findViewById(R.id.codeStatusText);
        // A stored "bitRate" of -1 (the default) or any other non-positive value means automatic;
        // positive values are megabits per second.
        float savedBitRate = (float) Preferences.getSharedPreference().getValue("bitRate", -1F);
        if (savedBitRate > 0) {
            if (totalSize == 0) {
                savePathStatusText.setText("请开启存储权限");
            } else {
                // Seconds of recording = free bits / (Mbps × 1024 × 1024). Example: 10 GiB free is
                // 85,899,345,920 bits; at 8 Mbps the divisor is 8,388,608, giving 10240 s. Each
                // branch repeats this with its own rate.
                if (savedBitRate == 12F) {
                    bitRateText.setText("12 Mbps");
                    long secMax = (totalSize * 8) / (12L * 1024 * 1024);
                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                } else if (savedBitRate == 8F) {
                    bitRateText.setText("8 Mbps");
                    long secMax = (totalSize * 8) / (8L * 1024 * 1024);
                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                } else if (savedBitRate == 5F) {
                    bitRateText.setText("5 Mbps");
                    long secMax = (totalSize * 8) / (5L * 1024 * 1024);
                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                } else if (savedBitRate == 4F) {
                    bitRateText.setText("4 Mbps");
                    long secMax = (totalSize * 8) / (4L * 1024 * 1024);
                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                } else if (savedBitRate == 3F) {
                    bitRateText.setText("3 Mbps");
                    long secMax = (totalSize * 8) / (3L * 1024 * 1024);
                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                } else if (savedBitRate == 2F) {
                    bitRateText.setText("2 Mbps");
                    long secMax = (totalSize * 8) / (2L * 1024 * 1024);
                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                } else if (savedBitRate == 1.5) {
                    bitRateText.setText("1.5 Mbps");
                    long secMax = (long) ((totalSize * 8) / (1.5 * 1024 * 1024));
                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                } else {
                    bitRateText.setText("1 Mbps");
                    long secMax = (totalSize * 8) / (1L * 1024 * 1024);
                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                }
            }
        } else {
            bitRateText.setText("自动（推荐）");
            // Automatic mode estimates bits per second as the "definition" factor (default 3)
            // times screen width times height; a 1080×1920 screen gives 6,220,800, so 10 GiB free
            // gives 13808 s. A zero product skips the status text rather than dividing by zero.
            int bitRateTemp = sharedPreferences.getInt("definition", 3) * ScreenSizeUtils.screenWidth * ScreenSizeUtils.screenHeight;
            if (totalSize == 0) {
                savePathStatusText.setText("请开启存储权限");
            } else if (bitRateTemp != 0){
                long secMax = (totalSize * 8) / bitRateTemp;
                savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
            }
        }

        bitRateLayout = (RelativeLayout)rootView.findViewById(R.id.bitRateLayout);
        bitRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback relabels and persists the choice, and reads totalSize and
                // totalSizeStr at tap time, so the estimate follows any refresh done by
                // setUserVisibleHint.
                if (selectBitRateDialog == null) {
                    selectBitRateDialog = new SelectBitRateDialog(getContext(), R.style.rate_dialog, new SelectBitRateDialog.SelectBitRateLintener() {
                        @Override
                        public void bitRateClick(float bitRate) {
                            // Positive rates use the same per-rate division as init and store the
                            // rate as a float; 1.5 is stored as 1.5F and any unmatched positive
                            // rate is stored as 1F.
                            if (bitRate > 0) {
                                if (bitRate == 12F) {
                                    bitRateText.setText("12 Mbps");
                                    long secMax = (totalSize * 8) / (12L * 1024 * 1024);
                                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 12F);
                                } else if (bitRate == 8F) {
                                    bitRateText.setText("8 Mbps");
                                    long secMax = (totalSize * 8) / (8L * 1024 * 1024);
                                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 8F);
                                }else if (bitRate == 5F) {
                                    bitRateText.setText("5 Mbps");
                                    long secMax = (totalSize * 8) / (5L * 1024 * 1024);
                                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)+ "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 5F);
                                } else if (bitRate == 4F) {
                                    bitRateText.setText("4 Mbps");
                                    long secMax = (totalSize * 8) / (4L * 1024 * 1024);
                                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 4F);
                                }else if (bitRate == 3F) {
                                    bitRateText.setText("3 Mbps");
                                    long secMax = (totalSize * 8) / (3L * 1024 * 1024);
                                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 3F);
                                } else if (bitRate == 2F) {
                                    bitRateText.setText("2 Mbps");
                                    long secMax = (totalSize * 8) / (2L * 1024 * 1024);
                                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 2F);
                                } else if (bitRate == 1.5) {
                                    bitRateText.setText("1.5 Mbps");
                                    long secMax = (long) ((totalSize * 8) / (1.5 * 1024 * 1024));
                                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 1.5F);
                                } else {
                                    bitRateText.setText("1 Mbps");
                                    long secMax = (totalSize * 8) / (1L * 1024 * 1024);
                                    savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                                    Preferences.getSharedPreference().putValue("bitRate", 1F);
                                }
                            } else {
                                // The automatic choice stores -1F, which init and
                                // setUserVisibleHint read back as automatic; the estimate uses the
                                // same definition × width × height rate.
                                bitRateText.setText("自动（推荐）");
                                int bitRateTemp = sharedPreferences.getInt("definition", 3) * ScreenSizeUtils.screenWidth * ScreenSizeUtils.screenHeight;
                                long secMax = (totalSize * 8) / bitRateTemp;
                                savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                                Preferences.getSharedPreference().putValue("bitRate",-1F);
                            }
                        }
                    });
                }
                selectBitRateDialog.show();
            }
        });

        fpsLayout = (RelativeLayout)rootView.findViewById(R.id.fpsLayout);
        fpsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectFPSRateDialog == null) {
                    selectFPSRateDialog = new SelectFPSRateDialog(getContext(), R.style.rate_dialog, new SelectFPSRateDialog.SelectFPSRateLintener() {
                        @Override
                        public void FPSItemClick(int fps) {
                            // Only the seven listed rates relabel and persist; an unlisted
                            // positive value changes nothing. Zero or a negative value stores -1,
                            // meaning automatic.
                            if (fps > 0) {
                                switch (fps) {
                                    case 15:
                                        fpsText.setText("15 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 15);
                                        break;
                                    case 20:
                                        fpsText.setText("20 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 20);
                                        break;
                                    case 25:
                                        fpsText.setText("25 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 25);
                                        break;
                                    case 30:
                                        fpsText.setText("30 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 30);
                                        break;
                                    case 40:
                                        fpsText.setText("40 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 40);
                                        break;
                                    case 50:
                                        fpsText.setText("50 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 50);
                                        break;
                                    case 60:
                                        fpsText.setText("60 FPS");
                                        Preferences.getSharedPreference().putValue("fpsRate", 60);
                                        break;
                                }
                            } else {
                                fpsText.setText("自动（推荐）");
                                Preferences.getSharedPreference().putValue("fpsRate",-1);
                            }
                        }
                    });
                }
                selectFPSRateDialog.show();
            }
        });
        // fpsText is bound after the dialog listener is declared. This works because the callback
        // can only run after a tap, and by then the assignment has happened.
        fpsText = (TextView)rootView.findViewById(R.id.frameStatusText);
        // Restores the label from "fpsRate" (default -1 for automatic); unlisted positive values
        // keep the layout's text.
        int savedFps = (int) Preferences.getSharedPreference().getValue("fpsRate",-1);
        if (savedFps > 0) {
            switch (savedFps) {
                case 15:
                    fpsText.setText("15 FPS");
                    break;
                case 20:
                    fpsText.setText("20 FPS");
                    break;
                case 25:
                    fpsText.setText("25 FPS");
                    break;
                case 30:
                    fpsText.setText("30 FPS");
                    break;
                case 40:
                    fpsText.setText("40 FPS");
                    break;
                case 50:
                    fpsText.setText("50 FPS");
                    break;
                case 60:
                    fpsText.setText("60 FPS");
                    break;
            }
        } else {
            fpsText.setText("自动（推荐）");
        }
        rootView.findViewById(R.id.touchLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), TouchActivity.class));
            }
        });


        /**
         * 用户协议,隐私政策
         */
        rootView.findViewById(R.id.xieyiLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the Chinese or English agreement by comparing the localized protocol
                // string with its Chinese text. When online it loads the URL from CommonConfig;
                // offline it loads a bundled asset page, so the link still opens without a
                // network.
                String urlString = "";
                String protocol = getResources().getString(R.string.protocol);
                if (protocol.equals("用户协议")) {
                    if (NetWorkUtils.isNetWorkAvailable()) {
                        urlString = CommonConfig.sharedCommonConfig.mProtocol_cn;
                    } else {
                        urlString = "file:///android_asset/yonghuxieyi/cn/protocol_cn.html";
                    }

                } else {
                    if (NetWorkUtils.isNetWorkAvailable()) {
                        urlString = CommonConfig.sharedCommonConfig.mProtocol_en;
                    } else {
                        urlString = "file:///android_asset/yonghuxieyi/en/protocol_en.html";
                    }
                }

                PrivacyPolicyWebActivity.present(getContext(), urlString);
            }
        });
        rootView.findViewById(R.id.yingsiLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlString = "";
                // Makes the same choice as the agreement row, keyed on the localized prolicy
                // string, between the policy URLs and the bundled policy pages.
                if (getResources().getString(R.string.prolicy).equals("隐私政策")) {
                    if (NetWorkUtils.isNetWorkAvailable()) {
                        urlString = CommonConfig.sharedCommonConfig.mPolicyUrl_cn;
                    } else {
                        urlString = "file:///android_asset/yinsizhengce/cn/policy_cn.html";
                    }

                } else {
                    if (NetWorkUtils.isNetWorkAvailable()) {
                        urlString = CommonConfig.sharedCommonConfig.mPolicyUrl_en;
                    } else {
                        urlString = "file:///android_asset/yinsizhengce/en/policy_en.html";
                    }

                }

                PrivacyPolicyWebActivity.present(getContext(), urlString);
            }
        });
        View systemView = rootView.findViewById(R.id.system);
        // findViewById returns null when the layout has no such id, so the handler is attached
        // only when the row exists.
        if (null != systemView) {
            systemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.toSettingPermission(getActivity());
                }
            });
        }

        setting_banner = (RelativeLayout) rootView.findViewById(R.id.setting_banner);

        // Runs last so that setting_banner is bound before showBanner reads its visibility.
        showBanner();   //显示广告
    }

    private void showBanner() {
        // Skips the ad request when the container is hidden or gone.
        if (setting_banner.getVisibility() == View.VISIBLE) {
            AdManager.getInstance().showAd(getActivity(), setting_banner, 9, 0, 1, this);
        }
    }

    /**
     * Reads versionName from the package manager. Any exception, including a null getActivity()
     * when detached, is printed and "1.0" is returned.
     */
    public String getVersion() {
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    /**
     * Only delegates to the superclass; nothing held by this fragment is released here.
     */
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false at once for a null or empty name. Otherwise it returns true if
     * getApplicationInfo finds the package, where GET_UNINSTALLED_PACKAGES also matches apps
     * removed with their data kept, and false on NameNotFoundException.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    

    /**
     * Reports whether the user allows notifications for this app; onResume uses it to hide the
     * notification row.
     */
    private boolean checkNotifySetting() {
        //获取NotificationManagerCompat对象
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this.getContext());
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Returns whether the app may draw overlays, with a method chosen by API level: true before
     * 4.4, reflection on AppOpsManager on 4.4 to 5.1, Settings.canDrawOverlays on 6.0 to 7.1, and
     * checkOpNoThrow from 8.0.
     */
    private boolean checkFloatPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // Reflection reads the APP_OPS_SERVICE and MODE_ALLOWED constants, fetches the
                // service and calls checkOp with a fixed op code, the calling uid and this
                // package. Only a result equal to MODE_ALLOWED counts, and any exception, such as
                // a missing field, yields false.
                Class<?> cls = Class.forName("android.content.Context");
                Field serviceField = cls.getDeclaredField("APP_OPS_SERVICE");
                serviceField.setAccessible(true);
                Object obj = serviceField.get(cls);
                if (!(obj instanceof String)) {
                    return false;
                }
                String serviceName = (String) obj;
                obj = cls.getMethod("getSystemService", String.class).invoke(context, serviceName);
                cls = Class.forName("android.app.AppOpsManager");
                Field modeAllowedField = cls.getDeclaredField("MODE_ALLOWED");
                modeAllowedField.setAccessible(true);
                Method checkOp = cls.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                int result = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName());
                return result == modeAllowedField.getInt(cls);
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager == null) {
                return false;
            }
            // Looked up by the op's string name; both MODE_ALLOWED and MODE_IGNORED are treated as
            // permitted.
            int mode = appOpsManager.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * The null check guards against a resume before init has bound the rows. Rows are only hidden
     * here, never shown again, so a granted permission removes its row for the life of the view.
     */
    public void onResume() {
        super.onResume();
        if (xuanfuchuangLayout != null & openTongzhiLayout != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Checked again on each resume, so returning from the settings screen after
                // granting overlay drawing hides the row at once.
                if (Settings.canDrawOverlays(getContext())) {
                    xuanfuchuangLayout.setVisibility(View.GONE);
                }
            }
            if (checkNotifySetting()) {
                openTongzhiLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取内部存储可用空间大小
     *
     * @return 可用字节数
     */
    private long getAvailableInternalMemorySize() {
        // Measures the partition holding Environment.getDataDirectory(). Available blocks times
        // block size is computed in long, so large volumes do not overflow int.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (PermissionUtil.isCheckPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && PermissionUtil.isCheckPermissions(getContext(),Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Testing for 0 makes this a one-time refresh after permission is granted, for
                // example when storage access is granted elsewhere and the user swipes back to
                // this page.
                if (totalSize == 0) {
                    totalSize = getAvailableInternalMemorySize();
                    totalSizeStr = Formatter.formatFileSize(getContext(), totalSize);
                    float savedBitRate = (float) Preferences.getSharedPreference().getValue("bitRate", -1F);
                    if (savedBitRate > 0) {
                        if (savedBitRate == 12F) {
                            bitRateText.setText("12 Mbps");
                            long secMax = (totalSize * 8) / (12L * 1024 * 1024);
                            savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                        } else if (savedBitRate == 8F) {
                            bitRateText.setText("8 Mbps");
                            long secMax = (totalSize * 8) / (8L * 1024 * 1024);
                            savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                        } else if (savedBitRate == 5F) {
                            bitRateText.setText("5 Mbps");
                            long secMax = (totalSize * 8) / (5L * 1024 * 1024);
                            savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                        } else if (savedBitRate == 4F) {
                            bitRateText.setText("4 Mbps");
                            long secMax = (totalSize * 8) / (4L * 1024 * 1024);
                            savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                        } else if (savedBitRate == 3F) {
                            bitRateText.setText("3 Mbps");
                            long secMax = (totalSize * 8) / (3L * 1024 * 1024);
                            savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                        } else if (savedBitRate == 2F) {
                            bitRateText.setText("2 Mbps");
                            long secMax = (totalSize * 8) / (2L * 1024 * 1024);
                            savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax) + "）");
                        } else if (savedBitRate == 1.5) {
                            bitRateText.setText("1.5 Mbps");
                            long secMax = (long) ((totalSize * 8) / (1.5 * 1024 * 1024));
                            savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                        } else {
                            bitRateText.setText("1 Mbps");
                            long secMax = (totalSize * 8) / (1L * 1024 * 1024);
                            savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                        }
                    } else {
                        bitRateText.setText("自动（推荐）");
                        // The automatic rate uses the same definition × width × height product as
                        // init.
                        int bitRate = sharedPreferences.getInt("definition", 3) * ScreenSizeUtils.screenWidth * ScreenSizeUtils.screenHeight;
                        long secMax = (totalSize * 8) / bitRate;
                        savePathStatusText.setText("内部存储（剩余" + totalSizeStr + "，可录制" + TimeUtil.secToHMS(secMax)  + "）");
                    }

                    // The path is written here only once free space is known, replacing the
                    // permission prompt that init set.
                    savePathContentText.setText(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera");
                }

            }
        }
    }

    /**
     * All ad callbacks below are empty, so ad events cause no change to this screen.
     */
    @Override
    public void onLoaded(AdBean adBean) {

    }

    @Override
    public void onLoadFailed(int errorCode, String message, AdBean adBean) {

    }

    @Override
    public void onVideoCached(AdBean adBean) {

    }

    @Override
    public void onAdExposure(AdBean adBean) {

    }

    @Override
    public void onReward(AdBean adBean) {

    }

    @Override
    public void onComplete(AdBean adBean) {

    }

    @Override
    public void onDismiss(AdBean adBean) {

    }

    @Override
    public void onAdClick(AdBean adBean) {

    }

    @Override
    public void onTimeOut(AdBean adBean) {

    }

    @Override
    public void onCloseClick(AdBean adBean) {

    }

}
