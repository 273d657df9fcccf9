/*
 * Derives the XMPP encryption key from the stored account credentials and puts it in the service's
 * encryptKey field.
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.util.MessageUtils2;

final class LoadAccountTask implements Runnable {
	final XMPPServiceStub service;
	
	LoadAccountTask(XMPPServiceStub service) {
		this.service = service;
	}

	@Override
	public final void run() {
		String origPassword = null;
		String account = null;
		Context ctx = this.service.service.getApplicationContext();
		String[] result = MessageUtils2.getAccountCredentials(ctx);
		// The credentials array holds the account at index 0 and the password at index 1. A null
		// array, or either value null, returns early and leaves encryptKey unchanged.
		if (result != null) {
			origPassword = result[1];
			account = result[0];
		}
		if (account == null || origPassword == null) {
			return;
		}
		AccountHelper accountHelper = AccountHelper.getInstance(ctx);
		TypedResult encryptResult = XmppUtils.getEncryptKey(accountHelper, account, origPassword);
		// A null result from getEncryptKey also keeps the previous key.
		if (encryptResult != null) {
			this.service.service.encryptKey = encryptResult.message;
		}
	}
}
