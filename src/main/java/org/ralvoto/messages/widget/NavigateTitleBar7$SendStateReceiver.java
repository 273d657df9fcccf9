package org.ralvoto.messages.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import org.ralvoto.messages.util.DebugLog;

/**
 * Turns the SMS sent result code into a handler message: SMS_SEND_SUCCESS for RESULT_OK, 1 to 4
 * for the listed SmsManager errors.
 */
public class NavigateTitleBar7$SendStateReceiver extends BroadcastReceiver
{
  final NavigateTitleBar7 titleBar;

  public NavigateTitleBar7$SendStateReceiver(NavigateTitleBar7 bar)
  {
    this.titleBar = bar;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String sendStatus = "Send Sms information: ";
    switch (getResultCode())
    {
    // Any other result code sends nothing, and only the 10 s timeout hides the progress.
    default:
      break;
    case Activity.RESULT_OK:
      sendStatus += "send successful";
      this.titleBar.myMessageHandler.sendEmptyMessage(NavigateTitleBar7.SMS_SEND_SUCCESS);
      break;
    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
      sendStatus += "send failed, generic failure";
      this.titleBar.myMessageHandler.sendEmptyMessage(1);
      break;
    case SmsManager.RESULT_ERROR_NO_SERVICE:
      sendStatus += "send failed, no service";
      this.titleBar.myMessageHandler.sendEmptyMessage(2);
      break;
    case SmsManager.RESULT_ERROR_NULL_PDU:
      sendStatus += "send failed, null pdu";
      this.titleBar.myMessageHandler.sendEmptyMessage(3);
      break;
    case SmsManager.RESULT_ERROR_RADIO_OFF:
      sendStatus += "send failed, radio is off";
      this.titleBar.myMessageHandler.sendEmptyMessage(4);
    }
    if (DebugLog.DEBUG)
    	NavigateTitleBar7.logMessage("SendStateReceiver", sendStatus);
  }
}
