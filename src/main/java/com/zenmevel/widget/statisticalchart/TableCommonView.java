/*
 * Draws a grid table whose first row is the header and whose other rows are the String arrays of
 * the list, in equal-width columns. onMeasure sets the height from the row count, and onDraw fills
 * the header background, centres each cell's text in its column, then draws the horizontal and
 * vertical grid lines. setDataList replaces both inputs and asks for a new layout as well as a
 * redraw, because the height depends on the number of rows.
 */
package com.zenmevel.widget.statisticalchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.util.AppUtil;

import java.util.ArrayList;

/**
 * 通用表格：表头一行（dataTitle），每个String[]一行，列数等于表头的个数，高度随行数
 */
public class TableCommonView extends View {
    private Paint mPaintLine, mPaintText, mPaintTitleBg;
    private ArrayList<String[]> dataList = new ArrayList<>();
    private String[] dataTitle = new String[0];
    /**
     * Row height, 36 dp in pixels, set in the constructor.
     */
    private int tableItemHeight;
    /**
     * Text size of 11 dp in pixels, also used as the text height when centring text vertically.
     */
    private int textSize = AppUtil.dip2px(getContext(), 11);

    public TableCommonView(Context context) {
        this(context, null);
    }

    public TableCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tableItemHeight = AppUtil.dip2px(getContext(), 36);
        init();
    }

    /**
     * Public, and it also resets the data to empty, so calling it later clears the table as well
     * as recreating the paints.
     */
    public void init() {
        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setColor(Color.LTGRAY);
        mPaintLine.setStrokeWidth(1);
        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setColor(Color.parseColor("#677077"));
        mPaintText.setTextSize(textSize);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintTitleBg = new Paint();
        mPaintTitleBg.setColor(Color.argb(255, 240, 240, 240));
        dataList = new ArrayList<>();
        dataTitle = new String[0];
        requestLayout();
        invalidate();
    }

    /**
     * 设置数据
     *
     * @param dataList  每行的各列
     * @param dataTitle 表头
     */
    public void setDataList(ArrayList<String[]> dataList, String[] dataTitle) {
        this.dataList = dataList;
        this.dataTitle = dataTitle;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // With no header there are no rows, even if data exists; otherwise the header plus each
        // data row. The extra pixel keeps the bottom line inside the view: 3 data rows of 72 px
        // give 289 px.
        int rows = dataTitle.length == 0 ? 0 : dataList.size() + 1;
        setMeasuredDimension(width, rows * tableItemHeight + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int columns = dataTitle.length;
        if (columns == 0) {
            return;
        }
        // The width is split evenly, so 300 px with 4 headers gives 75 px columns.
        float itemWidth = getWidth() / (float) columns;
        canvas.drawRect(0, 0, getWidth(), tableItemHeight, mPaintTitleBg);
        for (int row = 0; row <= dataList.size(); row++) {
            // Row 0 draws the header and row n draws list item n-1.
            String[] cells = row == 0 ? dataTitle : dataList.get(row - 1);
            // Cells past the header count are skipped, short rows leave the rest blank, and null
            // cells print as empty.
            for (int i = 0; i < columns && i < cells.length; i++) {
                // x is the column centre; the baseline is the row middle plus half the text size.
                canvas.drawText(cells[i] == null ? "" : cells[i], itemWidth * (i + 0.5f),
                        tableItemHeight * row + tableItemHeight / 2 + textSize / 2, mPaintText);
            }
            // Top line of each row; the bottom line of the last row is drawn after the loop.
            canvas.drawLine(0, tableItemHeight * row, getWidth(), tableItemHeight * row, mPaintLine);
        }
        int bottom = tableItemHeight * (dataList.size() + 1);
        canvas.drawLine(0, bottom, getWidth(), bottom, mPaintLine);
        for (int i = 0; i <= columns; i++) {
            // Clamped to width-1 so the rightmost line, which would fall at x = width, stays
            // inside the view.
            canvas.drawLine(Math.min(itemWidth * i, getWidth() - 1), 0, Math.min(itemWidth * i, getWidth() - 1), bottom, mPaintLine);
        }
    }
}
