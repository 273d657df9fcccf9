/*
 * Enumerates file transfer outcomes and states; the constants carry no data or behavior.
 */
package org.ralvoto.messages.xmpp;

public enum FileTransferStatus
{
    FT_OK,
    FT_ERROR,
    FT_EXCEED_FILESIZE,
    FT_EXCEED_SPACEQUOTA,
    FT_CANCEL,
    FT_REFUSED,
    FT_PAUSE,
    FT_RUNNING,
    FT_WAITING
}
