/*
 * Declares a final class with no members or explicit constructor.
 */
package org.ralvoto.messages.xmpp;

public final class EmptyPlaceholder
{
}
