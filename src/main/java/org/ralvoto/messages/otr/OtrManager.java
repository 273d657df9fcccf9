package org.ralvoto.messages.otr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.java.otr4j.OtrEngineListener;
import net.java.otr4j.OtrSessionManagerImpl;
import net.java.otr4j.session.SessionID;

import org.jivesoftware.smack.util.StringUtils;
import org.ralvoto.messages.otr.session.OtrAccount;
import org.ralvoto.messages.otr.session.OtrSession;
import org.ralvoto.messages.xmpp.XmppUtils;

/**
 * Keeps the OTR sessions per peer and tells listeners when one changes state.
 */
public class OtrManager {

    private final OtrSessionManagerImpl engine;
    private final HashMap sessions = new HashMap();
    private final ArrayList listeners = new ArrayList();

    private final OtrEngineListener engineListener = new OtrEngineListener() {
        public void sessionStatusChanged(SessionID sessionID) {
            OtrAccount account = new OtrAccount(sessionID);
            Object[] all = listeners.toArray();
            for (int i = 0; i < all.length; i++) {
                ((OtrListener) all[i]).sessionStatusChanged(account);
            }
        }

        public void multipleInstancesDetected(SessionID sessionID) {
            OtrAccount account = new OtrAccount(sessionID);
            Object[] all = listeners.toArray();
            for (int i = 0; i < all.length; i++) {
                ((OtrListener) all[i]).multipleInstancesDetected(account);
            }
        }

        public void outgoingSessionChanged(SessionID sessionID) {
        }
    };

    public OtrManager(OtrCallback callback) {
        this.engine = new OtrSessionManagerImpl(callback);
        this.engine.addOtrEngineListener(engineListener);
    }

    public synchronized void addListener(OtrListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized OtrSession getSession(OtrAccount account) {
        OtrSession session = (OtrSession) sessions.get(account);
        if (session == null) {
            // the peer named another way (user name or whole address) keeps its session
            session = findSession(account.getJid());
        }
        if (session == null) {
            session = new OtrSession(engine.getSession(account.getSessionID()), account);
            sessions.put(account, session);
        }
        return session;
    }

    public void addAccount(OtrAccount account) {
        getSession(account);
    }

    /**
     * The session with the peer of this address (full, bare, or the same user name: the users of
     * the chat domain answer under the server's own domain too), or null.
     */
    public synchronized OtrSession findSession(String jid) {
        if (jid == null) {
            return null;
        }
        String bare = StringUtils.parseBareAddress(jid);
        String user = XmppUtils.getUsername(jid);
        OtrSession bareMatch = null;
        OtrSession userMatch = null;
        for (Iterator it = sessions.values().iterator(); it.hasNext();) {
            OtrSession session = (OtrSession) it.next();
            String peer = session.getAccount().getJid();
            if (jid.equals(peer)) {
                return session;
            }
            if (bareMatch == null && bare.equals(StringUtils.parseBareAddress(peer))) {
                bareMatch = session;
            }
            if (userMatch == null && user.equals(XmppUtils.getUsername(peer))) {
                userMatch = session;
            }
        }
        return bareMatch != null ? bareMatch : userMatch;
    }

    public synchronized void removeSession(OtrAccount account) {
        sessions.remove(account);
    }

    /** Drops the sessions with this peer; the engine answers the peer's new query itself. */
    public synchronized void resetSession(String jid) {
        OtrSession session;
        while ((session = findSession(jid)) != null) {
            sessions.remove(session.getAccount());
        }
    }
}
