/*
 * Stand-in for the Temobi camera SDK's client: it asks the video platform set with setServerInfo
 * (the stand-in server's deviceInfoApp.action) for devices, channels and streams, calls back on the
 * main thread and reports playing states. It decodes no video.
 */
package com.temobi.vcp.protocal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.temobi.android.player.TMPCPlayer;
import com.temobi.vcp.sdk.data.CameraInfo;
import com.temobi.vcp.sdk.data.CommInfo;
import com.temobi.vcp.sdk.data.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class McpClientProtocalData {
	/** Reply command of setServerInfo. */
	private static final int CMD_SERVER_INFO = 2;
	/** Reply command of getDeviceInfo. */
	private static final int CMD_DEVICE_INFO = 20;
	/** Error codes of state 0: no play address from the relay server, device offline, network failure. */
	private static final int ERR_NO_ADDRESS = 20141204, ERR_OFFLINE = 4, ERR_NETWORK = 6;
	/** Video size of the main stream and of sub streams 1 to 3. */
	private static final int[][] SIZES = { { 1280, 720 }, { 704, 576 }, { 352, 288 }, { 176, 144 } };

	private static McpClientProtocalData instance;

	/** Logs the requests when set. */
	public boolean isdebug = false;

	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean inited = false;
	private String serverIp;
	private int serverPort;
	private TMPCPlayer player;
	/** Counts startPlay and stopPlay calls; states of an older play are dropped. */
	private int session = 0;

	public static synchronized McpClientProtocalData getInstance() {
		if (instance == null) {
			instance = new McpClientProtocalData();
		}
		return instance;
	}

	public int initSDK(Context context) {
		inited = true;
		return 0;
	}

	public void destorySDK() {
		releasePlayer();
		inited = false;
		serverIp = null;
	}

	/** Keeps the video platform's address; the reply comes as command 2, result 1 for accepted. */
	public int setServerInfo(String ip, int port, final IResultCallback callback) {
		final boolean ok = inited && ip != null && ip.length() > 0 && port > 0 && port < 65536;
		if (ok) {
			serverIp = ip;
			serverPort = port;
		}
		main.post(new Runnable() {
			public void run() {
				callback.ResultCallbackFun(CMD_SERVER_INFO, ok ? 1 : 0, null, 0);
			}
		});
		return ok ? 0 : -1;
	}

	/** Asks for the devices of info's ids; the reply comes as command 20 with pData the List of DeviceInfo. */
	public int getDeviceInfo(String sUserID, String sSession, final CommInfo info, final IResultCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				int result = 0;
				try {
					info.pData = devices(query(info.deviceIds));
					result = 1;
				} catch (Exception e) {
					Log.w("McpClientProtocalData", "getDeviceInfo: " + e);
				}
				final int nResult = result;
				main.post(new Runnable() {
					public void run() {
						callback.ResultCallbackFun(CMD_DEVICE_INFO, nResult, info, 0);
					}
				});
			}
		}).start();
		return 0;
	}

	/** -1 without a surface; otherwise the player is made ready (a failed one starts over). */
	public int initPlayer(Context context, SurfaceHolder holder) {
		if (holder == null) {
			return -1;
		}
		if (player == null) {
			player = new TMPCPlayer();
		} else if (player.getTPlayerState() == 0) {
			player.setTPlayerState(1);
		}
		return 0;
	}

	public TMPCPlayer getPlayer() {
		return player;
	}

	/**
	 * Plays a stream of a device's channel: states 1, 2 (buffering percent), 3 and the video size, or
	 * state 0 with the error code when the platform is unreachable, the device offline or the channel
	 * or stream unknown.
	 */
	public int startPlay(String sUserID, String sSession, final String sDeviceID, final int cameraId, String p2pID,
			final int streamType, int nConnType, final IPlayerStateCallback callback) {
		if (player == null) {
			throw new IllegalStateException("initPlayer first");
		}
		final int id = ++session;
		new Thread(new Runnable() {
			public void run() {
				int error = ERR_NO_ADDRESS;
				try {
					JSONArray list = query(Collections.singletonList(sDeviceID));
					for (int i = 0; i < list.length(); i++) {
						JSONObject device = list.getJSONObject(i);
						if (sDeviceID.equals(device.optString("sDeviceID")) && offers(device, cameraId, streamType)) {
							error = device.optBoolean("online") ? 0 : ERR_OFFLINE;
						}
					}
				} catch (IOException e) {
					error = ERR_NETWORK;
				} catch (Exception e) {
					error = ERR_NO_ADDRESS;
				}
				if (error != 0) {
					if (error != ERR_NO_ADDRESS) {
						pause(300);
					}
					state(id, 0, error, callback);
					return;
				}
				state(id, 1, 0, callback);
				state(id, 2, 50, callback);
				state(id, 2, 100, callback);
				state(id, 3, 0, callback);
				final int[] size = SIZES[streamType >= 0 && streamType < SIZES.length ? streamType : 0];
				post(id, new Runnable() {
					public void run() {
						player.videoSizeChanged(size[0], size[1]);
					}
				});
			}
		}).start();
		return 0;
	}

	public void stopPlay() {
		session++;
		if (player != null) {
			player.setTPlayerState(4);
		}
	}

	/** A live stream cannot be held, so pausing ends it. */
	public void doPause() {
		stopPlay();
	}

	public void releasePlayer() {
		stopPlay();
		player = null;
	}

	/** Fits the video into the screen, keeping its aspect ratio (the whole screen while the size is unknown). */
	public void setFullScreen(SurfaceView view, RelativeLayout layout, int videoW, int videoH, int screenW, int screenH) {
		if (videoW > 0 && videoH > 0) {
			float scale = Math.min((float) screenW / videoW, (float) screenH / videoH);
			place(view, layout, Math.round(videoW * scale), Math.round(videoH * scale));
		} else {
			place(view, layout, screenW, screenH);
		}
	}

	/** Shows the video at its own size, centred (the whole screen while the size is unknown). */
	public void setPicturesizeToOriginalsize(SurfaceView view, RelativeLayout layout, int videoW, int videoH,
			int screenW, int screenH) {
		place(view, layout, videoW > 0 ? videoW : screenW, videoH > 0 ? videoH : screenH);
	}

	private static void place(SurfaceView view, RelativeLayout layout, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.updateViewLayout(view, params);
	}

	private static boolean offers(JSONObject device, int cameraId, int streamType) throws Exception {
		JSONArray cameras = device.getJSONArray("cameraInfoList");
		String[] streams = { "nStreamMain", "nSubStream1", "nSubStream2", "nSubStream3" };
		for (int i = 0; i < cameras.length(); i++) {
			JSONObject camera = cameras.getJSONObject(i);
			if (camera.getInt("cameraId") == cameraId && streamType >= 0 && streamType < streams.length) {
				return camera.optInt(streams[streamType]) == 1;
			}
		}
		return false;
	}

	/** The platform waits a while for a device or connection before it gives up. */
	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void state(int id, final int state, final int arg, final IPlayerStateCallback callback) {
		post(id, new Runnable() {
			public void run() {
				player.setTPlayerState(state);
				callback.onPlayerStateCallback(state, arg, null);
			}
		});
	}

	/** Runs on the main thread unless another play has started or the player is gone by then. */
	private void post(final int id, final Runnable action) {
		main.post(new Runnable() {
			public void run() {
				if (id == session && player != null) {
					action.run();
				}
			}
		});
	}

	/** The platform's devices of the ids; IOException when it cannot be reached. */
	private JSONArray query(List<String> ids) throws Exception {
		if (!inited || serverIp == null) {
			throw new IllegalStateException("no server");
		}
		String body = "deviceid=" + URLEncoder.encode(String.join(",", ids), "UTF-8");
		URL url = new URL("http://" + serverIp + ":" + serverPort + "/deviceInfoApp.action");
		if (isdebug) {
			Log.d("McpClientProtocalData", url + " " + body);
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			InputStream in = connection.getInputStream();
			JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			in.close();
			if (!"1".equals(reply.optString("status"))) {
				throw new IllegalArgumentException(reply.optString("describe"));
			}
			return reply.getJSONArray("info");
		} finally {
			connection.disconnect();
		}
	}

	private static List<DeviceInfo> devices(JSONArray list) throws Exception {
		List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			DeviceInfo device = new DeviceInfo();
			device.sDeviceID = o.getString("sDeviceID");
			device.p2pID = o.optString("p2pID");
			JSONArray cameras = o.getJSONArray("cameraInfoList");
			for (int j = 0; j < cameras.length(); j++) {
				JSONObject c = cameras.getJSONObject(j);
				CameraInfo camera = new CameraInfo();
				camera.cameraId = c.getInt("cameraId");
				camera.devicStreamInfo.nStreamMain = c.optInt("nStreamMain");
				camera.devicStreamInfo.nSubStream1 = c.optInt("nSubStream1");
				camera.devicStreamInfo.nSubStream2 = c.optInt("nSubStream2");
				camera.devicStreamInfo.nSubStream3 = c.optInt("nSubStream3");
				device.cameraInfoList.add(camera);
			}
			devices.add(device);
		}
		return devices;
	}

	public interface IResultCallback {
		void ResultCallbackFun(int nCommnd, int nResult, CommInfo pInfo, int nContext);
	}

	public interface IPlayerStateCallback {
		void onPlayerStateCallback(int state, int arg, Object result);

		void ResultCallbackFun(int nFunction, int nErrorCode, CommInfo commInfo, int cameraId);
	}
}
