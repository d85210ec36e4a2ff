/*
 * Sends an IPv6 multicast search request out of each up, non-loopback, multicast-capable
 * interface, then listens on localPort for replies until the timeout runs out. Each reply that
 * IPv6SearchResponse.parser accepts is appended to the caller's list, which call fills in place;
 * call itself returns null. Any exception is printed and swallowed, so the caller simply gets
 * whatever was collected before the failure.
 */
package com.bixolon.commonlib.connectivity.searcher;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;

public class IPv6NetworkSearcherCallable implements Callable<Void> {

    /**
     * Request payload, sent once per interface. IPv6SearchResponse expects the same six-character
     * text at the start of every reply.
     */
    private static final byte []COMMAND = "bX_Sv6".getBytes();

    private final int localPort;
    private final int remotePort;
    private final int timeout;
    private final InetAddress group;
    private final List<IPv6SearchResponse> searchResponseList;

    public IPv6NetworkSearcherCallable(int localPort, int remotePort, int timeout, InetAddress group, List<IPv6SearchResponse> searchResponseList) {
        this.localPort = localPort;
        this.remotePort = remotePort;
        this.timeout = timeout;
        this.group = group;
        this.searchResponseList = searchResponseList;
    }

    @Override
    public Void call() throws Exception {
        MulticastSocket datagramSocket = null;
        try {
            // getByName gives null when no interface has this name, and joinGroup then uses the
            // socket's default interface.
            NetworkInterface networkInterface = NetworkInterface.getByName("wlan0");
            // The listener is bound before any request goes out, so replies that arrive early are
            // already queued for receive.
            datagramSocket = new MulticastSocket(localPort);
            datagramSocket.joinGroup(new InetSocketAddress(group, localPort), networkInterface);
            datagramSocket.setTimeToLive(1);

            List<NetworkInterface> networkInterfaces = availableInterfaces();

            DatagramPacket sendRequestDatagramPackage = new DatagramPacket(COMMAND, COMMAND.length, group, remotePort);

            for (NetworkInterface sendNetworkInterface : networkInterfaces) {
                // Each interface gets its own socket, so setNetworkInterface picks the outgoing
                // link. try-with-resources closes it after one send. A link that cannot send the
                // request (no IPv6 on it, say) is skipped, and the search goes on.
                try (MulticastSocket sendSocket = new MulticastSocket()) {
                    sendSocket.joinGroup(group);   // パッケージを受信すること
                    sendSocket.setNetworkInterface(sendNetworkInterface);
                    sendSocket.setTimeToLive(1);   // 次ホップに到着したらパケットを削除
                    sendSocket.send(sendRequestDatagramPackage);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            long sTime = System.currentTimeMillis();
            long eTime;
            // Each receive waits only for what is left of the timeout, so the search ends on time.
            do {
                // Example: with timeout 3000 and 1200 ms gone, this sets 1800. The floor of 1
                // keeps the value positive, because a socket timeout of 0 would mean waiting
                // without limit.
                datagramSocket.setSoTimeout((int) Math.max(1, timeout - (System.currentTimeMillis() - sTime)));
                byte[] receiveData = new byte[1024];
                DatagramPacket datagramPacket = new DatagramPacket(receiveData, receiveData.length);
                // If nothing arrives in time, receive throws SocketTimeoutException and the outer
                // catch prints it. That is how a quiet search ends, and entries already added stay
                // in the list.
                datagramSocket.receive(datagramPacket);
                // Only the received length is copied, so the parser's length checks see the real
                // datagram size and not the 1024-byte buffer.
                byte[] dataBytes = Arrays.copyOfRange(datagramPacket.getData(), 0, datagramPacket.getLength());
                IPv6SearchResponse response = new IPv6SearchResponse();
                // Datagrams that fail parsing, such as a bare six-byte request, are dropped
                // without notice.
                if (response.parser(dataBytes)) {
                    searchResponseList.add(response);
                }
                eTime = System.currentTimeMillis();
            } while ((eTime - sTime) < timeout);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        return null;
    }

    /**
     * Keeps interfaces that are up, are not loopback and report multicast support; call sends the
     * request once through each of them.
     */
    private List<NetworkInterface> availableInterfaces() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        ArrayList<NetworkInterface> availableInterfaces = new ArrayList<>();
        NetworkInterface networkInterface;

        while (interfaces.hasMoreElements()) {
            networkInterface = interfaces.nextElement();
            boolean multicastAvailableInterface = networkInterface.isUp() && !networkInterface.isLoopback() && networkInterface.supportsMulticast();
            if (multicastAvailableInterface) {
                availableInterfaces.add(networkInterface);
            }
        }

        return availableInterfaces;
    }
}
