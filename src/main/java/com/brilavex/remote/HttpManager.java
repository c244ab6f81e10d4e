package com.brilavex.remote;

import android.app.Activity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * One shared HTTP client for the web service requests, with connect and data timeouts.
 */
public class HttpManager {

	protected HttpClient client;

	protected Activity activity;

	/**
	 * The platform's own org.apache.http.conn.ssl classes stand before the client library's, so
	 * https sockets come from the runtime's TLS factory rather than SSLConnectionSocketFactory.
	 *
	 * @param connectMs Milliseconds allowed to open a connection.
	 * @param dataMs Milliseconds allowed between data packets.
	 */
	public HttpManager(int connectMs, int dataMs) {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(connectMs)
				.setConnectionRequestTimeout(connectMs)
				.setSocketTimeout(dataMs).build();
		PoolingHttpClientConnectionManager conns = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.register("https", new TlsSocketFactory()).build());
		client = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(conns).build();
	}

	/** The activity the requests are made for. */
	public void register(Activity activity) {
		this.activity = activity;
	}

	public HttpResponse execute(HttpPost request) throws IOException {
		return (client.execute(request));
	}

	/** TLS over a plain socket, with the host name checked against the server's certificate. */
	static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		public Socket createSocket(HttpContext context) {
			return (new Socket());
		}

		public Socket connectSocket(int connectTimeout, Socket sock, HttpHost host,
				InetSocketAddress remote, InetSocketAddress local, HttpContext context) throws IOException {
			Socket s = (sock != null ? sock : createSocket(context));
			if (local != null)
				s.bind(local);
			s.connect(remote, connectTimeout);
			return (createLayeredSocket(s, host.getHostName(), remote.getPort(), context));
		}

		public Socket createLayeredSocket(Socket socket, String target, int port,
				HttpContext context) throws IOException {
			SSLSocket ssl = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault())
					.createSocket(socket, target, port, true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			return (ssl);
		}

	}

}
