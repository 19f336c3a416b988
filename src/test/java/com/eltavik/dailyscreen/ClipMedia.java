/*
 * Test helpers for the video tests. make() renders a video with the ffmpeg binary into external
 * DCIM/Camera and registers its duration and size with Robolectric's metadata retriever shadow,
 * which answers from registered values. probe() and videoMs() read lengths back with ffprobe.
 * drag() feeds a horizontal swipe to a view, and Updates collects the file arrays posted with
 * "updateVideo" on EventBus while it is open.
 */
package com.eltavik.dailyscreen;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test videos made with /usr/bin/ffmpeg in external DCIM/Camera, told to the media retriever as
 * the OS would read them; drags on views; and the "updateVideo" posts the editors make.
 */
public final class ClipMedia {

    private ClipMedia() {
    }

    /**
     * A testsrc video of the given seconds, every frame a key frame, 64x48 at 10 fps.
     */
    static String make(String name, int seconds, String... extra) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=64x48:rate=10"));
        // Extra arguments go after the test source and before the codec options, so a caller can
        // add a second input and its codec, such as a sound track.
        cmd.addAll(Arrays.asList(extra));
        // mpeg4 with -g 1 makes every frame a key frame, so a cut can start at any frame.
        cmd.addAll(Arrays.asList("-c:v", "mpeg4", "-g", "1", out.getPath()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the test here instead of failing later on a missing file.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + name);
        }
        String[] info = probe(out.getPath());
        // The shadow answers only for paths registered here, so the app sees the probed values.
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, info[0]);
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info[1]);
        ShadowMediaMetadataRetriever.addMetadata(out.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info[2]);
        return out.getPath();
    }

    /**
     * Duration in ms, width and height.
     */
    static String[] probe(String path) throws Exception {
        // With nk=1 each value is printed on its own line: the stream's width and height come
        // first, then the format duration.
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "format=duration:stream=width,height", "-of", "default=nw=1:nk=1", path).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        }
        p.waitFor();
        // Example: a duration line of 6.000000 becomes 6000 ms.
        long ms = Math.round(Double.parseDouble(lines.get(2)) * 1000);
        return new String[]{String.valueOf(ms), lines.get(0), lines.get(1)};
    }

    /**
     * The length in ms of the video stream; -1 when there is none.
     */
    static long videoMs(String path) throws Exception {
        // Reads the video stream's own duration, which can differ from the container's when
        // another stream is longer.
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=duration", "-of", "default=nw=1:nk=1", path).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line = reader.readLine();
            p.waitFor();
            // No output line gives -1; a line of 4.95 gives 4950.
            return line == null ? -1 : Math.round(Double.parseDouble(line.trim()) * 1000);
        }
    }

    static void drag(View view, float fromX, float toX) {
        // Every event runs along the vertical middle of the view.
        float y = view.getHeight() / 2f;
        // The events are down, a move to the midpoint, a move to the end, then up, 10 ms apart:
        // drag(v, 5, 105) moves through 55 and 105.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Collects the "updateVideo" posts while registered.
     */
    public static class Updates implements AutoCloseable {
        /**
         * Synchronized, since EventBus may deliver on the thread that posts.
         */
        final List<String[]> files = Collections.synchronizedList(new ArrayList<>());

        Updates() {
            // Registered on creation. Use it in try-with-resources so close() unregisters it.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onMessageEvent(MessageEvent event) {
            if ("updateVideo".equals(event.getMessage())) {
                // Kept as posted. Tests read index 0 as the path, 1 as the name and 2 as the
                // length in ms.
                files.add(event.getFiles());
            }
        }

        @Override
        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
