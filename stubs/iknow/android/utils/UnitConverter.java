// Stand-in for iknow.android.utils (not served here): dp to pixels with the display density.
package iknow.android.utils;

public class UnitConverter {

    public static int dpToPx(int dp) {
        return Math.round(dp * BaseUtils.getContext().getResources().getDisplayMetrics().density);
    }
}
