/*
 * Stand-in for the streamer: its UPnP source playing the music of a UPnP media server on the
 * network, as the app's "My Files" asks it to (SET_BROWSE_PATH "/4/uuid:<server UDN>/-1"). The
 * device finds that server with a UPnP search, browses its ContentDirectory (all tracks, albums,
 * artists, genres) into the source's list tree (Lists/Item) and shows it; a track played from it is
 * fetched over HTTP from the URL the server gave, from the device's own address. The search goes by
 * unicast to where the app's own UPnP searches come from (standing in for multicast here).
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
import org.jupnp.model.message.header.UDNHeader;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.protocol.ProtocolCreationException;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.protocol.ProtocolFactoryImpl;
import org.jupnp.protocol.ReceivingAsync;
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
    public boolean tunnel(Session session, int command, short handle, DataInputStream in) throws IOException {
        Device d = session.device;
        Device.Source source = d.source(handle);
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
            fill(directory, "0", folder);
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

    /** Browses a container's children into a folder: containers as folders (browsed in turn), items as tracks. */
    private void fill(Service<?, ?> directory, String id, Item folder) throws Exception {
        DIDLContent[] content = {null};
        upnp.getControlPoint().execute(new Browse(directory, id, BrowseFlag.DIRECT_CHILDREN, "*", 0, 100L) {
            @Override
            public void received(ActionInvocation<?> invocation, DIDLContent didl) {
                content[0] = didl;
            }

            @Override
            public void updateStatus(Status status) {
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                System.err.println("stand-in: Browse " + id + ": " + message);
            }
        }).get(10, TimeUnit.SECONDS);
        if (content[0] == null) {
            return;
        }
        for (Container c : content[0].getContainers()) {
            fill(directory, c.getId(), folder.add(Item.folder(c.getTitle())));
        }
        for (org.jupnp.support.model.item.Item item : content[0].getItems()) {
            String album = item instanceof MusicTrack ? ((MusicTrack) item).getAlbum() : "";
            Item track = Item.track(item.getTitle(), item.getCreator(), album);
            track.streamUrl = item.getFirstResource().getValue();
            folder.add(track);
        }
    }

    /** A row of a server's list played: the device fetches its file first; the browse area plays it. */
    @Override
    public boolean netapi(Session session, String name, String id, Map<String, String> args) throws IOException {
        Device d = session.device;
        Item list = d.lists.current(d.browseSource);
        if (!name.equals("PlayRow") || !fromServer(list) || !args.containsKey("row")) {
            return false;
        }
        Item row = list.row(Integer.parseInt(args.get("row")));
        if (row != null && !row.isFolder()) {
            fetch(d, row.streamUrl);
        }
        return false;
    }

    private boolean fromServer(Item list) {
        for (Item i = list; i != null; i = i.parent) {
            if (servers.contains(i)) {
                return true;
            }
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
