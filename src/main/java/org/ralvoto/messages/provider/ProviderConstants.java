/*
 * A final class with no members.
 */
package org.ralvoto.messages.provider;

public final class ProviderConstants {
}
