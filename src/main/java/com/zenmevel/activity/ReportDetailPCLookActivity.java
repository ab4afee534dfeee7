/*
 * Shows the face and tongue parts of a report from the Wangzhen and Shezhen objects passed in the
 * launching Intent. Each section fills four labelled text lines and a conclusion, then loads its
 * photo through ImageLoader with options chosen by the current user's gender. Each section is
 * skipped when its extra is null. Tapping either photo opens BigImageActivity with a full-size URL
 * built by ZenmevelUtil.getImageUrl, not with the FILE_URL prefix used for the thumbnails.
 */
package com.zenmevel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmevel.R;
import com.zenmevel.app.GlobalInfo;
import com.zenmevel.app.ImageOptions;
import com.zenmevel.constant.RequestUrl;
import com.zenmevel.model.Shezhen;
import com.zenmevel.model.Wangzhen;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.ZenmevelUtil;
import com.zenmevel.widget.CircleImageView;
import com.zenmevel.widget.CustomTitleLayout;

/**
 * 报告-脏腑-面诊、舌诊
 */
public class ReportDetailPCLookActivity extends BaseActivity implements View.OnClickListener {

    private String test_id;
    private Wangzhen wangzhen;
    private Shezhen shezhen;

    private CustomTitleLayout titleLayout;
    private CircleImageView ivFace, ivTongue;
    private TextView tvFace1, tvFace2, tvFace3, tvFace4;
    private TextView tvTongue1, tvTongue2, tvTongue3, tvTongue4;
    private TextView tvFaceResult, tvTongueResult;

    /**
     * Option lists for the face and tongue categories. Every one of the eight arrays ends with the
     * same entry as OTHER.
     */
    public static final String[] FACE_COLOR = new String[]{
            "正常", "红黄隐隐明润含蓄", "面色白", "面色苍白", "面色晃（huang）白", "面色青", "面色青黄",
            "面色黄", "面色萎黄", "面色黄而鲜明", "面色黄而晦暗", "面色赤", "面色暗红", "面色黑", "面色黧（li）黑", "其它"
    };
    public static final String[] FACE_PART_FEATURE = new String[]{
            "正常", "两颧（quan）红", "眼眶黑", "其它"
    };
    public static final String[] FACE_PART_LIGHT = new String[]{
            "有光泽", "少量光泽（少华）", "无光泽（无华）", "其它"
    };
    public static final String[] LIP_COLOR = new String[]{
            "淡", "红", "暗红", "青紫", "其它"
    };
    public static final String[] TONGUE_COLOR = new String[]{
            "舌淡红", "舌淡", "舌红", "舌绛（jiang）", "舌暗红", "舌淡紫", "舌紫暗", "舌边尖红(舌色局部特征)", "瘀斑瘀点(舌色局部特征)", "其它"
    };
    public static final String[] TAI_COLOR = new String[]{
            "苔白", "苔黄白相兼", "苔黄", "苔灰黑", "其它"
    };
    public static final String[] TAI_ZI = new String[]{
            "苔薄", "苔厚", "苔腻", "苔少", "苔无", "苔剥", "其它"
    };

    public static final String[] TONGUE_XING = new String[]{
            "舌胖", "舌瘦", "齿痕", "点刺", "裂纹", "其它"
    };

