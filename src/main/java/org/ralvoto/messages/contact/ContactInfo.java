/*
 * Mutable holder for a contact's phone, address, e-mail and name; name can be set but has no
 * getter here, so only phone, address and e-mail are read back.
 */
package org.ralvoto.messages.contact;

public final class ContactInfo {
    private String phone;
    private String address;
    private String email;
    private String name;

    public final String getPhone() {
        return this.phone;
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

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getAddress() {
        return this.address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }
}
