/*
 * Collects a feedback text and a contact entry, checks that both are non-blank, and posts them as
 * JSON to the URL in R.string.feedback_url through a Volley queue, together with device and app
 * details. onClick is the hub: the commit button runs validation and then sendFeedback, which
 * builds its body from getParm. getParm in turn reads the helper getters for device type, id,
 * version, region and language. The qq and email icons hand off to JumpContactOperation, and the
 * back icon finishes the activity. onCreate runs initView and initLoadToast before building the
 * two animator sets, and the click handlers and dialogs read all of them.
 */
package com.eltavik.dailyscreen.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.cysano.common.feedback.JumpContactOperation;
import com.eltavik.dailyscreen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText problemEditText, contactEditText;
    private Button commitButton;
    private ImageView qqImageView, emailImageView;
    private ImageView iv_CarAdd_back;

    /**
     * Progress indicator shown by setCommitButton and configured once in initLoadToast.
     */
    private LoadToast loadToast;
    /**
     * Show and dismiss animations shared by both NormalDialog builders; onCreate assigns them
     * before any click can open a dialog.
     */
    private BaseAnimatorSet mBasIn;
    private BaseAnimatorSet mBasOut;
    /**
     * Created on the first sendFeedback call and reused for every later submission.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yijian);
        initView();
        initLoadToast();
        //初始化Dialog动画对象
        mBasIn = new BaseAnimatorSet() {
            @Override
            public void setAnimation(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(FeedbackActivity.this, R.anim.base_dialog_in));
            }
        };
        mBasOut = new BaseAnimatorSet() {
            @Override
            public void setAnimation(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(FeedbackActivity.this, R.anim.base_dialog_out));
            }
        };
    }


    private void initView() {
        problemEditText = (EditText) findViewById(R.id.proposal_edit_text);
        contactEditText = (EditText) findViewById(R.id.information);
        commitButton = (Button) findViewById(R.id.commit);
        qqImageView = (ImageView) findViewById(R.id.qq);
        emailImageView = (ImageView) findViewById(R.id.email);
        iv_CarAdd_back = (ImageView) findViewById(R.id.iv_CarAdd_back);

        // All six views share this activity as listener and onClick dispatches on view id, so
        // clicks on the two edit texts fall through to the default branch.
        problemEditText.setOnClickListener(this);
        iv_CarAdd_back.setOnClickListener(this);
        contactEditText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        emailImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit:
                // Both fields are trimmed before the emptiness check, so input made only of spaces
                // counts as empty and shows a toast instead of sending.
                String problemString = problemEditText.getText().toString().trim();
                String contactString = contactEditText.getText().toString().trim();
                // The feedback text is checked before the contact, so when both are empty only the
                // first toast appears.
                if ("".equals(problemString)) {
                    Toast.makeText(this, "请输入反馈信息", Toast.LENGTH_SHORT).show();
                } else if ("".equals(contactString)) {
                    Toast.makeText(this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
                } else {
                    sendFeedback();
                }
                break;
            case R.id.qq:
                // When installQQ reports false, only a toast is shown and no jump is attempted.
                if (!JumpContactOperation.installQQ(this)) {
                    Toast.makeText(this, "您没有安装QQ", Toast.LENGTH_SHORT).show();
                } else {
                    JumpContactOperation jumpContactOperation = new JumpContactOperation(this);
                    jumpContactOperation.jumpQQ("123456789");
                }
                break;
            case R.id.email:
                JumpContactOperation jumpEmail = new JumpContactOperation(this);
                jumpEmail.jumpEmail("support@feedback.example");
                break;
            case R.id.iv_CarAdd_back:
                FeedbackActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a two-button confirmation dialog; the first button only dismisses it, and the second
     * runs setCommitButton before dismissing.
     */
    private void NormalDialogCustomAttr() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.isTitleShow(false)
                .bgColor(Color.parseColor("#ffffff"))
                .cornerRadius(5)
                .content("是否提交？")
                .contentGravity(Gravity.CENTER)
                .contentTextColor(Color.parseColor("#383838"))
                .dividerColor(Color.parseColor("#222222"))
                .btnTextSize(15.5f, 15.5f)
                .btnTextColor(Color.parseColor("#383838"), Color.parseColor("#383838"))
                .btnPressColor(Color.parseColor("#2B2B2B"))
                .widthScale(0.85f)
                .showAnim(mBasIn)
                .dismissAnim(mBasOut)
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        setCommitButton();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows the sending indicator and clears both inputs without sending anything; getParm reads
     * these same fields, so a getParm call after this would see empty text.
     */
    private void setCommitButton() {

        //开始反馈动画
        loadToast.show();
        contactEditText.setText("");
        problemEditText.setText("");
    }

    private void initLoadToast() {
        //创建LoadToast对象
        loadToast = new LoadToast(this);
        loadToast.setText(getResources().getString(R.string.sending));
        loadToast.setTextColor(Color.parseColor("#e7ecfd")).setBackgroundColor(Color.parseColor("#5776e0"))
                .setProgressColor(Color.parseColor("#F5F6F8"));
        // Shifts the toast 400 pixels along Y from where LoadToast would otherwise place it.
        loadToast.setTranslationY(400);
    }

    /**
     * Single-button dialog whose button dismisses the dialog and then finishes the activity.
     */
    private void NormalDialogOneBtn() {
        final NormalDialog dialog = new NormalDialog(this);
        dialog.content(getResources().getString(R.string.submit_success_message))
                .isTitleShow(false)
                .btnNum(1)
                .btnText(getResources().getString(R.string.queding))
                .showAnim(mBasIn)
                .dismissAnim(mBasOut)
                .show();

        dialog.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        FeedbackActivity.this.finish();
                    }
                });
    }


    /**
     * The JSON body comes from getParm when the request object is created, so it reflects the
     * fields at that moment. Results arrive on the listeners below. Both failure paths only show a
     * toast and leave the activity open for another attempt.
     */
    void sendFeedback() {

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(FeedbackActivity.this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, getString(R.string.feedback_url),  getParm(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            // "-1" is kept when the response has no code field or it cannot be
                            // read, which leads to the failure toast. org.json's getString turns a
                            // numeric 200 into "200", so either form counts as success.
                            String code = "-1";
                            try {
                                code = response.getString("code");

                            } catch (JSONException e) {
                            }

                            if ("200".equals(code)) {
                                FeedbackActivity.this.finish();
                                Toast.makeText(FeedbackActivity.this, "评论发送成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley routes network errors, timeouts and HTTP statuses outside 2xx
                        // here instead of to onResponse.
                        Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fills the body one key at a time. Any exception stops the filling, and the object is
     * returned with whatever keys were already put; no error reaches the caller.
     */
    public JSONObject getParm() {

        JSONObject jsonObject = new JSONObject();
        try {
            String problemString = problemEditText.getText().toString().trim();

            jsonObject.put("product_name", this.getString(R.string.app_name));
            jsonObject.put("package_name", this.getPackageName());
            jsonObject.put("device_type", getDeviceType());
            jsonObject.put("comments", problemString);
            // Formatted in the device's default time zone as yyyy-MM-dd HH:mm:ss on a 24-hour
            // clock.
            jsonObject.put("comments_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));    //获取反馈日期
            // A blank contact sends the literal string "null"; otherwise the untrimmed text is
            // sent. The commit path already rejects a blank contact, so there the real value is
            // always used.
            jsonObject.put("feedback_email", !contactEditText.getText().toString().trim().equals("") ? contactEditText.getText().toString() : "null");
            jsonObject.put("device_id", getIMEI());
            jsonObject.put("product_version", getVersion());
            jsonObject.put("region", getRegionCode());
            jsonObject.put("product_language", getLanguageCode());
            jsonObject.put("product_type", "Android");

        } catch (Exception exce) {

        }
        return jsonObject;
    }

    /**
     * 获取多语言编码
     */
    public String getLanguageCode() {
        Locale l = null;
        // From API 24 the first entry of the user's locale list is used; older releases use the
        // default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            l = LocaleList.getDefault().get(0);
        } else {
            l = Locale.getDefault();
        }
        String language = l.getLanguage();
        // Falls back to "ch" when getLanguage yields null.
        if (language == null) {
            language = "ch";
        }

        return language;
    }

    /**
     * 当前设备所在区域编码
     */
    public String getRegionCode() {
        Locale l = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            l = LocaleList.getDefault().get(0);
        } else {
            l = Locale.getDefault();
        }
        String region = l.getCountry();

        // Falls back to "CN" when getCountry yields null.
        if (region == null) {
            region = "CN";
        }
        return region;
    }

    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            // Flag 0 requests only the basic package info, which is enough for versionName.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }

    public String getIMEI() {
        // A null id from the stat service becomes the string "null", so the JSON always carries a
        // value.
        String imei = StatService.getTestDeviceId(this);
        imei = (imei == null) ? "null" : imei;
        return imei;
    }

    /**
     * Joins brand and model with one space: brand "Acme" and model "X1" give "Acme X1". If either
     * is null the result is an empty string.
     */
    public String getDeviceType() {

        StringBuilder deviceType = new StringBuilder();

        String brand = android.os.Build.BRAND;
        String phoneModel = android.os.Build.MODEL;
        if (brand == null || phoneModel == null)
            return deviceType.toString();

        deviceType.append(brand);
        deviceType.append(" ");
        deviceType.append(phoneModel);
        return deviceType.toString();
    }

}
