/*
 * Enumerates MUC operation results: success, connection or auth failures, request rejections and a
 * catch-all.
 */
package org.ralvoto.messages.xmpp;

public enum MucResultCode
{
    OK,
    NO_CONNECT,
    NO_RESPONSE,
    NO_AUTH,

    MAXUSER_LIMITED,
    INVALID_PARAMS,
    ITEM_NOT_FOUND,
    NOT_ALLOWED,
    ALREADY_JOINED,

    OTHER_ERROR
}
