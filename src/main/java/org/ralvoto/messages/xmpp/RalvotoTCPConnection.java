package org.ralvoto.messages.xmpp;

import android.text.TextUtils;

import java.io.IOException;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.caps.EntityCapsManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.pubsub.EventElementType;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

import mobi.ralvoto.common.account.AccountHelper;

/**
 * Connection that reports state changes to the service, logs in again automatically after connect,
 * and installs the app's receipt, ping, MUC and pubsub listeners.
 */
final class RalvotoTCPConnection extends XMPPTCPConnection {
	final RalvotoXMPPService service;

	public RalvotoTCPConnection(RalvotoXMPPService service,
			ConnectionConfiguration config) {
		super(config);
		this.service = service;

		this.addConnectionListener(service.connectionListener);

		// add a global receipt received listener
		DeliveryReceiptManager deliveryReceiptManager = DeliveryReceiptManager
				.getInstanceFor(this);
		deliveryReceiptManager.addReceiptReceivedListener(service.receiptListener);

		// register a global ping failed listener
		PingManager pingManager = PingManager.getInstanceFor(this);
		pingManager.registerPingFailedListener(service.pingFailedListener);

		// MUC invited by other person
		MultiUserChat.addInvitationListener(this,
				new MucInvitationListener(this, service));
		// Called only after the listeners above are attached, so the service sees a fully wired
		// connection.
		service.onConnectionCreated(this);
		// create the PubSubManager for this connection
		service.pubSubManager = new PubSubManager(this);

		// handler for the incoming PEP message
		ProviderManager.addExtensionProvider("muc",
				"urn:xmpp:ralvoto:muc", new RalvotoXMPPService.MUCPEPProvider());

		this.addPacketListener(service.pubSubItemsListener, new PubSubEventFilter(service,
					EventElementType.items.toString(), "item"));

		// Entity caps use a fixed node name, so every connection advertises the same capabilities
		// node.
		EntityCapsManager.setDefaultEntityNode("http://www.process-one.net/en/ejabberd/");
		ServiceDiscoveryManager sdAllMe = ServiceDiscoveryManager.getInstanceFor(this);
		sdAllMe.setEntityCapsManager(EntityCapsManager.getInstanceFor(this));
	}

	/** Marks the connection as no longer logged in, so the next login authenticates again. */
	final void clearAuthenticated() {
		authenticated = false;
	}

	/** Clears the SASL state of a failed attempt (Smack keeps init() to itself). */
	final void resetSasl() {
		try {
			java.lang.reflect.Method init = SASLAuthentication.class.getDeclaredMethod("init");
			init.setAccessible(true);
			init.invoke(getSASLAuthentication());
		} catch (Exception e) {
			if (DebugLog.enabled) {
				DebugLog.log("XMPPService", "reset sasl failed " + e);
			}
		}
	}

	public final boolean isReconnected() {
		// Also returns true when there is no network, so reconnection attempts stop until
		// connectivity returns; with no account, being connected is enough.
		return (isConnected() && (service.loginName == null || isAuthenticated()))
				|| !MessageUtils.isNetworkAvailable(service.getApplicationContext());
	}

