/*
 * Wraps another SSLSocketFactory and adds TLSv1.1 and TLSv1.2 to the enabled protocols of each SSL
 * socket it creates. Cipher suites come straight from the delegate. Each createSocket overload
 * delegates and then passes the socket through patch, which only adds protocols and never removes
 * one.
 */
package com.talnonia.android.api.base;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 在委托的工厂创建的 socket 上另外启用 TLSv1.1 和 TLSv1.2（旧系统默认未开启）
 */
public class Tls12SocketFactory extends SSLSocketFactory {
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return patch(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return patch(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return patch(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Non-SSL sockets are returned unchanged. For example, enabled {TLSv1} with supported {TLSv1,
     * TLSv1.1, TLSv1.2} becomes {TLSv1, TLSv1.1, TLSv1.2}.
     */
    private Socket patch(Socket s) {
        if (s instanceof SSLSocket) {
            SSLSocket socket = (SSLSocket) s;
            // A LinkedHashSet keeps the existing order and drops a duplicate when a protocol is
            // already enabled.
            Set<String> protocols = new LinkedHashSet<>(Arrays.asList(socket.getEnabledProtocols()));
            List<String> supported = Arrays.asList(socket.getSupportedProtocols());
            for (String protocol : TLS_PROTOCOLS) {
                // setEnabledProtocols rejects names the socket does not support, hence this check.
                if (supported.contains(protocol)) protocols.add(protocol);
            }
            socket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return s;
    }
}
