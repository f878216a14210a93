/*
 * A circular progress view drawn in onDraw with one shared Paint. It draws a ring outline, then an
 * optional centered percentage, then the progress as an arc along the ring (style 0) or a filled
 * sector (style 1). Colors, sizes, max and style come from XML attributes with defaults. max and
 * progress are read and written under the view's lock, and setProgress redraws through
 * postInvalidate, so it can be called from any thread.
 */
package com.calrivio.safepic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calrivio.safepic.R;

public class RoundProgressBar extends View {

    private Paint paint;

    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;

    private int max;
    private int progress;
    private boolean textVisible;
    private int progressStyle;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public int getCricleColor() {
        return cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Defaults are a red ring, green progress and text, 15 px text, a 5 px stroke and max 100.
        cricleColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
        cricleProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
        textVisible = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        progressStyle = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only the width is used, for both centre coordinates, so the drawing assumes a square
        // view. The radius is inset by half the stroke so the ring stays inside, e.g. width 200
        // and stroke 10 give centre 100 and radius 95.
        int centre = getWidth() / 2;
        int radius = (int) (centre - roundWidth / 2);

        paint.setColor(cricleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        Log.e("log", centre + "");
        // The text is drawn with stroke width 0, and the ring width is restored before the arc.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // Float division, then truncation, e.g. progress 30 of max 120 gives 25; a value of 0%
        // hides the text.
        int percent = (int) ((float) progress / (float) max * 100);
        String percentString = percent + "%";
        float textWidth = paint.measureText(percentString);
        if (textVisible && percent != 0 && progressStyle == 0) {
            // Adding textSize / 2 to centre puts the baseline half a text size below the centre,
            // which roughly centers the digits vertically.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
        }

        paint.setStrokeWidth(roundWidth);
        paint.setColor(cricleProgressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        // Any other style value draws only the ring, and the text appears only for style 0.
        switch (progressStyle) {
            case 0: {
                paint.setStyle(Paint.Style.STROKE);
                // The arc sweeps clockwise from the 3 o'clock position, and integer math truncates
                // the angle. For example, progress 1 of max 7 gives 51 degrees, and max 0 draws no
                // sweep.
                canvas.drawArc(oval, 0, (max == 0 ? 0 : progress * 360 / max), false, paint);
                break;
            }
            case 1: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0) {
                    // useCenter true draws a pie slice to the centre, and nothing is drawn at zero
                    // progress.
                    canvas.drawArc(oval, 0, (max == 0 ? 0 : progress * 360 / max), true, paint);
                }
                break;
            }
        }

    }

    /**
     * These setters only store values, and the change appears on the next redraw.
     */
    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    /**
     * A negative max throws, and the current progress is neither re-clamped nor redrawn.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped to it, so setProgress(150) with max 100 stores 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

}
