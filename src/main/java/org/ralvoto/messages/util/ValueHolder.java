/*
 * Mutable pair of an enabled flag, false by default, and optional text.
 */
package org.ralvoto.messages.util;

public final class ValueHolder {

	public boolean enabled = false;
	
	public String text = null;
	
}
