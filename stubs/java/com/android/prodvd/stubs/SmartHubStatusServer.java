// Stand-in for a SmartHub's indexing status service, which is not here; see the README's Stand-ins.
// It listens on 127.0.0.1 at utils.TCPConnect.PORT and answers each request (two bytes) with two
// bytes whose second byte carries, in its high nibble, the status it was started with:
// SmartHubStatusServer.start(status) ... SmartHubStatusServer.stop().
package com.android.prodvd.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.android.prodvd.utils.TCPConnect;

public final class SmartHubStatusServer {
	private static ServerSocket server;
	private static Thread thread;

	/** Starts answering with status (0..15); a server already running is stopped first. */
	public static synchronized void start(final int status) throws IOException {
		stop();
		final ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), TCPConnect.PORT));
		server = s;
		Thread t = new Thread(() -> {
			while (!s.isClosed()) {
				try (Socket c = s.accept()) {
					InputStream in = c.getInputStream();
					for (int n = 0; n < 2 && in.read() >= 0; n++) {
					}
					c.getOutputStream().write(new byte[] { 0, (byte) (status << 4) });
				} catch (IOException e) {
				}
			}
		}, "SmartHub status stand-in");
		t.setDaemon(true);
		t.start();
		thread = t;
	}

	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
			// the port is free only once the thread blocked in accept() has left it
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
			}
		}
	}
}
