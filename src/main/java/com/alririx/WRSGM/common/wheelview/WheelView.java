/*
 * A vertical picker that measures every adapter row to find the widest and tallest, then draws up
 * to seven rows around currentItem, shifted up by offset. A drag goes straight to moveBy; a fling
 * starts the Scroller, and computeScroll feeds each frame's change in the scroller's Y to moveBy.
 * When a fling ends, or a finger lifts with no fling running, justify runs a 300 ms scroll that
 * cancels the leftover offset. currentItem and offset are the state all these paths share, and
 * itemHeight stays 0 until onMeasure has run, which keeps drawing and moving idle.
 */
package com.alririx.WRSGM.common.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * A vertical picker: shows the adapter's rows with the current one centred and two rows dimmed on
 * each side. Dragging or flinging up and down changes the current row; when the wheel stops it
 * settles on the row nearest the centre.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int DIMMED_ALPHA = 90;

    private WheelTextAdapter adapter;
    private int currentItem = 0;
    /**
     * How far the rows are moved up from the place where the current row is centred, in pixels.
     */
    private float offset = 0;
    /**
     * Tallest measured row in pixels, set in onMeasure; every row is drawn and moved at this
     * height.
     */
    private int itemHeight = 0;
    /**
     * Row views by position relative to the current row, reused between draws. One more row on
     * each side than the visible ones, for the rows moving in.
     */
    private final View[] rows = new View[VISIBLE_ITEMS + 2];
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * The scroller's Y at the previous frame, so computeScroll passes only the change since then;
     * reset to 0 because each fling and settle starts at Y 0.
     */
    private int lastScrollerY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or settle so the finger takes over from that
                // position.
                scroller.forceFinished(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which moves the rows up and
                // towards later items.
                moveBy(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int max = itemHeight * adapter.getItemsCount();
                lastScrollerY = 0;
                // Velocity is negated so an upward fling (negative velocityY) scrolls the same way
                // as an upward drag. The bound is the height of the whole list, e.g. 10 rows of 40
                // px give ±400; moveBy still stops the wheel at the ends.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        for (int i = 0; i < rows.length; i++) {
            rows[i] = null;
        }
        scroller.forceFinished(true);
        currentItem = 0;
        offset = 0;
        // Zero until the requestLayout below gets onMeasure to measure the new rows.
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        currentItem = index;
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowWidth = 0;
        itemHeight = 0;
        if (adapter != null) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapter.getItemsCount(); i++) {
                // Every item is bound into the one reused view in slot 0, with no parent and no
                // size limit, to read its natural width and height.
                rows[0] = adapter.getItem(i, rows[0], null);
                rows[0].measure(unspecified, unspecified);
                rowWidth = Math.max(rowWidth, rows[0].getMeasuredWidth());
                itemHeight = Math.max(itemHeight, rows[0].getMeasuredHeight());
            }
        }
        int width = resolveSize(rowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Tall enough for five rows plus padding; resolveSize lets an exact or at-most height spec
        // win.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || itemHeight == 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the centred row, e.g. a 200 px view with no padding and 40 px rows gives (200 -
        // 40) / 2 = 80.
        float centreTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2f;
        // 3 for seven slots, so slot 3 holds currentItem and slots 0 and 6 hold rows sliding in.
        int half = rows.length / 2;
        for (int slot = 0; slot < rows.length; slot++) {
            int index = currentItem - half + slot;
            if (index < 0 || index >= adapter.getItemsCount()) {
                // Near either end some slots fall outside the list, e.g. currentItem 0 leaves
                // slots 0 to 2 empty.
                continue;
            }
            View row = adapter.getItem(index, rows[slot], null);
            rows[slot] = row;
            row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            // Rows have no parent, so they are measured and laid out here at the inner width and
            // row height before they are drawn.
            row.layout(0, 0, width, itemHeight);
            int saveCount = canvas.save();
            // E.g. slot 4 with offset 10: 80 + 40 - 10 = 110.
            canvas.translate(getPaddingLeft(), centreTop + (slot - half) * itemHeight - offset);
            if (index != currentItem) {
                // Draws the row through an offscreen layer at alpha 90 of 255; restoreToCount
                // below removes both the layer and the translation.
                canvas.saveLayerAlpha(0, 0, width, itemHeight, DIMMED_ALPHA);
            }
            row.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With nothing to pick, touches are left to the parent.
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A running fling calls justify itself when computeScroll sees it finish.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished()) {
                justify();
            }
        }
    }

    /**
     * Moves the rows up by dy pixels (down when negative). The current row becomes the one nearest
     * the centre; the wheel stops at the first and the last row.
     */
    private void moveBy(float dy) {
        int count = adapter.getItemsCount();
        if (itemHeight == 0) {
            return;
        }
        offset += dy;
        // E.g. 40 px rows, offset 0, dy 50: offset 50 > 20, so currentItem goes up by one and
        // offset becomes 10.
        while (offset > itemHeight / 2f && currentItem < count - 1) {
            currentItem++;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f && currentItem > 0) {
            currentItem--;
            offset += itemHeight;
        }
        // At the first row only a zero or positive offset is kept and at the last only a zero or
        // negative one; with a single row any offset becomes 0.
        if ((currentItem <= 0 && offset < 0) || (currentItem >= count - 1 && offset > 0)) {
            offset = 0;
        }
        invalidate();
    }

    /**
     * Slides the current row back to the centre.
     */
    private void justify() {
        // Rounded because the Scroller works in whole pixels; a sub-pixel remainder rounds to 0 on
        // the next call and is cleared here.
        int dy = Math.round(-offset);
        if (dy == 0) {
            offset = 0;
            invalidate();
            return;
        }
        lastScrollerY = 0;
        // Moves from 0 to dy over 300 ms; computeScroll's moveBy calls add up to dy.
        scroller.startScroll(0, 0, 0, dy, 300);
        invalidate();
    }
}
