/*
 * Holds one PGP user id with its trust value, plus the name, e-mail and comment split out of that
 * id.
 */
package org.ralvoto.messages.contact;

import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;

public final class PgpUserId {
    private String name;
    private String email;
    private String comment;
    private int trust;
    private String userId;

    public PgpUserId() {
    }

    public final int getTrust() {
        return this.trust;
    }

    public final void setTrust(int trust) {
        this.trust = trust;
    }

    /**
     * Overwrites name, email and comment with elements 0, 1 and 2 of PgpKeyHelper.splitUserId, so
     * earlier setName, setEmail or setComment calls are lost; the split result must have at least
     * three elements.
     */
    public final void setUserId(String userId) {
        this.userId = userId;
        String[] userInfo = PgpKeyHelper.splitUserId(userId);
        this.name = userInfo[0];
        this.email = userInfo[1];
        this.comment = userInfo[2];
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getComment() {
        return this.comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }
}
