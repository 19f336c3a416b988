// Stand-in for iknow.android.utils (not served here): the screen size of the context BaseUtils holds.
package iknow.android.utils;

public class DeviceUtil {

    public static int getDeviceWidth() {
        return BaseUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
