/*
 * Draws each Bitmap item of the ScrollPicker base class into a box along the scroll axis, then
 * optionally scales it. drawItem picks the box by drawMode: stretched over the item slot (1), a
 * fixed-size box centered in the slot (3), or, for any other value, the bitmap's aspect ratio kept
 * (2). onSizeChanged, setDrawMode and setFixedSize set the cross-axis edges of those boxes from
 * the view size; drawItem fills in only the scroll-axis edges per item. scaleRect then shrinks a
 * copy using minScale, maxScale and the direction and offset given to drawItem.
 */
package com.galrizo.old.flashlight.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.galrizo.old.flashlight.R;

import java.util.List;

/** 
 * 描述: 使用图片集合的一个示例
 */
public class BitmapScrollPicker extends ScrollPicker<Bitmap> {

    /** 绘制模式: 1 拉伸, 2 缩放, 3 中间区域 */
    private int drawMode = 1;

    /**
     * Whole-bitmap source; left and top stay 0 and drawItem sets right and bottom to the bitmap
     * size.
     */
    private Rect srcRect = new Rect();
    /**
     * Box for modes 1 and 2; its cross-axis edges persist between draws while drawItem rewrites
     * the scroll-axis edges.
     */
    private Rect itemRect = new Rect();
    /**
     * Box for mode 3, sized by fixedWidth and fixedHeight.
     */
    private Rect centerRect = new Rect();
    /**
     * Working copy passed to scaleRect, so its in-place shrinking never builds up in itemRect or
     * centerRect.
     */
    private Rect drawRect = new Rect();
    private int viewWidth, viewHeight;

    /**
     * With both at 1.0, scaleRect leaves the box unchanged.
     */
    private float minScale = 1.0f;
    private float maxScale = 1.0f;
    Paint paint = new Paint();

    // 固定绘制尺寸
    private int fixedWidth = -1;
    /**
     * -1 means unset; in mode 3 onSizeChanged then uses the whole view size.
     */
    private int fixedHeight = -1;
    
