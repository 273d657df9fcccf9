/*
 * Tells the XMPP script service that an incoming message id has been displayed, at most once per
 * id within the process. MessageListAdapter.bindView starts it on a new thread for each qualifying
 * row it binds.
 */
package org.ralvoto.messages.ui;

import android.os.RemoteException;
import android.util.Log;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;

final class EidSubmitTask
  implements Runnable
{
    EidSubmitTask(MessageListAdapter adapter, String eMessageId, String fromAddress)
    {
      this.adapter = adapter;
      this.eid = eMessageId;
      this.fromAddress = fromAddress;
    }

    final MessageListAdapter adapter;
    final String eid;
    final String fromAddress;

    @Override
    public final void run() {
      // A null id does nothing. Conversation.displayedEids is a static set shared by all tasks,
      // and the id is added before the remote call, so a failed or skipped send is not tried again
      // for that id.
      if ((this.eid != null) && (!(Conversation.displayedEids.contains(this.eid)))) {
        Conversation.displayedEids.add(this.eid);
        IXMPPScript script = MmsApp.getXmppScript();
        // When no script service is available, nothing is sent, yet the id stays recorded as
        // displayed.
        if (script != null) {
          String jid = XmppUtils.buildJid(this.fromAddress, "xmpp.chat.example", null, null);
          try {
            String action = "uuu";
            Log.d(action, "bindView() !contains(eid) send.........jid=" + jid + " eid=" + this.eid);
            script.setDisplayed(jid, this.eid);
          } catch (RemoteException e) {
            e.printStackTrace();
            Log.d("uuu", "bindView script.setDisplayed() RemoteException e=" + e.getMessage());
          }
        }
      }
    }
}
