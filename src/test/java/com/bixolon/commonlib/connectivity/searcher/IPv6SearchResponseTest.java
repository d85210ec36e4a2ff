/*
 * Unit tests of IPv6SearchResponse.parser on replies assembled byte by byte.
 */
package com.bixolon.commonlib.connectivity.searcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class IPv6SearchResponseTest {

    private static byte[] reply(String command, String... addresses) throws Exception {
        // Six command bytes, the bytes 1 and 2, the 6-byte MAC, port 9100, the value 60 and a
        // 64-byte name make 82 bytes; each address record adds 18: two bytes and the 16-byte
        // address. ByteBuffer writes the shorts big-endian.
        ByteBuffer b = ByteBuffer.allocate(82 + 18 * addresses.length);
        b.put(command.getBytes()).put((byte) 1).put((byte) 2).put(new byte[] {0, 0x15, (byte) 0x94, 1, 2, 3})
                .putShort((short) 9100).putShort((short) 60).put(Arrays.copyOf("SRP-Q300".getBytes(), 64));
        for (String address : addresses) {
            b.put((byte) 0x20).put((byte) 64).put(InetAddress.getByName(address).getAddress());
        }
        return b.array();
    }

    @Test
    public void replyWithTwoAddressRecordsParses() throws Exception {
        IPv6SearchResponse response = new IPv6SearchResponse();
        assertTrue(response.parser(reply("bX_Sv6", "fe80::215:94ff:fe01:203", "2001:db8::5")));
        assertEquals("00:15:94:01:02:03", response.getMacAddress());
        assertEquals(9100, response.getPrinterPort());
        assertEquals("SRP-Q300", response.getSystemName().trim());
        // Addresses come back in Java's uncompressed text form, with zero groups written out.
        assertEquals(Arrays.asList("fe80:0:0:0:215:94ff:fe01:203", "2001:db8:0:0:0:0:0:5"), response.getIpAddresses());
    }

    @Test
    public void badLengthOrWrongCommandIsRefused() throws Exception {
        // 99 bytes is one short of 82 + 18, and bX_Sv4 is not the expected command.
        assertFalse(new IPv6SearchResponse().parser(Arrays.copyOf(reply("bX_Sv6", "2001:db8::5"), 99)));
        assertFalse(new IPv6SearchResponse().parser(reply("bX_Sv4", "2001:db8::5")));
    }
}
