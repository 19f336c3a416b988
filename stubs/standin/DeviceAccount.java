// Stand-in helper (not an SDK): the account a sign-in stand-in finds on this device, named from
// the device's id as a signed-in account app would know it.
package standin;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class DeviceAccount {

    private DeviceAccount() {
    }

    /**
     * A stable hex id for this device and service, 32 characters.
     */
    public static String id(Context context, String service) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((service + ":" + device).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
