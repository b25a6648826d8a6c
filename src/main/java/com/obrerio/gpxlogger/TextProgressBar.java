/*
 * Progress bar that draws a text string centred over the bar, in white with a black shadow, scaled
 * to the bar's drawing area.
 */
package com.obrerio.gpxlogger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

class TextProgressBar extends ProgressBar {
    private final Rect textBounds = new Rect();
    private final Paint paint;
    private int textColor = Color.WHITE;
    private int shadowColor = Color.BLACK;
    private String text = "";

    TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty string draws only the bar.
        if (text.length() == 0) {
            return;
        }

        canvas.getClipBounds(textBounds);
        // Text height is 80% of the clip height, so a 50 px clip gives 40 px text. getTextBounds
        // then reuses textBounds for the text's own box, and subtracting that box's centre places
        // the text in the middle of the view.
        paint.setTextSize((int) (textBounds.height() / 1.25));
        paint.getTextBounds(text, 0, text.length(), textBounds);
        int x = (getWidth() / 2) - textBounds.centerX();
        int y = (getHeight() / 2) - textBounds.centerY();
        paint.setColor(textColor);
        // Shadow radius and offset scale with y, so taller views get a larger shadow.
        paint.setShadowLayer(y / 10f, y / 10f, y / 10f, shadowColor);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        canvas.drawText(text, x, y, paint);
    }

    public synchronized void setText(String text) {
        this.text = text;
        drawableStateChanged();
    }
}
