package org.ralvoto.messages.transaction;

/**
 * The same work as SmsReceiverService for systems before API 19.
 */
public class SmsLowReceiverService extends SmsReceiverService {
}
