/*
 * Stand-in for the camera-and-account cloud service that CameraRequest and AlulaRequest talk to,
 * and for the cameras on the local network, which no registry serves. A small HTTP server on
 * 127.0.0.1 keeps users' cameras, settings, notification subscriptions and device-user links in
 * memory and answers each call from that state; a UDP socket answers camera discovery for every
 * camera it knows. Its cameras come from cameras.tsv beside this file.
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudService {
    public static final class Camera {
        public final String serial;
        public final String code;
        public final String hardwareId;
        public final String brand;
        public final String model;
        public final String manufacturer;
        public final String mac;
        public volatile String firmware;
        public volatile String owner;
        public volatile String deviceId;
        public volatile String name;
        public volatile boolean online = true;
        /** The name set on the camera itself, through the SDK. */
        public volatile String cameraName;
        /** A firmware version waiting to be installed, or null; a test or run sets it. */
        public volatile String availableFirmware;
        /** How far a firmware update has come, or -1 while none runs. */
        public volatile int upgradeProgress = -1;
        /** The memory card: 0 normal, 3 formatting, 4 none. */
        public volatile int storageStatus;
        public volatile int formatRate;
        /** Settings the camera took, by the name CameraRequest sends. */
        public final Map<String, Object> settings = new ConcurrentHashMap<>();

        Camera(String[] fields) {
            serial = fields[0];
            code = fields[1];
            hardwareId = fields[2];
            brand = fields[3];
            model = fields[4];
            manufacturer = fields[5];
            firmware = fields[6];
            mac = fields[7];
            owner = fields[8].equals("-") ? null : fields[8];
        }
    }

    public static final class Subscription {
        public final String id;
        public final String deviceId;
        public final String userId;
        public final String eventType;
        public final int deviceTypeId;
        public volatile boolean pushEnabled = true;

        Subscription(String id, String deviceId, String userId, String eventType, int deviceTypeId) {
            this.id = id;
            this.deviceId = deviceId;
            this.userId = userId;
            this.eventType = eventType;
            this.deviceTypeId = deviceTypeId;
        }
    }

    private static volatile CloudService sRunning;

    public final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    public final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final AtomicInteger mNextId = new AtomicInteger(1);
    private final HttpServer mServer;
    private final DatagramSocket mLan;

    private CloudService() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/cloud/cameras.tsv"))) {
            if (!line.startsWith("#")) {
                Camera camera = new Camera(line.split("\t"));
                cameras.put(camera.serial, camera);
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mLan = new DatagramSocket(0, loopback);
        Thread lan = new Thread(this::answerDiscovery, "CloudService-lan");
        lan.setDaemon(true);
        lan.start();
    }

    /** Starts the service on free ports of 127.0.0.1. */
    public static CloudService start() throws IOException {
        sRunning = new CloudService();
        return sRunning;
    }

    /** The service last started, for the camera SDK stand-in. */
    public static CloudService running() {
        return sRunning;
    }

    public void stop() {
        mServer.stop(0);
        mLan.close();
    }

    /** The base URL, for the app's "service_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Where cameras answer discovery, for the app's "camera_discovery_address" setting. */
    public String discoveryAddress() {
        return "127.0.0.1:" + mLan.getLocalPort();
    }

    public Camera camera(String serial) {
        return cameras.get(serial);
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[512];
        try {
            while (true) {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                mLan.receive(probe);
                for (Camera camera : cameras.values()) {
                    byte[] answer = (camera.serial + " " + camera.mac).getBytes(StandardCharsets.US_ASCII);
                    mLan.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                }
            }
        }
        catch (IOException closed) {
            // stop() closed the socket
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            JSONObject call = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object result = answer(call.getString("method"), call.optJSONObject("params"), exchange.getRequestHeaders().getFirst("X-User-Id"));
            reply = result instanceof Integer
                    ? new JSONObject().put("error", new JSONObject().put("data", new JSONObject().put("code", result)))
                    : new JSONObject().put("result", result);
        }
        catch (Exception e) {
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Camera device(String deviceId, String user) {
        for (Camera camera : cameras.values()) {
            if (deviceId.equals(camera.deviceId) && user != null && user.equals(camera.owner)) {
                return camera;
            }
        }
        return null;
    }

    /** Returns the call's result, or an Integer error code when the call is refused. */
    private Object answer(String method, JSONObject params, String user) throws Exception {
        if (method.equals("camera.register")) {
            return register(params.getString("qrCode"), user);
        }
        if (method.equals("notification.list")) {
            JSONArray data = new JSONArray();
            for (Subscription s : subscriptions) {
                if (s.userId.equals(user)) {
                    data.put(new JSONObject().put("id", s.id).put("deviceId", s.deviceId).put("eventType", s.eventType)
                            .put("deviceTypeId", s.deviceTypeId).put("pushEnabled", s.pushEnabled));
                }
            }
            return new JSONObject().put("data", data);
        }
        if (method.equals("notification.enable")) {
            for (Subscription s : subscriptions) {
                if (s.id.equals(params.getString("id")) && s.userId.equals(user)) {
                    s.pushEnabled = params.getBoolean("enable");
                    return new JSONObject();
                }
            }
            return 20002;
        }
        Camera camera = device(params.getString("deviceId"), user);
        if (camera == null) {
            return 20002;
        }
        switch (method) {
            case "camera.set":
                if (!camera.online) {
                    return 20007;
                }
                camera.settings.put(params.getString("setting"), params.get("value"));
                return new JSONObject();
            case "camera.reboot":
                return camera.online ? new JSONObject() : (Object) 20007;
            case "camera.unregister":
                subscriptions.removeIf(s -> s.deviceId.equals(camera.deviceId));
                camera.owner = null;
                camera.deviceId = null;
                return new JSONObject();
            case "camera.updateFirmware":
                if (!camera.online || camera.availableFirmware == null) {
                    return 20007;
                }
                camera.upgradeProgress = 0;
                return new JSONObject();
            case "camera.updateProgress":
                // Each check moves a running update on by half; status 0 means still updating.
                if (camera.upgradeProgress < 0) {
                    return new JSONObject().put("status", 1);
                }
                camera.upgradeProgress += 50;
                if (camera.upgradeProgress < 100) {
                    return new JSONObject().put("status", 0).put("progress", camera.upgradeProgress);
                }
                camera.firmware = camera.availableFirmware;
                camera.availableFirmware = null;
                camera.upgradeProgress = -1;
                return new JSONObject().put("status", 1).put("progress", 100);
            case "camera.details":
                return new JSONObject().put("model", camera.model).put("firmwareVersion", camera.firmware);
            case "device.rename":
                camera.name = params.getString("name");
                return new JSONObject();
            case "device.timezone":
                camera.settings.put("deviceTimezone", params.getString("timezone"));
                return new JSONObject();
            case "device.users":
                return new JSONObject().put("data", new JSONArray().put(new JSONObject()
                        .put("id", camera.deviceId + "-" + user).put("deviceId", camera.deviceId).put("userId", user)));
            case "notification.create":
                Subscription subscription = new Subscription("s" + mNextId.getAndIncrement(), camera.deviceId, user,
                        "camera." + params.getString("endpoint"), params.getInt("deviceTypeId"));
                subscriptions.add(subscription);
                return new JSONObject().put("id", subscription.id);
            default:
                return 404;
        }
    }

    private Object register(String qrCode, String user) throws Exception {
        String[] parts = qrCode.trim().split("\\s+");
        if (parts.length != 3 || user == null) {
            return 400;
        }
        Camera camera = cameras.get(parts[1]);
        if (camera == null) {
            return 20002;
        }
        if (!camera.code.equals(parts[2])) {
            return 20010;
        }
        if (camera.owner != null && !camera.owner.equals(user)) {
            return 20013;
        }
        camera.owner = user;
        if (camera.deviceId == null) {
            camera.deviceId = "dev" + mNextId.getAndIncrement();
        }
        JSONObject vsData = new JSONObject().put("id", camera.deviceId).put("hardwareId", camera.hardwareId)
                .put("brand", camera.brand).put("channelNo", 1).put("isEncrypt", 1).put("verificationCode", camera.code)
                .put("manufacturer", camera.manufacturer).put("videoLevel", 2);
        return new JSONObject().put("data", new JSONObject().put("id", camera.deviceId).put("serial", camera.serial)).put("vsData", vsData);
    }
}
