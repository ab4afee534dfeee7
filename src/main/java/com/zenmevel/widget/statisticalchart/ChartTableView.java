/*
 * Draws a three-column table of StateData rows below a white header row holding the titles from
 * dataTitle. Each row shows the element, the score and the state text from ZenmevelUtil. Rows
 * whose ZenmevelUtil.getState is 2 get a grey background instead of white. setDataList stores the
 * rows and titles and requests layout, and onMeasure sizes the view to the header plus one band
 * per entry. onDraw moves startY down row by row and resets it to 0 when done.
 */
package com.zenmevel.widget.statisticalchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenmevel.model.StateData;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.ZenmevelUtil;

import java.util.ArrayList;

public class ChartTableView extends View {
    private Paint mPaintLine, mPaintText, mPaintWhiteBg, mPaintGreyBg, mPaintLightGrey;
    private int width;
    private int height;
    private float startX, startY;
    // 图表数据
    private ArrayList<StateData> dataList;
    private int tableItemWidth;
    private int dataItemNum;
    private int tableItemHeight;
    private int dataNum;

    /**
     * Initialised after the super constructor, so getContext() is usable; the value is also the
     * baseline offset in onDraw.
     */
    private int textSize = AppUtil.dip2px(getContext(), 13);
    private String[] dataTitle = null;

    public ChartTableView(Context context) {
        super(context);
        tableItemHeight = AppUtil.dip2px(getContext(), 36);
        init();
    }

    public ChartTableView(Context context, AttributeSet attrs) {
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
        mPaintGreyBg.setColor(Color.argb(255, 240, 240, 240));
        mPaintGreyBg.setStyle(Paint.Style.FILL);
        mPaintGreyBg.setAntiAlias(true);
        // 设置画笔
        mPaintLightGrey = new Paint();
        mPaintLightGrey.setColor(Color.argb(255, 250, 250, 250));
        mPaintLightGrey.setStyle(Paint.Style.FILL);
        mPaintLightGrey.setAntiAlias(true);

        // After setDataList this list is the caller's own reference, so calling init again empties
        // it.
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
    public void setDataList(ArrayList<StateData> dataList, String[] dataTitle) {
        this.dataTitle = dataTitle;
        this.dataList = dataList;
        // A null for either argument throws here; the list size sets the row count used for the
        // height and the drawing loop.
        dataItemNum = dataTitle.length;
        dataNum = dataList.size();
        initSize();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        if (dataNum != 0) {
            height = (dataNum + 1) * tableItemHeight;
        }
        // Column width is always a third of the width, whatever the number of titles: width 1080
        // gives 360.
        tableItemWidth = width / 3;
        setMeasuredDimension(width, height);
    }

    private void initSize() {
        if (dataNum != 0) {
            height = (dataNum + 1) * tableItemHeight;
        }
        // Before the first measure width is 0, so this gives 0; the onMeasure that follows
        // requestLayout recomputes it.
        tableItemWidth = width / 3;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制表头颜色
        if (dataTitle != null) {
            canvas.drawRect(startX, startY, startX + tableItemWidth, startY + tableItemHeight, mPaintWhiteBg);
            canvas.drawRect(startX + tableItemWidth, startY, width, startY + tableItemHeight, mPaintWhiteBg);

            // Title i is centred at (2i+1)/2 column widths, so a fourth or later title falls
            // outside the three drawn columns.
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

            // A state of 2 fills the whole row grey, and any other state fills it white, covering
            // the partial fill just above.
            if (ZenmevelUtil.getState(dataList.get(i)) == 2) {
                canvas.drawRect(startX, startY, width, startY + tableItemHeight, mPaintGreyBg);
            } else {
                canvas.drawRect(startX, startY, width, startY + tableItemHeight, mPaintWhiteBg);
            }

            // Cell centres are at 1/2, 3/2 and 5/2 column widths: 180, 540 and 900 for a 360 px
            // column. getScore becomes text through string concatenation.
            canvas.drawText(dataList.get(i).getElement(), startX + tableItemWidth / 2, startY
                    + tableItemHeight / 2 + textSize / 2, mPaintText);
            canvas.drawText(dataList.get(i).getScore() + "", startX + tableItemWidth * 3 / 2, startY
                    + tableItemHeight / 2 + textSize / 2, mPaintText);
            canvas.drawText(ZenmevelUtil.getStateString(dataList.get(i)), startX + tableItemWidth * 5 / 2, startY
                    + tableItemHeight / 2 + textSize / 2, mPaintText);
            // //绘制表格row
            canvas.drawLine(0, tableItemHeight * (i + 1), width, tableItemHeight * (i + 1), mPaintLine);
            // Four vertical lines, at 0 to 3 column widths, bound the three cells of this row.
            for (int j = 0; j < 4; j++) {
                canvas.drawLine(tableItemWidth * j, tableItemHeight * (i + 1), tableItemWidth * j, tableItemHeight
                        * (i + 2), mPaintLine);
            }
        }
        // //绘制表格row
        for (int j = 0; j < 4; j++) {
            canvas.drawLine(tableItemWidth * j, 0, tableItemWidth * j, tableItemHeight, mPaintLine);
        }
        // 绘制边框
        canvas.drawLine(0, 0, width, 0, mPaintLine);
        canvas.drawLine(0, height, width, height, mPaintLine);
        // startY grows by one row per entry during the pass, so it must return to 0 or the next
        // onDraw would begin below the view.
        startX = 0;
        startY = 0;
    }

}
