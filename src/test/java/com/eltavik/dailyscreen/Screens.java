package com.eltavik.dailyscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: run the main looper until a condition holds, and save what a window shows as a
 * PNG under target/screens/ with its visible texts printed.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Runs the main looper in steps of 100 ms of clock time, letting background threads work,
     * until the condition holds or thirty seconds of real time pass.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Waits until the application has stored its first config, as it does at every start.
     */
    public static void awaitConfig() throws InterruptedException {
        if (!idleUntil(() -> !android.text.TextUtils.isEmpty(com.blankj.utilcode.util.SPStaticUtils.getString(
                com.cysano.common.util.RemoteCommonConfigUtil.REMOTE_CONFIG)))) {
            throw new AssertionError("no config stored");
        }
    }

    public static List<String> capture(Activity activity, String name) throws Exception {
        return capture(activity.getWindow().getDecorView(), name);
    }

    public static List<String> capture(View root, String name) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[screen] " + name + ": " + texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view off the window, such as a pager's other pages, is not visible.
        if (!view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
