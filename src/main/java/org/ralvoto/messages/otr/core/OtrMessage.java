package org.ralvoto.messages.otr.core;

/**
 * Kind of an OTR authentication (SMP) step: a question asked by this side, or the answer to the
 * peer's question.
 */
public final class OtrMessage {

    public static final int TYPE_ANSWER = 1;

    private final int type;

    public OtrMessage(int type) {
        this.type = type;
    }

    public boolean isAnswer() {
        return type == TYPE_ANSWER;
    }
}
