/*
 * Logs in with the given account, password and resource, puts the ordinal of the resulting
 * ConnectionState in the caller's intent, and records the state on the service. If the login does
 * not reach LOGIN_OK and restoreLastState is set, the credentials are saved. A relogin is then
 * requested when reconnection is enabled and a manager exists for the connection.
 */
package org.ralvoto.messages.xmpp;

import android.content.Intent;


final class LoginTask implements Runnable {
    
    final XMPPServiceStub service;
    final String p$account;
    final String p$password;
    final String p$resource;
    final Intent resultIntent;
    final boolean p$restoreLastState;
    
    LoginTask(XMPPServiceStub service, String account, String password, String resource, Intent resultIntent, boolean restoreLastState) {
        super();
        this.service = service;
        this.p$account = account;
        this.p$password = password;
        this.p$resource = resource;
        this.resultIntent = resultIntent;
        this.p$restoreLastState = restoreLastState;
    }

    @Override
    public final void run() {
        ConnectionState state = this.service.service.login(this.p$account, this.p$password, this.p$resource);
        // Only the ordinal is stored, so receivers must map it back through
        // ConnectionState.values(), and reordering that enum changes what each stored number
        // means.
        this.resultIntent.putExtra("result", state.ordinal());
        this.service.service.setConnectionState(state);
        if (state != ConnectionState.LOGIN_OK) {
            if (this.p$restoreLastState) {
                this.service.service.saveCredentials(this.p$account, this.p$password, this.p$resource);
                if (this.service.service.xmppConnection != null) {
                    ReconnectionManager reconnection = ReconnectionManager.getInstanceFor(this.service.service.xmppConnection);
                    if (RalvotoXMPPService.reconnectionEnabled && reconnection != null) {
                        reconnection.relogin();
                    }
                }
            }
        }
    }

}
