// Stand-in for the third-party com.moos.library.CircleProgressView, which no registry serves:
// only the members MedidorEspecifico calls. It draws a track and an arc in a gradient from the
// start to the end colour, and animates the arc from 0 to the end progress (0..100).
package com.moos.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int startColor = Color.BLUE;
    private int endColor = Color.BLUE;
    private boolean circleBroken;
    private boolean trackEnabled;
    private boolean fillEnabled;
    private float trackWidth = 10;
    private long duration = 1000;
    private float endProgress;
    private float progress;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    /** A broken circle leaves a 90 degree gap at the bottom. */
    public void setCircleBroken(boolean circleBroken) {
        this.circleBroken = circleBroken;
    }

    public void setTrackWidth(int trackWidth) {
        this.trackWidth = trackWidth;
    }

    public void setProgressDuration(int duration) {
        this.duration = duration;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    /** A filled arc is drawn as a pie instead of a stroke. */
    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public void startProgressAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, endProgress);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackWidth / 2;
        arc.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        float start = circleBroken ? 135 : -90;
        float sweep = circleBroken ? 270 : 360;
        Paint.Style style = fillEnabled ? Paint.Style.FILL : Paint.Style.STROKE;
        for (Paint paint : new Paint[]{trackPaint, progressPaint}) {
            paint.setStyle(style);
            paint.setStrokeWidth(trackWidth);
        }
        progressPaint.setShader(new LinearGradient(arc.left, 0, arc.right, 0, startColor, endColor, Shader.TileMode.CLAMP));
        if (trackEnabled) canvas.drawArc(arc, start, sweep, fillEnabled, trackPaint);
        canvas.drawArc(arc, start, sweep * progress / 100, fillEnabled, progressPaint);
    }
}
