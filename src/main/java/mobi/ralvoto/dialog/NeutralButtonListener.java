/*
 * Default click handler for the neutral button, dismissing the dialog held by its DialogConfig.
 */
package mobi.ralvoto.dialog;

import android.view.View;

/**
 * @Description: 点击中性按钮响应
 * @File: NeutralButtonListener
 * @Package mobi.ralvoto.ui.dialog
 */
final class NeutralButtonListener implements View.OnClickListener{
    final DialogConfig config;

    NeutralButtonListener(DialogConfig config) {
        this.config = config;
    }


    @Override
    public final void onClick(View view) {
        // A click before setDialog finds a null dialog and is ignored.
        if(this.config.dialog != null) {
            this.config.dialog.dismiss();
        }

    }
}
