// Stand-in for the QQ connect SDK (not served here): the sign-in screen the QQ app would show;
// it signs in the QQ account of this device and returns the SDK's login JSON.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import standin.DeviceAccount;

public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", DeviceAccount.id(this, "qq"));
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setResult(RESULT_OK, new Intent().putExtra(Tencent.KEY_RESPONSE, response.toString()));
        finish();
    }
}
