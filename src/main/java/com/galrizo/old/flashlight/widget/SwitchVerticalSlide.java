/*
 * A vertical on/off switch made of two ImageView children: child 0 is the track and child 1 the
 * thumb, which moves by translationY. Closed is translation 0, with the thumb's hit box at the
 * track's bottom; open is slideHeight minus topHeight, at the top. onMeasure picks up both
 * children and their sizes, which setOpen and the touch code need. In onTouchEvent, a press that
 * moves at most 15 px toggles, while a drag begun on the thumb follows the finger and toggles only
 * past threshold. Each toggle plays sound 1 and calls the SlideListener.
 */
package com.galrizo.old.flashlight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galrizo.old.flashlight.R;
import com.galrizo.old.flashlight.util.SoundPlayer;

public class SwitchVerticalSlide extends FrameLayout {

    private Context context;
    private View slideView;
    private View topView;
    // 阀值控制
    private float threshold;


    // 上方容器高度
    private float topHeight;
    // 下方滑动按钮宽度、高度
    private float slideWidth, slideHeight;

    /**
     * True while the thumb rests in its bottom position.
     */
    private boolean closed = true;
    private SlideListener listener;
    /**
     * Raw screen Y of the press, used for drag distance; downX and downY, in view coordinates,
     * serve only the thumb hit test.
     */
    private float downRawY;
    private long downTime;
    private float downX, downY;
    /**
     * Set once the finger has moved more than 15 px; release then treats the gesture as a drag,
     * not a tap.
     */
    private boolean dragged;
    // 状态改变后图标是否更新过
    private boolean iconsUpdated;

    public SwitchVerticalSlide(Context context) {
        this(context, null);
    }

    public SwitchVerticalSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchVerticalSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * 是否在可移动范围内
     * @param x 按下时的x坐标
     * @param y 按下时的y坐标
     * @param isClosed 当前状态
     * @return 是否在范围内
     */
    private boolean isInside(float x, float y, boolean isClosed) {
        // This is the thumb's hit box at rest, checked against the press coordinates. Example:
        // topHeight 300 and slideHeight 100 give y from 200 to 300 when closed, or 0 to 100 when
        // not.
        float yt;
        float yb;
        float xt = 0;
        float xb = slideWidth;
        if (isClosed) {
            yb = topHeight;
            yt = topHeight - slideHeight;
        } else {
            yb = slideHeight;
            yt = 0;
        }
        return y >= yt && y <= yb && x >= xt && x <= xb;
    }

