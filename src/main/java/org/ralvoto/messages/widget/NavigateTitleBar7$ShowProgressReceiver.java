package org.ralvoto.messages.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Resets first so the new bar starts from zero with the original title, then shows it in blue.
 */
public class NavigateTitleBar7$ShowProgressReceiver extends BroadcastReceiver
{
	final NavigateTitleBar7 titleBar;

	public NavigateTitleBar7$ShowProgressReceiver(NavigateTitleBar7 bar)
	{
		this.titleBar = bar;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.titleBar.initProgress();
		this.titleBar.showProgress(true);
	}
}
