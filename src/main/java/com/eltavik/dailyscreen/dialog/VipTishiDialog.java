/*
 * Shows a prompt whose buttons map onto the three OnClickCustomDialogListener callbacks, then
 * closes itself. initView fills the labels from VipHelper.getFrequency and
 * PayCommonConfig.ONEMONTH_PRICE when onCreate runs. The cancel label comes from cancelBtnText, so
 * setCancleBtn must be called before the dialog is first shown. The order of callback and dismiss
 * differs per button: cancel dismisses first, while confirm and the VIP row call back first. The
 * close icon only dismisses.
 */
package com.eltavik.dailyscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysano.paycommon.PayCommonConfig;
import com.eltavik.dailyscreen.R;
import com.eltavik.dailyscreen.utils.VipHelper;

public class VipTishiDialog extends Dialog implements View.OnClickListener{

    private Context context;
    /**
     * 取消按钮的文字
     */
    private String cancelBtnText = null;

    /**
     * 回调接口
     */
    public OnClickCustomDialogListener onClickCustomDialogListener;
    private TextView cancleBtn,okBtn;
    private TextView tv_price,tv_money;
    private RelativeLayout rl_hasvip;
    private ImageView closeImage;
    private View registerView;
    private TextView tvTimes1,tvTimes2,tv_time3;

    /**
     * This constructor leaves the listener null, so each button only dismisses the dialog.
     */
    public VipTishiDialog(Context context) {
        super(context);
        this.context = context;
    }

    public VipTishiDialog(@NonNull Context context, int themeResId,OnClickCustomDialogListener onClickCustomDialogListener) {
        super(context, themeResId);
        this.context = context;
        this.onClickCustomDialogListener = onClickCustomDialogListener;

    }

    public VipTishiDialog(Context context, OnClickCustomDialogListener onClickCustomDialogListener) {
        super(context);
        this.context = context;
        this.onClickCustomDialogListener = onClickCustomDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_tishi);
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private void initView(){
        /**
         * 获取xml布局的两个按钮
         */
        cancleBtn = (TextView) findViewById(R.id.cancel_btn);
        // The next setText replaces this label, so the text actually shown is cancelBtnText,
        // whatever setCancleBtn stored.
        cancleBtn.setText("观看视频（" + VipHelper.getFrequency()+ "）");
        cancleBtn.setOnClickListener(this);
        cancleBtn.setText(cancelBtnText);
        okBtn = (TextView) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);

        tv_price = findViewById(R.id.tv_price);
        tv_price.setOnClickListener(this);

        rl_hasvip = findViewById(R.id.rl_hasvip);
        rl_hasvip.setOnClickListener(this);
        tv_money = findViewById(R.id.tv_shuoming);

        tv_money.setText("订阅VIP只需\u00a5 "+PayCommonConfig.ONEMONTH_PRICE);

        tvTimes1 = findViewById(R.id.tvTimes1);
        tvTimes2 = findViewById(R.id.tvTimes2);
        tv_time3 = findViewById(R.id.tv_time3);
        // The same frequency value is used here, so this text changes with VipHelper.getFrequency.
        tv_time3.setText("（观看 " + VipHelper.getFrequency() + " 次视频，可再免费使用一次）");
        // This label is fixed text, and the second count view is hidden so that only this one is
        // shown.
        tvTimes1.setText("任意使用3次");
        tvTimes2.setVisibility(View.GONE);

        closeImage = findViewById(R.id.close_dialog_icon);
        closeImage.setOnClickListener(this);
    }

    /**
     * 设置取消按钮的显示内容
     *
     * @param cancelBtnText
     */
    public void setCancleBtn(
            String cancelBtnText) {
        // This only stores the text. initView reads it during onCreate, so a call after the first
        // show does not update the button.
        this.cancelBtnText = cancelBtnText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                // Dismissing happens before the callback here, which is the reverse of the confirm
                // and VIP branches below.
                dismiss();
                if (onClickCustomDialogListener != null) {
                    onClickCustomDialogListener.onCancelClick();//回调，点击取消按钮
                }
                break;
            case R.id.ok_btn:
                //点击确认按钮后
                if (onClickCustomDialogListener != null) {
                    onClickCustomDialogListener.onOkClick();//回调，点击确认按钮
                }
                dismiss();
                break;
            case R.id.close_dialog_icon:
                dismiss();
                break;
            // This is the VIP row, and it triggers the login callback.
            case R.id.rl_hasvip:
                if (onClickCustomDialogListener != null) {
                    onClickCustomDialogListener.onLoginClick();
                    //点击升级VIP（登录）按钮后
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * CustomDialog的接口
     */
    public interface OnClickCustomDialogListener {
        void onCancelClick();//取消的回调
        void onOkClick();//确认的回调
        void onLoginClick();//登录的回调
    }
}
