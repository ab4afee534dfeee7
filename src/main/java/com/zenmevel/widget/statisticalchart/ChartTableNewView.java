/*
 * Draws a grid table: a grey header row holding the titles from dataTitle, then one white row per
 * Table whose getTxts strings fill the cells left to right. setDataList derives the column and row
 * counts and requests layout. onMeasure then sets the height to the header plus one band per row,
 * and splits the width evenly across the columns. onDraw moves startY down row by row as a cursor
 * and resets it afterwards, and a touch on a data row reports that row's zero-based index to
 * OnClickTabListener.
 */
package com.zenmevel.widget.statisticalchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenmevel.model.Table;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;

import java.util.ArrayList;

public class ChartTableNewView extends View {
    private Paint mPaintLine, mPaintText, mPaintWhiteBg, mPaintGreyBg, mPaintLightGrey, mPaintSpecial;
    private int width;
    private int height;
    private float startX, startY;
    // 图表数据
    private ArrayList<Table> dataList;
    private int tableItemWidth;
    private int dataItemNum;
    private int tableItemHeight;
    private int dataNum;
    /**
     * Column index whose cell text is drawn with mPaintSpecial; -1 matches no column index, so by
     * default no column is highlighted.
     */
    private int mSpecial = -1;

    private OnClickTabListener clickTabListener;

    /**
     * Field initializers run after the super constructor, so getContext() is already usable here;
     * the pixel size also serves as the text baseline offset in onDraw.
     */
    private int textSize = AppUtil.dip2px(getContext(), 13);
    private String[] dataTitle = null;
    /**
     * 0 selects typeTable0, which highlights the mSpecial column, in onDraw; any other value
     * selects typeTable1.
     */
    private int typeTable = 0;

    public ChartTableNewView(Context context) {
        super(context);
        tableItemHeight = AppUtil.dip2px(getContext(), 36);
        init();
    }

