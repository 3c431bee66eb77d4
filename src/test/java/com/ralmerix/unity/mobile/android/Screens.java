package com.ralmerix.unity.mobile.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmerix.unity.mobile.android.ui.main.MainActivity;
import com.ralmerix.unity.stubs.StandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** What the tests do with the app's screens as a user would: read them, click, swipe, pull. */
public final class Screens {

    private Screens() {
    }

    /** Whether a TextView that is shown in the activity's window has this text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** Whether a TextView that is shown in this view tree has this text. */
    public static boolean shows(View view, String text) {
        // isShown() is true only when this view and all its ancestors are visible and attached, so
        // hidden text never counts. contentEquals compares against the CharSequence as it is,
        // styled text included.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth first through the children; the first match ends the search.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String text(Activity activity, int id) {
        // Throws if the id is missing (NullPointerException) or is not a TextView
        // (ClassCastException).
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Clicks a view, then lets the main looper run (ButterKnife ignores a second click until it has). */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the screen's "done" menu item. */
    public static void done(Activity screen) {
        // clickMenuItem is false when no menu item with this id was handled, so a missing "done"
        // item fails the test here.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_done));
    }

    /** The next started activity of this class (Robolectric keeps one list for all contexts), or null. */
    public static Intent started(Class<?> activity, long seconds) {
        // One-element array because the lambda can only capture an effectively final local.
        Intent[] found = new Intent[1];
        StandIns.waitUntil(() -> {
            Intent next;
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // are used up and dropped while searching.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, seconds);
        // Still null when no matching intent came within the given seconds.
        return found[0];
    }

    /** The child fragment of this type that the fragment in MainActivity's container shows (a tab). */
    public static Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.mainFragContainer);
        for (Fragment child : shown.getChildFragmentManager().getFragments()) {
            // Only a child whose view has been created counts as shown.
            if (type.isInstance(child) && child.getView() != null) {
                return child;
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    /** The names (R.id.nameTv) the list's rows show, top to bottom; none while there is no list. */
    public static List<String> names(RecyclerView list) {
        return texts(list, R.id.nameTv);
    }

    /** The texts of the rows' views with this id (the rows that have one), top to bottom; none while there is no list. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        if (list != null) {
            // Only the rows currently laid out as children, not every item in the adapter.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    /** The rows the list shows, top to bottom: names (R.id.nameTv), and section headers (R.id.headerTv) as "[X]". */
    public static List<String> namesAndHeaders(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTv);
            TextView header = list.getChildAt(i).findViewById(R.id.headerTv);
            // A row with neither nameTv nor headerTv throws NullPointerException.
            rows.add(name != null ? name.getText().toString() : "[" + header.getText() + "]");
        }
        return rows;
    }

    /** The list's row that shows this name. */
    public static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.nameTv);
            if (shown != null && name.contentEquals(shown.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    /** How many of the list's rows show a date header. */
    public static int dateHeaders(RecyclerView list) {
        int headers = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = list.getChildAt(i).findViewById(R.id.dateTv);
            // A date view with empty text counts as no header.
            if (date != null && date.getText().length() > 0) {
                headers++;
            }
        }
        return headers;
    }

    /** What the swipe-down gesture on a list ends in: the layout shows its spinner and tells its listener. */
    public static void pull(Fragment tab) {
        SwipeRefreshLayout layout = tab.getView().findViewById(R.id.swipeRefreshLayout);
        // setRefreshing(true) alone does not notify the listener, so the private listener is read
        // by reflection and called directly.
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** Swipes the row to the left and presses its action button (0 = right-most, as the helper draws them). */
    public static void swipeAndPress(RecyclerView list, View row, int button) {
        float y = row.getTop() + row.getHeight() / 2f;
        // The touch starts 10 px inside the row's right edge, on its vertical middle.
        float x = row.getRight() - 10;
        long down = SystemClock.uptimeMillis();
        touch(list, down, down, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves 16 ms apart, each 8% of the width further left. For a 1000 px row that is 80
        // px per step, ending 800 px left; the UP follows at 176 ms, one step later.
        for (int step = 1; step <= 10; step++) {
            touch(list, down, down + 16L * step, MotionEvent.ACTION_MOVE, x - step * row.getWidth() * 0.08f, y);
        }
        touch(list, down, down + 176, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y);
        assertTrue(StandIns.waitUntil(() -> {
            // Each poll draws a frame, because the helper paints its buttons while drawing; the
            // loop waits until the row has moved left and the list has stopped animating.
            draw(list);
            return row.getTranslationX() < 0 && !list.isAnimating();
        }, 5));
        draw(list);
        // Aims at a button's middle: button 0 at right - 100, button 1 at right - 300.
        float buttonX = row.getRight() - 100 - 200 * button; // the fragment's buttons are 200 px wide
        down = SystemClock.uptimeMillis();
        touch(list, down, down, MotionEvent.ACTION_DOWN, buttonX, y);
        touch(list, down, down + 50, MotionEvent.ACTION_UP, buttonX, y);
    }

    public static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched and must not be kept after this.
        event.recycle();
    }

    /** Draws a frame, as the screen would: the swipe helper paints its buttons while drawing. */
    public static void draw(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // still gets a 1×1 canvas.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)));
    }
}
