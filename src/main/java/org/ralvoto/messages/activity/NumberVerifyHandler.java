/*
 * Handles the result messages 0, 1 and 3 of the number verification flow. Messages 0 and 3 both
 * close the loading dialog, save the dialing code and leave the screen. They go on to
 * GuideShareAppActivity in the guide flow and return a result otherwise. Message 1 shows a failure
 * toast and resets the entry so the user can try again.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class NumberVerifyHandler extends NumberActivityBase {
    final MyNumberActivity activity;

    /**
     * The second activity goes to NumberActivityBase and comes back through getObject(); the first
     * is used directly for the type checks, saving and finishing.
     */
    NumberVerifyHandler(MyNumberActivity myNumberActivity, MyNumberActivity myNumberActivity2) {
        super(myNumberActivity2);
        this.activity = myNumberActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        MyNumberActivity myNumberActivity = (MyNumberActivity) getObject();
        if (myNumberActivity != null) {
            switch (message.what) {
                case 0:
                case 3:
                    if (myNumberActivity.loadDialog != null && myNumberActivity.loadDialog.isShowing()) {
                        myNumberActivity.loadDialog.dismiss();
                    }
                    // Only message 0 shows the success toast; message 3 leaves without one.
                    if (message.what == 0) {
                        Toast.makeText(this.activity.getApplicationContext(), this.activity.getApplicationContext().getResources().getString(R.string.em_verify_mynumber_phone_ok), 0).show();
                    }
                    this.activity.saveDialingCode(true);
                    if ("guide".equals(this.activity.type)) {
                        Intent intent = new Intent(this.activity.getApplicationContext(), GuideShareAppActivity.class);
                        intent.putExtra("type", "mynumber");
                        myNumberActivity.startActivity(intent);
                        myNumberActivity.finish();
                        return;
                    }
                    // -1 is Activity.RESULT_OK.
                    this.activity.setResult(-1);
                    this.activity.finish();
                    return;
                case 1:
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getApplicationContext().getResources().getString(R.string.em_verify_mynumber_phone_fail), 0).show();
                    if (myNumberActivity.loadDialog != null && myNumberActivity.loadDialog.isShowing()) {
                        myNumberActivity.loadDialog.dismiss();
                    }
                    if ("bind_phone".equals(this.activity.type)) {
                        myNumberActivity.saveDialingCode(false);
                    }
                    // Clearing phoneCode stops SmsContentObserver from matching a later SMS,
                    // because it requires a non-null phoneCode.
                    myNumberActivity.numberInput.setText("");
                    myNumberActivity.digitList.clear();
                    myNumberActivity.phoneCode = null;
                    return;
                default:
                    return;
            }
        }
    }
}
