/*
 * Clips an image view's drawing to a rounded rectangle the size of the view. draw paints a white
 * rounded rectangle into one offscreen layer. It then draws the normal image into a second layer
 * whose SRC_IN paint keeps only the pixels over that shape when the layers merge. onLayout sizes
 * rect to the view, and radius is in pixels.
 */
package com.calrivio.safepic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.calrivio.safepic.R;

public class RoundedCornerImageView extends AppCompatImageView {

    private final RectF rect = new RectF();

    private float radius = 6.0f;

    private final Paint maskPaint = new Paint();
    private final Paint shapePaint = new Paint();

    public RoundedCornerImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        shapePaint.setAntiAlias(true);
        shapePaint.setColor(Color.WHITE);

        if (attrs != null) {
            // get the radius attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView);

            float dpToPx = context.getResources().getDisplayMetrics().density;
            // The 6 dp default becomes pixels, e.g. 18 px at density 3, and is truncated to int as
            // the fallback below.
            radius *= dpToPx;

            // An XML radius, already in pixels, replaces the density-scaled default.
            radius = a.getDimensionPixelSize(R.styleable.RoundedCornerImageView_cornerRadius, (int)radius);
            a.recycle();

        } else {

            float dpToPx = context.getResources().getDisplayMetrics().density;
            radius *= dpToPx;
        }
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(rect, shapePaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, radius, radius, shapePaint);
        // SRC_IN keeps the image only where the first layer already holds the rounded shape, so
        // the corners outside it stay transparent.
        canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // Two restores pop the mask layer and then the shape layer, matching the two saveLayer
        // calls.
        canvas.restore();
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 按控件大小设置绘制区域
        rect.set(0, 0, getWidth(), getHeight());
    }

    /**
     * Takes pixels directly, with no density scaling, and redraws.
     */
    public void setRectRadius(float radius) {
        this.radius = radius;
        invalidate();
    }


}
