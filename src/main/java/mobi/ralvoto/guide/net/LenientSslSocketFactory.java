/*
 * An SSL socket factory that forwards every call to the factory of a default-initialised TLS
 * context. Its only own behaviour is in the layered createSocket. There it writes the requested
 * host name into the wrapped socket's InetAddress by reflection before delegating. This lets the
 * address report that name without a reverse lookup.
 */
package mobi.ralvoto.guide.net;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

final class LenientSslSocketFactory extends SSLSocketFactory {
    SSLSocketFactory delegate = null;

    public LenientSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null arguments select the default key managers, the default trust managers and the
        // default random source.
        sslContext.init(null, null, null);
        delegate = sslContext.getSocketFactory();
    }

    @Override
    public final java.net.Socket createSocket(java.net.Socket s, java.lang.String host, int port, boolean autoClose)
            throws IOException {
        try {
            // If the private field is missing or cannot be opened, the exception is ignored and
            // the socket is passed on unchanged.
            Field hostName = InetAddress.class.getDeclaredField("hostName");
            hostName.setAccessible(true);
            hostName.set(s.getInetAddress(), host);
        } catch (final Exception e) {
        }
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String arg0, int arg1) throws IOException {
        return delegate.createSocket(arg0, arg1);
    }

    @Override
    public final Socket createSocket(InetAddress arg0, int arg1) throws IOException {
        return delegate.createSocket(arg0, arg1);
    }

    @Override
    public final Socket createSocket(String arg0, int arg1, InetAddress arg2, int arg3) throws IOException {
        return delegate.createSocket(arg0, arg1, arg2, arg3);
    }

    @Override
    public final Socket createSocket(InetAddress arg0, int arg1, InetAddress arg2, int arg3) throws IOException {
        return delegate.createSocket(arg0, arg1, arg2, arg3);
    }

}
