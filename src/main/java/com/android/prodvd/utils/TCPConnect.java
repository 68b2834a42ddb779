/*
 * Asks a server for its indexing status with one blocking request for each run() call, made on the
 * calling thread. destroy() may be called from another thread to close the socket and end a
 * pending connect or read early.
 */
package com.android.prodvd.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Asks a SmartHub server for its indexing status over TCP.
 * The request is the two bytes of REQUEST_STATUS sent to serverIP at PORT; the server answers with
 * at least two bytes, the high nibble of byte 1 being the indexing status. result is 0 when such a
 * reply was read into bReadBuffer, -1 otherwise.
 */
public class TCPConnect {
	public static final int PORT = 8765;
	public static final byte[] REQUEST_STATUS = { 0x01, 0x00 };
	private static final int TIMEOUT_MS = 3000;

	public String serverIP = null;
	public int result = -1;
	public byte[] bReadBuffer = new byte[16];
	private Socket socket = null;

	public void run() {
		// Resetting first means a reused instance never keeps the 0 left by an earlier successful
		// call.
		result = -1;
		Socket s = new Socket();
		socket = s;
		try {
			s.connect(new InetSocketAddress(serverIP, PORT), TIMEOUT_MS);
			s.setSoTimeout(TIMEOUT_MS);
			OutputStream out = s.getOutputStream();
			out.write(REQUEST_STATUS);
			out.flush();
			InputStream in = s.getInputStream();
			int count = 0;
			// A reply may arrive split across reads, so the loop runs until two bytes are in or
			// the stream ends. A read that times out throws an IOException and leaves result at
			// -1.
			while (count < 2) {
				int n = in.read(bReadBuffer, count, bReadBuffer.length - count);
				if (n < 0) {
					break;
				}
				count += n;
			}
			if (count >= 2) {
				result = 0;
			}
		} catch (IOException e) {
			LogManager.writeDebug("TCPConnect: " + e);
		} finally {
			close(s);
		}
	}

	/** Closes a connection in progress, so a blocked run() returns at once. */
	public void destroy() {
		close(socket);
	}

	private void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		if (socket == s) {
			socket = null;
		}
	}
}
