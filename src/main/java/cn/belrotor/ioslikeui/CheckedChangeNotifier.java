/*
 * Runnable that, when run, reports the button's checked state as it is at run time, not when
 * posted, to its listener, if one is set.
 */
package cn.belrotor.ioslikeui;

final class CheckedChangeNotifier implements Runnable {

    final IosLikeToggleButton button;

    CheckedChangeNotifier(IosLikeToggleButton button) {
        this.button = button;
    }

    @Override
    public final void run() {
        if (button.checkedChangeListener != null)
            button.checkedChangeListener.onCheckedChanged(button, button.checked);
    }
}
