package org.ralvoto.messages.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;

/**
 * Turns the MMS transaction result into a message for the bar's handler.
 */
public class NavigateTitleBar7$MmsSendStateReceiver extends BroadcastReceiver
{
  final NavigateTitleBar7 titleBar;

  public NavigateTitleBar7$MmsSendStateReceiver(NavigateTitleBar7 bar)
  {
    this.titleBar = bar;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // A missing "state" extra reads as 2, which falls into the failure branch; only state 1 counts
    // as success.
    int state = intent.getIntExtra("state", 2);
    switch (state)
    {
    default:
      this.titleBar.myMessageHandler.sendEmptyMessage(NavigateTitleBar7.MMS_SEND_FAILD);
      if (DebugLog.DEBUG)
    	  NavigateTitleBar7.logMessage("MmsSendStateReceiver", "mms send faild!");
    	break;
    case 1:
      this.titleBar.myMessageHandler.sendEmptyMessage(NavigateTitleBar7.MMS_SEND_SUCCESS);
      if (DebugLog.DEBUG)
    	  NavigateTitleBar7.logMessage("MmsSendStateReceiver", "mms send success!");
    }
  }
}
