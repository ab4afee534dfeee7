/*
 * Screen that fills in and scores one Mmse assessment loaded by the id passed in the intent. The
 * record's question map, from title to chosen option index, is turned into QuestionQ rows.
 * MmseAdapter shows these rows with the record's shared option labels and scores and writes each
 * selection back into its row. Saving requires all six patient fields and an answer for every
 * question. It then copies the answers back into the map, sums the scores, marks the record
 * finished and updates it in the database.
 */
package com.zenmevel.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.activity.BaseActivity;
import com.zenmevel.model.QuestionQ;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomTitleLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mmse测试,简易智能精神状态检查（MMSE）
 */
public class MmseActivity extends BaseActivity {

    private ListView lvMmse;
    private MmseAdapter adapter;
    private TextView tvAllScore;
    private Mmse mmse;
    private List<QuestionQ> questionsList;
    private String id;
    private EditText etName,etGender,etAge,etHospitalNumber,etValuer,etDiagnose;
    private CustomTitleLayout titleLayout;
    private TextView tvNotice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mmse);

        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        // The order matters: initData sets the title on titleLayout and fills the views found in
        // initView, so both must run first.
        initTitleView();
        initView();
        initData();
    }

    private void initTitleView(){
        titleLayout = findViewById(R.id.rl_title);
        // A placeholder that initData replaces with the record's title.
        titleLayout.setTitle("title");
        titleLayout.setIvLeft(R.drawable.ic_arrow_left_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setTvRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void initView() {
        //mmse列表
        lvMmse = findViewById(R.id.lv_mmse);

        etName = findViewById(R.id.et_name);
        etGender = findViewById(R.id.et_gender);
        etAge = findViewById(R.id.et_age);
        etHospitalNumber = findViewById(R.id.et_hospital_number);
        etValuer = findViewById(R.id.et_valuer);
        etDiagnose = findViewById(R.id.et_diagnose);

        tvAllScore = findViewById(R.id.tv_all_score);
        tvNotice = findViewById(R.id.tv_notice);
    }

    private void initData() {

        mmse = MmseDBManager.query(id);
        // Rows appear in the map's iteration order, and save writes them back under the same
        // titles.
        Iterator<Map.Entry<String, Integer>> iter = mmse.getQuestions().entrySet().iterator();
        questionsList = new ArrayList<>();
        while(iter.hasNext()){
            Map.Entry<String, Integer> entry = iter.next();
            String key = entry.getKey();
            int val = entry.getValue();
            LogUtil.i("mmse-->initData"+key+"--"+val);
            // The stored value is the selected option index; a negative value means the question
            // has not been answered yet, as both save and the adapter treat it.
            questionsList.add(new QuestionQ(key,val));
        }

        adapter = new MmseAdapter(questionsList,this);
        // Every row uses the same option and score arrays; the adapter must receive both before
        // the list is attached.
        adapter.setQuestion_options(mmse.getQuestion_options());
        adapter.setQuestion_scores(mmse.getQuestion_score());
        lvMmse.setAdapter(adapter);

        titleLayout.setTitle(mmse.getMmse_title());

        if(mmse.getNotice()!=null && !TextUtils.isEmpty(mmse.getNotice())){
            tvNotice.setVisibility(View.VISIBLE);
            tvNotice.setText("("+mmse.getNotice()+")");
        }else{
            tvNotice.setVisibility(View.GONE);
        }

        // A finish value of 1 marks a record saved before, so its total and patient details are
        // shown for review.
        if(mmse.getFinish()==1){
            tvAllScore.setVisibility(View.VISIBLE);
            tvAllScore.setText("总分："+mmse.getAll_score());

            etName.setText(mmse.getName());
            etGender.setText(mmse.getGender());
            etAge.setText(mmse.getAge());
            etHospitalNumber.setText(mmse.getHospital_number());
            etValuer.setText(mmse.getValuer());
            etDiagnose.setText(mmse.getDiagnose());
        }else{
            tvAllScore.setVisibility(View.GONE);
        }
    }

    private void save(){
        String name = etName.getText().toString();
        String gender = etGender.getText().toString();
        String age = etAge.getText().toString();
        String hospitalNumber = etHospitalNumber.getText().toString();
        String valuer = etValuer.getText().toString();
        String diagnose = etDiagnose.getText().toString();
        // Starts true only when all six text fields are non-empty; the loop below then requires
        // every question to be answered.
        boolean allQuestions = !TextUtils.isEmpty(name) && !TextUtils.isEmpty(gender)
                && !TextUtils.isEmpty(age) && !TextUtils.isEmpty(hospitalNumber)
                && !TextUtils.isEmpty(valuer) && !TextUtils.isEmpty(diagnose);

        // If the question list is empty the loop adds no condition, and the six fields alone
        // decide.
        for (QuestionQ q : adapter.getQuestionQ()){
            allQuestions = allQuestions && q.getPosition() >= 0;
        }
        if(allQuestions){
            int all_score = 0;
            LogUtil.i("mmse-->save00："+mmse.getQuestion_score());
            for (QuestionQ q : adapter.getQuestionQ()){
                LogUtil.i("mmse-->save"+q.getTitle()+"--"+q.getPosition());

                mmse.getQuestions().put(q.getTitle(),q.getPosition());
                // The score is looked up by the chosen option index. With scores {3,2,1,0} and
                // answers 0 and 2, the total is 3 + 1 = 4.
                all_score = all_score+mmse.getQuestion_score()[q.getPosition()];
            }
            mmse.setAll_score(all_score);
            mmse.setFinish(1);

            mmse.setName(name);
            mmse.setGender(gender);
            mmse.setAge(age);
            mmse.setHospital_number(hospitalNumber);
            mmse.setValuer(valuer);
            mmse.setDiagnose(diagnose);

            MmseDBManager.update(mmse);

            ToastUtil.showShort(this,"成功");
            finish();
        }else{
            ToastUtil.showShort(this,"请填写完毕再保存");
        }
    }
}
