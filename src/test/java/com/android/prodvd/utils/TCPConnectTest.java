/*
 * Runs TCPConnect's status request against a loopback server and with no server. The port must be
 * free, and the client's run is called on the test thread.
 */
package com.android.prodvd.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCPConnectTest {

	@Test
	public void readsTheStatusReplyOfALocalServer() throws Exception {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try (ServerSocket server = new ServerSocket(TCPConnect.PORT, 1, InetAddress.getByName("127.0.0.1"))) {
			Future<byte[]> request = pool.submit(() -> {
				try (Socket s = server.accept()) {
					byte[] req = new byte[TCPConnect.REQUEST_STATUS.length];
					// Reads exactly as many bytes as the request has, then answers with a two-byte
					// reply.
					new DataInputStream(s.getInputStream()).readFully(req);
					s.getOutputStream().write(new byte[] { 0x01, 0x30 });
					return req;
				}
			});
			TCPConnect tcp = new TCPConnect();
			tcp.serverIP = "127.0.0.1";
			tcp.run();

			assertArrayEquals(TCPConnect.REQUEST_STATUS, request.get(5, TimeUnit.SECONDS));
			// A result of 0 means the reply was read. 0x30 >> 4 is 3, the second byte's high
			// nibble.
			assertEquals(0, tcp.result);
			assertEquals(3, tcp.bReadBuffer[1] >> 4);
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	public void failsWhenNoServerListens() {
		TCPConnect tcp = new TCPConnect();
		tcp.serverIP = "127.0.0.1";
		tcp.run();

		// Connection refused on the port leaves a non-zero result and throws nothing out of run.
		assertNotEquals(0, tcp.result);
	}
}