    public ChartTableNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tableItemHeight = AppUtil.dip2px(getContext(), 36);
        init();
    }

    public void init() {
        // 设置画笔
        mPaintLine = new Paint();
        mPaintLine.setColor(Color.LTGRAY);
        mPaintLine.setStrokeWidth(1);
        mPaintLine.setAntiAlias(true);
        // 设置画笔
        mPaintText = new Paint();
        mPaintText.setColor(Color.parseColor("#677077"));
        mPaintText.setTextSize(textSize);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setAntiAlias(true);

        // 设置画笔
        mPaintWhiteBg = new Paint();
        mPaintWhiteBg.setColor(Color.WHITE);
        mPaintWhiteBg.setStyle(Paint.Style.FILL);
        mPaintWhiteBg.setAntiAlias(true);
        // 设置画笔
        mPaintGreyBg = new Paint();
        mPaintGreyBg.setColor(Color.argb(255, 239, 239, 239));
        mPaintGreyBg.setStyle(Paint.Style.FILL);
        mPaintGreyBg.setAntiAlias(true);
        // 设置画笔
        mPaintLightGrey = new Paint();
        mPaintLightGrey.setColor(Color.argb(255, 250, 250, 250));
        mPaintLightGrey.setStyle(Paint.Style.FILL);
        mPaintLightGrey.setAntiAlias(true);
        // 设置画笔
        mPaintSpecial = new Paint();
        mPaintSpecial.setColor(Color.parseColor("#FF544BFD"));
        mPaintSpecial.setTextSize(textSize);
        mPaintSpecial.setTextAlign(Paint.Align.CENTER);
        mPaintSpecial.setAntiAlias(true);
        // After setDataList this field holds the caller's own list rather than a copy, so calling
        // init again empties the caller's list.
        if (dataList == null) {
            dataList = new ArrayList<>();
        } else {
            dataList.clear();
        }
    }

    /**
     * 设置数据
     *
     * @param dataList  数据类
     * @param dataTitle 数据头
     */
    public void setDataList(ArrayList<Table> dataList, String[] dataTitle) {
        this.dataTitle = dataTitle;
        this.dataList = dataList;
        // A null dataTitle or dataList throws here; both counts drive measuring, drawing and the
        // grid lines.
        dataItemNum = dataTitle.length;
        dataNum = dataList.size();
        // width may still be 0 before the first measure, which gives tableItemWidth 0 here;
        // requestLayout then leads to onMeasure, which recomputes it from the real width.
        initSize();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // With no rows the height keeps its previous value, which is 0 if no data was ever set.
        if (dataNum != 0) {
            height = (dataNum + 1) * tableItemHeight;
        }
        if (dataItemNum != 0) {
            // Integer division: width 1080 and 4 titles give 270 per column, and any remainder
            // pixels lie past the last grid line.
            tableItemWidth = width / dataItemNum;
        }
        setMeasuredDimension(width, height);
    }

    private void initSize() {
        if (dataNum != 0) {
            height = (dataNum + 1) * tableItemHeight;
        }
        if (dataItemNum != 0) {
            tableItemWidth = width / dataItemNum;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (typeTable == 0) {
            typeTable0(canvas);
        } else {
            typeTable1(canvas);
        }
    }

    private void typeTable0(Canvas canvas) {
        // 绘制表头颜色
        if (dataTitle != null) {
            canvas.drawRect(startX, startY, width, startY + tableItemHeight, mPaintGreyBg);
            TextPaint textPaint = new TextPaint();
            for (int i = 0; i < dataTitle.length; i++) {
                // Title i is centred at (2i+1)/2 column widths, so with tableItemWidth 270 title 1
                // sits at x 405. The baseline adds half the text size to the row middle, e.g. 54 +
                // 19 = 73 for a 108 px row and 39 px text.
                canvas.drawText(dataTitle[i], startX + tableItemWidth * (i * 2 + 1) / 2, startY
                        + tableItemHeight / 2 + textSize / 2, mPaintText);
            }
        }
        // 绘制表格col
        for (int i = 0; i < dataNum; i++) {
            // startY advances one row before drawing, so data row i occupies the band that starts
            // (i + 1) row heights down, below the header.
            startY += tableItemHeight;
            if (i % 2 == 1) {
                canvas.drawRect(startX + tableItemWidth, startY, width, startY + tableItemHeight, mPaintWhiteBg);
            } else {
                canvas.drawRect(startX + tableItemWidth, startY, width, startY + tableItemHeight, mPaintWhiteBg);
            }
            canvas.drawRect(startX, startY, width, startY + tableItemHeight, mPaintWhiteBg);
            Table table = dataList.get(i);
            // A null row or a null text array ends the whole pass: later rows, the header column
            // lines and the borders are skipped, and the cursor is reset so the next frame starts
            // at the top.
            if (table == null || table.getTxts() == null) {
                startX = 0;
                startY = 0;
                return;
            }
            for (int j = 0; j < table.getTxts().length; j++) {
                if (mSpecial == j) {
                    canvas.drawText(table.getTxts()[j], startX + tableItemWidth / 2 + tableItemWidth * j, startY
                            + tableItemHeight / 2 + textSize / 2, mPaintSpecial);
                } else {
                    canvas.drawText(table.getTxts()[j], startX + tableItemWidth / 2 + tableItemWidth * j, startY
                            + tableItemHeight / 2 + textSize / 2, mPaintText);
                }
            }

            // //绘制表格row
            canvas.drawLine(0, tableItemHeight * (i + 1), width, tableItemHeight * (i + 1), mPaintLine);
            // This row's vertical lines run from j = 0 to dataItemNum inclusive, so the right edge
            // at dataItemNum column widths is drawn too.
            for (int j = 0; j < dataItemNum + 1; j++) {
                canvas.drawLine(tableItemWidth * j, tableItemHeight * (i + 1), tableItemWidth * j, tableItemHeight
                        * (i + 2), mPaintLine);
            }
        }
        // //绘制表格row
        for (int j = 0; j < dataItemNum; j++) {
            // Header column lines stop at dataItemNum - 1, one fewer than in the data rows, so the
            // header has no line at its right edge.
            canvas.drawLine(tableItemWidth * j, 0, tableItemWidth * j, tableItemHeight, mPaintLine);
        }
        // 绘制边框
        canvas.drawLine(0, 0, width, 0, mPaintLine);
        canvas.drawLine(0, height, width, height, mPaintLine);
        // The reset is required because startY accumulates during the loop; without it the next
        // onDraw would start below the view.
        startX = 0;
        startY = 0;
    }

    /**
     * Same layout as typeTable0, except that every cell uses mPaintText, so mSpecial does not
     * change what is drawn here.
     */
    private void typeTable1(Canvas canvas) {
        // 绘制表头颜色
        if (dataTitle != null) {
            canvas.drawRect(startX, startY, width, startY + tableItemHeight, mPaintGreyBg);
            for (int i = 0; i < dataTitle.length; i++) {
                canvas.drawText(dataTitle[i], startX + tableItemWidth * (i * 2 + 1) / 2, startY
                        + tableItemHeight / 2 + textSize / 2, mPaintText);
            }
        }
        // 绘制表格col
        for (int i = 0; i < dataNum; i++) {
            startY += tableItemHeight;
            if (i % 2 == 1) {
                canvas.drawRect(startX + tableItemWidth, startY, width, startY + tableItemHeight, mPaintWhiteBg);
            } else {
                canvas.drawRect(startX + tableItemWidth, startY, width, startY + tableItemHeight, mPaintWhiteBg);
            }
            canvas.drawRect(startX, startY, width, startY + tableItemHeight, mPaintWhiteBg);
            Table table = dataList.get(i);
            if (table == null || table.getTxts() == null) {
                startX = 0;
                startY = 0;
                return;
            }
            for (int j = 0; j < table.getTxts().length; j++) {
                canvas.drawText(table.getTxts()[j], startX + tableItemWidth / 2 + tableItemWidth * j, startY
                        + tableItemHeight / 2 + textSize / 2, mPaintText);
            }

            // //绘制表格row
            canvas.drawLine(0, tableItemHeight * (i + 1), width, tableItemHeight * (i + 1), mPaintLine);
            for (int j = 0; j < dataItemNum + 1; j++) {
                canvas.drawLine(tableItemWidth * j, tableItemHeight * (i + 1), tableItemWidth * j, tableItemHeight
                        * (i + 2), mPaintLine);
            }
        }
        // //绘制表格row
        for (int j = 0; j < dataItemNum; j++) {
            canvas.drawLine(tableItemWidth * j, 0, tableItemWidth * j, tableItemHeight, mPaintLine);
        }
        // 绘制边框
        canvas.drawLine(0, 0, width, 0, mPaintLine);
        canvas.drawLine(0, height, width, height, mPaintLine);
        startX = 0;
        startY = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only logs the touch coordinates and action, then passes the event on unchanged.
        LogUtil.i("图标-->dispatchTouchEvent-->" + x + "--" + y + "--" + event.getAction());
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        LogUtil.i("图标-->onTouchEvent-->" + x + "--" + y + "--" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Row index is the touch height in rows minus one for the header: with a 108 px
                // row, y 150 gives 1 - 1 = 0, the first data row. A touch in the header gives -1,
                // which the check below does not report.
                int i = (int) (y / (tableItemHeight)) - 1;
                LogUtil.i("图标-->onTouchEvent-->ACTION_UP-->" + i + "--" + tableItemHeight);
                if (clickTabListener != null && i >= 0)
                    clickTabListener.clickItem(i);
                this.invalidate();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setClickTabListener(OnClickTabListener clickTabListener) {
        this.clickTabListener = clickTabListener;
    }

    /**
     * Takes effect on the next onDraw; the setter itself does not request a redraw.
     */
    public void setmSpecial(int mSpecial) {
        this.mSpecial = mSpecial;
    }

    public interface OnClickTabListener {
        void clickItem(int index);
    }
}
