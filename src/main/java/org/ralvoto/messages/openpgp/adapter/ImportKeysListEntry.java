package org.ralvoto.messages.openpgp.adapter;

public class ImportKeysListEntry {
}
