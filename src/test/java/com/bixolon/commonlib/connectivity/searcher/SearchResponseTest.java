/*
 * Unit tests of SearchResponse.parser for the wireless (type 1) and Ethernet (type 2) reply
 * layouts, and of writing the parsed fields back to bytes in the same order.
 */
package com.bixolon.commonlib.connectivity.searcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class SearchResponseTest {

    /** MAC, IP, mask, gateway, port 9100, baud 3, version 0x0102, then dhcp, inactivity 300 and https 1. */
    private static byte[] reply(String header, byte dhcp, byte[] ip, int extra) {
        // The 27 field bytes are MAC 6, IP 4, mask 4, gateway 4, port 2, baud 1, version 2, dhcp
        // 1, inactivity 2 and https 1; extra pads the end with zeros.
        ByteBuffer b = ByteBuffer.allocate(header.length() + 27 + extra);
        b.put(header.getBytes()).put(new byte[] {0, 0x15, (byte) 0x94, 0x0A, 0x0B, (byte) 0xFF}).put(ip)
                .put(new byte[] {(byte) 255, (byte) 255, (byte) 255, 0}).put(new byte[] {(byte) 192, (byte) 168, 1, 1})
                .putShort((short) 9100).put((byte) 3).putShort((short) 0x0102).put(dhcp).putShort((short) 300).put((byte) 1);
        return b.array();
    }

    private static final byte[] IP = {(byte) 192, (byte) 168, 1, 50};

    @Test
    public void wifiReplyParsesAndWritesBackInFieldOrder() {
        // 18 header bytes + 27 + 66 extra = 111 bytes, the length the wireless parse accepts.
        byte[] received = reply("__[I_F]__[REG_RSP]", (byte) 0, IP, 66);
        // The name goes at offset 47, two bytes after the fields end at 45.
        System.arraycopy("SRP-350".getBytes(), 0, received, 47, 7);
        SearchResponse response = new SearchResponse();
        assertTrue(response.parser(received, 1));
        assertEquals("00:15:94:0a:0b:ff", response.getMacAddress());
        assertEquals("192.168.1.50", response.getIpAddress());
        assertEquals("255.255.255.0", response.getSubnetMask());
        assertEquals(9100, response.getPort());
        assertEquals(300, response.getInactivityTime());
        assertEquals("SRP-350", response.getSystemName().trim());
        // Bytes 18 to 111 are everything after the header, so the written buffer must repeat those
        // 93 received bytes in order.
        assertArrayEquals(Arrays.copyOfRange(received, 18, 111), response.getWirelessInfoToByteBuffer().array());
    }

    @Test
    public void ethernetReplyParsesAndWritesBackInFieldOrder() {
        // 4 header bytes + 27 = 31 bytes.
        byte[] received = reply("IMIN", (byte) 0, IP, 0);
        SearchResponse response = new SearchResponse();
        assertTrue(response.parser(received, 2));
        assertEquals("192.168.1.1", response.getGateway());
        assertEquals(0x0102, response.getVersion());
        assertEquals(1, response.getHttps());
        assertArrayEquals(Arrays.copyOfRange(received, 4, 31), response.getEthernetInfoToByteBuffer().array());
    }

    @Test
    public void dhcpWithEmptyIpWritesBackTheDummyIp() {
        SearchResponse response = new SearchResponse();
        assertTrue(response.parser(reply("IMIN", (byte) 1, new byte[4], 0), 2));
        byte[] written = response.getEthernetInfoToByteBuffer().array();
        // Bytes 6 to 9 follow the 6-byte MAC and hold the IP: with dhcp on and an all-zero IP, the
        // written value is this fixed address.
        assertArrayEquals(new byte[] {(byte) 0xC0, (byte) 0xA8, (byte) 0xC0, 0x7b}, Arrays.copyOfRange(written, 6, 10));
    }

    @Test
    public void wrongHeaderShortReplyOrUnknownTypeIsRefused() {
        // Refused in turn: a wrong header, 29 bytes where an Ethernet reply needs 31, a wireless
        // reply of 110 bytes where 111 are needed, and type 3.
        assertFalse(new SearchResponse().parser(reply("IMIX", (byte) 0, IP, 0), 2));
        assertFalse(new SearchResponse().parser(Arrays.copyOf(reply("IMIN", (byte) 0, IP, 0), 29), 2));
        assertFalse(new SearchResponse().parser(reply("__[I_F]__[REG_RSP]", (byte) 0, IP, 65), 1));
        assertFalse(new SearchResponse().parser(reply("IMIN", (byte) 0, IP, 0), 3));
    }
}
