/*
 * Draws a label centred over a standard progress bar: setText and setTextColor change the paint
 * state and invalidate, and onDraw paints the bar first and then the text on top.
 */
package jalvidor.slpck.kwangwoon.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws a text centred over itself.
 */
public class TextProgressBar extends ProgressBar {
    public String text = "";
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(Color.BLACK);
        // Sizes the text at 12 scaled pixels; for example, it is 24 px when scaledDensity is 2.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public synchronized void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a colour string it does not
        // recognise.
        textPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = (getWidth() - textPaint.measureText(text)) / 2;
        // Centres the baseline; ascent is negative, so for height 40, ascent -12 and descent 3, y
        // = (40 - 3 + 12) / 2 = 24.5, which places the glyphs from 12.5 to 27.5 around the middle
        // at 20.
        float y = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(text, x, y, textPaint);
    }
}
