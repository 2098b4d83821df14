package com.garnelix.dvs.mineralbasin.rtp.camera;

import com.garnelix.dvs.mineralbasin.orchestrator.ManagerFacade;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;
import com.garnelix.dvs.mineralbasin.rtp.DescribeRtpRequest;
import com.garnelix.dvs.mineralbasin.rtp.DigestAuthHelper;
import com.garnelix.dvs.mineralbasin.rtp.RtpCommand;
import com.garnelix.dvs.mineralbasin.rtp.RtpProperty;
import com.garnelix.dvs.mineralbasin.rtp.RtpResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks a camera's security key by sending RTSP DESCRIBE to its low-resolution stream, first
 * without credentials and then with digest credentials.
 */
public class SecurityKeyValidator {

	private static final int CAMERA_PORT = 554;
	private static final String LOW_RESOLUTION_VIDEO_URI_PATTERN = "rtsp://%s:%d/LowResolutionVideo";
	
	private static final String CAMERA_USERNAME = "admin";
	
	private static final String TAG = SecurityKeyValidator.class.getSimpleName();
	private ManagerFacade.LoggingManager log;
	
	private String ip;
	private String securityKey;
	
	public SecurityKeyValidator(String ip, String securityKey) {
		this.ip = ip;
		this.securityKey = securityKey;
		log = ManagerFacade.getInstance().getLoggingManager();
	}
	
	/**
	 * True when the camera answers OK without credentials, or when the key setting is enabled and
	 * the digest retry answers OK. A failed connection yields false.
	 */
	public boolean validate() {
		boolean valid = false;
		String uri = String.format(LOW_RESOLUTION_VIDEO_URI_PATTERN, ip, CAMERA_PORT);
		RtpCameraClient client = new RtpCameraClient(ip, CAMERA_PORT);
		if (client.connect()) {
			RtpResponse response = describe(client, uri);
			if (response.isOkResponse()) {
				// key is disabled
				log.d(TAG, "Camera " + ip + " doesn't have security key.");
				valid = true;
			} else if (SettingOrchestrator.getInstance().isSecurityKeyEnabled()) {
				Map<String,String> digestProps = response.getDigestParams();
				response = describe(client, uri, digestProps);
				// null means building or sending the digest request threw.
				if (response != null) {
					valid = response.isOkResponse();
				}
			}
			// Only reached after a successful connect, because connect cleans up after itself when
			// it fails.
			client.close();
		}
		return valid;
	}
	
	private RtpResponse describe(RtpCameraClient client, String uri) {
		DescribeRtpRequest request = new DescribeRtpRequest(uri);
		if (SettingOrchestrator.getInstance().isExtensiveLogging()) {
			log.d(TAG, "RTSP request " + ip + " [" + request.toString() + "]");
		}
		RtpResponse response = client.sendRequest(request);
		if (SettingOrchestrator.getInstance().isExtensiveLogging()) {
			log.d(TAG, "RTSP response " + ip + " [" + response.toString() + "]");
		}
		return response;
	}
	
	/**
	 * A missing realm or nonce stays null and is written into the header as the text "null".
	 */
	private RtpResponse describe(RtpCameraClient client, String uri, Map<String,String> properties) {
		RtpResponse response;
		String realm = properties.get(RtpResponse.REALM_KEY);
		String nonce = properties.get(RtpResponse.NONCE_KEY);
		try {
			DigestAuthHelper auth = new DigestAuthHelper();
			auth.setMethod(RtpCommand.DESCRIBE.toString());
			auth.setNonce(nonce);
			auth.setRealm(realm);
			auth.setUri(uri);
			auth.setUsername(CAMERA_USERNAME);
			auth.setPassword(securityKey);
			
			String digestResponse = auth.calculateResponse();
			
			StringBuilder authValue = new StringBuilder();
			authValue.append("Digest ");
			authValue.append(RtpResponse.USERNAME_KEY).append("=\"").append(CAMERA_USERNAME).append("\", ");
			authValue.append(RtpResponse.REALM_KEY).append("=\"").append(realm).append("\", ");
			authValue.append(RtpResponse.NONCE_KEY).append("=\"").append(nonce).append("\", ");
			authValue.append(RtpResponse.URI_KEY).append("=\"").append(uri).append("\", ");
			authValue.append(RtpResponse.RESPONSE_KEY).append("=\"").append(digestResponse).append("\"");
			
			Map<RtpProperty, String> authProperties = new HashMap<RtpProperty, String>();
			authProperties.put(RtpProperty.AUTHORIZATION, authValue.toString());
			
			DescribeRtpRequest request = new DescribeRtpRequest(uri, authProperties);
			if (SettingOrchestrator.getInstance().isExtensiveLogging()) {
				log.d(TAG, "RTSP request " + ip + " [" + request.toString() + "]");
			}
			response = client.sendRequest(request);
			if (SettingOrchestrator.getInstance().isExtensiveLogging()) {
				log.d(TAG, "RTSP response " + ip + " [" + response.toString() + "]");
			}
		} catch (Exception e) {
			log.e(TAG, "Calculate Digest response", e);
			response = null;
		}
		return response;
	}
	
	public static void main(String[] args) {
		// The console logger must be installed first, since the validator's constructor reads the
		// logging manager.
		ManagerFacade.getInstance().setLoggingManager(new ManagerFacade.LoggingManager() {

			public void w(String tag, String msg) {
				System.err.println(msg);
			}
			
			public void v(String tag, String msg) {
			}
			
			public void i(String tag, String msg) {
			}
			
			public void e(String tag, String msg, Throwable th) {
				System.err.println(msg);
				th.printStackTrace(System.err);
			}
			
			public void e(String tag, String msg) {
				System.err.println(msg);
			}
			
			public void d(String tag, String msg) {
				System.out.println(msg);
			}
		});
		
		if (args.length < 1) {
			System.err.println("IP is required");
		} else {
			String ip = args[0];
			String password = "password";
			// Only exactly two arguments replace the default key. With three or more, the default
			// key is kept.
			if (args.length == 2) {
				password = args[1];
			}
			
			SecurityKeyValidator validator = new SecurityKeyValidator(ip, password);
			
			long start = System.currentTimeMillis();
			boolean result = validator.validate();
			long stop = System.currentTimeMillis();
			
			System.out.println("Key is " + (result ? "valid" : "invalid") + ", time=" + (stop - start) + "(ms)");
		}
	}
	
}
