/*
 * One scoring row for a questionnaire item: a title and a horizontal radio group whose buttons
 * carry that item's point values. setTitleText looks the title up in TITLES and builds one button
 * per entry of the SCORES row at the same index. Each button's listener stores its value in the
 * score field that getScore returns.
 */
package com.zenmevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmevel.R;

/**
 * 日常生活活动能力（ADL，Barthel 指数）的一项：标题加各档分数，选中一档后 getScore 返回其分数，未选时为 -1
 */
public class SportTableView extends LinearLayout {

    private static final String[] TITLES = {"进食", "洗澡", "修饰", "穿衣", "控制大便", "控制小便",
            "如厕", "床椅移动", "平地行走", "上下楼梯"};
    /**
     * Rows line up with TITLES by index; "床椅移动" at index 7 gets buttons for 15, 10, 5 and 0.
     */
    private static final int[][] SCORES = {{10, 5, 0}, {5, 0}, {5, 0}, {10, 5, 0}, {10, 5, 0},
            {10, 5, 0}, {10, 5, 0}, {15, 10, 5, 0}, {15, 10, 5, 0}, {10, 5, 0}};

    private TextView tvTitle;
    private RadioGroup rgScore;
    private int score = -1;

    public SportTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 8 dp vertically and 16 dp horizontally, converted to pixels.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(getResources().getColor(R.color.black_txt));
        tvTitle.setTextSize(16);
        addView(tvTitle);
        rgScore = new RadioGroup(context);
        rgScore.setOrientation(HORIZONTAL);
        addView(rgScore);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
        // Clearing the old buttons and the previous choice means each call starts over unselected.
        rgScore.removeAllViews();
        score = -1;
        // A title not in TITLES leaves the group empty and the score at -1.
        for (int i = 0; i < TITLES.length; i++) {
            if (TITLES[i].equals(title)) {
                for (final int s : SCORES[i]) {
                    RadioButton rb = new RadioButton(getContext());
                    rb.setText(s + "分");
                    rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean checked) {
                            if (checked) {
                                score = s;
                            }
                        }
                    });
                    // Zero width with weight 1 splits the row evenly among the buttons.
                    rgScore.addView(rb, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
            }
        }
    }

    public int getScore() {
        return score;
    }
}