    /**构造函数*/
    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**构造函数*/
    public BitmapScrollPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        readAttributes(attrs);
    }

    /**
     * 该函数根据不同的绘制模式 及缩放属性等进行缩放Rect绘制区域大小
     * @param src 要缩放的区域
     * @param direction 滚动方向
     * @param itemSize Item尺寸
     * @param offset 偏移量
     */
    private void scaleRect(Rect src, int direction, int itemSize, float offset) {
        if (minScale == 1.0f && maxScale == 1.0f) {
            return;
        }
        float diffOffset = 0;
        // Equal scales shrink the box evenly about its center. Example: width 100 and minScale 0.8
        // give diffOffset 10, so the box becomes 80 wide; the edges are ints, so fractions are
        // truncated.
        if (minScale == maxScale) {
            // 最小与最大缩放比例相同, 按固定比例缩放
            diffOffset = (src.width() - minScale * src.width()) / 2;
            src.left += diffOffset;
            src.right -= diffOffset;
            diffOffset = (src.height() - minScale * src.height()) / 2;
            src.top += diffOffset;
            src.bottom -= diffOffset;
            return;
        }
        // 确保方向不变, 而且数据有效, 才计算偏移
        switch (direction) {
        // Direction -1 expects a non-negative offset; a negative one falls back to minScale.
        case -1: {
            if(offset < 0) {
                // 异常, 数值走向不对, 没有效果
                diffOffset = (src.width() - minScale * src.width()) / 2;
                src.left += diffOffset;
                src.right -= diffOffset;
                diffOffset = (src.height() - minScale * src.height()) / 2;
                src.top += diffOffset;
                src.bottom -= diffOffset;
                return;
            }
            // Scale runs from minScale at offset 0 to maxScale at an offset equal to itemSize.
            // Example: minScale 0.5, maxScale 1, itemSize 200 and offset 100 give ratio 0.5 and
            // scale 0.75, so a 100-wide box loses about 12 px on each side.
            float ratio = Math.abs(offset) / itemSize;
            diffOffset = (src.width() - (minScale + (maxScale - minScale) * ratio) * src.width()) / 2;
            src.left += diffOffset;
            src.right -= diffOffset;
            diffOffset = (src.height() - (minScale + (maxScale - minScale) * ratio) * src.height()) / 2;
            src.top += diffOffset;
            src.bottom -= diffOffset;
            break;
        }
        // Mirror of -1: here the offset must not be positive.
        case 1: {
            if(offset > 0) {
                // 异常, 数值走向不对, 没有效果
                diffOffset = (src.width() - minScale * src.width()) / 2;
                src.left += diffOffset;
                src.right -= diffOffset;
                diffOffset = (src.height() - minScale * src.height()) / 2;
                src.top += diffOffset;
                src.bottom -= diffOffset;
                return;
            }
            float ratio = Math.abs(offset) / itemSize;
            diffOffset = (src.width() - (minScale + (maxScale - minScale) * ratio) * src.width()) / 2;
            src.left += diffOffset;
            src.right -= diffOffset;
            diffOffset = (src.height() - (minScale + (maxScale - minScale) * ratio) * src.height()) / 2;
            src.top += diffOffset;
            src.bottom -= diffOffset;
            break;
        }
        case 0: {
            // Reversed ratio: offset 0 gives maxScale and an offset equal to itemSize gives
            // minScale.
            float ratio = (itemSize - Math.abs(offset)) / itemSize;
            diffOffset = (src.width() - (minScale + (maxScale - minScale) * ratio) * src.width()) / 2;
            src.left += diffOffset;
            src.right -= diffOffset;
            diffOffset = (src.height() - (minScale + (maxScale - minScale) * ratio) * src.height()) / 2;
            src.top += diffOffset;
            src.bottom -= diffOffset;
            break;
        }
        default: {
            // Any other direction uses minScale.
            diffOffset = (src.width() - minScale * src.width()) / 2;
            src.left += diffOffset;
            src.right -= diffOffset;
            diffOffset = (src.height() - minScale * src.height()) / 2;
            src.top += diffOffset;
            src.bottom -= diffOffset;
            break;
        }
        }
    }

    /** 
     * 从XML中读取属性
     * @param attrs XML属性集合
     */
    private void readAttributes(AttributeSet attrs) {
        if(null != attrs) {
            // Each attribute defaults to the current field value, so a missing one keeps 1, -1 or
            // 1.0; null attrs skip reading entirely.
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.BitmapScrollPicker);
            drawMode = array.getInt(R.styleable.BitmapScrollPicker_drawMode, drawMode);
            fixedWidth = array.getDimensionPixelOffset(R.styleable.BitmapScrollPicker_fixedWidth, fixedWidth);
            fixedHeight = array.getDimensionPixelOffset(R.styleable.BitmapScrollPicker_fixedHeight, fixedHeight);
            minScale = array.getFloat(R.styleable.BitmapScrollPicker_minScale, minScale);
            maxScale = array.getFloat(R.styleable.BitmapScrollPicker_maxScale, maxScale);
            // The TypedArray must not be used after recycle.
            array.recycle();
        }
    }

    /**
     * 设置固定宽度和高度
     * @param width 宽度
     * @param height 高度
     */
    public void setFixedSize(int width, int height) {
        // Only the cross axis is set here; drawItem places the box along the scroll axis for each
        // item. Example: horizontal with viewHeight 300 and height 100 gives top 100 and bottom
        // 200. viewWidth and viewHeight are 0 until onSizeChanged runs.
        if(isHorizontal()) {
            centerRect.top = (viewHeight - height) / 2;
            centerRect.bottom = (viewHeight - height) / 2 + height;
        } else {
            centerRect.left = (viewWidth - width) / 2;
            centerRect.right = (viewWidth - width) / 2 + width;
        }
        fixedWidth = width;
        fixedHeight = height;
        invalidate();
    }

    // 执行绘制
    @Override
    public void drawItem(Canvas canvas, List<Bitmap> src, int index,
            int direction, float offset, float itemPos) {
        // index must be valid for src; size is the slot length along the scroll axis.
        int size = getItemSize();
        Bitmap bmp = src.get(index);
        srcRect.right = bmp.getWidth();
        srcRect.bottom = bmp.getHeight();
        if (drawMode == 1) {
            // 位图拉伸绘制
            if(!isHorizontal()) {
                // Stretch: the slot runs from itemPos to itemPos plus size, and the cross axis
                // comes from onSizeChanged.
                itemRect.top = (int) itemPos;
                itemRect.bottom = (int) (itemPos + size);
            } else {
                itemRect.left = (int) itemPos;
                itemRect.right = (int) (itemPos + size);
            }
            drawRect.set(itemRect);
        } else if(drawMode == 3) {
            // 位图中间区域绘制
            if(isHorizontal()) {
                // Example: itemPos 200, size 150 and fixedWidth 100 give left 225 and right 325.
                centerRect.left = (int) itemPos + (size - fixedWidth) / 2;
                centerRect.right = centerRect.left + fixedWidth;
            } else {
                centerRect.top = (int) itemPos + (size - fixedHeight) / 2;
                centerRect.bottom = centerRect.top + fixedHeight;
            }
            drawRect.set(centerRect);
        } else {
            // 位图缩放绘制
            float scale;
            int bmpLength;
            if (isHorizontal()) {
                // Fit the bitmap to itemRect's cross-axis extent, then center its scaled length in
                // the slot. Example: vertical, itemRect 100 wide, a bitmap 200 wide and 100 high
                // give scale 0.5 and length 50; with size 150, diff is 50, so the box spans
                // itemPos+50 to itemPos+100.
                scale = itemRect.height() * 1.0f / bmp.getHeight();
                bmpLength = bmp.getWidth();
            } else {
                scale = itemRect.width() * 1.0f / bmp.getWidth();
                bmpLength = bmp.getHeight();
            }
            // If the scaled length exceeds size, diff is negative and the box reaches past the
            // slot.
            int diff = (int) ((size - bmpLength * scale) / 2.0f);
            if (!isHorizontal()) {
                itemRect.top = (int) (itemPos + diff);
                itemRect.bottom = (int) (itemPos + size - diff);
            } else {
                itemRect.left = (int) (itemPos + diff);
                itemRect.right = (int) (itemPos + size - diff);
            }
            drawRect.set(itemRect);
        }
        scaleRect(drawRect, direction, size, offset);
        canvas.drawBitmap(bmp, srcRect, drawRect, paint);
    }

    /**
     * 获取Item的绘制方式
     * @return 绘制方式
     */
    public int getDrawMode() {
        return drawMode;
    }

    /**
     * 获取最大缩放比例
     * @return 最大缩放比例
     */
    public float getMaxScale() {
        return maxScale;
    }

    /**
     * 获取最小缩放比例
     * @return 最小缩放比例
     */
    public float getMinScale() {
        return minScale;
    }

    // 绘制区域尺寸发生改变
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for setFixedSize and setDrawMode.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (drawMode == 1) {
            // 位图拉伸绘制
            if(isHorizontal()) {
                itemRect.top = 0;
                itemRect.bottom = viewHeight;
            } else {
                itemRect.left = 0;
                itemRect.right = viewWidth;
            }
        } else if (drawMode == 3) {
            // 位图中间区域绘制
            if(fixedWidth == -1) {
                // When fixedWidth is -1, both fixed dimensions are taken from the view.
                fixedWidth = viewWidth;
                fixedHeight = viewHeight;
            }
            setFixedSize(fixedWidth, fixedHeight);
        } else {
            // 位图缩放绘制
            int size = 0;
            if(isHorizontal()) {
                // A square band across the view, centered and no wider than the item. Example:
                // horizontal with viewHeight 300 and item width 200 gives top 50 and bottom 250.
                size = Math.min(viewHeight, getItemWidth());
                itemRect.top = viewHeight / 2 - size / 2;
                itemRect.bottom = viewHeight / 2 + size / 2;
            } else {
                size = Math.min(viewWidth, getItemHeight());
                itemRect.left = viewWidth / 2 - size / 2;
                itemRect.right = viewWidth / 2 + size / 2;
            }
        }
    }

    /**
     * 设置Item绘制方式
     * @param drawMode
     *        1 拉伸, 2 缩放, 3 中间区域
     */
    public void setDrawMode(int drawMode) {
        // Computed from the sizes onSizeChanged stored.
        int size = 0;
        if(isHorizontal()) {
            size = Math.min(viewHeight, getItemWidth());
        } else {
            size = Math.min(viewWidth, getItemHeight());
        }
        this.drawMode = drawMode;
        if (this.drawMode == 1) {
            // 位图拉伸绘制
            if(isHorizontal()) {
                itemRect.top = 0;
                itemRect.bottom = viewHeight;
            } else {
                itemRect.left = 0;
                itemRect.right = viewWidth;
            }
        } else if (this.drawMode != 3) {
            // 位图缩放绘制
            if(isHorizontal()) {
                // Any mode other than 1 and 3 gets the centered band; mode 3 keeps centerRect as
                // setFixedSize or onSizeChanged last left it.
                itemRect.top = viewHeight / 2 - size / 2;
                itemRect.bottom = viewHeight / 2 + size / 2;
            } else {
                itemRect.left = viewWidth / 2 - size / 2;
                itemRect.right = viewWidth / 2 + size / 2;
            }
        }
        invalidate();
    }
}
