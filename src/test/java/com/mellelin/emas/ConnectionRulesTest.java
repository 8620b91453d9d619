package com.mellelin.emas;

import com.dalnomex.standin.device.Device;
import com.dalnomex.standin.device.Frames;
import com.mellelin.emas.host.AppHost;
import com.mellelin.emas.view.DalnomexDiscoveryScreen;
import com.mellelin.emaslib.netapi.core.AANStreamParser;
import com.mellelin.emaslib.netapi.core.AANStreamParserListener;
import com.mellelin.emaslib.tunneling.core.AATCommand;
import com.mellelin.emaslib.tunneling.core.AATCommandParseException;
import com.mellelin.emaslib.tunneling.core.AATCommandReply;
import com.mellelin.emaslib.tunneling.core.AATCommandRequest;
import com.mellelin.emaslib.tunneling.core.AATTransport;
import com.mellelin.emaslib.tunneling.core.AATTransportListener;
import com.mellelin.emaslib.tunneling.core.reply.AATReplySourceList;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.android.LoopbackUpnpServiceConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules the connection jobs rest on: which devices are listed, and which tunnel frames are taken. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest {
	/**
	 * Each device a test starts is added here, so the teardown stops all of them even when an
	 * assertion fails halfway.
	 */
	final List<Device> devices = new ArrayList<>();
	final AppHost host = new AppHost();

	@After
	public void stop() {
		// The app is sent to the background before the devices stop, so it drops its connection
		// rather than losing its peers while still connected.
		EmasApplication.getConnectionManagement().handleBackground();
		for (Device d : devices) {
			d.stop();
		}
		// The search property is global to the JVM, so it is cleared here or the next test would
		// search these addresses.
		System.clearProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY);
	}

	/** Starts a good device on 127.0.0.1 and the given one on 127.0.0.2; returns the device list after 10 s. */
	String listWithGoodDeviceAnd(Device other) throws Exception {
		// Binding port 0 on loopback lets the system pick a free port; the socket closes at the
		// end of the try block, so the devices can bind that port.
		int port;
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		System.setProperty(LoopbackUpnpServiceConfiguration.SEARCH_PROPERTY, "127.0.0.1:" + port + ",127.0.0.2:" + port);
		Device good = new Device("Living Room", 0);
		devices.add(good);
		devices.add(other);
		good.start(port);
		other.start(port);
		host.provideBoundService(AndroidUpnpServiceImpl.class);
		host.launch();
		host.tap(RuntimeEnvironment.getApplication().getString(R.string.message_ok));
		// Polls at most 400 times at 0.1 s, about 40 s, until the discovery screen lists the good
		// device; the loop does not fail on timeout, and the caller's asserts do.
		for (int i = 0; i < 400 && !(host.top() instanceof DalnomexDiscoveryScreen && host.screen().contains("127.0.0.1")); i++) {
			host.waitSeconds(0.1);
		}
		host.waitSeconds(4); // the other device's check is done by now
		return host.screen();
	}

	@Test
	public void onlyDevicesOfTheListedManufacturersAreListed() throws Exception {
		Device other = new Device("Kitchen", 1);
		// Only the manufacturer differs from the good device, so a missing "Kitchen" shows that
		// filter alone.
		other.manufacturer = "Acme";
		String list = listWithGoodDeviceAnd(other);
		assertTrue(list, list.contains("\"Living Room\""));
		assertFalse(list, list.contains("Kitchen"));
	}

	@Test
	public void aDeviceWithAnotherNetApiVersionIsNotListed() throws Exception {
		Device other = new Device("Kitchen", 1);
		// The device reports version 2 both as its API version and as the version it requires.
		other.apiVersion = "2";
		other.apiReqVersion = "2";
		String list = listWithGoodDeviceAnd(other);
		assertTrue(list, list.contains("\"Living Room\""));
		assertFalse(list, list.contains("Kitchen"));
	}

	@Test
	public void aTunnelFrameWithAWrongCrcIsRefused() throws Exception {
		// The command table is set up before the first parse; the transport test below does the
		// same.
		AATCommand.init();
		// A source-list frame with a count of 1 and one entry, "Aux In"; the next line checks it
		// parses to exactly one source.
		byte[] frame = Frames.frame(0x8014, (short) -1, new Frames.Payload().u16(-1).u16(-1).u16(-1).u16(1)
				.u16(0x41).u16(0x106).str("Aux In").str("").get());
		assertEquals(1, ((AATReplySourceList) AATCommand.parse(frame)).getSourceArray().length);
		// XOR with 1 flips the lowest bit of the second-to-last byte, which the expected
		// ILLEGAL_CRC reason ties to the checksum.
		frame[frame.length - 2] ^= 1;
		try {
			AATCommand.parse(frame);
			fail("a frame with a wrong CRC was taken");
		} catch (AATCommandParseException e) {
			assertEquals(AATCommandParseException.Error.ILLEGAL_CRC, e.getReason());
		}
	}

	@Test
	public void aSelfClosingReplyAndTheNextReplyAreTwoPackets() throws Exception {
		// The listener may be called from the parser's own thread, so the list is thread-safe and
		// the latch marks the end: readFailed fires once the stream runs out.
		final List<String> packets = new CopyOnWriteArrayList<>();
		final CountDownLatch end = new CountDownLatch(1);
		new AANStreamParser(new AANStreamParserListener() {
			public void packetReady(String packet) {
				packets.add(packet);
			}

			public void readFailed() {
				end.countDown();
			}
		}).parse(new ByteArrayInputStream("<reply id=\"5\" name=\"Play\"/>\n<reply id=\"6\" name=\"Ping\"></reply>\n".getBytes("UTF-8")));
		// Fails the test if the parser has not reached the stream's end within 5 s.
		assertTrue(end.await(5, TimeUnit.SECONDS));
		assertEquals(packets.toString(), 2, packets.size());
	}

	@Test
	public void theTunnelKeepsSendingWhenTheHostAnswersAtOnce() throws Exception {
		AATCommand.init();
		final List<byte[]> sent = new CopyOnWriteArrayList<>();
		// A one-element array lets the anonymous listener reach the transport, which is only
		// assigned after the listener is built.
		final AATTransport[] transport = new AATTransport[1];
		transport[0] = new AATTransport(new AATTransportListener() {
			public void packetToHost(byte[] data) {
				sent.add(data);
				transport[0].tunnelToHostReplied(); // the host's reply comes before the send thread waits
			}

			public void commandReceived(AATCommandReply reply) {
			}

			public void commandSent(AATCommandRequest request, byte reason) {
			}
		}, RuntimeEnvironment.getApplication());
		byte[] ip = {127, 0, 0, 1};
		// Loopback is given as both addresses the transport is told about.
		transport[0].connected(ip, ip);
		byte[] frame = Frames.frame(0x8014, (short) -1, new Frames.Payload().u16(-1).u16(-1).u16(-1).u16(1)
				.u16(0x41).u16(0x106).str("Aux In").str("").get());
		// The two packets differ only in the third argument, 0 then 1, so the app must ACK each
		// one separately.
		transport[0].handleReceivedData(Frames.packet(4, ip, 0, 0, frame));
		transport[0].handleReceivedData(Frames.packet(4, ip, 1, 0, frame));
		// Waits up to 30 × 100 ms = 3 s for both ACKs.
		for (int i = 0; i < 30 && sent.size() < 2; i++) {
			Thread.sleep(100);
		}
		// Disconnects before asserting, so the send thread is stopped whether or not the count
		// matches.
		transport[0].disconnected();
		assertEquals("the app's ACKs of two host packets", 2, sent.size());
	}
}
