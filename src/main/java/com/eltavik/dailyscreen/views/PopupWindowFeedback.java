/*
 * Rating popup with five emoji faces that sends a high score to the app's store listing and a low
 * one to an in-app feedback form. Building it sizes the window from the screen, dims the host
 * activity and wires every button to onClick. Each emoji tap records a score in sumFraction and
 * repaints all five faces and the title. Commit acts on that score, writes firstFB1 = false into
 * the config preferences and dismisses, and every dismissal restores the activity's full opacity
 * through the dismiss listener.
 */
package com.eltavik.dailyscreen.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysano.common.feedback.activity.FeedbackInputActivity;
import com.eltavik.dailyscreen.R;

public class PopupWindowFeedback extends PopupWindow implements View.OnClickListener{

    private Button btn_dismis;
    private Button btn_commit;
    private Context context;
    private ImageView ig_emoji_1,ig_emoji_2,ig_emoji_3,ig_emoji_4,ig_emoji_5;
    /**
     * Current score from 1 to 5. It starts at 5, matching the five faces all drawn in the score-5
     * image when the popup is built, so committing without a tap counts as a high score.
     */
    int sumFraction=5;
    private TextView tv_title;
    public PopupWindowFeedback(Context context){
        super(context);
        this.context = context;
        initalize();
    }
    private void initalize() {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow,null);
        btn_dismis = (Button) v.findViewById(R.id.btn_dismis);
        btn_commit = (Button) v.findViewById(R.id.btn_commit);
        ig_emoji_1 = (ImageView) v.findViewById(R.id.ig_emoji_1);
        ig_emoji_2 = (ImageView) v.findViewById(R.id.ig_emoji_2);
        ig_emoji_3 = (ImageView) v.findViewById(R.id.ig_emoji_3);
        ig_emoji_4 = (ImageView) v.findViewById(R.id.ig_emoji_4);
        ig_emoji_5 = (ImageView) v.findViewById(R.id.ig_emoji_5);
        tv_title = (TextView) v.findViewById(R.id.tv_title);

        ig_emoji_1.setOnClickListener(this);
        ig_emoji_2.setOnClickListener(this);
        ig_emoji_3.setOnClickListener(this);
        ig_emoji_4.setOnClickListener(this);
        ig_emoji_5.setOnClickListener(this);
        btn_dismis.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        //配置PopupWindow
        setContentView(v);
        initWinow();

        ig_emoji_1.setImageResource(R.drawable.emoji_pop_5_pressed);
        ig_emoji_2.setImageResource(R.drawable.emoji_pop_5_pressed);
        ig_emoji_3.setImageResource(R.drawable.emoji_pop_5_pressed);
        ig_emoji_4.setImageResource(R.drawable.emoji_pop_5_pressed);
        ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_pressed);

    }

    /**
     * Width is five sevenths of the screen and height is half of it, in integer pixels with the
     * multiplication first: a 1080 by 2340 screen gives 1080 * 5 / 7 = 771 by 1170. The host
     * activity is dimmed to alpha 0.3 here, at construction rather than when shown. The cast
     * throws ClassCastException if the context is not an Activity.
     */
    private void initWinow() {
        // 获取窗口尺寸
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // 设置popupwindow的宽度
        setWidth(dm.widthPixels * 5 / 7);
        // 设置popupwindow的高度
        setHeight(dm.heightPixels * 1 / 2);

        // 设置popupwindow可获取焦点
        setFocusable(true);

        // 设置popupwindow可触摸
        setOutsideTouchable(true);
        // 刷新状态
        update();

        // 实例化一个ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置popWindow弹出窗体的背景
        setBackgroundDrawable(dw);

        // 设置popWindow弹出窗体的背景半透明
        backgroundAlpha((Activity) context, 0.3f);

        // 设置监听设置背景透明
        setOnDismissListener(new OnDismissListener() {

            /**
             * 实现PopupWindow在消失时将背景恢复1.0f
             */
            @Override
            public void onDismiss() {

                // Runs on every dismissal, whether from the close button, commit or an outside
                // touch, so the activity's opacity goes back to 1.
                backgroundAlpha((Activity) context, 1f);
            }
        });
    }
    /*
    * *设置Activity窗口的透明度
    * */
    private void backgroundAlpha(Activity context, float bgAlpha) {
        // Edits the activity window's layout params and applies them with setAttributes, which is
        // what makes the new alpha take effect. FLAG_DIM_BEHIND is added on each call, including
        // the restore to 1.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;

        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }
    /**
     * Shows the popup centred over the window holding v, with no offset.
     */
    public void showAtBottom(View v) {

        // 显示PopupWindow
        showAtLocation(v, Gravity.CENTER, 0, 0);

    }

    @Override
    public void onClick(View v) {
        // Each emoji case sets the score n, paints faces 1 to n with the score-n pressed image and
        // the rest with their own disabled images, and picks the title: scores 1 to 3 use
        // p_title2, and 4 and 5 use p_title3. For example, tapping face 2 shows faces 1 and 2 as
        // emoji_pop_2_pressed and faces 3 to 5 as disabled.
        switch (v.getId()) {
            case R.id.ig_emoji_1:
                sumFraction=1;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_1_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_2_disabled);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_3_disabled);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_4_disabled);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_disabled);
                tv_title.setText(context.getString(R.string.p_title2));
                break;
            case R.id.ig_emoji_2:
                sumFraction=2;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_2_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_2_pressed);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_3_disabled);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_4_disabled);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_disabled);
                tv_title.setText(context.getString(R.string.p_title2));
                break;
            case R.id.ig_emoji_3:
                sumFraction=3;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_3_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_3_pressed);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_3_pressed);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_4_disabled);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_disabled);
                tv_title.setText(context.getString(R.string.p_title2));
                break;
            case R.id.ig_emoji_4:
                sumFraction=4;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_4_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_4_pressed);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_4_pressed);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_4_pressed);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_disabled);
                tv_title.setText(context.getString(R.string.p_title3));
                break;
            case R.id.ig_emoji_5:
                sumFraction=5;
                ig_emoji_1.setImageResource(R.drawable.emoji_pop_5_pressed);
                ig_emoji_2.setImageResource(R.drawable.emoji_pop_5_pressed);
                ig_emoji_3.setImageResource(R.drawable.emoji_pop_5_pressed);
                ig_emoji_4.setImageResource(R.drawable.emoji_pop_5_pressed);
                ig_emoji_5.setImageResource(R.drawable.emoji_pop_5_pressed);
                tv_title.setText(context.getString(R.string.p_title3));
                break;
            case R.id.btn_dismis:
                dismiss();
                break;
            case R.id.btn_commit:
                // 高分打开应用市场，低分进入意见反馈
                if(sumFraction >= 4){
                    Uri uri = Uri.parse("market://details?id="
                            + "com.eltavik.dailyscreen");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }else{
                    context.startActivity(new Intent(context,FeedbackInputActivity.class));
                }
                // firstFB1 is set to false after either branch; commit writes it synchronously
                // before the popup is dismissed.
                SharedPreferences config=context.getSharedPreferences("config",context.MODE_PRIVATE);
                SharedPreferences.Editor editor=config.edit();
                editor.putBoolean("firstFB1",false);
                editor.commit();
                dismiss();
                break;

            default:
                break;
        }

    }
    private void wenjuan(){

    }
}
