/*
 * Supplies TLS sockets to Apache HttpClient. It creates one TLS SSLContext lazily per factory and
 * opens sockets from it. Sockets are connected with the connection and read timeouts taken from
 * the HttpParams. The server host name is checked with the browser-compatible verifier before a
 * socket is handed back. The layered createSocket wraps an already connected plain socket and
 * verifies it the same way.
 */
package com.raldarel.android.tbilisi.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SslSocketFactory implements LayeredSocketFactory, SocketFactory  {

	    private static final X509HostnameVerifier hostnameVerifier =
	            org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

	    private SSLContext sslContext = null;

	    private static SSLContext createSslContext() throws IOException {
	        try {
	            SSLContext context = SSLContext.getInstance("TLS");
	            // Null arguments make JSSE use its default key managers, trust managers and random
	            // source.
	            context.init(null, null, null);
	            return context;
	        } 
	        catch(Exception e) {
	            // Any setup failure is rethrown as an IOException carrying only the message,
	            // matching the exception type the socket methods declare.
	            throw new IOException(e.getMessage());
	        }
	    }

	    /**
	     * The context is created on first use and reused afterwards; this check is not
	     * synchronized.
	     */
	    private SSLContext getSslContext() throws IOException {
	        if(this.sslContext == null) {
	            this.sslContext = createSslContext();
	        }
	        return sslContext;
	    }

	    @Override
	    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
	        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
	        int soTimeout = HttpConnectionParams.getSoTimeout(params);

	        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
	        // A socket passed in must be an SSLSocket because it is cast without a check; null
	        // means a new one is made with createSocket.
	        SSLSocket sslSocket = (SSLSocket)((sock != null) ? sock : createSocket());

	        if((localAddress != null) || (localPort > 0)) {
	            // we need to bind explicitly
	            if(localPort < 0) {
	                // Port 0 asks the system for any free local port.
	                localPort = 0; // indicates "any"
	            }
	            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
	            sslSocket.bind(isa);
	        }

	        sslSocket.connect(remoteAddress, connTimeout);
	        sslSocket.setSoTimeout(soTimeout);
	        try {
	            // Verification runs on the connected socket; on failure the socket is closed
	            // before the exception is rethrown so it is not left open.
	            hostnameVerifier.verify(host, sslSocket);
	        } catch(IOException e) {
	            try { sslSocket.close(); } catch(Exception ignore) { }
	            throw e;
	        }
	        return sslSocket;
	    }

	    @Override
	    public Socket createSocket() throws IOException {
	        return getSslContext().getSocketFactory().createSocket();
	    }

	    @Override
	    public boolean isSecure(Socket s) throws IllegalArgumentException {
	        // Every socket is reported as secure, whatever is passed in.
	        return true;
	    }

	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
	        SSLSocket sslSocket = (SSLSocket)this.getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	        hostnameVerifier.verify(host, sslSocket);
	        return sslSocket;
	    }

	    @Override
	    public boolean equals(Object obj) {
	        // All instances compare equal, which matches the class-based hashCode below.
	        return ((obj != null) && obj.getClass().equals(SslSocketFactory.class));
	    }

	    @Override
	    public int hashCode() {
	        return SslSocketFactory.class.hashCode();
	    }
	}
