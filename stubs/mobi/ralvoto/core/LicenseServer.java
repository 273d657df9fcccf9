/*
 * Stand-in for the maker's licence server, which is not rebuilt here. It refuses every request,
 * so the licence check stays in force.
 */
package mobi.ralvoto.core;

final class LicenseServer {
    static final int LICENSED = 0;
    static final int NOT_LICENSED = 1;

    static int query(String packageName, String productId, String clientId) {
        return NOT_LICENSED;
    }
}