    /**
     * 开启
     */
    public void setOpen() {
        // Does nothing until onMeasure has found both children, and moves the thumb only if it is
        // at rest.
        if (topView != null && slideView != null) {
            ((ImageView) slideView).setImageResource(R.drawable.switch_icon_open);
            ((ImageView) topView).setImageResource(R.drawable.switch_icon_bg);
            if (slideView.getTranslationY() == 0){
                slideView.setTranslationY(slideHeight - topHeight);
            }
            closed = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        topView = getChildAt(0);
        slideView = getChildAt(1);
        if (topView != null && slideView != null) {
            // Example: a track 300 high and a thumb 100 high give threshold 60 and an open
            // translation of -200.
            this.topHeight = topView.getMeasuredHeight();
            this.slideWidth = slideView.getMeasuredWidth();
            this.slideHeight = slideView.getMeasuredHeight();
            this.threshold = topHeight / 5;

            // A negative translation is reset to the open offset, so after a re-measure an open or
            // half-dragged thumb sits at the top.
            if (slideView != null && slideView.getTranslationY() < 0){
                slideView.setTranslationY(slideHeight - topHeight);
            }

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true here makes this view receive the rest of the gesture.
            case MotionEvent.ACTION_DOWN:
                // 记录按下的位置和时间
                downRawY = event.getRawY();
                downX = event.getX();
                downY = event.getY();
                dragged = false;
                downTime = System.currentTimeMillis();
                iconsUpdated = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                float y;
                if (closed) {
                    y = event.getRawY() - downRawY;
                    // A press off the thumb never moves it; movement past 15 px only marks a drag
                    // so that release does not toggle.
                    if (!isInside(downX, downY, true)) {
                        if (Math.abs(y) > 15) {
                            dragged = true;
                        }
                        break;
                    }
                    if (y < 0) {
                        // 手指拖动上方自动更新图标
                        if (System.currentTimeMillis() - downTime > 300) {
                            iconsUpdated = true;
                            if (-y > threshold) {
                                ((ImageView) slideView).setImageResource(R.drawable.switch_icon_open);
                            } else {
                                ((ImageView) slideView).setImageResource(R.drawable.switch_icon_close);
                            }
                            ((ImageView) topView).setImageResource(R.drawable.switch_icon_bg);
                        }

                        dragged = y < -15 ? true : dragged;
                        if (dragged) {
                            // Follows the finger but stops at the open position. Example: an open
                            // offset of -200 and y of -250 give -200.
                            if (y > slideHeight - topHeight) {
                                slideView.setTranslationY(y);
                            } else {
                                slideView.setTranslationY(slideHeight - topHeight);
                            }
                        }
                    } else {
                        if (y > 15) {
                            dragged = true;
                        }
                        ((ImageView) slideView).setImageResource(R.drawable.switch_icon_close);
                        // Dragging down from closed keeps the thumb at rest.
                        slideView.setTranslationY(0);
                    }

                } else {
                    y = event.getRawY() - downRawY;
                    if (!isInside(downX, downY, false)) {
                        if (Math.abs(y) > 15) {
                            dragged = true;
                        }
                        break;
                    }
                    if (y > 0) {
                        //手指拖动下方自动更新图标
                        if (System.currentTimeMillis() - downTime > 300) {
                            iconsUpdated = true;
                            if (y > threshold) {
                                ((ImageView) slideView).setImageResource(R.drawable.switch_icon_close);
                            } else {
                                ((ImageView) slideView).setImageResource(R.drawable.switch_icon_open);
                            }
                            ((ImageView) topView).setImageResource(R.drawable.switch_icon_bg);
                        }

                        dragged = y > 15 ? true : dragged;
                        if (dragged) {
                            // The open offset plus the downward distance, clamped at 0. Example:
                            // -200 plus 50 gives -150.
                            y = slideHeight - topHeight + y;
                            if (y < 0) {
                                slideView.setTranslationY(y);
                            } else {
                                slideView.setTranslationY(0);
                            }
                        }
                    } else {
                        if (y < -15) {
                            dragged = true;
                        }
                        ((ImageView) slideView).setImageResource(R.drawable.switch_icon_open);
                        // Dragging up from open keeps the thumb at the top.
                        slideView.setTranslationY(slideHeight - topHeight);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap toggles wherever it lands in the view. setSlideListener must have been
                // called before any toggle, since onToggle is called on the listener directly.
                if (!dragged) {
                    if (closed) {
                        SoundPlayer.play(context, 1);
                        // 点击切换状态
                        ((ImageView) slideView).setImageResource(R.drawable.switch_icon_open);
                        ((ImageView) topView).setImageResource(R.drawable.switch_icon_bg);
                        getChildAt(1).setTranslationY(slideHeight - topHeight);
                        closed = false;
                        listener.onToggle(true);
                        break;
                    } else {
                        SoundPlayer.play(context, 1);
                        // 点击切换状态
                        ((ImageView) slideView).setImageResource(R.drawable.switch_icon_close);
                        ((ImageView) topView).setImageResource(R.drawable.switch_icon_bg);
                        slideView.setTranslationY(0);
                        closed = true;
                        listener.onToggle(false);
                        break;
                    }
                }


                // A drag begun off the thumb ends with no change.
                if (closed) {
                    if (!isInside(downX, downY, true)) {
                        break;
                    }
                    // An upward distance past threshold opens; a shorter drag snaps back to 0.
                    // Example: with threshold 60, an 80 px drag opens.
                    if (downRawY - event.getRawY() > threshold) {
                        slideView.setTranslationY(slideHeight - topHeight);
                        // Icons already set by the move preview are left as they are.
                        if (!iconsUpdated) {
                            ((ImageView) slideView).setImageResource(R.drawable.switch_icon_open);
                            ((ImageView) topView).setImageResource(R.drawable.switch_icon_bg);
                        }
                        SoundPlayer.play(context, 1);
                        listener.onToggle(true);
                        closed = false;
                        break;
                    } else {
                        slideView.setTranslationY(0);
                        break;
                    }
                } else {
                    if (!isInside(downX, downY, false))
                        break;
                    // Mirror for open: a downward distance past threshold closes, otherwise the
                    // thumb returns to the open offset.
                    if (event.getRawY() - downRawY > threshold) {
                        slideView.setTranslationY(0);
                        if (!iconsUpdated) {
                            ((ImageView) slideView).setImageResource(R.drawable.switch_icon_close);
                            ((ImageView) topView).setImageResource(R.drawable.switch_icon_bg);
                        }
                        SoundPlayer.play(context, 1);
                        listener.onToggle(false);
                        closed = true;
                        break;
                    } else {
                        slideView.setTranslationY(slideHeight - topHeight);
                        break;
                    }
                }
        }
        // Every event is consumed, including actions not handled above.
        return true;
    }


    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }
}
