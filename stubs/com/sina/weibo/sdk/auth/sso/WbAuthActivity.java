// Stand-in for the Weibo SDK (not served here): the sign-in screen the Weibo app would show; it
// signs in the Weibo account of this device and returns the token bundle.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigInteger;
import java.util.UUID;

import standin.DeviceAccount;

public class WbAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle values = new Bundle();
        values.putString("uid", new BigInteger(DeviceAccount.id(this, "weibo"), 16).toString().substring(0, 10));
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        setResult(RESULT_OK, new Intent().putExtras(values));
        finish();
    }
}
