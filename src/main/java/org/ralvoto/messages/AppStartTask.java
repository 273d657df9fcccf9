package org.ralvoto.messages;

/**
 * args must hold at least two elements, used as the first and second session arguments.
 */
final class AppStartTask implements Runnable {
	final MmsApp app;
	final String[] args;
	final String name;

	AppStartTask(final MmsApp app1, final String[] args1, final String name1) {
		app = app1;
		args = args1;
		name = name1;
	}

	@Override
	public final void run() {
		MmsApp.loginXmpp(app.getApplicationContext(), MmsApp.xmppScript, args[0], args[1], name);
	}
}
