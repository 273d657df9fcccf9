package org.ralvoto.messages.openpgp;

public class InputData {
}
