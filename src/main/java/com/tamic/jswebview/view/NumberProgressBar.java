// Written here because the JS-bridge web view library (com.tamic.jswebview) that the app uses is not
// served by any registry.
package com.tamic.jswebview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.R;

/**
 * 带数字的横向进度条：已完成部分、百分比文字、未完成部分
 */
public class NumberProgressBar extends View {
    /**
     * Upper bound of the progress value: setProgress clamps to 0..MAX, and onDraw divides by it to
     * get the filled fraction.
     */
    private static final int MAX = 100;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Screen density, used to turn the dp sizes here (stroke widths, text size, gaps) into pixels.
     */
    private final float density;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(getResources().getColor(R.color.number_progress_reached));
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint.setColor(getResources().getColor(R.color.number_progress_unreached));
        unreachedPaint.setStrokeWidth(1 * density);
        textPaint.setColor(getResources().getColor(R.color.number_progress_text));
        textPaint.setTextSize(10 * density);
    }

    /**
     * 进度 0..100
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 120 becomes 100 and -5 becomes 0; invalidate then
        // schedules a redraw with the new value.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the label's line height plus 2dp; resolveSize still respects an exact or
        // at-most height from the parent.
        int height = (int) (textPaint.descent() - textPaint.ascent() + 2 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float textOffset = 3 * density;
        float centerY = getHeight() / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();

        // 文字跟在已完成部分后面，已完成部分的长度按进度比例扣掉文字宽度
        float reachedEnd = getPaddingLeft() + (width - textWidth - 2 * textOffset) * progress / MAX;
        // Example with density 1, no padding, a 300px width and a 30px-wide label at 50%:
        // reachedEnd = (300 - 30 - 6) * 50 / 100 = 132. At 0% no reached line is drawn, and the
        // text starts at the left padding.
        if (progress > 0) {
            canvas.drawLine(getPaddingLeft(), centerY, reachedEnd, centerY, reachedPaint);
        }
        float textStart = progress > 0 ? reachedEnd + textOffset : getPaddingLeft();
        // ascent is negative, so subtracting half of (descent + ascent) from centerY puts the
        // baseline where the glyphs sit vertically centred.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // The unreached line is only drawn if room is left after the label; near 100% it is
        // skipped.
        if (unreachedStart < getWidth() - getPaddingRight()) {
            canvas.drawLine(unreachedStart, centerY, getWidth() - getPaddingRight(), centerY, unreachedPaint);
        }
    }
}
