/*
 * Drives the real IPv6NetworkSearcherCallable against an IPv6PrinterResponder thread on the
 * printer0 link. The first test reads the searcher's request on a second socket, answers it with a
 * reply of bad length, and checks that only well-formed responder replies were kept; the second
 * adds a veth link with IPv6 turned off and checks that the search still collects replies.
 * startPrinter starts a responder as a daemon thread; ip runs the ip command and fails the test
 * unless it exits 0.
 */
package com.bixolon.commonlib.connectivity.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bixolon.commonlib.connectivity.searcher.stub.IPv6PrinterResponder;

import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Runs only inside the network namespace of examples/ipv6-search.sh (veth pair wlan0 - printer0).
 */
public class IPv6SearchIT {

    @Test
    public void searchReturnsThePrinterReplyAndDropsABadLength() throws Exception {
        InetAddress group = InetAddress.getByName("ff02::114");
        NetworkInterface printerLink = startPrinter(group);

        List<IPv6SearchResponse> replies = new ArrayList<>();
        try (MulticastSocket other = new MulticastSocket(9201)) {
            other.joinGroup(new InetSocketAddress(group, 9201), printerLink);
            other.setNetworkInterface(printerLink);
            // The searcher runs on its own thread, listening on 9200, sending to 9201 and waiting
            // 1500 ms, so this thread can catch its request and answer while it listens.
            Future<Void> search = Executors.newSingleThreadExecutor()
                    .submit(new IPv6NetworkSearcherCallable(9200, 9201, 1500, group, replies));
            // Once the request is out the searcher listens: answer it with one byte too many.
            other.receive(new DatagramPacket(new byte[64], 64));
            // A reply with no address records is 82 bytes and each record adds 18, so 83 bytes,
            // the command padded with zeros, fits no record count and must be dropped.
            byte[] badLength = Arrays.copyOf("bX_Sv6".getBytes(), 83);
            other.send(new DatagramPacket(badLength, badLength.length, group, 9200));
            // get waits for the search to time out and rethrows anything it threw.
            search.get();
        }

        List<String> addresses = new ArrayList<>();
        for (InetAddress address : Collections.list(printerLink.getInetAddresses())) {
            if (address instanceof Inet6Address) {
                // Rebuilding from the raw bytes drops the scope id, so the text carries no
                // "%printer0" suffix and can match the parsed reply.
                addresses.add(InetAddress.getByAddress(address.getAddress()).getHostAddress());
            }
        }
        assertFalse(addresses.isEmpty());
        // The printer hears each copy of the request (sent on both ends of the pair) and answers each.
        assertFalse(replies.isEmpty());
        for (IPv6SearchResponse reply : replies) {
            assertEquals("00:15:94:01:02:03", reply.getMacAddress());
            assertEquals(9100, reply.getPrinterPort());
            assertEquals("TEST PRINTER", reply.getSystemName().trim());
            assertEquals(addresses, reply.getIpAddresses());
        }
    }

    @Test
    public void searchGoesOnWhenALinkCannotSendTheRequest() throws Exception {
        // An IPv4-only link is up and takes multicast, but refuses the IPv6 request.
        ip("link", "add", "v4only", "type", "veth", "peer", "name", "v4peer");
        try {
            Files.writeString(Path.of("/proc/sys/net/ipv6/conf/v4only/disable_ipv6"), "1");
            ip("addr", "add", "10.9.9.1/24", "dev", "v4only");
            ip("link", "set", "v4only", "up");
            ip("link", "set", "v4peer", "up");
            // Waits at most 50 × 20 ms = 1 s for the new link to report up.
            for (int i = 0; i < 50 && !NetworkInterface.getByName("v4only").isUp(); i++) {
                Thread.sleep(20);
            }
            InetAddress group = InetAddress.getByName("ff02::114");
            startPrinter(group);
            List<IPv6SearchResponse> replies = new ArrayList<>();
            new IPv6NetworkSearcherCallable(9200, 9201, 1500, group, replies).call();
            assertFalse(replies.isEmpty());
        } finally {
            // Deleting one end of a veth pair removes its peer too.
            ip("link", "del", "v4only");
        }
    }

    private static NetworkInterface startPrinter(InetAddress group) throws Exception {
        NetworkInterface printerLink = NetworkInterface.getByName("printer0");
        // The responder listens on 9201 and answers to 9200, the reverse of the searcher's ports.
        Thread printer = new Thread(new IPv6PrinterResponder(group, 9201, 9200, printerLink,
                new byte[] {0, 0x15, (byte) 0x94, 1, 2, 3}, 9100, 300, "TEST PRINTER"));
        printer.setDaemon(true);
        printer.start();
        return printerLink;
    }

    private static void ip(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ip"));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }
}
