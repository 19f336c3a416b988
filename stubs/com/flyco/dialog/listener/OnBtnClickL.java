// Stand-in for FlycoDialog's OnBtnClickL (not served here): a dialog button's click.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
