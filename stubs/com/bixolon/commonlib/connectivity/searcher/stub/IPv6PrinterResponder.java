package com.bixolon.commonlib.connectivity.searcher.stub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for a network printer that answers the IPv6 search (no such device here): it joins the
 * search group on its interface and answers each "bX_Sv6" request, sending to the group on the
 * searcher's port a reply built from its MAC, port, inactivity time, name and the IPv6 addresses
 * of its interface. Run it only inside a private network namespace (examples/ipv6-search.sh).
 */
public class IPv6PrinterResponder implements Runnable {

    private static final String COMMAND = "bX_Sv6";

    private final InetAddress group;
    private final int replyPort;
    private final NetworkInterface networkInterface;
    private final byte[] mac;
    private final short port;
    private final short inactivityTime;
    private final String name;
    private final MulticastSocket socket;

    public IPv6PrinterResponder(InetAddress group, int listenPort, int replyPort, NetworkInterface networkInterface,
            byte[] mac, int port, int inactivityTime, String name) throws IOException {
        this.group = group;
        this.replyPort = replyPort;
        this.networkInterface = networkInterface;
        this.mac = mac;
        this.port = (short) port;
        this.inactivityTime = (short) inactivityTime;
        this.name = name;
        socket = new MulticastSocket(listenPort);
        socket.joinGroup(new InetSocketAddress(group, listenPort), networkInterface);
        socket.setNetworkInterface(networkInterface);
        // A device of its own: its replies go out on the link only, not back to this host's sockets.
        socket.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, false);
        socket.setTimeToLive(1);
    }

    @Override
    public void run() {
        byte[] buffer = new byte[64];
        try {
            while (true) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                if (COMMAND.equals(new String(buffer, 0, request.getLength()))) {
                    byte[] reply = reply();
                    socket.send(new DatagramPacket(reply, reply.length, group, replyPort));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 82-byte header, then one 18-byte record (scope, prefix length, address) per IPv6 address. */
    private byte[] reply() {
        ByteBuffer reply = ByteBuffer.allocate(1018); // the header and up to 52 records
        // Format version 1, interface type 0.
        reply.put(COMMAND.getBytes()).put((byte) 1).put((byte) 0).put(mac).putShort(port).putShort(inactivityTime)
                .put(Arrays.copyOf(name.getBytes(), 64));
        for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
            InetAddress ip = address.getAddress();
            if (ip instanceof Inet6Address) {
                // Scope as in IPv6 multicast addresses: 2 link-local, 14 global.
                reply.put((byte) (ip.isLinkLocalAddress() ? 2 : 14)).put((byte) address.getNetworkPrefixLength())
                        .put(ip.getAddress());
            }
        }
        return Arrays.copyOf(reply.array(), reply.position());
    }

    /** Arguments: group, port to listen on, port to reply to, interface name. */
    public static void main(String[] args) throws IOException {
        NetworkInterface networkInterface = NetworkInterface.getByName(args[3]);
        new IPv6PrinterResponder(InetAddress.getByName(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]),
                networkInterface, networkInterface.getHardwareAddress(), 9100, 300, "STAND-IN PRINTER").run();
    }
}
