/*
 * A Runnable that clears the owner's cached access token, so that the owner's next call fetches a
 * new one.
 */
package org.ralvoto.messages.xmpp;

final class ExpiryTask implements Runnable
{
	 final TranslatorService owner;
	 
	 ExpiryTask(TranslatorService p_owner)
	 {
		 owner = p_owner;
	 }
	 
	 @Override
	 public final void run()
	 {
		 owner.accessToken = null;
	 }
}
