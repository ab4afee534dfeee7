/*
 * Builds dialogs with the dialog_custom style from several layouts: messages with one or two
 * buttons, a numeric or typed input, a list of generated buttons, a notes dialog and a bare image.
 * All but createImageDialog go through createDialog, which sets the width to four fifths of the
 * screen. Listeners receive the clicked view and reach the dialog through its tag.
 */
package com.zenmevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevel.R;

import java.util.Collections;
import java.util.List;

/**
 * 自定义对话框。
 * 约定：每个按钮的 tag 是对话框本身，点击事件里用 ((Dialog) v.getTag()).dismiss() 关闭；
 * 传入的监听为 null 时，按钮只关闭对话框。
 */
public class CustomDialog {

    /**
     * Stateless and shared by every dialog; it only works on views whose tag is a Dialog,
     * otherwise the cast fails.
     */
    private static final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Dialog) v.getTag()).dismiss();
        }
    };

    /**
     * 只有一个按钮的消息对话框，按钮只关闭对话框
     */
    public static Dialog createMessageDialog(Context context, String msg, String okText) {
        return createMessageDialog(context, msg, okText, null);
    }

    /**
     * 只有一个按钮的消息对话框
     */
    public static Dialog createMessageDialog(Context context, String msg, String okText,
                                             View.OnClickListener okListener) {
        Dialog dialog = createDialog(context, R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.dialog_tv_msg)).setText(msg);
        initButton(dialog, R.id.dialog_btn_ok, okText, okListener);
        return dialog;
    }

    /**
     * 两个按钮的消息对话框，text1 与 listener1 是确认按钮，text2 与 listener2 是取消按钮
     */
    public static Dialog createMessageDialog(Context context, String msg, String text1, String text2,
                                             View.OnClickListener listener1, View.OnClickListener listener2) {
        Dialog dialog = createDialog(context, R.layout.dialog_message);
        ((TextView) dialog.findViewById(R.id.dialog_tv_msg)).setText(msg);
        initButton(dialog, R.id.dialog_btn_ok, text1, listener1);
        initButton(dialog, R.id.dialog_btn_cancel, text2, listener2);
        // The cancel button and divider are made visible only here, so the single-button variant
        // leaves them as the layout defines them.
        dialog.findViewById(R.id.dialog_btn_cancel).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.dialog_v_line).setVisibility(View.VISIBLE);
        return dialog;
    }

    /**
     * 输入对话框，默认输入数字（可带小数）
     */
    public static Dialog createEditDialog(Context context, String hint, String okText, String cancelText,
                                          View.OnClickListener okListener, View.OnClickListener cancelListener) {
        return createEditDialog(context, hint, okText, cancelText, okListener, cancelListener,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * 输入对话框。两个按钮除了对话框 tag 外，还以 R.id.et_txt 为键带着输入框
     */
    public static Dialog createEditDialog(Context context, String hint, String okText, String cancelText,
                                          View.OnClickListener okListener, View.OnClickListener cancelListener,
                                          int inputType) {
        Dialog dialog = createDialog(context, R.layout.dialog_edit);
        // The default input type allows only digits with a decimal point; callers pick another
        // through the seven-argument overload.
        EditText editText = (EditText) dialog.findViewById(R.id.et_txt);
        editText.setHint(hint);
        editText.setInputType(inputType);
        TextView btnOk = initButton(dialog, R.id.dialog_btn_ok, okText, okListener);
        TextView btnCancel = initButton(dialog, R.id.dialog_btn_cancel, cancelText, cancelListener);
        // The keyed setTag needs an id resource as its key, which R.id.et_txt is, and it keeps the
        // plain tag free for the dialog; a listener reads the field with v.getTag(R.id.et_txt).
        btnOk.setTag(R.id.et_txt, editText);
        btnCancel.setTag(R.id.et_txt, editText);
        return dialog;
    }

    /**
     * 列表按钮对话框，所有按钮共用一个监听，按钮 id 是它在列表里的下标
     */
    public static Dialog createListButtonDialog(Context context, List<String> items,
                                                View.OnClickListener listener) {
        // nCopies returns a read-only list holding the same listener items.size() times; a null
        // listener makes every button just dismiss.
        return createListButtonDialog(context, items, Collections.nCopies(items.size(), listener));
    }

    /**
     * 列表按钮对话框，第 i 个按钮使用第 i 个监听
     */
    public static Dialog createListButtonDialog(Context context, List<String> items,
                                                List<View.OnClickListener> listeners) {
        Dialog dialog = createDialog(context, R.layout.dialog_list_button);
        LinearLayout llList = (LinearLayout) dialog.findViewById(R.id.dialog_ll_list);
        for (int i = 0; i < items.size(); i++) {
            TextView button = addListButton(context, llList, items.get(i), i);
            // Ids 0 to n-1 let one shared listener tell the buttons apart with v.getId().
            button.setId(i);
            button.setTag(dialog);
            // listeners must hold at least items.size() entries, or get throws
            // IndexOutOfBoundsException.
            View.OnClickListener listener = listeners.get(i);
            button.setOnClickListener(listener != null ? listener : dismissListener);
        }
        return dialog;
    }

    /**
     * 退出检测确认对话框
     */
    public static Dialog createTestBackDialog(Context context, View.OnClickListener outListener,
                                              View.OnClickListener cancelListener) {
        // The leave text takes the confirm slot and the continue text the cancel slot.
        return createMessageDialog(context, context.getString(R.string.dialog_test_back_msg),
                context.getString(R.string.dialog_test_back_out),
                context.getString(R.string.dialog_test_back_continue), outListener, cancelListener);
    }

    /**
     * 只显示一张图片的对话框（如连接成功），由调用方定时关闭
     */
    public static Dialog createImageDialog(Context context, int resId) {
        // It skips createDialog, so no width is set and there is no button or tag.
        Dialog dialog = new Dialog(context, R.style.dialog_custom);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(resId);
        dialog.setContentView(imageView);
        return dialog;
    }

    /**
     * 检测前的注意事项对话框
     */
    public static Dialog createNotesDialog(Context context) {
        Dialog dialog = createDialog(context, R.layout.dialog_notes);
        initButton(dialog, R.id.dialog_btn_ok, context.getString(R.string.dialog_notes_ok), null);
        return dialog;
    }

    private static Dialog createDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context, R.style.dialog_custom);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Multiplying before dividing keeps precision, e.g. a screen 1080 px wide gives 864 px;
        // the height wraps the content.
        window.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Looks the button up in the dialog's content, sets its text, the dialog tag and a listener,
     * and returns it so callers can add more tags.
     */
    private static TextView initButton(Dialog dialog, int id, String text, View.OnClickListener listener) {
        TextView button = (TextView) dialog.findViewById(id);
        button.setText(text);
        button.setTag(dialog);
        button.setOnClickListener(listener != null ? listener : dismissListener);
        return button;
    }

    private static TextView addListButton(Context context, LinearLayout llList, String text, int index) {
        // A divider goes before every button except the first, so n buttons get n-1 dividers.
        if (index > 0) {
            View line = new View(context);
            line.setBackgroundResource(R.color.dialog_line);
            // The divider is 1 raw pixel high, not 1 dp.
            llList.addView(line, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(context.getResources().getColor(R.color.dialog_msg_text));
        // 50 dp in pixels, e.g. 150 px at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        llList.addView(button, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
        return button;
    }
}
