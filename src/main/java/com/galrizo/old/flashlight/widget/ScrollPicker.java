/*
 * Turns touch gestures into a position along a strip of equal-sized items and draws the items
 * around the centred one through drawItem. Drags, flings and snaps all pass through moveTo, which
 * clamps the position, rounds it to the nearest item as selectedPosition and keeps the remainder
 * in offset. Flings and snaps run on the Scroller, using its x axis even when the picker is
 * vertical. scrollStep advances them until settle zeroes the offset and reports a newly settled
 * item. Nothing is drawn or handled before onSizeChanged sets itemSize.
 */
package com.galrizo.old.flashlight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.galrizo.old.flashlight.R;
import com.galrizo.old.flashlight.util.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 滚动选择器基类。一条横向或纵向的条带，同时显示 visibleItems 项，选中项在中间；
 * 拖动移动条带，快速滑动后惯性减速，松手后停在最近的一项，可点击两侧的项将其移到中间。
 * 子类在 drawItem 中绘制每一项。
 */
public abstract class ScrollPicker<T> extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPicker scrollPicker, int position);
    }

    private List<T> data = new ArrayList<>();
    private boolean horizontal = false;
    private int visibleItems = 3;
    private int itemSize;
    /** 居中的一项 */
    private int selectedPosition;
    /**
     * 条带离开居中位置的偏移，正值为向右（向下）移动，即前一项向中间靠近。
     * 超过半项时居中项随之改变，所以绝对值不超过半项。
     */
    private float offset;
    /** 上次停稳时的选中项，停在另一项上时才回调 */
    private int settledPosition;
    private boolean canTap = true;
    private OnSelectedListener listener;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /** 逐帧推进惯性滑动或归位动画，结束后停稳 */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                moveTo(scroller.getCurrX());
                // Reposts itself about every 16 ms while the Scroller is still moving; the first
                // run after the Scroller ends calls settle instead.
                postDelayed(this, 16);
            } else {
                settle();
            }
        }
    };

    public ScrollPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap and drops the pending frame, so the finger
                // takes over from the current position.
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous finger position minus the current one, so moving the
                // finger left raises the position and brings later items towards the centre.
                moveTo(position() + (horizontal ? distanceX : distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int velocity = Math.round(horizontal ? velocityX : velocityY);
                // The velocity is negated because the position grows as content moves against the
                // finger; the bounds keep the fling between the first and last item.
                scroller.fling(Math.round(position()), 0, -velocity, 0, 0, (data.size() - 1) * itemSize, 0, 0);
                // 终点对齐到最近的一项，惯性停下时正好停稳
                scroller.setFinalX(Math.round(scroller.getFinalX() / (float) itemSize) * itemSize);
                post(scrollStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!canTap) {
                    return false;
                }
                float pos = horizontal ? e.getX() : e.getY();
                // 点中的是居中项前后的第几项
                int slot = (int) Math.floor((pos - offset) / itemSize) - visibleItems / 2;
                // Items are drawn shifted by offset, so offset is removed before dividing. With 3
                // visible items of 100 px and no offset, a tap at 250 gives floor(2.5) - 1 = 1,
                // the next item. A tap at 150 gives 0, the centre, which is ignored.
                if (slot == 0) {
                    return false;
                }
                scrollToIndex(clamp(selectedPosition + slot));
                return true;
            }
        });
    }

    /**
     * 从XML中读取属性
     * @param attrs XML属性集合
     */
    private void readAttributes(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ScrollPicker);
            horizontal = array.getBoolean(R.styleable.ScrollPicker_horizontal, horizontal);
            visibleItems = array.getInt(R.styleable.ScrollPicker_visibleItems, visibleItems);
            array.recycle();
        }
    }

    /**
     * 绘制一项
     * @param index 数据下标
     * @param direction 0 为居中项，-1、1 为它前后相邻的项，更远的项依此类推
     * @param offset 条带的滚动偏移，不超过一项
     * @param itemPos 该项在滚动方向上的起点
     */
    public abstract void drawItem(Canvas canvas, List<T> data, int index, int direction, float offset, float itemPos);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemSize == 0) {
            return;
        }
        int half = visibleItems / 2;
        // 两侧各多画一项，滑动时露出的半项也能看到
        for (int i = -half - 1; i <= half + 1; i++) {
            int index = selectedPosition + i;
            if (index >= 0 && index < data.size()) {
                // With 3 items of 100 px and offset 0, items -1, 0 and 1 start at 0, 100 and 200;
                // the extra items at -100 and 300 show only while the strip is moving.
                drawItem(canvas, data, index, i, offset, (half + i) * itemSize + offset);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a 320 px strip with 3 items gives 106, leaving 2 px unused.
        itemSize = (horizontal ? w : h) / visibleItems;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemSize == 0 || data.isEmpty()) {
            return false;
        }
        // The detector runs first, so a fling or tap on this release has already started the
        // Scroller before the check below.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // 松手时既没有惯性滑动也没有点选，回到最近的一项
            scrollToIndex(selectedPosition);
        }
        return true;
    }

    /** 条带在滚动方向上的位置，第 n 项居中时为 n * itemSize */
    private float position() {
        return selectedPosition * itemSize - offset;
    }

    private void moveTo(float position) {
        // For example, with itemSize 100 a position of 260 gives index round(2.6) = 3 and offset
        // 300 - 260 = 40, and position() then returns 260 again.
        position = Math.max(0, Math.min((data.size() - 1) * itemSize, position));
        int index = Math.round(position / itemSize);
        if (index != selectedPosition) {
            // 每经过一项播放一次调节音效
            SoundPlayer.play(getContext(), 2);
            selectedPosition = index;
        }
        offset = index * itemSize - position;
        invalidate();
    }

    /** 选中项限定在 0 ~ size-1 */
    private int clamp(int position) {
        return Math.max(0, Math.min(data.size() - 1, position));
    }

    private void scrollToIndex(int index) {
        // Dropping the pending frame first keeps a single frame chain running; a snap always takes
        // 250 ms, whatever the distance.
        removeCallbacks(scrollStep);
        int from = Math.round(position());
        scroller.startScroll(from, 0, index * itemSize - from, 0, 250);
        post(scrollStep);
    }

    private void settle() {
        offset = 0;
        invalidate();
        SoundPlayer.play(getContext(), 3);
        // Only a change from the last settled item reaches the listener, so a snap back to the
        // same item reports nothing.
        if (selectedPosition != settledPosition) {
            settledPosition = selectedPosition;
            if (listener != null) {
                listener.onSelected(this, selectedPosition);
            }
        }
    }

    public void setData(List<T> data) {
        this.data = data;
        // Clamps the current selection again against the new list and resets offset and
        // settledPosition without calling the listener.
        setSelectedPosition(selectedPosition);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = clamp(position);
        settledPosition = selectedPosition;
        offset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setCanTap(boolean canTap) {
        this.canTap = canTap;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public int getItemSize() {
        return itemSize;
    }

    public int getItemWidth() {
        return horizontal ? itemSize : getWidth();
    }

    public int getItemHeight() {
        return horizontal ? getHeight() : itemSize;
    }
}
