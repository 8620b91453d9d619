/*
 * Stand-in for the streamer: its UPnP source playing the music of the UPnP media servers on the
 * network. The servers its own search finds (a MediaServer:1 search when it starts) are folders of
 * the source's root list; a server the app's "My Files" asks it to browse (SET_BROWSE_PATH
 * "/4/uuid:<server UDN>/-1") it finds by a unicast search to where the app's own UPnP searches
 * come from (standing in for multicast here) and shows at once. Each folder of a server is browsed
 * (its ContentDirectory's Browse) each time it is entered, so the list shows what the server holds
 * then; the browse path of such a list and the play path of a track played from it are
 * "/4/uuid:<server UDN>/<object id>". A track played from it is fetched over HTTP from the URL the
 * server gave, from the device's own address, and plays with the other tracks of its list.
 */
package com.dalnomex.standin.device;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.OutgoingDatagramMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.message.discovery.OutgoingSearchRequest;
import org.jupnp.model.message.header.UDADeviceTypeHeader;
import org.jupnp.model.message.header.UDNHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.protocol.ProtocolCreationException;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.protocol.ProtocolFactoryImpl;
import org.jupnp.protocol.ReceivingAsync;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.support.contentdirectory.callback.Browse;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.MusicTrack;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaServerBrowser implements Handler {
    private static final Pattern PATH = Pattern.compile("/4/uuid:([^/]+)/-1");
    private static final Pattern SERVER_PATH = Pattern.compile("/4/uuid:([^/]+)/(.+)");

    private Device device;
    private UpnpService upnp;
    /** Where the last UPnP search came from (the app's UPnP socket); null: none came yet. */
    private volatile InetSocketAddress searcher;
    /** The servers' folders in the source's tree. */
    private final Set<Item> servers = new HashSet<>();
    /** The last file fetched: its URL, the HTTP status (0: none yet) and its body. */
    public volatile String fetchedUrl;
    public volatile int fetchedStatus;
    public volatile byte[] fetched;

    /** The device's jUPnP service, noting where searches come from. */
    UpnpService upnpService(UpnpServiceConfiguration configuration) {
        upnp = new UpnpServiceImpl(configuration) {
            @Override
            protected ProtocolFactory createProtocolFactory() {
                return new ProtocolFactoryImpl(this) {
                    @Override
                    public ReceivingAsync<?> createReceivingAsync(IncomingDatagramMessage message)
                            throws ProtocolCreationException {
                        if (message.getOperation() instanceof UpnpRequest
                                && ((UpnpRequest) message.getOperation()).getMethod() == UpnpRequest.Method.MSEARCH) {
                            searcher = new InetSocketAddress(message.getSourceAddress(), message.getSourcePort());
                        }
                        return super.createReceivingAsync(message);
                    }
                };
            }
        };
        return upnp;
    }

    @Override
    public void init(Device d) {
        device = d;
    }

    /** Searches the network for media servers, as the device does when it starts, and lists those found. */
    void search() {
        upnp.getRegistry().addListener(new DefaultRegistryListener() {
            @Override
            public void remoteDeviceAdded(Registry registry, RemoteDevice server) {
                if (server.findService(new UDAServiceType("ContentDirectory")) != null) {
                    listed(server);
                }
            }
        });
        upnp.getControlPoint().search(new UDADeviceTypeHeader(new UDADeviceType("MediaServer", 1)));
    }

    /** A server found: a folder of the UPnP source's root list (once). */
    private void listed(RemoteDevice server) {
        String path = "/4/uuid:" + server.getIdentity().getUdn().getIdentifierString() + "/0";
        synchronized (device) {
            for (Device.Source s : device.sources) {
                if (s.capability == 2 && device.lists.root(s.handle).children.stream().noneMatch(i -> path.equals(i.serverPath))) {
                    Item folder = device.lists.root(s.handle).add(Item.folder(server.getDetails().getFriendlyName()));
                    folder.serverPath = path;
                    servers.add(folder);
                }
            }
        }
    }

    @Override
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        Device.Source source = d.source(handle);
        String browsePath = source == null ? null : d.lists.current(handle).serverPath;
        if (command == 533 && browsePath != null) { // GET_CURRENT_BROWSE_PATH in a server's list
            session.send(533, handle, new Frames.Payload().str(browsePath).get());
            return true;
        }
        if (command != 535 || source == null || source.capability != 2) { // SET_BROWSE_PATH of the UPnP source
            return false;
        }
        Matcher path = PATH.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\0", ""));
        if (!path.matches()) {
            session.sendError(535, handle, 7, "no such path");
            return true;
        }
        session.send(535, handle, new byte[0]);
        Thread browse = new Thread(() -> show(d, handle, path.group(1)), "stand-in " + d.name + " media server");
        browse.setDaemon(true);
        browse.start();
        return true;
    }

    /** Finds the server, browses it into the source's tree and shows its list. */
    private void show(Device d, short handle, String udn) {
        try {
            RemoteDevice server = find(udn);
            if (server == null) {
                System.err.println("stand-in " + d.name + ": media server uuid:" + udn + " not found");
                return;
            }
            Service<?, ?> directory = server.findService(new UDAServiceType("ContentDirectory"));
            Item folder = Item.folder(server.getDetails().getFriendlyName());
            folder.serverPath = "/4/uuid:" + udn + "/0";
            fill(directory, folder);
            synchronized (d) {
                d.lists.root(handle).children.removeIf(servers::contains);
                servers.add(folder);
                d.lists.root(handle).add(folder);
                d.lists.setCurrent(handle, folder);
                d.browseSource = handle;
                d.setState(7);
            }
        } catch (Exception e) {
            System.err.println("stand-in " + d.name + ": media server uuid:" + udn + ": " + e);
        }
    }

    /** The server with that UDN, searched for by unicast to the app's UPnP socket; null after 10 s. */
    private RemoteDevice find(String udn) throws Exception {
        for (int i = 0; i < 20; i++) {
            RemoteDevice server = upnp.getRegistry().getRemoteDevice(new UDN(udn), true);
            if (server != null) {
                return server;
            }
            InetSocketAddress to = searcher;
            if (to != null && i % 4 == 0) {
                OutgoingSearchRequest search = new OutgoingSearchRequest(new UDNHeader(new UDN(udn)), 1);
                OutgoingDatagramMessage<UpnpRequest> unicast = new OutgoingDatagramMessage<UpnpRequest>(
                        search.getOperation(), to.getAddress(), to.getPort()) {
                };
                unicast.getHeaders().putAll(search.getHeaders());
                upnp.getRouter().send(unicast);
            }
            Thread.sleep(500);
        }
        return null;
    }

    /** Browses a server's container into its folder, as it is now: containers as folders, items as tracks. */
    private void fill(Service<?, ?> directory, Item folder) throws Exception {
        Matcher path = SERVER_PATH.matcher(folder.serverPath);
        path.matches();
        DIDLContent[] content = {null};
        upnp.getControlPoint().execute(new Browse(directory, path.group(2), BrowseFlag.DIRECT_CHILDREN, "*", 0, 100L) {
            @Override
            public void received(ActionInvocation<?> invocation, DIDLContent didl) {
                content[0] = didl;
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                System.err.println("stand-in: Browse " + folder.serverPath + ": " + message);
            }
        }).get(10, TimeUnit.SECONDS);
        if (content[0] == null) {
            return;
        }
        String server = "/4/uuid:" + path.group(1) + "/";
        synchronized (folder) {
            folder.children.clear();
            folder.changed();
        }
        for (Container c : content[0].getContainers()) {
            Item sub = folder.add(Item.folder(c.getTitle()));
            sub.serverPath = server + c.getId();
            sub.icon = c.getClazz().getValue().startsWith("object.container.playlistContainer") ? 5 : 7;
        }
        for (org.jupnp.support.model.item.Item item : content[0].getItems()) {
            String album = item instanceof MusicTrack ? ((MusicTrack) item).getAlbum() : "";
            Item track = Item.track(item.getTitle(), item.getCreator(), album);
            track.streamUrl = item.getFirstResource().getValue();
            track.serverPath = server + item.getId();
            folder.add(track);
        }
    }

    /**
     * A server's folder entered: browsed again first. A server's track played: the device fetches
     * its file and plays its list's tracks from it. The browse area then enters or plays the row.
     */
    @Override
    public boolean netapi(Session session, String name, String id, Map<String, String> args) throws IOException {
        Device d = session.device;
        Item list = d.lists.current(d.browseSource);
        Item row = args.containsKey("row") ? list.row(Integer.parseInt(args.get("row"))) : null;
        if (row == null || row.serverPath == null) {
            return false;
        }
        if (name.equals("BrowseRow") && row.isFolder()) {
            RemoteDevice server = upnp.getRegistry().getRemoteDevice(
                    new UDN(SERVER_PATH.matcher(row.serverPath).replaceAll("$1")), true);
            try {
                if (server != null) {
                    fill(server.findService(new UDAServiceType("ContentDirectory")), row);
                }
            } catch (Exception e) {
                System.err.println("stand-in " + d.name + ": Browse " + row.serverPath + ": " + e);
            }
        } else if (name.equals("PlayRow") && !row.isFolder()) {
            fetch(d, row.streamUrl);
        }
        return false;
    }

    /** HTTP GET of the URL from the device's address; the status and body are kept. */
    public void fetch(Device d, String url) throws IOException {
        URI u = URI.create(url);
        try (Socket socket = new Socket(u.getHost(), u.getPort(), InetAddress.getByAddress(d.ip), 0)) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + u.getRawPath() + " HTTP/1.1\r\nHost: " + u.getAuthority()
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            InputStream in = socket.getInputStream();
            byte[] response = in.readAllBytes();
            String head = new String(response, StandardCharsets.ISO_8859_1);
            int body = head.indexOf("\r\n\r\n") + 4;
            fetchedUrl = url;
            fetched = Arrays.copyOfRange(response, body, response.length);
            fetchedStatus = Integer.parseInt(head.substring(9, 12));
        }
    }
}
