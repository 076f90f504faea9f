/*
 * Pairs a Socket with an int type tag that starts at 0.
 */
package com.hpplay.sdk.sink.telecontrol;

import java.net.Socket;

public class TelecontrolSocket {
	public Socket socket;
	public int type;

	public TelecontrolSocket(Socket socket) {
		this.socket = socket;
	}
}
