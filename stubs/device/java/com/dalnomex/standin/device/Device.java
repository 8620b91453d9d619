/*
 * Stand-in for the streamer (the network audio device the app remote-controls): one device on
 * its own loopback address, with its UPnP identity (a jUPnP MediaRenderer:1 local device on the
 * UPnP search port), its NetAPI server on port 15555 and its state in memory.
 */
package com.dalnomex.standin.device;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Device {
    public static final int NETAPI_PORT = 15555;

    /** The areas of the device's behaviour; a new area is one more Handler here. */
    final MasterHandler masterHandler = new MasterHandler();
    /** The UPnP source's view of media servers (the app's "My Files"): first, to see a row played from them. */
    public final MediaServerBrowser mediaServers = new MediaServerBrowser();
    final List<Handler> handlers = List.of(mediaServers, new BrowseHandler(), new CoreHandler(), masterHandler, new SettingsHandler(),
            new PartyHandler(), new PlayHandler(), new SourcesHandler(),
            new MessageHandler(),
            new DeviceSetupHandler(), new SettingsPagesHandler(), new SettingsCoreHandler(),
            new PlayqueueHandler());

    /** A source: handle, capability id, names and supported extensions. */
    public static class Source {
        public final short handle;
        public final int capability;
        public final String defaultName;
        public String customName = "";
        public final int[] extensions;

        Source(int handle, int capability, String defaultName, int... extensions) {
            this.handle = (short) handle;
            this.capability = capability;
            this.defaultName = defaultName;
            this.extensions = extensions;
        }
    }

    // identity
    public final String name;
    public final byte[] ip;
    public String manufacturer = "Dalnomex";
    public String model = "Dalnomex Stream 10";
    public final String udn;
    public final String mac;
    public int descriptorId = 1;
    // versions
    public String apiVersion = "1";
    public String apiReqVersion = "1";
    public int tunnelMajor = 0, tunnelMinor = 15, descriptorFormat = 1;
    /** Host description: pairs of capability id and setting handle. */
    public final int[][] descriptors = {
        {513, 0x10}, {517, 0x11}, {545, 0x12}, {515, 0x13}, {562, 0x14}, {769, 0x20}, {770, 0x21}, {785, 0x22},
        {514, 0x15}, {516, 0x16}, {519, 0x17}, {771, 0x18}, {561, 0x19}, {563, 0x1A}, {575, 0x1B}, {566, 0x1C},
        {571, 0x1E}, {572, 0x1F}, {565, 0x23}, {567, 0x24}, {518, 0x25}, {786, 0x26}, {787, 0x27},
        {788, 0x28}, {564, 0x29}, {568, 0x2A}, {569, 0x2B}, {521, 0x2C}, {522, 0x2D}, {526, 0x2E}, {527, 0x2F},
        {528, 0x30}, {523, 0x31}, {573, 0x32}, {524, 0x33}, {525, 0x34},
        {520, 0x35}, {772, 0x36},
    };
    public final List<Source> sources = new ArrayList<>(List.of(
            new Source(0x101, 0x01, "Internet Radio", 258, 259, 290),
            new Source(0x102, 0x02, "Music Server", 258, 259, 261, 289, 290),
            new Source(0x103, 0x03, "USB", 258, 259, 289, 290, 305),
            new Source(0x104, 0x05, "Play Queue", 258, 259, 289),
            new Source(0x105, 0x43, "FM", 259, 290),
            new Source(0x106, 0x41, "Aux In", 290),
            new Source(0x107, 0x45, "Bluetooth", 259, 290)));
    // current state (AATEnum states: 1 standby, 2 source, 3 play, 4 browse ...)
    public int state = 2;
    /** The state under the device's own settings menu (state 11). */
    int shadowState = 2;
    public short playSource = -1, browseSource = -1, resumeSource = -1;
    // settings
    public String deviceName;
    public int volume = 20, volumeMin = 0, volumeMax = 60;
    public boolean mute;
    // master: the session holding it (null for another client), its request id and IP (null: nobody)
    Session master;
    int masterId;
    byte[] masterIp;
    /** A client waiting for master while the holder is asked to resign (waitingIp null: none). */
    Session waiting;
    int waitingId;
    byte[] waitingIp;

    // what the device asks of the user (MessageHandler): the open message, form and pairing request
    // (null: none), the app's answers, and the state to go back to when answered
    public MessageHandler.Message message;
    public MessageHandler.Form form;
    public String pairingRequest;
    public String messageAnswer, formAction, pairingAnswer;
    public java.util.Map<String, String> formValues;
    public boolean resumePlay;
    int stateBefore = 2, lastMessageId;
    /**
     * Setting values: the payload of each GET reply, keyed by key(handle, command) or, for a GET
     * with a u8 parameter, key(handle, command, parameter). Filled by the handlers' init.
     */
    public final Map<String, byte[]> settings = new HashMap<>();

    // party mode: the devices on the network (this one too), the master whose party this device
    // plays in (null: none), master client enabled (772) and party-mode client visible (520)
    List<Device> network = List.of();
    public Device partyOf;
    public boolean partyMaster, partyVisible = true;
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** The browse lists of the sources and the play queue (Lists, Item). */
    public final Lists lists = new Lists(this);
    // sources: removable medium status (1 open, 2 closed, 3 available), Bluetooth phone (null: none), automemory
    public int mediaStatus = 3;
    public String bluetoothPhone = "Anna's phone";
    public boolean automemoryRunning;
    public int automemoryFound;
    public String[] automemoryStations = {"DAB Jazz", "DAB Pop", "DAB Kids"};
    // playback (PlayHandler): what each source plays, by source handle (the play queue's tracks are its Lists rows)
    public final Map<Short, Playback> playback = new HashMap<>();
    {
        // DAB (0x108) and Favourites (0x109) come with the browse lists
        sources.add(new Source(0x10A, 0x44, "CD", 259, 260, 290, 302));
        Playback.fill(this);
    }
    private UpnpService upnp;
    private ServerSocket server;

    public Device(String name, int index) {
        this.name = name;
        this.deviceName = name;
        this.ip = new byte[] {127, 0, 0, (byte) (index + 1)};
        this.udn = UUID.nameUUIDFromBytes(("dalnomex-standin-" + name + index).getBytes()).toString();
        this.mac = String.format("02:00:00:00:00:%02X", index + 1);
        for (Handler h : handlers) {
            h.init(this);
        }
    }

    public static String key(int handle, int command) {
        return (handle & 0xFFFF) + "/" + command;
    }

    public static String key(int handle, int command, int parameter) {
        return key(handle, command) + "/" + parameter;
    }

    /** The handle of the (first) setting of this capability in the host description. */
    public short handleOf(int capability) {
        for (int[] descriptor : descriptors) {
            if (descriptor[0] == capability) {
                return (short) descriptor[1];
            }
        }
        return -1;
    }

    public String ipString() {
        return "127.0.0." + (ip[3] & 0xFF);
    }

    public synchronized Source source(short handle) {
        for (Source s : sources) {
            if (s.handle == handle) {
                return s;
            }
        }
        return null;
    }

    /** Starts the NetAPI server and announces the device on the given UPnP search port. */
    public void start(int searchPort) throws IOException {
        InetAddress address = InetAddress.getByAddress(ip);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, NETAPI_PORT));
        Thread accept = new Thread(this::accept, "stand-in " + name + " netapi");
        accept.setDaemon(true);
        accept.start();
        upnp = mediaServers.upnpService(new LoopbackUpnpServiceConfiguration(searchPort, address));
        upnp.startup();
        upnp.getRegistry().addDevice(localDevice());
        mediaServers.search();
    }

    private LocalDevice localDevice() {
        try {
            return new LocalDevice(new DeviceIdentity(new UDN(udn)), new UDADeviceType("MediaRenderer", 1),
                    new DeviceDetails(name, new ManufacturerDetails(manufacturer),
                            new ModelDetails(model, "Network audio player", "10"), mac, null),
                    RendererServices.create(this));
        } catch (ValidationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Session session = new Session(this, socket);
                sessions.add(session);
                Thread t = new Thread(session::run, "stand-in " + name + " session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // server closed
            }
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closed already
        }
        for (Session s : sessions) {
            s.close();
        }
        upnp.shutdown();
    }

    synchronized void sessionClosed(Session session) {
        if (sessions.remove(session)) {
            masterHandler.sessionClosed(this, session);
        }
    }

    /** Sends a notification frame to every connected client. */
    public void notifyAll(int command, short handle, byte[] payload) throws IOException {
        for (Session s : sessions) {
            s.send(command, handle, payload);
        }
    }

    /** A change of the current state, told to every client (0x8004). */
    public void setState(int newState) throws IOException {
        state = newState;
        notifyAll(4, (short) -1, new Frames.Payload().u8(state).get());
    }

    /** Someone opens (true) or leaves its own settings menu at the device: state 11, the state before kept as shadow state. */
    public synchronized void localSettings(boolean open) throws IOException {
        if (open) {
            shadowState = state;
        }
        setState(open ? 11 : shadowState);
    }

    /** Another client (not the app) asks for master, as from the device's other remote. */
    public synchronized void otherClientRequestsMaster() throws IOException {
        masterHandler.request(this, null, (int) (Math.random() * 65535),
                new byte[] {127, 0, 0, 9});
    }

    /** Someone plays a source at the device itself (its remote or front panel), by its name. */
    public synchronized void playFromRemote(String sourceName) throws IOException {
        for (Source s : sources) {
            for (Handler h : handlers) {
                if (s.defaultName.equals(sourceName) && h instanceof PlayHandler) {
                    ((PlayHandler) h).play(this, s);
                }
            }
        }
    }

    /** The IP of the client holding master, null when nobody holds it. */
    public synchronized byte[] masterIp() {
        return masterIp;
    }

    boolean stopped() {
        return server.isClosed();
    }
}
