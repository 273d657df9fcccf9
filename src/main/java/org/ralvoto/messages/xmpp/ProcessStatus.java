/*
 * Enumerates three process states as constants with no data or behavior.
 */
package org.ralvoto.messages.xmpp;

public enum ProcessStatus
{
    STATUS_ERROR,       //on error
    STATUS_INCOMPLETE,  //in process
    STATUS_FINISHED   	//success
}
