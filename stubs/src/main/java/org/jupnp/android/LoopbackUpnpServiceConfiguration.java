/*
 * Stand-in for the Android glue of the UPnP stack: the configuration that AndroidUpnpServiceImpl
 * hands on to jUPnP core (org.jupnp.UpnpServiceImpl). No Jetty, no multicast, loopback only.
 */
package org.jupnp.android;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.model.message.Connection;
import org.jupnp.model.message.OutgoingDatagramMessage;
import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.UpnpHeaders;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.spi.AbstractStreamClientConfiguration;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.MulticastReceiver;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamClientConfiguration;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * jUPnP configuration bound to 127.0.0.1 only:
 * <ul>
 * <li>one UDP socket on 127.0.0.1:{@code listenPort} (property {@value #LISTEN_PROPERTY}, default 0 =
 * ephemeral) sends and receives all SSDP datagrams; there is no multicast receiver;</li>
 * <li>an M-SEARCH is sent by unicast to the addresses in property {@value #SEARCH_PROPERTY}
 * ("host:port", several separated by commas; default {@value #DEFAULT_SEARCH}); other multicast
 * datagrams (NOTIFY alive/byebye)
 * are dropped, and nothing is ever sent to a non-loopback address;</li>
 * <li>HTTP (descriptions, control, events) is served by the JDK's com.sun.net.httpserver on
 * 127.0.0.1 (ephemeral port) and fetched with java.net.http.HttpClient.</li>
 * </ul>
 * A device stand-in is found by running its own jUPnP service with
 * {@code new LoopbackUpnpServiceConfiguration(searchAddress().getPort())}, so that it listens on
 * the search port and answers the M-SEARCH by unicast with its description URL; a second device
 * stand-in binds another loopback address (127.0.0.2) with {@code (port, bindAddress)}.
 */
public class LoopbackUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    public static final String SEARCH_PROPERTY = "emas.upnp.search";
    public static final String LISTEN_PROPERTY = "emas.upnp.listen";
    public static final String DEFAULT_SEARCH = "127.0.0.1:1900,127.0.0.2:1900,127.0.0.1:1901";

    static final InetAddress LOOPBACK = loopback();

    private final List<InetSocketAddress> searchAddresses = searchAddresses();
    private final InetAddress bindAddress;

    /** The app's side: listens on the port in {@value #LISTEN_PROPERTY} (default 0, ephemeral). */
    public LoopbackUpnpServiceConfiguration() {
        this(Integer.getInteger(LISTEN_PROPERTY, 0));
    }

    /** Listens for SSDP datagrams on 127.0.0.1:listenPort; a device stand-in passes the search port. */
    public LoopbackUpnpServiceConfiguration(int listenPort) {
        this(listenPort, LOOPBACK);
    }

    /** Listens on bindAddress:listenPort, a loopback address (a second device stand-in: 127.0.0.2). */
    public LoopbackUpnpServiceConfiguration(int listenPort, InetAddress bindAddress) {
        // false: don't refuse to run when android.os.Build is present (Robolectric)
        super(0, listenPort, false);
        this.bindAddress = bindAddress;
    }

    /** The first address searches go to (see {@link #searchAddresses()}). */
    public static InetSocketAddress searchAddress() {
        return searchAddresses().get(0);
    }

    /** Where searches go: the value of {@value #SEARCH_PROPERTY}, default {@value #DEFAULT_SEARCH}. */
    public static List<InetSocketAddress> searchAddresses() {
        List<InetSocketAddress> addresses = new java.util.ArrayList<>();
        for (String value : System.getProperty(SEARCH_PROPERTY, DEFAULT_SEARCH).split(",")) {
            value = value.trim();
            int colon = value.lastIndexOf(':');
            try {
                addresses.add(new InetSocketAddress(InetAddress.getByName(value.substring(0, colon)),
                        Integer.parseInt(value.substring(colon + 1))));
            } catch (UnknownHostException | RuntimeException e) {
                throw new IllegalArgumentException(SEARCH_PROPERTY + " must be host:port[,host:port], not " + value, e);
            }
        }
        return addresses;
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new LoopbackAddressFactory(streamListenPort, multicastResponsePort, searchAddresses.get(0), bindAddress);
    }

    @Override
    public MulticastReceiver createMulticastReceiver(NetworkAddressFactory networkAddressFactory) {
        return null; // the router skips it
    }

    @Override
    public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory) {
        return new UnicastDatagramIO(searchAddresses);
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new JdkStreamServer(networkAddressFactory.getStreamListenPort());
    }

    @Override
    public StreamClient createStreamClient() {
        return new JdkStreamClient(getSyncProtocolExecutorService());
    }

    private static InetAddress loopback() {
        try {
            return InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bind address (127.0.0.1 unless given) is the only one; no interfaces, so no multicast
     * receivers. The search address stands in for the multicast group.
     */
    static class LoopbackAddressFactory implements NetworkAddressFactory {
        private final int streamListenPort;
        private final int datagramPort;
        private final InetSocketAddress searchAddress;
        private final InetAddress bindAddress;

        LoopbackAddressFactory(int streamListenPort, int datagramPort, InetSocketAddress searchAddress,
                InetAddress bindAddress) {
            this.streamListenPort = streamListenPort;
            this.datagramPort = datagramPort;
            this.searchAddress = searchAddress;
            this.bindAddress = bindAddress;
        }

        @Override
        public InetAddress getMulticastGroup() {
            return searchAddress.getAddress();
        }

        @Override
        public int getMulticastPort() {
            return searchAddress.getPort();
        }

        @Override
        public int getMulticastResponsePort() {
            return datagramPort; // RouterImpl binds the DatagramIO to this port
        }

        @Override
        public int getStreamListenPort() {
            return streamListenPort;
        }

        @Override
        public Iterator<NetworkInterface> getNetworkInterfaces() {
            return Collections.emptyIterator();
        }

        @Override
        public Iterator<InetAddress> getBindAddresses() {
            return List.of(bindAddress).iterator();
        }

        @Override
        public boolean hasUsableNetwork() {
            return true;
        }

        @Override
        public Short getAddressNetworkPrefixLength(InetAddress inetAddress) {
            return 8;
        }

        @Override
        public byte[] getHardwareAddress(InetAddress inetAddress) {
            return null;
        }

        @Override
        public InetAddress getBroadcastAddress(InetAddress inetAddress) {
            return null;
        }

        @Override
        public InetAddress getLocalAddress(NetworkInterface networkInterface, boolean isIPv6,
                InetAddress remoteAddress) {
            return bindAddress;
        }

        @Override
        public void logInterfaceInformation() {
        }
    }

    /**
     * Sends an M-SEARCH to the search addresses instead of the multicast group, drops other
     * multicast datagrams (NOTIFY) and anything addressed off loopback.
     */
    static class UnicastDatagramIO extends DatagramIOImpl {
        private final List<InetSocketAddress> searchAddresses;

        UnicastDatagramIO(List<InetSocketAddress> searchAddresses) {
            super(new DatagramIOConfigurationImpl());
            this.searchAddresses = searchAddresses;
        }

        @Override
        public synchronized void send(OutgoingDatagramMessage message) {
            DatagramPacket packet = datagramProcessor.write(message);
            if (message.getDestinationAddress().isMulticastAddress()) {
                boolean search = message.getOperation() instanceof UpnpRequest
                        && ((UpnpRequest) message.getOperation()).getMethod() == UpnpRequest.Method.MSEARCH;
                if (!search) {
                    return;
                }
                for (InetSocketAddress searchAddress : searchAddresses) {
                    packet.setSocketAddress(searchAddress);
                    send(packet);
                }
                return;
            }
            send(packet);
        }

        @Override
        public synchronized void send(DatagramPacket datagram) {
            if (datagram.getAddress().isLoopbackAddress()) {
                super.send(datagram);
            }
        }
    }

    /** HTTP server for descriptions, control and event callbacks, on the JDK's built-in server. */
    static class JdkStreamServer implements StreamServer<StreamServerConfiguration> {
        private final int port;
        private HttpServer server;

        JdkStreamServer(int port) {
            this.port = port;
        }

        @Override
        public synchronized void init(InetAddress bindAddress, Router router) throws InitializationException {
            try {
                server = HttpServer.create(new InetSocketAddress(bindAddress, port), 0);
            } catch (IOException e) {
                throw new InitializationException("Could not bind HTTP server to " + bindAddress + ":" + port, e);
            }
            server.createContext("/", exchange -> router.received(
                    new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
                        @Override
                        protected Connection createConnection() {
                            return new ExchangeConnection(exchange);
                        }
                    }));
        }

        @Override
        public synchronized int getPort() {
            return server.getAddress().getPort();
        }

        @Override
        public synchronized void run() {
            server.start(); // serves on its own thread
        }

        @Override
        public synchronized void stop() {
            if (server != null) {
                server.stop(0);
            }
        }

        @Override
        public StreamServerConfiguration getConfiguration() {
            return () -> port;
        }
    }

    static class ExchangeConnection implements Connection {
        private final HttpExchange exchange;

        ExchangeConnection(HttpExchange exchange) {
            this.exchange = exchange;
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public InetAddress getRemoteAddress() {
            return exchange.getRemoteAddress().getAddress();
        }

        @Override
        public InetAddress getLocalAddress() {
            return exchange.getLocalAddress().getAddress();
        }
    }

    /** HTTP client (any method: GET, POST, SUBSCRIBE, UNSUBSCRIBE, NOTIFY) on java.net.http. */
    static class JdkStreamClient implements StreamClient<StreamClientConfiguration> {
        // set by HttpClient itself, which refuses them
        private static final Set<String> RESTRICTED = Set.of("connection", "content-length", "expect", "host",
                "upgrade");

        private final StreamClientConfiguration configuration;
        private final HttpClient client;

        JdkStreamClient(java.util.concurrent.ExecutorService executor) {
            configuration = new AbstractStreamClientConfiguration(executor) {
            };
            client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).proxy(HttpClient.Builder.NO_PROXY)
                    .connectTimeout(Duration.ofSeconds(configuration.getTimeoutSeconds())).build();
        }

        @Override
        public StreamResponseMessage sendRequest(StreamRequestMessage request) throws InterruptedException {
            UpnpRequest operation = request.getOperation();
            try {
                HttpRequest.Builder builder = HttpRequest.newBuilder(operation.getURI())
                        .timeout(Duration.ofSeconds(configuration.getTimeoutSeconds()))
                        .method(operation.getHttpMethodName(), request.hasBody()
                                ? HttpRequest.BodyPublishers.ofByteArray(request.getBodyBytes())
                                : HttpRequest.BodyPublishers.noBody());
                for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
                    if (!RESTRICTED.contains(header.getKey().toLowerCase(Locale.ROOT))) {
                        for (String value : header.getValue()) {
                            builder.header(header.getKey(), value);
                        }
                    }
                }
                HttpResponse<byte[]> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofByteArray());

                UpnpResponse.Status status = UpnpResponse.Status.getByStatusCode(response.statusCode());
                StreamResponseMessage message = new StreamResponseMessage(
                        new UpnpResponse(response.statusCode(), status != null ? status.getStatusMsg() : ""));
                message.setHeaders(new UpnpHeaders(response.headers().map()));
                if (response.body().length > 0) {
                    message.setBodyCharacters(response.body());
                }
                return message;
            } catch (IOException | IllegalArgumentException e) {
                return null; // no response
            }
        }

        @Override
        public void stop() {
        }

        @Override
        public StreamClientConfiguration getConfiguration() {
            return configuration;
        }
    }
}
