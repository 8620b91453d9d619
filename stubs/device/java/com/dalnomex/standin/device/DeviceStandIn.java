/*
 * Stand-in for the streamer (the network audio device the app remote-controls): starts one or
 * more stand-in devices on 127.0.0.1, 127.0.0.2, ... and, run from the command line, reads
 * commands for what happens at the device from standard input.
 */
package com.dalnomex.standin.device;

import org.jupnp.android.LoopbackUpnpServiceConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DeviceStandIn {
    public final List<Device> devices = new ArrayList<>();

    /** Starts count devices named name, name 2, ...; UPnP searches are answered on searchPort. */
    public static DeviceStandIn start(String name, int count, int searchPort) throws IOException {
        DeviceStandIn standIn = new DeviceStandIn();
        for (int i = 0; i < count; i++) {
            Device d = new Device(i == 0 ? name : name + " " + (i + 1), i);
            d.start(searchPort);
            standIn.devices.add(d);
        }
        for (Device d : standIn.devices) {
            d.network = standIn.devices;
        }
        return standIn;
    }

    public void stop() {
        for (Device d : devices) {
            d.stop();
        }
    }

    /** ./standin device [--name X] [--count N]; then stdin: master [N], power [N], message, login, form, pair, resume [N], play N SOURCE, aux [N], quit. */
    public static void main(String[] args) throws IOException {
        String name = "Dalnomex Stream";
        int count = 1;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--name")) {
                name = args[++i];
            } else if (args[i].equals("--count")) {
                count = Integer.parseInt(args[++i]);
            }
        }
        int port = LoopbackUpnpServiceConfiguration.searchAddress().getPort();
        DeviceStandIn standIn = start(name, count, port);
        for (Device d : standIn.devices) {
            System.out.println("device \"" + d.name + "\" on " + d.ipString() + " (UPnP search port " + port
                    + ", NetAPI " + Device.NETAPI_PORT + ")");
        }
        System.out.println("commands: master [N] (another client takes master), power [N] (toggle standby), quit;"
                + " the device asks: message [N] [TEXT], login [N], form [N], pair [N] [1|2|3] [PIN]"
                + " (enter, show, compare PIN), resume [N] [SOURCE];"
                + " play N SOURCE (play a source at the device), aux [N] (play the Aux input)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split("\\s+");
            Device d = standIn.devices.get(words.length > 1 && words[1].matches("\\d+") ? Integer.parseInt(words[1]) - 1 : 0);
            synchronized (d) {
                if (words[0].equals("master")) {
                    d.otherClientRequestsMaster();
                } else if (words[0].equals("power")) {
                    d.setState(d.state == 1 ? 2 : 1);
                } else if (words[0].equals("aux")) {
                    d.playSource = d.sources.stream().filter(s -> s.capability == 0x41).findFirst().get().handle;
                    d.setState(3);
                } else if (words[0].equals("play") && words.length > 2) {
                    d.playFromRemote(line.trim().split("\\s+", 3)[2]);
                } else {
                    MessageHandler.command(d, words[0], line.trim().replaceFirst("^\\S+(\\s+\\d+)?\\s*", ""));
                }
            }
            System.out.println(d.name + ": state " + d.state + ", master " + (d.masterIp() == null ? "none"
                    : (d.masterIp()[0] & 0xFF) + "." + d.masterIp()[1] + "." + d.masterIp()[2] + "." + d.masterIp()[3]));
        }
        standIn.stop();
        System.exit(0);
    }
}
