package org.ralvoto.messages;

/**
 * One incoming e-message as the XMPP receiver hands it on to the store: who sent it, to which
 * account, its text and its encryption and privacy types.
 */
final class MessageData {
    final String email;
    final String userId;
    final String from;
    final String address;
    final String clientId;
    final String phone;
    final String subject;
    String message;
    final String protocolId;
    int type;
    int privacy;
    final boolean isOfflineEmsg;
    final long sendTime;

    MessageData(String email, String userId, String from, String address, String clientId,
            String phone, String subject, String message, String protocolId) {
        this(email, userId, from, address, clientId, phone, subject, message, protocolId, 0, 0, false, 0L);
    }

    MessageData(String email, String userId, String from, String address, String clientId,
            String phone, String subject, String message, String protocolId, int type, int privacy) {
        this(email, userId, from, address, clientId, phone, subject, message, protocolId, type, privacy, false, 0L);
    }

    MessageData(String email, String userId, String from, String address, String clientId,
            String phone, String subject, String message, String protocolId, int type, int privacy,
            boolean isOfflineEmsg, long sendTime) {
        this.email = email;
        this.userId = userId;
        this.from = from;
        this.address = address;
        this.clientId = clientId;
        this.phone = phone;
        this.subject = subject;
        this.message = message;
        this.protocolId = protocolId;
        this.type = type;
        this.privacy = privacy;
        this.isOfflineEmsg = isOfflineEmsg;
        this.sendTime = sendTime;
    }
}
