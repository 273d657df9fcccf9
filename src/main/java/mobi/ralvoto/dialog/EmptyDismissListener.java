/*
 * Default dismiss listener for DialogConfig; it keeps the configuration it was built for but does
 * nothing on dismissal.
 */
package mobi.ralvoto.dialog;

import android.content.DialogInterface;

/**
 * @Description: 对话框消失监听器
 * @File: EmptyDismissListener
 * @Package mobi.ralvoto.ui.dialog
 */
final class EmptyDismissListener implements DialogInterface.OnDismissListener {
   final DialogConfig config;

   EmptyDismissListener(DialogConfig config) {
      this.config = config;
   }


   @Override
   public final void onDismiss(DialogInterface dialog) {
   }
}
