/*
 * Turns a left swipe on a RecyclerView row into a partial slide that uncovers action buttons,
 * instead of swiping the row away. ItemTouchHelper drives the slide through the overrides here,
 * and the subclass supplies each row's buttons through instantiateActionButton. A separate item
 * touch listener catches taps on the uncovered buttons. Both paths share swipedPosition and
 * buttons, which mark the one open row; a tap on a button, or a new touch outside the buttons,
 * closes it again.
 */
package com.ralmerix.unity.mobile.android.ui.main.voicemail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.unity.mobile.android.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VoiceMailSwipeHelper extends ItemTouchHelper.SimpleCallback {

    private static final String TAG = "VoiceMailSwipeHelper";

    private final RecyclerView recyclerView;
    /**
     * Width each button gets when the row is fully open; the slide is scaled so a full swipe
     * uncovers exactly this much per button.
     */
    private final int buttonWidth;
    // buttons of rows touched during the current gesture, by adapter position
    private final Map<Integer, List<ActionButton>> buttonBuffer = new HashMap<>();
    // buttons of the row that is swiped open
    private List<ActionButton> buttons = new ArrayList<>();
    /**
     * Adapter position of the open row, or -1 when no row is open.
     */
    private int swipedPosition = -1;
    /**
     * Button hit by the current gesture's down; it is clicked only if the gesture ends with an up.
     */
    private ActionButton pressedButton;

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            // Only a new gesture is examined here; once the down has been claimed, the rest of
            // that gesture goes to onTouchEvent instead.
            if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            pressedButton = null;
            // Button lists are rebuilt for each gesture, since positions may point to different
            // items after adapter updates.
            buttonBuffer.clear();
            if (swipedPosition < 0) {
                return false;
            }
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(swipedPosition);
            if (holder == null || holder.itemView.getTranslationX() == 0) {
                // the open row was rebound or removed meanwhile
                swipedPosition = -1;
                buttons = new ArrayList<>();
                return false;
            }
            for (ActionButton button : buttons) {
                if (button.contains(e.getX(), e.getY())) {
                    pressedButton = button;
                    // Claiming the down sends the rest of this gesture to onTouchEvent, so the
                    // list neither scrolls nor starts a swipe while a button is pressed.
                    return true;
                }
            }
            // A touch anywhere else closes the open row but is not consumed, so it can still
            // scroll the list or reach another row.
            recoverSwipedItem();
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    try {
                        // Any exception from the button's handler is only logged, so the row is
                        // still closed below.
                        if (pressedButton != null) {
                            pressedButton.onClick(e.getX(), e.getY());
                        }
                    } catch (Exception ex) {
                        AppLogger.d(TAG, "Exception in action button click: " + ex);
                    }
                    pressedButton = null;
                    recoverSwipedItem();
                    break;
                // A cancelled gesture drops the press but leaves the row open.
                case MotionEvent.ACTION_CANCEL:
                    pressedButton = null;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    public VoiceMailSwipeHelper(Context context, RecyclerView recyclerView, int buttonWidth) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.buttonWidth = buttonWidth;
        // Added before ItemTouchHelper attaches its own listener, so this one is offered each
        // touch first and can claim taps on buttons.
        recyclerView.addOnItemTouchListener(touchListener);
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /**
     * Receives an empty list to fill with the row's buttons; leaving it empty makes that row
     * unswipeable.
     */
    public abstract void instantiateActionButton(RecyclerView.ViewHolder viewHolder, List<ActionButton> buffer);

    private List<ActionButton> getButtons(RecyclerView.ViewHolder viewHolder, int position) {
        // The open row keeps the exact instances it was opened with, so clicks reach the same
        // objects that were drawn.
        if (position == swipedPosition && !buttons.isEmpty()) {
            return buttons;
        }
        // Other rows are built once per gesture and cached by position until the next down clears
        // the buffer.
        List<ActionButton> list = buttonBuffer.get(position);
        if (list == null) {
            list = new ArrayList<>();
            instantiateActionButton(viewHolder, list);
            buttonBuffer.put(position, list);
        }
        return list;
    }

    private void recoverSwipedItem() {
        int position = swipedPosition;
        swipedPosition = -1;
        buttons = new ArrayList<>();
        // notifyItemChanged makes ItemTouchHelper bring the swiped row back to rest; the bounds
        // check skips positions that no longer exist.
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (position >= 0 && adapter != null && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Rows without an adapter position or without buttons report no swipe direction.
        if (position == RecyclerView.NO_POSITION || getButtons(viewHolder, position).isEmpty()) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Only one row stays open: swiping a new row first closes the old one.
        if (swipedPosition >= 0 && swipedPosition != position) {
            recoverSwipedItem();
        }
        List<ActionButton> list = getButtons(viewHolder, position);
        swipedPosition = position;
        buttons = list;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // A tenth of the default escape velocity, so slower flings already count as a swipe.
        return 0.1f * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Five times the default cap on the fling speed that is taken into account.
        return 5.0f * defaultValue;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        float translationX = dX;
        // Only a leftward offset in swipe state is rescaled; drags, rightward offsets and other
        // states pass through unchanged.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            int position = viewHolder.getAdapterPosition();
            View itemView = viewHolder.itemView;
            List<ActionButton> list = position < 0 ? new ArrayList<>() : getButtons(viewHolder, position);
            // Nothing to reveal, or an unmeasured view, keeps the row in place and avoids dividing
            // by zero.
            if (list.isEmpty() || itemView.getWidth() == 0) {
                translationX = 0;
            } else {
                // Maps the full item width onto the buttons' total width: a 1000 px row with 2
                // buttons of 200 px at dX = -500 moves -500 * 2 * 200 / 1000 = -200 px, and -400
                // px at a full swipe.
                translationX = dX * list.size() * buttonWidth / itemView.getWidth();
                drawButtons(c, itemView, list, position, translationX);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void drawButtons(Canvas c, View itemView, List<ActionButton> list, int position, float translationX) {
        float right = itemView.getRight();
        // Splits the uncovered strip evenly and places buttons from the right edge leftward, so
        // the first in the list is rightmost; at -200 px with 2 buttons each gets 100 px.
        float width = -translationX / list.size();
        for (ActionButton button : list) {
            float left = right - width;
            button.onDraw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), position);
            right = left;
        }
    }
}
