/*
 * Lists reports as a dated timeline that shows a date header only where the day changes. In
 * selection mode the user can pick at most two reports, and their ids collect in selectIds. Each
 * tap on a select icon updates selectIds and calls notifyDataSetChanged, so every visible row is
 * rebound from that list. The header check compares each report with the one before it in data, so
 * reports from the same day must sit next to each other.
 */
package com.zenmevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;
import com.zenmevel.model.Report;
import com.zenmevel.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportAdapter extends XNBaseAdapter<Report> {

    /**
     * Fixed at construction. When true, rows show select icons and the first row hides its new
     * badge.
     */
    private boolean isSelect = false;

    /**
     * Ids of the chosen reports, kept in descending string order after each addition; callers read
     * this live list through getSelectIds.
     */
    private ArrayList<String> selectIds = new ArrayList<String>();

    public ReportAdapter(List<Report> data, Context context) {
        super(data, context);
    }

    /**
     * @param isSelect 是否为选择模式
     */
    public ReportAdapter(List<Report> data, Context context, boolean isSelect) {
        this(data, context);
        this.isSelect = isSelect;
    }

    @Override
    public View getView(View convertView, final Report report, int position) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
            holder.tvReportTime = (TextView) convertView.findViewById(R.id.tv_report_time);
            holder.tvReportDate = (TextView) convertView.findViewById(R.id.tv_report_date);
            holder.ivReport = (ImageView) convertView.findViewById(R.id.iv_report);
            holder.tvHostpital = (TextView) convertView.findViewById(R.id.tv_hostpital);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.llDate = (LinearLayout) convertView.findViewById(R.id.ll_date);
            holder.ivLineTop = (ImageView) convertView.findViewById(R.id.iv_line_top);
            holder.ivNew = (ImageView) convertView.findViewById(R.id.iv_new);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first row always opens with a date header, the top line image and white date text.
        // It shows the new badge only outside selection mode.
        if (position == 0) {
            holder.ivLineTop.setImageResource(R.drawable.ic_report_line_alltop);
            holder.llDate.setVisibility(View.VISIBLE);
            if (isSelect) {
                holder.ivNew.setVisibility(View.GONE);
            } else {
                holder.ivNew.setVisibility(View.VISIBLE);
            }
            holder.tvReportDate.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.ivLineTop.setImageResource(R.drawable.ic_report_line_top);
            Report lastReport = data.get(position - 1);
            // A later row hides its header when its test time falls on the same day as the
            // previous row's, so two reports on one day share one header above the first.
            if (DateUtil.isSameDay(report.getTest_time(), lastReport.getTest_time())) {
                holder.llDate.setVisibility(View.GONE);
            } else {
                holder.llDate.setVisibility(View.VISIBLE);
            }
            holder.ivNew.setVisibility(View.GONE);
            holder.tvReportDate.setTextColor(Color.parseColor("#4b4b4b"));
        }

        if (isSelect) {
            holder.ivSelect.setVisibility(View.VISIBLE);
            if (selectIds.contains(report.getId())) {
                holder.ivSelect.setSelected(true);
                holder.llContainer.setSelected(true);
                holder.llContainer.setEnabled(true);
                holder.ivSelect.setEnabled(true);
            } else {
                holder.ivSelect.setSelected(false);
                holder.llContainer.setSelected(false);
                // 最多选择两份报告，已满时禁用未选中的项
                if (selectIds.size() >= 2) {
                    // Disabling the icon stops its click listener from firing, so no third report
                    // can be added while two are chosen.
                    holder.llContainer.setEnabled(false);
                    holder.ivSelect.setEnabled(false);
                } else {
                    holder.llContainer.setEnabled(true);
                    holder.ivSelect.setEnabled(true);
                }
            }
            // The holder is attached to the icon so the click handler can reach this row's views
            // from the clicked view alone.
            holder.ivSelect.setTag(holder);
            holder.ivSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ViewHolder hol = (ViewHolder) v.getTag();

                    // The icon's selected flag, set during binding from selectIds, decides whether
                    // this tap removes the id or adds it.
                    if (hol.ivSelect.isSelected()) {
                        hol.ivSelect.setSelected(false);
                        selectIds.remove(report.getId());
                    } else {
                        hol.ivSelect.setSelected(true);
                        selectIds.add(report.getId());
                        // Sorting in reverse natural order keeps the ids descending; for example,
                        // adding "a" and then "b" gives ["b", "a"].
                        Collections.sort(selectIds, Collections.reverseOrder());
                    }
                    // Rebinding every row is what disables or re-enables the other rows when the
                    // count reaches two or drops below it.
                    notifyDataSetChanged();
                }
            });

        } else {
            holder.ivSelect.setVisibility(View.GONE);
        }

        String reportDate = DateUtil.longToString(report.getTest_time(), "MM月dd日");
        String reportTime = DateUtil.longToString(report.getTest_time(), "HH:mm");
        holder.tvReportDate.setText(reportDate);
        holder.tvReportTime.setText(reportTime);
        // Type 1 is labelled as a report and any other type as a data report. A missing user id
        // marks it as self-check and hides the hospital; otherwise the hospital is shown and the
        // label says physical exam.
        if (report.getReporttype() == 1) {
            if (report.getUserid() == null || TextUtils.isEmpty(report.getUserid())) {
                holder.tvHostpital.setVisibility(View.GONE);
                holder.tvContent.setText("自检报告");
            } else {
                holder.tvHostpital.setVisibility(View.VISIBLE);
                holder.tvHostpital.setText(report.getHospital());
                holder.tvContent.setText("体检报告");
            }
        } else {
            if (report.getUserid() == null || TextUtils.isEmpty(report.getUserid())) {
                holder.tvHostpital.setVisibility(View.GONE);
                holder.tvContent.setText("自检数据报告");
            } else {
                holder.tvHostpital.setVisibility(View.VISIBLE);
                holder.tvHostpital.setText(report.getHospital());
                holder.tvContent.setText("体检数据报告");
            }
        }

        return convertView;
    }


    private final class ViewHolder {
        TextView tvReportTime;
        TextView tvReportDate;
        ImageView ivReport;
        TextView tvHostpital;
        TextView tvContent;
        LinearLayout llDate;
        ImageView ivLineTop;
        ImageView ivNew;
        ImageView ivSelect;
        LinearLayout llContainer;

    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter which rows
     * bind as selected.
     */
    public ArrayList<String> getSelectIds() {
        return selectIds;
    }

    private void sort() {

    }
}
