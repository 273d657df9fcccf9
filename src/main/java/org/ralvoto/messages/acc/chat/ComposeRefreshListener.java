/*
 * Runs when the list's pull-down refresh fires. It marks the load as a pull so the query gets the
 * sleep parameter, moves queryIndex 20 rows earlier (for example 480 to 460), and queries again.
 */
package org.ralvoto.messages.acc.chat;

import org.ralvoto.messages.ui.ActionListener;

final class ComposeRefreshListener implements ActionListener {

	final ComposeFragment fragment;
	
	ComposeRefreshListener(ComposeFragment composeFragment) {
		fragment = composeFragment;
	}
	
	
	@Override
	public final void onAction() {
		
		fragment.pullLoading = true;
		
		// 变更查询量
		fragment.queryIndex -= 20;
		
		fragment.queryMessages();
		
	}
}
