/*
 * Shows the questionnaire part of a report, using two objects passed in the launching Intent. Five
 * personality scores fill a one-row table and a pie chart. Seven text views show characteristics
 * derived from the physique conclusion. onCreate reads the extras, binds views, sets up the title
 * bar and then fills the data. Each section is skipped when its extra is missing.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.model.Personality;
import com.zenmevel.model.Physique;
import com.zenmevel.model.Table;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CustomTitleLayout;
import com.zenmevel.widget.statisticalchart.ChartTableNewView;
import com.zenmevel.widget.statisticalchart.PinChart;

import java.util.ArrayList;

/**
 * 报告-脏腑-问诊
 */
public class ReportDetailPCAskActivity extends BaseActivity implements View.OnClickListener {

    private String test_id;
    /**
     * Both come from serializable Intent extras and either may be null; initUIAndData checks each
     * one before using it.
     */
    private Physique physique;
    private Personality personality;

    private CustomTitleLayout titleLayout;
    /**
     * These are filled in order from characteristic indices 0 to 6, and only the seventh gets a
     * label prefix.
     */
    private TextView tvHabitus1, tvHabitus2, tvHabitus3, tvHabitus4, tvHabitus5, tvHabitus6, tvHabitus7;

    private ChartTableNewView tableView;
    private PinChart chart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_ask);
        Intent intent = getIntent();
        test_id = intent.getStringExtra("test_id");
        physique = (Physique) intent.getSerializableExtra("physique");
        personality = (Personality) intent.getSerializableExtra("personality");
        // initView must run before initData, because initUIAndData writes into the view fields it
        // binds.
        initView();
        initTitleView();
        initData();
    }

    private void initView() {
        tableView = (ChartTableNewView) findViewById(R.id.table);
        chart = (PinChart) findViewById(R.id.chart);

        tvHabitus1 = (TextView) findViewById(R.id.tv_habitus1);
        tvHabitus2 = (TextView) findViewById(R.id.tv_habitus2);
        tvHabitus3 = (TextView) findViewById(R.id.tv_habitus3);
        tvHabitus4 = (TextView) findViewById(R.id.tv_habitus4);
        tvHabitus5 = (TextView) findViewById(R.id.tv_habitus5);
        tvHabitus6 = (TextView) findViewById(R.id.tv_habitus6);
        tvHabitus7 = (TextView) findViewById(R.id.tv_habitus7);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report_ask));
        titleLayout.setIvLeft(R.drawable.ic_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setBackgroundResource(R.color.blue_bg4);
    }

    private void initData() {
        initUIAndData();
    }

    private void initUIAndData() {
        // Only the taiyang score is tested for zero, so a zero taiyang hides the table and leaves
        // the chart unset even if the other four scores are nonzero. INVISIBLE keeps the table's
        // space in the layout.
        if ((personality != null) && (personality.getTaiyang()!=0)) {
            ArrayList<Table> tables = new ArrayList<>();
            Table table = new Table();
            // The first cell labels the row and lines up under the header's first cell. Each score
            // is scaled by 100 and turned into text by string concatenation, so 0.25f becomes
            // "25.0".
            table.setTxts(new String[]{
                    "标准分",
                    personality.getTaiyang() * 100f + "",
                    personality.getShaoyang() * 100f + "",
                    personality.getYinyang() * 100f + "",
                    personality.getShaoyin() * 100f + "",
                    personality.getTaiyin() * 100f + ""
            });
            tables.add(table);
            tableView.setDataList(tables, new String[]{"五态项目", "太阳", "少阳", "阴阳", "少阴", "太阴"});
            tableView.setVisibility(View.VISIBLE);

            // The chart gets the unscaled scores in the same order as the five names that follow
            // the header's first cell.
            float[] dataValue = new float[]{
                    personality.getTaiyang(),
                    personality.getShaoyang(),
                    personality.getYinyang(),
                    personality.getShaoyin(),
                    personality.getTaiyin()
            };
            String[] dataName = new String[]{"太阳", "少阳", "阴阳", "少阴", "太阴"};
            chart.setData(dataValue, dataName);
            chart.start(2);
        } else {
            tableView.setVisibility(View.INVISIBLE);
        }
        if (physique != null) {
            // A non-null result must hold at least seven entries, or the indexing below throws. A
            // null result leaves all seven views with their layout text.
            String[] characters = ZenmevelUtil.getCharacteristic(physique.getConclusion());
            if (characters != null) {
                tvHabitus1.setText(characters[0]);
                tvHabitus2.setText(characters[1]);
                tvHabitus3.setText(characters[2]);
                tvHabitus4.setText(characters[3]);
                tvHabitus5.setText(characters[4]);
                tvHabitus6.setText(characters[5]);
                tvHabitus7.setText("对外界环境适应能力：" + characters[6]);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
