package com.brasavel.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the adapter's items in a column, the current item centred and drawn larger.
 * Drag or fling to turn it; it settles on the nearest item. A cyclic wheel wraps around.
 */
public class WheelView extends View {

    private static final int SCROLL_DURATION = 300;

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;

    private final Paint curPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    /** How far the items are drawn below their resting place, in pixels. */
    private float offset;
    private boolean scrolling;
    private boolean dragging;
    private float downY, lastY;
    private int lastScrollerY;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop, minFling;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /** One animation frame of a fling or settling turn. */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!scrolling || dragging) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                turnBy(y - lastScrollerY);
                lastScrollerY = y;
                postOnAnimation(this);
            } else if (Math.abs(offset) >= 1) {
                justify();
            } else {
                offset = 0;
                scrolling = false;
                invalidate();
                for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                    l.onScrollingFinished(WheelView.this);
                }
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        float sp = getResources().getDisplayMetrics().scaledDensity;
        setTextSize((int) (20 * sp), (int) (16 * sp));
        curPaint.setColor(0xFF333333);
        itemPaint.setColor(0xFF999999);
        curPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        int count = itemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        offset = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Text sizes in pixels of the current item and of the others. */
    public void setTextSize(int currentSize, int itemSize) {
        curPaint.setTextSize(currentSize);
        itemPaint.setTextSize(itemSize);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is ignored otherwise.
     * Animated, the wheel turns to the item and reports scrolling start and finish.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = (index % count + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated && itemHeight() > 0) {
            int distance = index - currentItem;
            if (cyclic && Math.abs(distance) > count / 2) {
                distance -= Integer.signum(distance) * count;
            }
            startScrolling();
            lastScrollerY = 0;
            scroller.startScroll(0, 0, 0, -distance * itemHeight() - (int) offset, SCROLL_DURATION);
            removeCallbacks(step);
            postOnAnimation(step);
        } else {
            int old = currentItem;
            currentItem = index;
            offset = 0;
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        if (getHeight() > 0) {
            return getHeight() / visibleItems;
        }
        return (int) (Math.max(curPaint.getTextSize(), itemPaint.getTextSize()) * 1.8f);
    }

    /** The item index at a distance from the current one, wrapped if cyclic, or -1. */
    private int indexAt(int distance) {
        int count = itemsCount();
        int index = currentItem + distance;
        if (count > 0 && cyclic) {
            return (index % count + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = (int) (Math.max(curPaint.getTextSize(), itemPaint.getTextSize()) * 1.8f);
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        if (h == 0) {
            return;
        }
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = indexAt(i);
            if (index < 0) {
                continue;
            }
            float y = centerY + i * h + offset;
            Paint paint = Math.abs(y - centerY) < h / 2f ? curPaint : itemPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(adapter.getItem(index), x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                removeCallbacks(step);
                downY = lastY = y;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    turnBy(y - lastY);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    if (scrolling) {
                        justify();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        onTap(y);
                    }
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    lastScrollerY = 0;
                    if (Math.abs(velocity) > minFling) {
                        scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
                        removeCallbacks(step);
                        postOnAnimation(step);
                    } else {
                        justify();
                    }
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    private void onTap(float y) {
        int index = indexAt(Math.round((y - getHeight() / 2f) / itemHeight()));
        if (index >= 0) {
            for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                l.onItemClicked(this, index);
            }
        }
        performClick();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    /** Moves the items by dy pixels, stepping the current item each whole item passed. */
    private void turnBy(float dy) {
        int h = itemHeight();
        offset += dy;
        int steps = (int) (offset / h);
        if (steps != 0) {
            int count = itemsCount();
            int target = currentItem - steps;
            if (cyclic) {
                target = (target % count + count) % count;
            } else if (target < 0 || target >= count) {
                target = Math.max(0, Math.min(count - 1, target));
                steps = currentItem - target;
                offset = steps * h;
                scroller.forceFinished(true);
            }
            offset -= steps * h;
            if (target != currentItem) {
                int old = currentItem;
                currentItem = target;
                for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                    l.onChanged(this, old, currentItem);
                }
            }
        }
        invalidate();
    }

    /** Turns to the nearest item. */
    private void justify() {
        int h = itemHeight();
        int target = offset > h / 2f ? h : offset < -h / 2f ? -h : 0;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, (int) (target - offset), SCROLL_DURATION);
        removeCallbacks(step);
        postOnAnimation(step);
    }
}
