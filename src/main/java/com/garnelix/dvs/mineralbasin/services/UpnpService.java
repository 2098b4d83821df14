/*
 * start opens a datagram socket, starts a daemon receiver thread on it and sends the first search.
 * reset sends the search again on the same socket, and stop closes it. The receiver hands each
 * reply to a new UpnpResponseParser thread and ends when the socket is closed. The socket field is
 * shared between callers and the receiver; start, stop and reset synchronize on the service.
 */
package com.garnelix.dvs.mineralbasin.services;

import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.upnp.UpnpResponseParser;
import com.garnelix.dvs.mineralbasin.upnp.UpnpUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SSDP discovery: sends an M-SEARCH and hands every reply to its own UpnpResponseParser. The
 * search goes to the UPnP multicast group unless the setting "upnp.discovery.address"
 * (host:port) names another address.
 */
public class UpnpService implements Runnable {

	private static final String TAG = UpnpService.class.getSimpleName();

	private static final String DISCOVERY_ADDRESS_KEY = "upnp.discovery.address";

	/**
	 * Per SSDP, MX 3 lets devices delay their answer up to 3 seconds and ST ssdp:all asks every
	 * device and service to answer. HOST always names the multicast group, even when the setting
	 * sends the search elsewhere.
	 */
	private static final String M_SEARCH = "M-SEARCH * HTTP/1.1\r\n"
			+ "HOST: " + UpnpUtils.IPV4_UPNP_MULTICAST_GROUP + ":" + UpnpUtils.UPNP_MULTICAST_PORT + "\r\n"
			+ "MAN: \"ssdp:discover\"\r\n"
			+ "MX: 3\r\n"
			+ "ST: ssdp:all\r\n"
			+ "\r\n";

	private final ManagerFacade.LoggingManager log = ManagerFacade.getInstance().getLoggingManager();

	private DatagramSocket socket;

	public synchronized boolean start() {
		try {
			// Binds to any free local port; replies come back to that port.
			socket = new DatagramSocket();
			Thread receiver = new Thread(this, "UPnP receiver");
			// A daemon thread, so a receive that never ends does not keep the process alive.
			receiver.setDaemon(true);
			receiver.start();
			search();
			return true;
		} catch (Exception e) {
			log.e(TAG, "UPnP discovery can't start", e);
			// Closing the socket also ends a receiver that has already started.
			stop();
			return false;
		}
	}

	public synchronized void stop() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/**
	 * Runs the discovery again; replies come back to the same socket.
	 */
	public synchronized void reset() {
		try {
			search();
		} catch (Exception e) {
			log.e(TAG, "UPnP search failed", e);
		}
	}

	private void search() throws Exception {
		String address = SettingService.getInstance().get(DISCOVERY_ADDRESS_KEY);
		InetAddress host = UpnpUtils.getMulticastAddress();
		int port = UpnpUtils.UPNP_MULTICAST_PORT;
		// Split at the last colon, e.g. "somehost:1900" gives host "somehost" and port 1900. A
		// value without a colon throws, and start or reset catch that.
		if (address != null) {
			int colon = address.lastIndexOf(':');
			host = InetAddress.getByName(address.substring(0, colon));
			port = Integer.parseInt(address.substring(colon + 1));
		}
		byte[] data = M_SEARCH.getBytes("US-ASCII");
		// After stop the socket is null and the send throws; reset logs this.
		socket.send(new DatagramPacket(data, data.length, host, port));
	}

	@Override
	public void run() {
		// A local copy, so stop setting the field to null cannot break the loop; closing the
		// socket still ends receive.
		DatagramSocket receiving = socket;
		try {
			while (true) {
				// The parser reads the packet's whole array on its own thread, so each reply gets
				// a new buffer.
				DatagramPacket packet = new DatagramPacket(new byte[UpnpUtils.BUFFER_SIZE], UpnpUtils.BUFFER_SIZE);
				receiving.receive(packet);
				new UpnpResponseParser(packet).start();
			}
		} catch (Exception e) {
			// the socket was closed by stop()
		}
	}
}
