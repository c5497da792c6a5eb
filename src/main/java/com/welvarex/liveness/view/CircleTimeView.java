package com.welvarex.liveness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A countdown ring: the arc shows the share of time left, the middle the seconds left.
 */
public class CircleTimeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float remaining;
    private int seconds;

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param remaining share of the time left, 0 to 1
     * @param seconds   whole seconds left, shown in the middle
     */
    public void setRemaining(float remaining, int seconds) {
        this.remaining = remaining;
        this.seconds = seconds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 10f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawArc(oval, -90, 360 * remaining, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 3f);
        canvas.drawText(String.valueOf(seconds), getWidth() / 2f,
                (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
