package org.ralvoto.messages.otr;

import net.java.otr4j.OtrPolicy;
import net.java.otr4j.OtrPolicyImpl;

import org.ralvoto.messages.util.DebugLog;

/**
 * The parts of the OTR engine's callbacks that need no connection: the policy (OTR v2 and v3,
 * started by hand) and the logging of engine errors.
 */
public class OtrCallbackAdapter {

    private final OtrPolicy policy;

    OtrCallbackAdapter() {
        this.policy = new OtrPolicyImpl(OtrPolicy.ALLOW_V2 | OtrPolicy.ALLOW_V3 | OtrPolicy.ERROR_START_AKE);
    }

    public OtrCallbackAdapter(byte unused) {
        this();
    }

    OtrPolicy getPolicy() {
        return policy;
    }

    void log(String peer, String text) {
        if (DebugLog.enabled) {
            DebugLog.debug("RalvotoOTR", peer + ": " + text);
        }
    }
}
