package com.garnelix.dvs.mineralbasin.rtp.camera;

import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.rtp.AbstractRtpRequst;
import com.garnelix.dvs.mineralbasin.rtp.RtpResponse;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RtpCameraClient {
	
	private static final String TAG = RtpCameraClient.class.getSimpleName();
	
	private static final ManagerFacade.LoggingManager log
			= ManagerFacade.getInstance().getLoggingManager();

	private String host;
	private int port;
	
	private Socket socket = null;
	private OutputStream out = null;
	private BufferedReader in = null;
	
	public RtpCameraClient(String host, int port) {
		this.host = host;
		this.port = port;
	}
	
	/**
	 * On failure, whatever was already opened is closed again, so the caller needs no cleanup.
	 */
	public boolean connect() {
		boolean connected;
		try {
			socket = new Socket(host, port);
			out = new DataOutputStream(socket.getOutputStream());
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			connected = true;
		} catch (Exception e) {
			log.e(TAG, "Camera connection error host=[" + host + "], port=[" + port + "]", e);
			close();
			connected = false;
		}
		return connected;
	}
	
	public void close() {
		Utils.safeClose(in);
		Utils.safeClose(out);
		Utils.safeClose(socket);
	}
	
	/**
	 * Never throws. An unconnected client or an I/O error is logged and produces an empty
	 * response, which isOkResponse reports as not OK.
	 */
	public RtpResponse sendRequest(AbstractRtpRequst request) {
		List<String> rawResponse = Collections.emptyList();
		try {
			// send request
			out.write(request.toString().getBytes());
			out.flush();
			
			// read response
			rawResponse = getResponse(in);
		} catch (Exception e) {
			log.e(TAG, "Camera I/O error host=[" + host + "], port=[" + port + "]", e);
		}
		return new RtpResponse(rawResponse);
	}
	
	/**
	 * Reads header lines until the first blank line or end of stream. The blank line is dropped,
	 * and any body after it stays unread.
	 */
	protected List<String> getResponse(BufferedReader in) throws Exception {
		String line;
		List<String> response = new ArrayList<String>();
		while ((line = in.readLine()) != null) {
			if (Utils.isBlank(line)) {
				break;
			}
			response.add(line);
		}
		return response;
	}
	
	
}
