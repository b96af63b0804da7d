// Part of the stand-in for the kindergarten server that can't be had: the school's cameras, and the
// video platform the camera SDK stand-in asks for devices.
package server;

import static server.KindergartenServer.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code playVideoApp.action} lists the school's cameras (data file list {@code cameras}: name, type,
 * remark, device id {@code ydtermid} and {@code channel}). This server is also the cameras' video
 * platform, so each camera names its own address as {@code ydserverip}/{@code ydserverport}, and
 * {@code deviceInfoApp.action} answers the devices of {@code cameraDevices} (channels, the streams
 * each offers as main, sub 1, sub 2, sub 3 with 1 for offered, and whether the device is online).
 */
public final class Cameras {
	private static final String[] STREAMS = { "nStreamMain", "nSubStream1", "nSubStream2", "nSubStream3" };

	private final KindergartenServer server;

	private Cameras(KindergartenServer server) {
		this.server = server;
	}

	/** Adds the camera actions to the server. */
	public static void register(KindergartenServer server) {
		Cameras c = new Cameras(server);
		server.add("playVideoApp.action", c::playVideo);
		server.add("deviceInfoApp.action", c::deviceInfo);
	}

	/** The school's cameras, for a teacher of the school. */
	private Map<String, Object> playVideo(Map<String, String> p, Map<String, String> files) {
		if (server.find("teachers", "userid", p.getOrDefault("userid", "")) == null) {
			return Endpoint.fail("用户不存在");
		}
		List<Map<String, Object>> info = new ArrayList<>();
		for (Map<String, Object> camera : server.list("cameras")) {
			Map<String, Object> c = new LinkedHashMap<>(camera);
			c.put("ydserverip", "127.0.0.1");
			c.put("ydserverport", server.port());
			info.add(c);
		}
		return Endpoint.ok(info);
	}

	/** The devices of the comma-separated {@code deviceid}s that the platform knows. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> deviceInfo(Map<String, String> p, Map<String, String> files) {
		List<Map<String, Object>> info = new ArrayList<>();
		for (String id : p.getOrDefault("deviceid", "").split(",")) {
			Map<String, Object> device = server.find("cameraDevices", "deviceid", id.trim());
			if (device == null) {
				continue;
			}
			List<Map<String, Object>> cameras = new ArrayList<>();
			for (Map<String, Object> channel : (List<Map<String, Object>>) device.get("channels")) {
				Map<String, Object> camera = new LinkedHashMap<>();
				camera.put("cameraId", channel.get("channel"));
				List<Object> streams = (List<Object>) channel.get("streams");
				for (int i = 0; i < STREAMS.length; i++) {
					camera.put(STREAMS[i], i < streams.size() ? streams.get(i) : 0);
				}
				cameras.add(camera);
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("sDeviceID", text(device, "deviceid"));
			d.put("p2pID", text(device, "p2pid"));
			d.put("online", Boolean.TRUE.equals(device.get("online")));
			d.put("cameraInfoList", cameras);
			info.add(d);
		}
		return info.isEmpty() ? Endpoint.fail("设备不存在") : Endpoint.ok(info);
	}
}
