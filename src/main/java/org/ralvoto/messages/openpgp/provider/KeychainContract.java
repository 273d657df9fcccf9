package org.ralvoto.messages.openpgp.provider;

public class KeychainContract {
    public static class KeyRings {}
    public static class Keys {}
    public static class UserIds {}
    public static class ContactKeyRing {}
}
