/*
 * Turns result codes from the guide activity's background work into UI steps on the handler's
 * thread. The activity comes from getObject(); when that is null the message is ignored, and the
 * base handleMessage also runs only when the activity is present. Most codes show a tip or dialog
 * and close loadingDialog if it is showing. Codes 12 and 14 leave the screen after a login, and
 * code 14 first saves credentials and adjusts the XMPP connection. RegisterTask sends 12 or 13,
 * and RegistrationCheckTask sends 11, to the activity's loginCallback.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class GuideRalvotoIdHandler extends RalvotoIdHandlerBase {
    final GuideRalvotoIdActivity activity;
    
    GuideRalvotoIdHandler( GuideRalvotoIdActivity guideAct, GuideRalvotoIdActivity obj) {
        super(obj);
        activity = guideAct;
    }
    
    public final void handleMessage(Message msg) {
        GuideRalvotoIdActivity guideActivity = (GuideRalvotoIdActivity) getObject();
        if (guideActivity != null) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    activity.showInvalidDialog();
                    // Each dismiss checks for null and isShowing first, since a code can arrive
                    // when no loading dialog is open.
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                    }
                    break;
                case 2:
                    String tip_pass = activity.getResources().getString(R.string.em_tip_passwd_inconsistencies);
                    Toast.makeText(guideActivity, tip_pass, 0).show();
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    MessageUtils.showNetworkErrorDialog(guideActivity);
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                    }
                    break;
                case 4:
                    String tip_email = activity.getResources().getString(R.string.em_tip_email_incorrect);
                    Toast.makeText(activity, tip_email, 0).show();
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                    }
                    break;
                case 5:
                    // Code 5: a non-null text in obj is shown in an alert whose yes button leads
                    // to the same step as the null case. With null, setting mode finishes at once
                    // and other modes go straight to openMyNumber.
                    String Message = (String) msg.obj;
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                    }
                    if (Message != null) {
                        MessageUtils.showDialog(activity, activity.getResources().getString(R.string.em_alert), Message, R.string.em_yes,
                                new GuideRalvotoIdDialogListener(this, guideActivity), 0, null);
                    } else if (guideActivity.isSettingMode) {
                        guideActivity.finish();
                    } else {
                        GuideRalvotoIdActivity.openMyNumber(guideActivity);
                    }
                    break;
                case 6:
                    String obj = (String) msg.obj;
                    if (obj != null) {
                        Toast.makeText(guideActivity, obj, 0).show();
                    }
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                    }
                    break;
                case 7:
                    String tip_exitEmailAndAccount = activity.getResources().getString(R.string.em_tip_registered);
                    Toast.makeText(guideActivity, tip_exitEmailAndAccount, 0).show();
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        // Codes 7 and 8 restore the login form and fill the email from obj only
                        // when the loading dialog was showing; otherwise only the tip appears.
                        guideActivity.loadingDialog.dismiss();
                        guideActivity.restoreLoginForm();
                        guideActivity.emailView.setText((String) msg.obj);
                        // checkSubmitEnabled runs after setText so the submit state reflects the
                        // refilled email.
                        GuideRalvotoIdActivity.checkSubmitEnabled(guideActivity);
                    }
                    break;
                case 8:
                    String tip_defaultCenter = activity.getResources().getString(R.string.em_tip_notempty);
                    Toast.makeText(guideActivity, tip_defaultCenter, 0).show();
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                        guideActivity.restoreLoginForm();
                        guideActivity.emailView.setText((String) msg.obj);
                        GuideRalvotoIdActivity.checkSubmitEnabled(guideActivity);
                    }
                    break;
                case 11:
                    // Code 11, sent by RegistrationCheckTask on a null or empty reply, turns the
                    // right button back on before the network error dialog appears.
                    GuideRalvotoIdActivity.updateRightButton(activity, true);
                    guideActivity.showNetworkErrorDialog(guideActivity);
                    break;
                case 12:
                    // Code 12 follows a successful check in RegisterTask, which has already saved
                    // the credentials.
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                    }
                    GuideRalvotoIdActivity.openMyNumber(guideActivity);
                    break;
                case 13:
                    // Code 13 follows a failed check in RegisterTask and shows the
                    // invalid-password dialog.
                    if (guideActivity.loadingDialog != null && guideActivity.loadingDialog.isShowing()) {
                        guideActivity.loadingDialog.dismiss();
                    }
                    guideActivity.showPassInvalidDialog();
                    break;
                case 14:
                    // Code 14 reads email and pass from the message's data bundle, not from obj.
                    Bundle bdle = msg.getData();
                    String email = bdle.getString("email");
                    String password = bdle.getString("pass");
                    MessageUtils2.saveCredentials(guideActivity, email, password);
                    try {
                        // When there is no script, a retry broadcast is sent. When getSmsMeId
                        // returns -1 and a script exists, the connection is dropped.
                        long smsMeId = MessageUtils2.getSmsMeId(guideActivity);
                        IXMPPScript xmppScript = MmsApp.getXmppScript();
                        if (xmppScript == null) {
                            MessageUtils.sendXmppRetryBroadcast(guideActivity);
                        }
                        if (smsMeId == -1L && xmppScript != null) {
                            xmppScript.disconnect();
                        }
                    } catch (RemoteException e) {
                        // A RemoteException from these calls is only printed, and the screen still
                        // closes below.
                        e.printStackTrace();
                    }
                    // -1 is Activity.RESULT_OK, so the calling screen receives a success result.
                    guideActivity.setResult(-1);
                    guideActivity.finish();
                    // Uses the application context, which stays valid after finish().
                    XmppUtils.refreshWebDavInfo(activity.getApplicationContext());
                    break;
            }
        }
    }
}
