/*
 * List adapter that renders one QuestionQ per row: the question text, up to four option labels and
 * a radio button for each option. The header layout is shown only on the first row. Choosing a
 * radio button stores its index in the row's QuestionQ; MmseActivity reads those indexes through
 * getQuestionQ when saving. setQuestion_options and setQuestion_scores must be called before the
 * list draws. The options array may hold at most four entries, and the scores array must be at
 * least as long as the options array.
 */
package com.zenmevel.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.adapter.XNBaseAdapter;
import com.zenmevel.model.QuestionQ;
import com.zenmevel.util.LogUtil;

import java.util.List;

public class MmseAdapter extends XNBaseAdapter<QuestionQ>{

    /**
     * One label per option column, shared by all rows; the length decides how many radio buttons
     * are shown.
     */
    private String[] question_options;

    /**
     * Points per option, indexed like the option labels; each value appears as the radio button
     * text.
     */
    private int[] question_scores;

    public MmseAdapter(List<QuestionQ> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(View convertView, final QuestionQ questionQ, int position) {
        ViewHolder holder;
        // Inflates and caches the child views once per row view; recycled views reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mmse, null);

            holder.llTop = convertView.findViewById(R.id.ll_top);

            holder.tvt1 = convertView.findViewById(R.id.tvt_1);
            holder.tvt2 = convertView.findViewById(R.id.tvt_2);
            holder.tvt3 = convertView.findViewById(R.id.tvt_3);
            holder.tvt4 = convertView.findViewById(R.id.tvt_4);
            holder.tvt = new TextView[]{holder.tvt1,holder.tvt2,holder.tvt3,holder.tvt4};

            holder.tvQuestion = convertView.findViewById(R.id.tv_question);

            holder.rg = convertView.findViewById(R.id.rg);
            holder.rb1 = convertView.findViewById(R.id.rb_1);
            holder.rb2 = convertView.findViewById(R.id.rb_2);
            holder.rb3 = convertView.findViewById(R.id.rb_3);
            holder.rb4 = convertView.findViewById(R.id.rb_4);
            holder.rbs = new RadioButton[]{holder.rb1,holder.rb2,holder.rb3,holder.rb4};

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(position == 0){
            holder.llTop.setVisibility(View.VISIBLE);
        }else{
            holder.llTop.setVisibility(View.GONE);
        }

        // A recycled view may still show columns from an earlier layout, so all four are hidden
        // before the current options are revealed.
        for (int i=0;i<holder.tvt.length;i++){
            holder.tvt[i].setVisibility(View.GONE);
            holder.rbs[i].setVisibility(View.GONE);
        }

        for (int i=0;i<question_options.length;i++){
            holder.tvt[i].setText(question_options[i]);
            holder.tvt[i].setVisibility(View.VISIBLE);
            holder.rbs[i].setVisibility(View.VISIBLE);
            holder.rbs[i].setText(question_scores[i]+"分数");
        }

        // Each button's tag is its option index, so the listener can recover it. The third button,
        // rb_3, carries 2.
        for (int i=0;i<holder.rbs.length;i++){
            holder.rbs[i].setTag(i);
        }

        LogUtil.i("mmse-->adapter-->"+questionQ.getPosition());
        // 复用的视图仍带着上一项的监听和选中状态，先清除
        holder.rg.setOnCheckedChangeListener(null);
        holder.rg.clearCheck();
        // Restores the saved answer while no listener is attached, so this restore is not written
        // back as a user change.
        if(questionQ.getPosition()>=0){
            holder.rbs[questionQ.getPosition()].setChecked(true);
        }

        holder.tvQuestion.setText(questionQ.getTitle());

        // Attached after the restore, so it fires only for user selections. The handler stores the
        // chosen index into this row's QuestionQ.
        holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
                RadioButton rb = radioGroup.findViewById(checkdId);
                int position = (int) rb.getTag();
                questionQ.setPosition(position);
            }
        });

        return convertView;
    }

    /**
     * Holds the view references that are looked up once per inflated row.
     */
    private final class ViewHolder {

        public LinearLayout llTop;

        public TextView[] tvt;

        public TextView tvt1,tvt2,tvt3,tvt4;

        public TextView tvQuestion;

        public RadioGroup rg;

        public RadioButton[] rbs;

        public RadioButton rb1,rb2,rb3,rb4;
    }

    public void setQuestion_options(String[] question_options) {
        this.question_options = question_options;
    }

    public void setQuestion_scores(int[] question_scores) {
        this.question_scores = question_scores;
    }

    /**
     * Returns the base adapter's data list; its QuestionQ objects carry the selections made in the
     * list.
     */
    public List<QuestionQ> getQuestionQ() {
        return data;
    }
}
