/*
 * Builds a strip of 26 letter views, A to Z, and turns touches on it into letter-change events.
 * Every touch is intercepted by the layout and fed to a GestureDetector, whose down and scroll
 * callbacks call onTrack. onTrack hit-tests the touch point against each child's bounds, marks the
 * touched letter as pressed, and notifies the listener when the letter under the finger changes.
 * ACTION_UP and ACTION_CANCEL call onTrack with up set to true, which releases every child and
 * forgets the remembered selection.
 */
package com.welvibex.app.ui.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvibex.app.R;

/**
 * 字母追踪器
 */
public class SchneiderInitialSeekBar extends LinearLayout {


    /**
     * 字母改变事件的回调接口
     */
    public static interface OnInitialChangedListener {

        /**
         * 首字母变化时触发
         * @param initial {@link Initial 首字母}
         */
        void onInitialChanged(Initial initial);

    }

    /**
     * 原始字母
     */
    public static class Initial {

        /**
         * 原始字母字符
         */
        public final char original;

        /**
         * 转换为大写
         */
        public final char upperCase;

        /**
         * 转换为小写
         */
        public final char lowerCase;

        /**
         * 以字符串形式
         */
        public final String string;

        /**
         * Case forms and the string are derived once; e.g. 'a' gives upperCase 'A', lowerCase 'a'
         * and string "a".
         */
        Initial(char original) {
            this.original = original;
            this.upperCase = Character.toUpperCase(original);
            this.lowerCase = Character.toLowerCase(original);
            this.string = Character.toString(original);
        }

        /**
         * 当且仅当指定的字符串的首字符与此首字符相同（不区分大小写）时，返回 true；否则返回 false
         * @param string 需要校验的字符串
         * @return 字符串的首字符与此首字符相同（不区分大小写）时，返回 true；否则返回 false
         */
        public boolean matches(String string) {
            // A null or empty string never matches; only the first character is checked, against
            // both cases, so "apple" and "Apple" both match the initial 'A'.
            if(string == null || string.length() == 0) {
                return false;
            }
            char c = string.charAt(0);
            return(c == upperCase || c == lowerCase);
        }

        @Override
        public int hashCode() {
            // Equality and hash use the original string, so they are case-sensitive: Initial('A')
            // and Initial('a') are not equal even though matches ignores case.
            return string.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            return(this == o || ((o instanceof Initial) && this.string.equals(((Initial) o).string)));
        }

        @Override
        public String toString() {
            return string;
        }

    }


    /**
     * The child last reported to the listener. It is null before any touch, after a release, and
     * while the finger is over no letter.
     */
    private View mSelection;

    /**
     * Both callbacks return true so the detector keeps consuming the gesture; onScroll tracks the
     * latest event rather than the first one.
     */
    private final GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            onTrack(event, false);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
            onTrack(secondEvent, false);
            return true;
        }

    };

    private GestureDetector mGestureDetector;

    private OnInitialChangedListener mOnInitialChangedListener;


    public SchneiderInitialSeekBar(Context context) {
        super(context);
        initialize(context);
    }

    public SchneiderInitialSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SchneiderInitialSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * 初始化各字母子视图
     * @param context 上下文对象 {@link Context}
     */
    private void initialize(Context context) {
        mGestureDetector = new GestureDetector(context, mOnGestureListener);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Children are added in alphabetical order, and each one is tagged with its Initial so
        // that onTrack can read the letter back from the hit view.
        for(char i = 'A'; i <= 'Z'; ++i) {
            Initial tag = new Initial(i);

            // Inflating with this view as root but without attaching lets the item get layout
            // params built for this layout before addView.
            TextView textView = (TextView) inflater.inflate(R.layout.item_initial, this, false);
            textView.setTag(tag);
            textView.setText(tag.toString());

            this.addView(textView);
        }
    }

    /**
     * 将触控事件交给自己处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Always returning true routes every event, even one that starts on a letter, to this
        // view's onTouchEvent, so the children never handle touches themselves.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. Release and cancel are handled separately because
        // the detector callbacks used here only cover down and scroll.
        mGestureDetector.onTouchEvent(event);

        switch(MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.onTrack(event, true);
                break;
            }
            default:
                break;
        }

        return true;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Forwards only real changes, because onTrack calls this on every move event.
        if(this.isPressed() != pressed) {
            super.setPressed(pressed);
        }
    }

    /**
     * Left empty so that pressing the strip does not press all letters at once; onTrack sets each
     * child's pressed state itself.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {}

    /**
     * 设置字母改变时的回调监听器
     * @param listener 字母改变回调监听器对象 {@link OnInitialChangedListener}
     */
    public void setOnInitialChangedListener(OnInitialChangedListener listener) {
        mOnInitialChangedListener = listener;
    }

    void onTrack(MotionEvent event, boolean up) {
        View selection = null;

        // Event coordinates are relative to this view, the same frame as the children's left, top,
        // right and bottom, so they can be compared directly.
        int x = (int) event.getX();
        int y = (int) event.getY();

        int count = this.getChildCount();

        // The hit child is pressed while tracking and released on up; every other child is
        // released. The bounds are half-open, so two adjacent letters never both match one point.
        for(int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);

            if(inChild(child, x, y)) {
                selection = child;
                child.setPressed(!up);
            }
            else {
                child.setPressed(false);
            }
        }

        // Clearing on up makes the next touch on the same letter report it again.
        if(up) {
            mSelection = null;
        }
        else if(mSelection != selection) {
            mSelection = selection;
            if(selection != null) {
                Initial initial = (Initial) selection.getTag();
                if(initial != null && mOnInitialChangedListener != null) {
                    mOnInitialChangedListener.onInitialChanged(initial);
                }
            }
        }

        this.setPressed(!up);
    }

    /**
     * Left and top edges are inside, right and bottom edges are outside; e.g. for a child spanning
     * x 0 to 40, x = 40 belongs to the next child.
     */
    private boolean inChild(View child, int x, int y) {
        return x >= child.getLeft() && x < child.getRight()
                && y >= child.getTop() && y < child.getBottom();
    }

}