    /**
     * Equal to the last entry of each option array above.
     */
    public static final String OTHER = "其它";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_look);
        Intent intent = getIntent();
        test_id = intent.getStringExtra("test_id");
        wangzhen = (Wangzhen) intent.getSerializableExtra("wangzhen");
        shezhen = (Shezhen) intent.getSerializableExtra("shezhen");
        initView();
        initTitleView();
        initData();
    }

    private void initView() {
        ivFace = (CircleImageView) findViewById(R.id.iv_face);
        tvFace1 = (TextView) findViewById(R.id.tv_face1);
        tvFace2 = (TextView) findViewById(R.id.tv_face2);
        tvFace3 = (TextView) findViewById(R.id.tv_face3);
        tvFace4 = (TextView) findViewById(R.id.tv_face4);
        tvFaceResult = (TextView) findViewById(R.id.tv_face_result);

        ivTongue = (CircleImageView) findViewById(R.id.iv_tongue);
        tvTongue1 = (TextView) findViewById(R.id.tv_tongue1);
        tvTongue2 = (TextView) findViewById(R.id.tv_tongue2);
        tvTongue3 = (TextView) findViewById(R.id.tv_tongue3);
        tvTongue4 = (TextView) findViewById(R.id.tv_tongue4);
        tvTongueResult = (TextView) findViewById(R.id.tv_tongue_result);

        // Both photos route to this activity's onClick, which tells them apart by view id.
        ivFace.setOnClickListener(this);
        ivTongue.setOnClickListener(this);
    }

    private void initTitleView() {
        titleLayout = (CustomTitleLayout) findViewById(R.id.rl_title);
        titleLayout.setTitle(getString(R.string.report_pc_look2));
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
        if (wangzhen != null) {
            // The placeholder drawable stays in place until ImageLoader delivers the photo, or
            // stays for good if the load fails.
            ivFace.setImageResource(R.drawable.man02);

            // The short labels are padded with full-width spaces so that they line up with the
            // four-character labels below them.
            tvFace1.setText("面　　色：" + wangzhen.getFaceColor());
            tvFace2.setText("局部特征：" + wangzhen.getFacePart());
            tvFace3.setText("面部光泽：" + wangzhen.getFaceLight());
            tvFace4.setText("唇　　色：" + wangzhen.getLipColor());

            // A null conclusion leaves the layout's text. Otherwise the text is indented by two
            // full-width spaces.
            if (wangzhen.getConclusion() != null) {
                tvFaceResult.setText("　　" + wangzhen.getConclusion());
            }

            // The image path must be non-null, since startsWith is called on it. A relative path
            // gets RequestUrl.FILE_URL prepended, and one starting with "http" is used as is.
            String url = wangzhen.getFaceimgs();
            if (!url.startsWith("http")) {//加上文件服务器地址
                url = RequestUrl.FILE_URL + url;
            }

            LogUtil.i("面诊-->wangzhen:" + url);
            // GlobalInfo.getCurrentUser() must return a user here, because its gender selects the
            // image options.
            ImageLoader.getInstance().displayImage(url, ivFace, ImageOptions.getInstance().getOptions(GlobalInfo.getCurrentUser().getGender()));
        }

        if (shezhen != null) {
            // The tongue section mirrors the face section and runs whether or not the face section
            // ran.
            ivTongue.setImageResource(R.drawable.man02);

            tvTongue1.setText("舌　　色：" + shezhen.getTogueColor());
            tvTongue2.setText("苔　　色：" + shezhen.getTaiColor());
            tvTongue3.setText("苔　　质：" + shezhen.getTaiZi());
            tvTongue4.setText("舌　　形：" + shezhen.getTonggueXin());

            if (shezhen.getConclusion() != null) {
                tvTongueResult.setText("　　" + shezhen.getConclusion());
            }

            String url = shezhen.getTongueImg();
            if (!url.startsWith("http")) {//加上文件服务器地址
                url = RequestUrl.FILE_URL + url;
            }
            LogUtil.i("舌诊-->shezhen:" + url);
            ImageLoader.getInstance().displayImage(url, ivTongue, ImageOptions.getInstance().getOptions(GlobalInfo.getCurrentUser().getGender()));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap is ignored when the matching extra is null, so no viewer opens without a photo
            // path.
            case R.id.iv_face:
                // The full-size URL comes from ZenmevelUtil.getImageUrl, not from the FILE_URL
                // prefix used for the thumbnail. It is passed under the "imgUrl" extra key.
                if (wangzhen == null) {
                    break;
                }
                String imgUrl = ZenmevelUtil.getImageUrl(wangzhen.getFaceimgs());
                Intent intent = new Intent(this, BigImageActivity.class);
                intent.putExtra("imgUrl", imgUrl);
                startActivity(intent);
                break;
            case R.id.iv_tongue:
                if (shezhen == null) {
                    break;
                }
                String imgUrl1 = ZenmevelUtil.getImageUrl(shezhen.getTongueImg());
                Intent intent1 = new Intent(this, BigImageActivity.class);
                intent1.putExtra("imgUrl", imgUrl1);
                startActivity(intent1);
                break;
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
