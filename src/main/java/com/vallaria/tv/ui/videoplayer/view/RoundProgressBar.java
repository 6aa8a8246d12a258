/*
 * Draws a progress ring and an optional centred label on a View. Every setter and onDraw are
 * synchronized on the view, so a redraw reads the fields written together by a setter. The one
 * Paint is restyled on each draw: first the stroke for the grey ring and the blue arc, then the
 * fill for the text.
 */
package com.vallaria.tv.ui.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The player's ring: the arc of progress (0 to 100) over a grey ring, with a centred text. The
 * setters may be called off the UI thread, so they redraw with postInvalidate().
 */
public class RoundProgressBar extends View {

    /**
     * Shared by every draw step, so its style, colour and width are set again before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress = 0;
    private String text = "";
    private int textColor = Color.WHITE;
    private float textSize = 48;
    private boolean textVisible = true;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clamps to the 0 to 100 range: 150 is kept as 100 and -5 as 0.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public synchronized void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public synchronized void setTextColor(int color) {
        this.textColor = color;
        postInvalidate();
    }

    public synchronized void setTextSize(int px) {
        this.textSize = px;
        postInvalidate();
    }

    public synchronized void setTextVisibility(boolean visible) {
        this.textVisible = visible;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side. In a 120 by 120 view it is 10 and the
        // radius is 50, so the ring's outer edge at 55 stays inside the view's half-width of 60.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(0xFF1565C0);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        // A null text is skipped instead of being drawn.
        if (textVisible && text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so subtracting half of (descent + ascent) lowers the baseline to
            // centre the glyphs on cy.
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
