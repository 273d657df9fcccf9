/*
 * Five permission actions whose toString gives a lowercase label, so AUTOINTENT prints as
 * autointent.
 */
package org.ralvoto.messages.xmpp;

public enum PermissionAction {
    INTENT("intent"), AUTOINTENT("autointent"), ALLOW("allow"), REJECT("reject"), BLOCK("block");

    String label;

    private PermissionAction(String label) {
        this.label = label;
    }

    public String toString() {
        return label;
    }
}
