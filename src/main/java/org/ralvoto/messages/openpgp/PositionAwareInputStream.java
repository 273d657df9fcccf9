package org.ralvoto.messages.openpgp;

public class PositionAwareInputStream {
}
