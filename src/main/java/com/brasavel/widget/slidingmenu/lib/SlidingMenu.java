package com.brasavel.widget.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A content view above and menus behind it. Opening slides the content aside to show the menu
 * (left for MODE LEFT, right for RIGHT) and closing slides it back; the listeners are called when a
 * slide ends. A tap on the uncovered content closes an open menu; with touch mode MARGIN or
 * FULLSCREEN a horizontal drag opens it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int SLIDE_MILLIS = 250;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /** Changes the canvas of a view as the menu opens (percentOpen 0..1; offsetX the content's shift). */
    public interface CanvasTransformer {
        default void transformCanvas(Canvas canvas, float percentOpen, float offsetX) {
            transformCanvas(canvas, percentOpen);
        }

        default void transformCanvas(Canvas canvas, float percentOpen) {
        }
    }

    private static final Paint SHADOW = new Paint();

    static {
        SHADOW.setColor(0x40000000);
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private View mMenu;
    private View mSecondaryMenu;
    private View mContent;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mSlidingEnabled = true;
    private int mBehindOffset;
    private float mBehindScrollScale = 0.33f;
    private boolean mFadeEnabled = true;
    private float mFadeDegree = 0.33f;
    /** The width of the shadow the content casts on the menu beside it. */
    private int mShadowWidth;
    /** The content's shift: 0 closed, the menu's width (signed by side) open. */
    private float mOffset;
    /** The side shown or being shown: LEFT or RIGHT. */
    private int mSide = LEFT;
    private boolean mOpen;
    private Runnable mSlide;

    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;
    private CanvasTransformer mBehindTransformer;
    private CanvasTransformer mAboveTransformer;

    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View content) {
        mAbove.removeAllViews();
        mContent = content;
        mAbove.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return mContent;
    }

    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, mBehind, false));
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            mBehind.removeView(mMenu);
        }
        mMenu = menu;
        mBehind.addView(menu);
        showMenuOfSide(mSide);
    }

    public View getMenu() {
        return mMenu;
    }

    public void setSecondaryMenu(int res) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, mBehind, false));
    }

    public void setSecondaryMenu(View menu) {
        if (mSecondaryMenu != null) {
            mBehind.removeView(mSecondaryMenu);
        }
        mSecondaryMenu = menu;
        mBehind.addView(menu);
        showMenuOfSide(mSide);
    }

    public View getSecondaryMenu() {
        return mSecondaryMenu;
    }

    public void setMode(int mode) {
        mMode = mode;
        mSide = mode == RIGHT ? RIGHT : LEFT;
        showMenuOfSide(mSide);
    }

    public int getMode() {
        return mMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return mSlidingEnabled;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    /** The width of content left in sight when the menu is open. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    public void setBehindOffsetRes(int res) {
        setBehindOffset((int) getResources().getDimension(res));
    }

    public void setShadowWidthRes(int res) {
        mShadowWidth = (int) getResources().getDimension(res);
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setBackgroundImage(int res) {
        setBackgroundResource(res);
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        mBehindTransformer = t;
    }

    public void setAboveCanvasTransformer(CanvasTransformer t) {
        mAboveTransformer = t;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mOpen;
    }

    /** Opens the primary menu: on the left, or on the right in mode RIGHT. */
    public void showMenu() {
        slideTo(mMode == RIGHT ? RIGHT : LEFT, true);
    }

    /** Opens the menu on the right (the secondary one where set). */
    public void showSecondaryMenu() {
        slideTo(RIGHT, true);
    }

    public void showContent() {
        slideTo(mSide, false);
    }

    public void toggle() {
        if (mOpen) {
            showContent();
        } else {
            showMenu();
        }
    }

    /** How far the content moves to open the menu. */
    private int menuWidth() {
        int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, w - mBehindOffset);
    }

    /** In mode RIGHT the secondary menu, where set, is the one shown on the right. */
    private void showMenuOfSide(int side) {
        View shown = side == RIGHT && mSecondaryMenu != null ? mSecondaryMenu : mMenu;
        if (mMenu != null) mMenu.setVisibility(mMenu == shown ? VISIBLE : GONE);
        if (mSecondaryMenu != null) mSecondaryMenu.setVisibility(mSecondaryMenu == shown ? VISIBLE : GONE);
        if (shown != null) {
            LayoutParams lp = (LayoutParams) shown.getLayoutParams();
            lp.width = menuWidth();
            lp.gravity = side == RIGHT ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT;
            shown.setLayoutParams(lp);
        }
    }

    private void slideTo(final int side, final boolean open) {
        removeCallbacks(mSlide);
        if (open && side != mSide) {
            mOffset = 0;
        }
        mSide = side;
        showMenuOfSide(side);
        mSlide = new Slide(mOffset, open ? (side == RIGHT ? -menuWidth() : menuWidth()) : 0, open);
        post(mSlide);
    }

    /** Moves the content from one offset to another over SLIDE_MILLIS, a step a frame, then tells the listener. */
    private class Slide implements Runnable {
        private final float from;
        private final float to;
        private final boolean open;
        private long start = -1;

        Slide(float from, float to, boolean open) {
            this.from = from;
            this.to = to;
            this.open = open;
        }

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            if (start < 0) {
                start = now;
            }
            float done = Math.min(1f, (now - start) / (float) SLIDE_MILLIS);
            setOffset(from + (to - from) * done);
            if (done < 1f) {
                postDelayed(this, 16);
                return;
            }
            mSlide = null;
            mOpen = open;
            if (open && mOpenedListener != null) {
                mOpenedListener.onOpened();
            } else if (!open && mClosedListener != null) {
                mClosedListener.onClosed();
            }
        }
    }

    private void setOffset(float offset) {
        mOffset = offset;
        mAbove.setTranslationX(offset);
        // the menu behind follows at a fraction of the content's pace, in place when fully open
        float open = mSide == RIGHT ? -menuWidth() : menuWidth();
        mBehind.setTranslationX((offset - open) * mBehindScrollScale);
        invalidate();
    }

    private float percentOpen() {
        int w = menuWidth();
        return w == 0 ? 0 : Math.abs(mOffset) / w;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CanvasTransformer t = child == mAbove ? mAboveTransformer : mBehindTransformer;
        int save = canvas.save();
        if (t != null) {
            t.transformCanvas(canvas, percentOpen(), mOffset);
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        if (child == mAbove && mFadeEnabled && percentOpen() > 0) {
            canvas.clipRect(child.getLeft() + child.getTranslationX(), child.getTop(),
                    child.getRight() + child.getTranslationX(), child.getBottom());
            canvas.drawColor((int) (mFadeDegree * percentOpen() * 255) << 24);
        }
        canvas.restoreToCount(save);
        if (child == mAbove && mShadowWidth > 0 && mOffset != 0) {
            float edge = mAbove.getLeft() + mOffset + (mOffset > 0 ? 0 : mAbove.getWidth());
            float from = mOffset > 0 ? edge - mShadowWidth : edge;
            canvas.drawRect(from, 0, from + mShadowWidth, getHeight(), SHADOW);
        }
        return more;
    }

    /** Whether a touch at x lies on the content still in sight beside an open menu. */
    private boolean onUncoveredContent(float x) {
        float left = mAbove.getLeft() + mOffset;
        return x >= left && x <= left + mAbove.getWidth();
    }

    private boolean mayOpenByDrag(float x) {
        if (!mSlidingEnabled || mTouchModeAbove == TOUCHMODE_NONE) {
            return false;
        }
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        int margin = (int) (48 * getResources().getDisplayMetrics().density);
        return mMode == RIGHT ? x >= getWidth() - margin : x <= margin || mMode == LEFT_RIGHT && x >= getWidth() - margin;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return mOpen && onUncoveredContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mOpen && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && mayOpenByDrag(mDownX)) {
                    mDragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return mOpen || mayOpenByDrag(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (!mOpen && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                if (mOpen) {
                    showContent();
                } else if (mDragging) {
                    if (dx < 0 && mMode != LEFT) {
                        showSecondaryMenu();
                    } else if (dx > 0 && mMode != RIGHT) {
                        slideTo(LEFT, true);
                    }
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
