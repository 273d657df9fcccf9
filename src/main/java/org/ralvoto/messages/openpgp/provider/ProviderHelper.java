package org.ralvoto.messages.openpgp.provider;

public class ProviderHelper {
}
