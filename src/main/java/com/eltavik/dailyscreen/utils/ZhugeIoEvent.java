/*
 * Sends analytics events through the Zhuge SDK by mapping a numeric string ID from 1 to 30 to a
 * fixed Chinese event name. Callers get the one shared instance from getInstance and pass an ID to
 * startEvent. startEvent looks up the name and calls ZhugeSDK track with the application context.
 * The same JSONObject, created once with the instance, goes out as the properties of every event,
 * and nothing in this class adds fields to it.
 */
package com.eltavik.dailyscreen.utils;

import com.eltavik.dailyscreen.DemoApplication;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class ZhugeIoEvent {

    private ZhugeIoEvent() {

    }

    /**
     * Created lazily on the first getInstance call; the constructor is private, so this field
     * holds the only instance.
     */
    static ZhugeIoEvent instance;
    /**
     * Shared properties object passed to every track call; it is created once and never filled in
     * this class, so events carry no extra properties.
     */
    static JSONObject eventObject;

    /**
     * The outer null check skips the lock once the instance exists. The inner check makes two
     * threads that both pass the outer check create only one instance. eventObject is set up under
     * the same lock, before the instance is published.
     */
    public static ZhugeIoEvent getInstance() {
        if (instance == null) {
            synchronized (ZhugeIoEvent.class) {
                if (eventObject == null) {
                    eventObject = new JSONObject();
                }
                if (instance == null) {
                    instance = new ZhugeIoEvent();
                }
            }
        }
        return instance;
    }

    /**
     * 1. 主页-开始录屏
     * 2. 主页-关闭录屏
     * 3. 主页-开启悬浮窗
     * 4. 主页-关闭悬浮窗
     * 5. 主页-横屏
     * 6. 主页-竖屏
     * 7. 主页-录音开关开
     * 8. 主页-录音开关关
     * 9. 主页tab
     * 10. 我的视频tab
     * 11. 设置tab
     * 12. 我的视频-编辑
     * 13. 我的视频-分享
     * 14. 我的视频-删除
     * 15. 我的视频-播放
     * 16. 我的视频-重命名
     * 17. 视频编辑-裁剪确定
     * 18. 视频编辑-旋转确定
     * 19. 视频编辑-字幕确定
     * 20. 视频编辑-配音-添加音乐
     * 21. 视频编辑-保存
     * 22. 视频编辑-配音-添加录音
     * 23. 设置-画质选择-标清
     * 24. 设置-画质选择-高清
     * 25. 设置-画质选择-超高清
     * 26. 设置-倒计时-开
     * 27. 设置-倒计时-关
     * 28. 首页-帮助
     * 29. 录制初始化失败
     * 30. 扫描仪推广按钮
     */

    public void startEvent(String eventID) {
        // An ID outside 1 to 30 matches no case, so eventName keeps this initial value and track
        // is still called. eventID must not be null, because switching on a null String throws
        // NullPointerException here, outside the try below.
        String eventName = "";

        switch (eventID) {
            case "1":
                eventName="主页-开始录屏";
                break;
            case "2":
                eventName="主页-关闭录屏";
                break;
            case "3":
                eventName="主页-开启悬浮窗";
                break;
            case "4":
                eventName="主页-关闭悬浮窗";
                break;
            case "5":
                eventName="主页-横屏";
                break;
            case "6":
                eventName="主页-竖屏";
                break;
            case "7":
                eventName="主页-录音开关开";
                break;
            case "8":
                eventName="主页-录音开关关";
                break;
            case "9":
                eventName="主页tab";
                break;
            case "10":
                eventName="我的视频tab";
                break;
            case "11":
                eventName="设置tab";
                break;
            case "12":
                eventName="我的视频-编辑";
                break;
            case "13":
                eventName="我的视频-分享";
                break;
            case "14":
                eventName="我的视频-删除";
                break;
            case "15":
                eventName="我的视频-播放";
                break;
            case "16":
                eventName="我的视频-重命名";
                break;
            case "17":
                eventName="视频编辑-裁剪确定";
                break;
            case "18":
                eventName="视频编辑-旋转确定";
                break;
            case "19":
                eventName="视频编辑-字幕确定";
                break;
            case "20":
                eventName="视频编辑-配音-添加音乐";
                break;
            case "21":
                eventName="视频编辑-保存";
                break;
            case "22":
                eventName="视频编辑-配音-添加录音";
                break;
            case "23":
                eventName="设置-画质选择-标清";
                break;
            case "24":
                eventName="设置-画质选择-高清";
                break;
            case "25":
                eventName="设置-画质选择-超高清";
                break;
            case "26":
                eventName="设置-倒计时-开";
                break;
            case "27":
                eventName="设置-倒计时-关";
                break;
            case "28":
                eventName="首页-帮助";
                break;
            case "29":
                eventName="录制初始化失败";
                break;
            case "30":
                eventName="扫描仪推广按钮";
                break;
        }
        // Any exception from the SDK or the context lookup is swallowed, so a tracking failure
        // never reaches the caller; for example startEvent("1") tracks 主页-开始录屏 with the shared
        // empty properties.
        try {
            ZhugeSDK.getInstance().track(DemoApplication.getContext(), eventName, eventObject);
        } catch (Exception e) {

        }
    }


}
