/*
 * Declares no members; implementing it adds only the type itself.
 */
package org.ralvoto.messages.ui;

public interface UiMarker {
}
