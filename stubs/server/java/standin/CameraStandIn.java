// Stand-in for the Wi-Fi dash cam (type 0 at 192.168.10.1:8082, type 1 at 192.168.1.254) and for
// the servers the app calls (app update at www.updates.example, licence at license.example). The
// app's JVM reaches it through its proxy settings: HTTP(S) through the HTTP proxy port, the raw
// status sockets through the SOCKS port. It keeps the camera's state and SD card, answers from
// them, and pushes the camera's status messages when a person changes the camera.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera and server stand-in. Settings (system properties): {@code standin.http.port} (18080),
 * {@code standin.socks.port} (18081), {@code standin.udp.port} (18082, where the app's UDP receiver
 * listens), {@code standin.sd.dir} (the SD card folder, default a new temp folder),
 * {@code standin.firmware} ("json" or "xml", type 0's firmware, default "json"),
 * {@code standin.update.versions} (comma-separated app versions published on the update server,
 * default none).
 */
public final class CameraStandIn {
    /** The name under which the update server publishes this app. */
    static final String APP_NAME = "智联行车DVR";
    static final String LIVE_LINK = "rtsp://192.168.1.254/liveRTSP/av4";
    static final String VERSION = "V1.0.0";
    static final String TYPE1_PUSH_CMD = "3020";
    /** Camera views that the camera-switch command steps through. */
    static final int CAMERAS = 2;

    private static CameraStandIn running;

    final Card card;
    private final ServerSocket http;
    private final ServerSocket socks;
    private final DatagramSocket udp;
    private final int udpPort;
    private final List<Socket> type0Channels = new CopyOnWriteArrayList<>();
    private final List<Socket> type1Channels = new CopyOnWriteArrayList<>();
    final List<String> refusedTunnels = new CopyOnWriteArrayList<>();

    // The camera's state. Settings are kept by meaning; each protocol encodes them its own way.
    boolean cardIn = true;
    boolean recording;
    private LocalDateTime recordStart;
    /** When recording started by the real clock: setting the camera's clock does not change the time recorded. */
    private LocalDateTime recordStartReal;
    private boolean recordStyle0;
    boolean videoMode;
    boolean audio, voice, hdr;
    int resolution, segmentMinutes, gSensor, cameraIndex;
    String password;
    private Duration clockOffset = Duration.ZERO;
    String firmware = System.getProperty("standin.firmware", "json");
    String deviceName = "DVR";
    Path uploadedFirmware;
    List<String> publishedVersions = new ArrayList<>();
    String updateCode = "200", updateMessage = "success";
    /** When set, the body every camera command answers with in place of its own reply. */
    String commandReply;

    private CameraStandIn() throws IOException {
        String dir = System.getProperty("standin.sd.dir");
        card = new Card(dir != null ? Path.of(dir) : Files.createTempDirectory("standin-sd"));
        String versions = System.getProperty("standin.update.versions", "");
        for (String v : versions.split(",")) if (!v.isBlank()) publishedVersions.add(v.trim());
        factoryDefaults();
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = bind(Integer.getInteger("standin.http.port", 18080), lo);
        socks = bind(Integer.getInteger("standin.socks.port", 18081), lo);
        udpPort = Integer.getInteger("standin.udp.port", 18082);
        udp = new DatagramSocket(0, lo);
        daemon("standin-http", () -> accept(http, s -> HttpProxy.handle(s, this)));
        daemon("standin-socks", () -> accept(socks, this::socks));
    }

    /** Starts the stand-in, or returns the one already running. */
    public static synchronized CameraStandIn start() {
        if (running == null) {
            try {
                running = new CameraStandIn();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    /** Stops the running stand-in: its ports close and the push channels drop. */
    public static synchronized void stop() {
        if (running == null) return;
        CameraStandIn s = running;
        running = null;
        close(s.http);
        close(s.socks);
        s.udp.close();
        for (Socket c : s.type0Channels) close(c);
        for (Socket c : s.type1Channels) close(c);
    }

    public static void main(String[] args) throws InterruptedException {
        CameraStandIn s = start();
        System.out.println("camera stand-in: HTTP proxy 127.0.0.1:" + s.http.getLocalPort()
                + ", SOCKS 127.0.0.1:" + s.socks.getLocalPort() + ", UDP pushes to 127.0.0.1:" + s.udpPort
                + ", SD card " + s.card.root);
        Thread.currentThread().join();
    }

    // ---- what a person does to the camera ----

    /** Takes the SD card out: recording stops; the card-out message is pushed. */
    public synchronized void removeCard() {
        cardIn = false;
        recording = false;
        push(0, 6);
    }

    /** Puts the SD card back: the camera starts recording again; the card-in message is pushed. */
    public synchronized void insertCard() {
        cardIn = true;
        startRecording(recordStyle0);
        push(1, 9);
    }

    /** Locks a clip: it moves to the locked folder and the lock message is pushed. */
    public synchronized Path lockClip(String name) {
        try {
            Path to = Files.move(card.root.resolve(Card.MOVIE).resolve(name), card.root.resolve(Card.LOCKED).resolve(name));
            push(-1, 14);
            return to;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Turns sound recording on or off on the camera itself; the audio message is pushed. */
    public synchronized void setAudio(boolean on) {
        audio = on;
        push(-1, on ? 4 : 5);
    }

    /** Pushes the connection-error message. */
    public synchronized void pushConnectionError() {
        push(-1, 11);
    }

    public synchronized Path addClip(String name, byte[] data) {
        return card.add(Card.MOVIE, name, data);
    }

    public synchronized Path addLockedClip(String name, byte[] data) {
        return card.add(Card.LOCKED, name, data);
    }

    public synchronized Path addPhoto(String name, byte[] data) {
        return card.add(Card.PHOTO, name, data);
    }

    /** Type 0's firmware: "json" (the current app) or "xml" (the older app). */
    public synchronized void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * A camera whose firmware answers outside the app's protocol: every command (type 0's /api/,
     * type 1's /?custom=1) answers with this body, and changes nothing. Null: the camera's own replies.
     */
    public synchronized void answerCommandsWith(String body) {
        commandReply = body;
    }

    /** The device_name type 0 reports ("SQ82S" selects that model's paths). */
    public synchronized void setDeviceName(String name) {
        deviceName = name;
    }

    /** The app versions the update server publishes under the app's name. */
    public synchronized void setPublishedVersions(String... versions) {
        publishedVersions = new ArrayList<>(Arrays.asList(versions));
    }

    /** The code and message the update server answers with ("200" lists the versions). */
    public synchronized void setUpdateCode(String code, String message) {
        updateCode = code;
        updateMessage = message;
    }

    // ---- the camera's state, for checks ----

    public synchronized boolean isRecording() { return recording; }
    public synchronized int getRecordedSeconds() { return recordedSeconds(); }
    public synchronized boolean isVideoMode() { return videoMode; }
    public synchronized boolean isAudioOn() { return audio; }
    public synchronized boolean isVoiceOn() { return voice; }
    public synchronized boolean isHdrOn() { return hdr; }
    /** 1296, 1080 or 720. */
    public synchronized int getResolution() { return resolution; }
    /** 0 (off), 1, 3 or 5. */
    public synchronized int getSegmentMinutes() { return segmentMinutes; }
    /** 0 (off) to 3 (high). */
    public synchronized int getGSensor() { return gSensor; }
    public synchronized int getCameraIndex() { return cameraIndex; }
    public synchronized String getPassword() { return password; }
    /** The camera's clock, as last set by date and time commands. */
    public synchronized LocalDateTime getDateTime() { return now(); }
    public synchronized List<String> listClips() { return card.names(Card.MOVIE); }
    public synchronized List<String> listLockedClips() { return card.names(Card.LOCKED); }
    public synchronized List<String> listPhotos() { return card.names(Card.PHOTO); }
    /** The SD card's folder. */
    public Path getCardDir() { return card.root; }
    /** The last firmware file uploaded to the card, or null. */
    public synchronized Path getUploadedFirmware() { return uploadedFirmware; }
    /** Open status channels of camera type 0 or 1 (the app's raw sockets). */
    public int pushChannelCount(int type) { return (type == 0 ? type0Channels : type1Channels).size(); }
    /** The HTTPS tunnels ("host:port") asked for since the stand-in started, all refused. */
    public List<String> refusedTunnels() { return new ArrayList<>(refusedTunnels); }

    // ---- camera behaviour, used by the protocols ----

    void factoryDefaults() {
        videoMode = true;
        audio = true;
        voice = true;
        hdr = false;
        resolution = 1080;
        segmentMinutes = 3;
        gSensor = 2;
        cameraIndex = 0;
        password = "12345678";
    }

    LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset);
    }

    boolean setDate(String date) {
        try {
            LocalDateTime target = LocalDate.parse(date).atTime(now().toLocalTime());
            clockOffset = Duration.between(LocalDateTime.now(), target);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    boolean setTime(String time) {
        try {
            LocalDateTime target = now().toLocalDate().atTime(LocalTime.parse(time));
            clockOffset = Duration.between(LocalDateTime.now(), target);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    int recordedSeconds() {
        return recording ? (int) Duration.between(recordStartReal, LocalDateTime.now()).getSeconds() : 0;
    }

    /** style0: name files as type 0 does (yyyyMMdd_HHmmss_F) rather than type 1 (yyyyMMddHHmmss). */
    boolean startRecording(boolean style0) {
        if (!cardIn) return false;
        if (!recording) {
            recording = true;
            recordStart = now();
            recordStartReal = LocalDateTime.now();
            recordStyle0 = style0;
        }
        return true;
    }

    /** Stops recording and stores the clip, about 1 KiB per second recorded (nothing is filmed). */
    void stopRecording() {
        if (!recording) return;
        int seconds = recordedSeconds();
        recording = false;
        card.add(Card.MOVIE, freeName(Card.MOVIE, recordStart, recordStyle0, ".MP4"), new byte[1024 * Math.max(1, seconds)]);
    }

    boolean takePhoto(boolean style0) {
        if (!cardIn) return false;
        try {
            LocalDateTime t = now();
            card.add(Card.PHOTO, freeName(Card.PHOTO, t, style0, ".JPG"), Card.photo(t));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A file name from a time that is not yet taken in the folder (a second later if it is). */
    private String freeName(String folder, LocalDateTime t, boolean style0, String ext) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern(style0 ? "yyyyMMdd_HHmmss'_F'" : "yyyyMMddHHmmss");
        String name = f.format(t) + ext;
        while (Files.exists(card.root.resolve(folder).resolve(name))) {
            t = t.plusSeconds(1);
            name = f.format(t) + ext;
        }
        return name;
    }

    /** Formats the card: recording stops and every file goes. */
    boolean format() {
        if (!cardIn) return false;
        recording = false;
        card.format();
        return true;
    }

    boolean delete(String cardPath) {
        if (!cardIn) return false;
        Path p = card.resolve(cardPath);
        try {
            return p != null && Files.isRegularFile(p) && Files.deleteIfExists(p);
        } catch (IOException e) {
            return false;
        }
    }

    // ---- status pushes ----

    /**
     * Pushes a status: type0Status (1 card in, 0 card out, -1 none) as event 5002 to type 0's
     * channels; type1Status to type 1's channels and by UDP to the app's receiver.
     */
    private void push(int type0Status, int type1Status) {
        if (type0Status >= 0) {
            send(type0Channels, "{\"event\" : 5002, \"status\" : " + type0Status + "}");
        }
        // Four lines: type 1's reader takes a message as four lines.
        String msg = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + TYPE1_PUSH_CMD
                + "</Cmd><Status>" + type1Status + "</Status>\n</Function>\n";
        send(type1Channels, msg);
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        try {
            udp.send(new DatagramPacket(b, b.length, new InetSocketAddress(InetAddress.getLoopbackAddress(), udpPort)));
        } catch (IOException e) {
            // nobody listening
        }
    }

    private static void send(List<Socket> channels, String msg) {
        for (Socket c : channels) {
            try {
                OutputStream out = c.getOutputStream();
                out.write(msg.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                channels.remove(c);
                close(c);
            }
        }
    }

    // ---- SOCKS (5, and 4/4a): the app's raw sockets to the status ports ----

    private void socks(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            int version = in.readUnsignedByte();
            String host;
            int port;
            if (version == 5) {
                in.readFully(new byte[in.readUnsignedByte()]);
                out.write(new byte[]{5, 0});
                out.flush();
                in.readUnsignedByte();
                int cmd = in.readUnsignedByte();
                in.readUnsignedByte();
                int atyp = in.readUnsignedByte();
                if (atyp == 3) {
                    byte[] name = new byte[in.readUnsignedByte()];
                    in.readFully(name);
                    host = new String(name, StandardCharsets.US_ASCII);
                } else {
                    byte[] addr = new byte[atyp == 4 ? 16 : 4];
                    in.readFully(addr);
                    host = InetAddress.getByAddress(addr).getHostAddress();
                }
                port = in.readUnsignedShort();
                List<Socket> channel = cmd == 1 ? channel(host, port) : null;
                out.write(new byte[]{5, (byte) (channel != null ? 0 : 5), 0, 1, 0, 0, 0, 0, 0, 0});
                out.flush();
                if (channel != null) hold(s, in, channel);
            } else if (version == 4) {
                int cmd = in.readUnsignedByte();
                port = in.readUnsignedShort();
                byte[] addr = new byte[4];
                in.readFully(addr);
                readZ(in);
                host = addr[0] == 0 && addr[1] == 0 && addr[2] == 0 && addr[3] != 0
                        ? readZ(in) : InetAddress.getByAddress(addr).getHostAddress();
                List<Socket> channel = cmd == 1 ? channel(host, port) : null;
                out.write(new byte[]{0, (byte) (channel != null ? 90 : 91), 0, 0, 0, 0, 0, 0});
                out.flush();
                if (channel != null) hold(s, in, channel);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close(s);
        }
    }

    private List<Socket> channel(String host, int port) {
        if (host.equals("192.168.10.1") && port == 9999) return type0Channels;
        if (host.equals("192.168.1.254") && port == 3333) return type1Channels;
        return null;
    }

    /** Keeps a connected status channel until the app closes it. */
    private static void hold(Socket s, InputStream in, List<Socket> channel) throws IOException {
        channel.add(s);
        try {
            while (in.read() >= 0) {
                // the camera ignores what the app writes
            }
        } finally {
            channel.remove(s);
        }
    }

    private static String readZ(DataInputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.readUnsignedByte()) != 0; ) b.append((char) c);
        return b.toString();
    }

    // ---- plumbing ----

    private static ServerSocket bind(int port, InetAddress addr) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(addr, port));
        return s;
    }

    private interface Handler {
        void handle(Socket s);
    }

    private static void accept(ServerSocket server, Handler h) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                daemon("standin-conn", () -> h.handle(s));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception e) {
            // already closed
        }
    }
}
