/*
 * Keeps a bitmap and a crop frame in the bitmap's pixels. setDrawable places the frame, onDraw
 * maps picture and frame to the view with one fit-centre scale and offset, onTouchEvent turns
 * finger movement back into picture pixels, and getCropImage cuts the frame out of the bitmap.
 * Every path that uses scale() first checks that a bitmap is set and the view has a width.
 */
package com.calrivio.safepic.allv.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a crop frame of a fixed aspect ratio over it; dragging
 * moves the frame. The frame is kept in the picture's own pixels, so the crop does not depend on
 * the view's size.
 */
public class CropImageView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private Bitmap bitmap;
    private final RectF frame = new RectF();   // in picture pixels
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(0xFFFFFFFF);
        shadePaint.setColor(0x88000000);
    }

    /** The picture, and the frame's width and height: its ratio, and its size at most. */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        // The drawable must be a BitmapDrawable. The frame shrinks only when the picture is too
        // small: a 1000x500 picture and a 400x400 crop give factors 2.5 and 1.25, capped at 1, so
        // a 400x400 frame at left 300, top 50; a 300x200 picture gives 0.5, a 200x200 frame at
        // left 50, top 0.
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        float scale = Math.min(1f, Math.min(bitmap.getWidth() / (float) cropWidth, bitmap.getHeight() / (float) cropHeight));
        float w = cropWidth * scale, h = cropHeight * scale;
        float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        frame.set(left, top, left + w, top + h);
        invalidate();
    }

    /** The part of the picture under the frame, or null without a picture. */
    public Bitmap getCropImage() {
        if (bitmap == null) return null;
        Rect r = new Rect();
        frame.round(r);
        // Clamps the rounded frame to the picture; the max(1, ...) below keeps createBitmap from
        // getting a zero size.
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /** View pixels per picture pixel: the fit-centre scale. */
    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        float s = scale();
        // Centres the scaled picture: 1000x500 in a 1080x1920 view gives s 1.08, dx 0 and dy 690.
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        RectF f = new RectF(dx + frame.left * s, dy + frame.top * s, dx + frame.right * s, dy + frame.bottom * s);
        // Four bands shade everything outside the frame: full width above and below it, and the
        // left and right parts beside it.
        canvas.drawRect(0, 0, getWidth(), f.top, shadePaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, shadePaint);
        canvas.drawRect(f, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float s = scale();
            // The move in view pixels divided by s is the move in picture pixels, clamped to keep
            // the frame on the picture: at s 1.08 a 432-pixel drag is 400, but a frame at 300..700
            // on a 1000-wide picture moves only 300.
            float ox = Math.max(-frame.left, Math.min(bitmap.getWidth() - frame.right, (event.getX() - lastX) / s));
            float oy = Math.max(-frame.top, Math.min(bitmap.getHeight() - frame.bottom, (event.getY() - lastY) / s));
            frame.offset(ox, oy);
            invalidate();
        }
        // Updated on every event, ACTION_DOWN included, so the first move is measured from the
        // touch-down point; returning true keeps the moves coming.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
