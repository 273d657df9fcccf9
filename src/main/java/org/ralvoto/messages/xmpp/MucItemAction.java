/*
 * Three actions whose toString gives a lowercase label, so MODIFY prints as modify.
 */
package org.ralvoto.messages.xmpp;

public enum MucItemAction {
	ADD("add"), REMOVE("remove"), MODIFY("modify");

	String label;

	private MucItemAction(String label) {
		this.label = label;
	}

	public String toString() {
		return this.label;
	}
}