	@Override
	public final synchronized void login(String accountId, String password,
			String resource) throws IOException, SmackException,
			SASLErrorException, XMPPException {
		if (DebugLog.enabled) {
			DebugLog.log("XMPPService",
					accountId + " : " + "******" + ":" + resource);
		}

		// Smack's own reconnection logs in again with the name it kept, already escaped: it is
		// taken back to the ID, so the name is escaped once.
		accountId = StringUtils.unescapeNode(accountId);
		service.setConnectionState(ConnectionState.IS_LOGINNING);
		try {
			super.login(StringUtils.escapeNode(accountId), password, resource);
			// Smack takes the service name from the bound JID's last "@", which may lie in the
			// resource (an e-mail ID joined with its number): it is taken from the bare JID.
			setServiceName(StringUtils.parseServer(StringUtils.parseBareAddress(getUser())));
		} catch (XMPPException e) {
			// a refused login ends in the failed state, not in "signing in"
			service.setConnectionState(ConnectionState.LOGIN_FAIL);
			throw e;
		} catch (SmackException e) {
			service.setConnectionState(ConnectionState.LOGIN_FAIL);
			throw e;
		} catch (IOException e) {
			service.setConnectionState(ConnectionState.LOGIN_FAIL);
			throw e;
		}

		boolean loginStatus = isAuthenticated();

		if (loginStatus) {
			// Presence is sent with priority 10 before any other setup so the server starts
			// routing messages to this resource.
			sendPacket(new Presence(Presence.Type.available,null,10,null));

			// save account information
			service.saveAccount(accountId, password, resource);
			service.onLoginSucceeded();

			// When messaging is switched off, a successful login is undone at once and handled as
			// a failure below.
			if (RalvotoXMPPService.emessageEnabled) {
				service.setConnectionState(ConnectionState.LOGIN_OK);
				PingManager.getInstanceFor(RalvotoTCPConnection.this)
								.setPingInterval(60);

				service.setCurrentUser(getUser());

				String jid = null;
				// The encryption key and jid hash are worked out once and kept on the service; the
				// jid is built only when one of them needs it.
				if (service.encryptKey == null) {
					String username = AccountHelper.getUserName(service
							.getApplicationContext());
					jid = XmppUtils.internalToJid(accountId, "xmpp.chat.example");
					TypedResult result = XmppUtils.getEncryptKey(username, jid,
							password);
					if (result != null) {
						service.encryptKey = result.message;
					}
				}

				if (service.jidHash == null) {
					if (jid == null) {
						jid = XmppUtils.internalToJid(accountId, "xmpp.chat.example");
					}
					service.jidHash = XmppUtils.hashWithDeviceId(service.getApplicationContext(), jid);
				}
				if (service.serverAddress == null) {
					service.serverAddress = service.resolveServerAddress(service.serverName);
				}
				service.initChatManager(this);
			} else {
				disconnect();
				loginStatus = false;
			}
		}

		if (!loginStatus) {
			service.setConnectionState(ConnectionState.LOGIN_FAIL);

			ReconnectionManager reconnectionManager = ReconnectionManager
					.getInstanceFor(RalvotoTCPConnection.this);
			// Relogin is asked for only while messaging is enabled; the exception is thrown in
			// every failure case so callers always see it.
			if (RalvotoXMPPService.emessageEnabled && reconnectionManager != null) {
				reconnectionManager.relogin();
			}

			throw new SmackException("login failed");
		}
	}

	@Override
	public final synchronized void connect() throws IOException,
			SmackException, SASLErrorException, XMPPException {
		// Only a disconnected connection reconnects; an already connected one drops straight to
		// the auto-login step.
		if (!isConnected()) {
			service.setConnectionState(ConnectionState.IS_CONNECTTING);
			// Smack reuses its reader for the new stream: one still ending from the last stream
			// would wake the new stream's wait for the server's features, failing it at once.
			try {
				for (Thread reader : Thread.getAllStackTraces().keySet()) {
					if (reader != Thread.currentThread() && reader.getName().equals("Smack Packet Reader (" + getConnectionCounter() + ")")) {
						reader.join(getPacketReplyTimeout());
					}
				}
			} catch (InterruptedException e) {
			}
			super.connect();
			if (isConnected()) {
				this.service.onConnected(this);

				if (!isAuthenticated()) {
					if (RalvotoXMPPService.emessageEnabled) {
						this.service.setConnectionState(ConnectionState.CONNECTION_OK);
					}
				}
			} else {
				this.service.setConnectionState(ConnectionState.CONNECTION_FAIL);
			}
		}

		// Thrown even after a successful connect, so callers stop whenever messaging has been
		// switched off.
		if (!RalvotoXMPPService.emessageEnabled) {
			throw new SmackException("connection is closed by emessage switcher");
		}

		if (isConnected()) {
			if (!isAuthenticated()) {
				// Auto-login needs a stored account; the connection is registered with the service
				// first so login callbacks find it.
				if (!TextUtils.isEmpty(service.loginName)) {
					RalvotoXMPPService service = this.service;
					RalvotoXMPPService.setConnection(RalvotoTCPConnection.this);
					if (DebugLog.enabled) {
						DebugLog.log("XMPPService", "in connect, auto login... ");
					}

					login(service.loginName, service.loginPassword,
							service.loginResource);
				}
			}
		}
	}

	@Override
	public final synchronized void disconnect(Presence defaultPresence) {
		// The chat listener is removed before teardown so no chat events arrive against a
		// connection that is closing.
		if (service.chatManager != null) {
			service.chatManager.removeChatListener(service.chatManagerListener);
		}

		service.onDisconnect();

		try {
			// Exceptions from closing are only logged, so disconnect never throws to its caller.
			super.disconnect(defaultPresence);
		} catch (Exception e) {
			if (DebugLog.enabled) {
				DebugLog.log("XMPPService", "disconnect exception " + e);
			}
		}
	}
}
