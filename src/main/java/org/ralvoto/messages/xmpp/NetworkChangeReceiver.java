/*
 * Reacts to connectivity broadcasts for the XMPP service. When a network is connected, it closes
 * any live connection. If the feature is enabled and no session exists, it logs in again with
 * stored credentials, then resets the reconnection manager's attempt count. When no network is
 * connected, it closes the reconnection manager, marks the connection state as an error and stops
 * reconnecting. The service's connection, session id and reconnection state are shared with the
 * service and changed directly here.
 */
package org.ralvoto.messages.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import mobi.ralvoto.common.account.AccountHelper;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.jivesoftware.smack.SmackException.NotConnectedException;

final class NetworkChangeReceiver extends BroadcastReceiver {
   final RalvotoXMPPService service;
   
   private NetworkChangeReceiver(RalvotoXMPPService service) {
      super();
      this.service = service;
   }
   
   /**
    * The marker argument only picks this constructor, which delegates to the private one.
    */
   NetworkChangeReceiver(RalvotoXMPPService service, byte marker) {
      this(service);
   }
   
   @Override
   public final void onReceive(Context context, Intent intent) {
      ConnectivityManager connectivityManager = (ConnectivityManager) (service.getApplicationContext()).getSystemService(Context.CONNECTIVITY_SERVICE);
      // getActiveNetworkInfo returns null when no network is active, which leads to the
      // disconnected branch below.
      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      
      // Makes sure a connection object exists, because both branches below use service.xmppConnection.
      if (service.xmppConnection == null) {
         service.initConnection();
      }
            
      if (info != null && info.isConnected()) {
         if (DebugLog.enabled) DebugLog.log("XMPPService", "network switch to " + info.getTypeName() + ", reset reconnection manager's attempts." + service.sessionId);

         // A live connection is marked unauthenticated and then disconnected before any new login.
         // A failing disconnect is only logged.
         if (service.xmppConnection.isConnected()) {
            service.xmppConnection.clearAuthenticated();

            try {
               service.xmppConnection.disconnect();
            }
            catch (NotConnectedException e) {
               DebugLog.error("XMPPService", "in network status receiver, disconnect exception " + e);
            }
         }
         
         // reset reconnection manager counting
         if (MessageUtils.isEmessageEnabled(service.getApplicationContext())) {
            // A new login is started only when no session id exists. With an existing session id,
            // only the attempt counter is reset below.
            if (service.sessionId == null) {
               String[] passwordOfClient = MessageUtils2.getAccountCredentials(service.getApplication());
               String phone = MessageUtils2.getMyNumber(service.getApplication());
   
               // The credentials array must hold a non-empty account at index 0 and a non-empty
               // password at index 1. Otherwise the method returns without a login or an attempt
               // reset.
               if (passwordOfClient != null && !TextUtils.isEmpty(passwordOfClient[0]) && !TextUtils.isEmpty(passwordOfClient[1])) {
                  // The resource combines the account id and the phone number through
                  // concatMd5IfNotNull.
                  String resource = XmppUtils.concatMd5IfNotNull(AccountHelper.getAccountId(context), phone);
                  String user = XmppUtils.jidToInternal(passwordOfClient[0], "xmpp.chat.example");
                  String passwd = passwordOfClient[1];
                  service.connect(user, passwd, resource);
               }
               else {
                  return;
               }
            }
            
            if (DebugLog.enabled) DebugLog.log("XMPPService", service.sessionId + " --- " + service.loginName + " --- " + service.serverName);
            
            // Resetting the attempt count lets the reconnection manager start its retries again
            // from the beginning on the new network.
            ReconnectionManager manager = ReconnectionManager.getInstanceFor(service.xmppConnection);
            if (manager != null) {
               manager.resetAttempts();
            }
         }
      }
      else {
         // Without a network, the manager is told the connection closed, the service state becomes
         // UNKNOWN_CONNECT_ERROR and reconnecting stops until a later connected broadcast.
         ReconnectionManager manager = ReconnectionManager.getInstanceFor(service.xmppConnection);
         
         if (manager != null) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "no network, close reconnection manager");
            
            manager.connectionClosed();
         }
         
         service.setConnectionState(ConnectionState.UNKNOWN_CONNECT_ERROR);         
         service.stopReconnect();
      }
   }
}
