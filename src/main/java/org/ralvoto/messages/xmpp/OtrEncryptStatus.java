/*
 * Enumerates OTR encryption outcomes and session states as plain constants.
 */
package org.ralvoto.messages.xmpp;

public enum OtrEncryptStatus
{
    OTR_ENCRYPT_SUCCESS,
    OTR_ENCRYPT_FAILURE,
    OTR_SESSION_NOTSUPPORT,
    OTR_SESSION_FINISH
   
}
