/*
 * Click handler that hands its stored label to EulaClickListener.openLink as the link to open,
 * using EulaClickListener.host.
 */
package org.ralvoto.messages.util;

import android.view.View;
import android.view.View.OnClickListener;

final class LabelClickListener implements OnClickListener {
	
	final EulaClickListener owner;
	final String label;

	LabelClickListener(EulaClickListener owner, final String label) {
		this.owner = owner;
		this.label = label;
	}

	@Override
	public final void onClick(final View v) {
		EulaClickListener.openLink(EulaClickListener.host, label);
	}

}
