/*
 * Pair passed to LoadCallback: the loaded Pdu, and its PduBody, which is null when no body was
 * requested or built.
 */
package org.ralvoto.messages.util;

import org.ralvoto.messages.model.PduBody;
import org.ralvoto.messages.pdu.model.Pdu;

public final class LoadResult
{
    public final Pdu pdu;
    public final PduBody message;

    public LoadResult(Pdu pdu, PduBody message)
    {
        this.pdu = pdu;
        this.message = message;
    }
}
