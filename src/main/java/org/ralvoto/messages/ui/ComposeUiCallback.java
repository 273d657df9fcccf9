/*
 * Declares an empty public interface with no methods, constants or supertypes.
 */
package org.ralvoto.messages.ui;

public interface ComposeUiCallback {
}
