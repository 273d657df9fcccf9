package org.ralvoto.messages.otr;

import org.ralvoto.messages.otr.session.OtrAccount;

/**
 * Told when the OTR session with a peer changes state.
 */
public interface OtrListener {

    void sessionStatusChanged(OtrAccount account);

    void multipleInstancesDetected(OtrAccount account);
}
