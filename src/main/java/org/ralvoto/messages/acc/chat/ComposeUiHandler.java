/*
 * Handler exposed as ComposeFragment.uiHandler. It reads the fragment back through the weak
 * reference from FragmentRefHandler and returns at once if the fragment has been collected.
 */
package org.ralvoto.messages.acc.chat;

import android.os.Message;

final class ComposeUiHandler extends FragmentRefHandler {

	final ComposeFragment fragment;
	
	ComposeUiHandler(ComposeFragment fragment, ComposeFragment ref) {
		super(ref);
		this.fragment = fragment;
	}
	
	
	@Override
	public final void handleMessage(Message msg) {

		ComposeFragment mc = (ComposeFragment) this.getObject();
		
		if( null == mc ){
			return;
		}
		
		switch( msg.what ){
			
			
		}
	}
}
