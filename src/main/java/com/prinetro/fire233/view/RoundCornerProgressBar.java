/*
 * Draws a pill-shaped bar: first a full-width grey track, then a fill whose width is width *
 * progress / max. Both shapes use a corner radius of half the view height.
 */
package com.prinetro.fire233.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆角进度条
 */
public class RoundCornerProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mProgress;
    private float mMax = 100f;

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMax(float max) {
        mMax = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height makes each end a full semicircle.
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // mRect keeps the track's left, top and bottom, so only the right edge moves; e.g. width
        // 400, progress 25 and max 100 give a 100-pixel fill.
        mRect.right = getWidth() * mProgress / mMax;
        mPaint.setColor(Color.rgb(0xFF, 0xA0, 0x00));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
