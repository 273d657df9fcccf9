package org.ralvoto.messages.openpgp.pgp;

public class KeyRing {
}
