/*
 * Feedback form: the user picks a category (suggestion, performance or other, sent as type 1, 2 or
 * 0), types text and submits. submitData checks for content and a network connection, shows a
 * progress dialog and posts the main user's id, the type and the content. On success, while the
 * fragment is still added, it shows the server message as a toast and in a dialog whose button
 * clears the text, switches MainActivity to its home fragment, creating it if needed, and
 * dismisses the dialog. The inflated view is cached in `view` and returned again from later
 * onCreateView calls.
 */
package com.zenmevel.activity.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmevel.R;
import com.zenmevel.activity.MainActivity;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.http.GetRequestUrl;
import com.zenmevel.http.OkHttpManager;
import com.zenmevel.model.StringHashMap;
import com.zenmevel.util.AppUtil;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ToastUtil;
import com.zenmevel.widget.CustomDialog;

import java.io.IOException;

import okhttp3.Request;

/***************************************************************
 * 意见反馈
 ***************************************************************/
public class FeedbackFragment extends Fragment implements View.OnClickListener {

    private View view;
    /**
     * Captured in onAttach and used for toasts and dialogs, including from the network callbacks.
     */
    private Context context;
    /**
     * Category code sent with the feedback; initView sets it to 1 and onClick updates it together
     * with the highlighted tab.
     */
    private int type;

    private TextView tvSuggest, tvPerformance, tvOther;
    private EditText etContent;
    private Button btnSubmit;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("FeedbackFragment-->onCreateView");
        // When the view is reused, it is detached from its old parent first, because a View can
        // have only one parent when it is added again.
        if (null != view) {
            LogUtil.i("FeedbackFragment-->onCreateView-->null != view");
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                LogUtil.i("FeedbackFragment-->onCreateView-->null != parent");
                parent.removeView(view);
            }
        } else {
            LogUtil.i("FeedbackFragment-->onCreateView-->null == view");

            // Inflated with a null root, so layout params are set by hand on the next line.
            view = inflater.inflate(R.layout.fragment_feedback, null);
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        tvSuggest = (TextView) view.findViewById(R.id.tv_suggest);
        tvPerformance = (TextView) view.findViewById(R.id.tv_performance);
        tvOther = (TextView) view.findViewById(R.id.tv_other);
        etContent = (EditText) view.findViewById(R.id.et_content);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);

        tvSuggest.setOnClickListener(this);
        tvPerformance.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        switchTab(tvSuggest);
        // The suggestion tab is the default, which matches type 1.
        type = 1;
    }

    /**
     * Resets all three tabs to the unselected style and text colour, then highlights only the
     * given one.
     */
    private void switchTab(TextView textView) {

        tvSuggest.setBackgroundResource(R.drawable.shap_circle_border_black);
        tvPerformance.setBackgroundResource(R.drawable.shap_circle_border_black);
        tvOther.setBackgroundResource(R.drawable.shap_circle_border_black);

        tvSuggest.setTextColor(Color.parseColor("#4e4e4e"));
        tvPerformance.setTextColor(Color.parseColor("#4e4e4e"));
        tvOther.setTextColor(Color.parseColor("#4e4e4e"));

        textView.setBackgroundResource(R.drawable.blue_button01);
        textView.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitData();
                break;
            case R.id.tv_suggest:
                switchTab(tvSuggest);
                type = 1;
                break;
            case R.id.tv_performance:
                switchTab(tvPerformance);
                type = 2;
                break;
            case R.id.tv_other:
                switchTab(tvOther);
                // "Other" maps to 0, not 3.
                type = 0;
                break;
        }
    }

    private void showProgress() {
        // A new dialog replaces the field on every submit; finishNetData and onDestroyView dismiss
        // whichever dialog is current.
        progressDialog = ProgressDialog.show(context, null, "正在发送。。。");
        // The back key can cancel the dialog but an outside touch cannot; the empty cancel
        // listener leaves the request running, and its callback dismisses the dialog anyway.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    private void submitData() {

        String content = etContent.getText().toString();
        // Only an empty string is rejected; text made of spaces is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showShort(context, getString(R.string.feedback_content_no));
            return;
        }

        if (!AppUtil.checkNetworkConnection(context)) {
            ToastUtil.showShort(context, getString(R.string.network_error));
            return;
        }

        showProgress();
        StringHashMap hashMap = new StringHashMap();
        // Feedback is filed under the main user's id, not the current user's.
        hashMap.put("id", GlobalInfo.getMainUser().getId());
        hashMap.put("type", type + "");
        hashMap.put("content", content);
        OkHttpManager.postAsync(GetRequestUrl.makeFeedbackUrl(null), hashMap, new OkHttpManager.DataCallBack() {
            @Override
            public void requestFailure(Request request, IOException e) {
                finishNetData();
                LogUtil.i("e-->" + e);
                ToastUtil.showShort(context, context.getString(R.string.network_error));
            }

            @Override
            public void requestSuccess(boolean success, String data) {
                // The dialog is dismissed first in both callbacks, before any message is shown.
                finishNetData();
                System.out.println("result-->" + data);
                if (!success) {
                    ToastUtil.showShort(context, data);
                } else if (isAdded()) {
                    ToastUtil.showShort(context, data);

                    Dialog dialog = CustomDialog.createMessageDialog(context, data, getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity activity = (MainActivity) getActivity();
                            if (activity.homeFragment == null) {
                                activity.homeFragment = new HomeFragment();
                            }
                            etContent.setText("");
                            activity.switchFragment(activity.homeFragment, "homeFragment");
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i("onHiddenChanged-->" + hidden);
    }

    /**
     * Assumes showProgress ran first, since progressDialog is dereferenced without a null check.
     */
    private void finishNetData() {
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page-analytics start here and the end in onPause use the same page name and must
        // stay paired.
        MobclickAgent.onPageStart("FeedBackFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FeedBackFragment");
    }

    @Override
    public void onDestroyView() {
        // Dismisses any open progress dialog when the view is torn down, so it does not outlive
        // its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
