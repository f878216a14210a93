/*
 * A circular color picker that draws a palette image, scaled to a square twice outerRadius wide,
 * at the origin and puts a filled selector disc on top. Touch moves keep the selector within
 * outerRadius minus selectorRadius of the center, and points beyond that are pulled back along
 * their direction from the center. The listener then gets the palette pixel under the selector.
 * The measured size equals the bitmap size, so touch coordinates index the bitmap directly.
 */
package com.calrivio.safepic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrivio.safepic.R;

/**
 * 调色板
 */
public class ColorPickView extends View {
    private Bitmap colorBitmap;
    private Paint bitmapPaint;

    private Paint selectorPaint;

    private int selectorColor;

    private int selectorRadius;

    private Point selectorPoint;

    private Point center;

    private Context context;

    private int distance;

    private OnColorChangedListener colorChangedListener;

    private int outerRadius;


    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * 计算两个point间的弧度
     *
     * @param p    中心点
     * @param next 动点
     * @return float 弧度
     */
    public static float angle(Point p, Point next) {
        // acos of dx over the length gives 0 to π, and the sign taken from the y comparison
        // extends that to −π to π. For example, center (100,100) and point (100,50) give −π/2. Two
        // equal points give 0/0, which is NaN.
        float deltaX = next.x - p.x;
        float deltaY = next.y - p.y;
        return ((float) Math.acos(deltaX / ((float) Math.sqrt(deltaX * deltaX + deltaY * deltaY)))) * (next.y < p.y ? -1 : 1);
    }

    /**
     * 偏移某弧度的一个点
     */
    public static Point offsetPoint(Point p0, Point p1, int offset) {
        // Each step component, offset times the cosine or sine of the angle, is truncated toward
        // zero by the int cast.
        float angle = angle(p0, p1);
        return new Point(p0.x + (int) (offset * Math.cos(angle)), p0.x + (int) (offset * Math.sin(angle)));
    }

    /**
     * 计算两点间距离
     */
    public static int distance(float x0, float y0, float x1, float y1) {
        // Euclidean distance truncated to int, e.g. (0,0) to (3,4) gives 5, and 90.9 becomes 90.
        return (int) Math.sqrt(Math.pow(x0 - x1, 2) + Math.pow(y0 - y1, 2));
    }

    /**
     * 属性初始化
     */
    private void initAttributes(AttributeSet attrs) {

        TypedArray attributes = this.context.obtainStyledAttributes(attrs,
                R.styleable.color_picker);

        try {

            // Defaults are a 100 px radius, a 10 px selector and white.
            this.outerRadius = attributes.getDimensionPixelOffset(R.styleable.color_picker_paletteRadius, 100);

            this.selectorRadius = attributes.getDimensionPixelOffset(R.styleable.color_picker_indicatorRadius, 10);

            this.selectorColor = attributes.getColor(R.styleable.color_picker_indicatorColor, Color.WHITE);

        } finally {
            attributes.recycle();
        }

        // With filter false the palette is resized by nearest pixel to 2·outerRadius per side,
        // e.g. 200 × 200 for the default radius.
        this.colorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_palette);

        this.colorBitmap = Bitmap.createScaledBitmap(this.colorBitmap, outerRadius * 2, outerRadius * 2, false);

        this.center = new Point(outerRadius, outerRadius);

        // This is a copy of center, so later set calls on the selector never move the center.
        this.selectorPoint = new Point(this.center);

        this.bitmapPaint = new Paint();

        this.bitmapPaint.setAntiAlias(true);

        this.selectorPaint = new Paint();

        // Paint defaults to FILL style, so the selector draws as a solid disc.
        this.selectorPaint.setColor(this.selectorColor);
    }

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        this.initAttributes(attrs);
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        this.initAttributes(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.colorBitmap, 0, 0, this.bitmapPaint);
        canvas.drawCircle(this.selectorPoint.x, this.selectorPoint.y, this.selectorRadius, this.selectorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the view always claims exactly the bitmap's size.
        setMeasuredDimension(outerRadius * 2, outerRadius * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                this.distance = distance(event.getX(), event.getY(), this.center.x, this.center.y);
                // With radius 100 and selector 10 the limit is 90. A move to (100,0) lies 100
                // away, so the selector is pulled to (100,10), 90 above the center.
                if (this.distance <= this.outerRadius - this.selectorRadius) {
                    this.selectorPoint.set((int) event.getX(), (int) event.getY());
                } else {
                    this.selectorPoint = offsetPoint(
                            this.center,
                            new Point((int) event.getX(), (int) event.getY()),
                            outerRadius - this.selectorRadius
                    );
                }
                // The listener is called unconditionally, so it must be set before the first move
                // or up event. The selector stays inside the bitmap, so getPixel gets in-range
                // coordinates.
                this.colorChangedListener.onColorChanged(this.colorBitmap.getPixel(selectorPoint.x, selectorPoint.y));
                break;
            case MotionEvent.ACTION_DOWN:
                this.distance = distance(event.getX(), event.getY(), this.center.x, this.center.y);
                // A down outside the limit is consumed without a redraw, so the moves that follow
                // still arrive. A down inside only redraws, and the selector first moves on the
                // next move or up event.
                if (this.distance > this.outerRadius - this.selectorRadius) {
                    return true;
                }
        }
        this.invalidate();
        return true;
    }

    /**
     * 接口
     */
    public void setOnColorChangedListener(OnColorChangedListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }
}
