/*
 * Robolectric tests for the app's own views, each set into a plain Activity that setUp builds
 * fresh. The ruler test puts a RuleRecyclerView of 1000 fixed 50 px rows in a 500 px window. It
 * then advances the main looper in 16 ms frames and draws the window each frame, to check a slow
 * scroll and that a jump stops a fling. The other tests check SquareRelativeyout's laid-out width
 * and LikePopupWindow's entry labels.
 */
package com.eltavik.dailyscreen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.ScreenSizeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own views, each shown in a plain screen as a layout would hold it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity with no layout, so each test's setContentView gives its view the whole
        // window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A ruler list of 1000 rows, 50 px each, in a window 500 px high.
     */
    private RuleRecyclerView ruler() {
        RuleRecyclerView list = new RuleRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // Each row is fixed at 50 px, so the 500 px list shows 10 full rows and offsets
                // map to rows: 300 px is 6 rows.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(String.valueOf(position));
            }

            @Override
            public int getItemCount() {
                return 1000;
            }
        });
        // The idle lets the first layout run before any scrolling.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Lets the given time pass in frames of 16 ms, each drawn as the window draws it.
     */
    private void frames(int millis) {
        View window = activity.getWindow().getDecorView();
        // One bitmap the size of the window is reused for every frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int passed = 0; passed < millis; passed += 16) {
            // Each step advances the clock 16 ms and then draws, so work driven by drawing moves
            // on as it would on a device. For example, 400 ms gives 25 frames and 500 ms gives 32.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    private static int first(RuleRecyclerView list) {
        // Index of the first row wholly in view; with 50 px rows, an offset of 300 px gives row 6.
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    @Test
    public void rulerListSlowScrollMovesItAndAJumpStopsAFling() {
        RuleRecyclerView list = ruler();
        // Scrolls 300 px down. The 400 ms of frames that follow leave the top row at 6 (300 / 50).
        list.smoothScrollBySlow(0, 300, 200, false);
        frames(400);
        assertEquals(6, first(list));

        // A jump to a row while the list flings ends the fling: the list moves no further.
        List<Integer> moves = new ArrayList<>();
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                moves.add(dy);
            }
        });
        // The jump comes straight after the fling, so the state must already be idle, and every
        // frame that follows must report only zero vertical moves.
        list.fling(0, 3000);
        list.scrollToPosition(400);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        frames(500);
        // Scrolling down to row 400 brings it in at the bottom edge, so it is the last row wholly
        // in view.
        assertEquals(400, ((LinearLayoutManager) list.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        // The recorded dy values serve as the failure message, so a failing run lists every move.
        assertTrue(moves.toString(), moves.stream().allMatch(dy -> dy == 0));
    }

    @Test
    public void squareLayoutTakesItsFixedWidth() {
        SquareRelativeyout square = new SquareRelativeyout(activity);
        TextView text = new TextView(activity);
        text.setText("A label much wider than the layout's own width");
        square.addView(text);
        activity.setContentView(square, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100));
        shadowOf(Looper.getMainLooper()).idle();
        // The width is a tenth of ScreenSizeUtils.width divided by 1.5, rounded; for example, a
        // width of 1080 gives 72. A child label wider than that does not change it.
        assertEquals(Math.round(0.1 * ScreenSizeUtils.width / 1.5), square.getWidth());
    }

    @Test
    public void likePopupKeepsItsEntriesWhenTold() {
        // The setters chain and return the popup. With position 2 and setTextView(1), both entries
        // must keep their share and delete labels.
        LikePopupWindow popup = new LikePopupWindow(activity).setCurrentPosition(2).setTextView(1);
        popup.showPopupWindow(activity.getWindow().getDecorView());
        View entries = popup.getContentView();
        assertEquals(activity.getString(R.string.video_share), ((TextView) entries.findViewById(R.id.tv_fenxiang)).getText().toString());
        assertEquals(activity.getString(R.string.video_delete), ((TextView) entries.findViewById(R.id.tv_delete)).getText().toString());
    }
}
