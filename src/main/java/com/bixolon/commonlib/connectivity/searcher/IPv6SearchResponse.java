/*
 * Decodes one reply to the IPv6 search request: a fixed 82-byte header followed by zero or more
 * 18-byte address entries. parser first checks the total length and the leading command text. It
 * then copies the header fields in order into fixed-size buffers while advancing an offset, and
 * hands the tail to IPv6Information.parseIpInformationList, which keeps only entries that decode.
 * The getters read those buffers afterwards. A false result means the reply should be discarded,
 * and an exception during parsing resets the fields through clear.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IPv6SearchResponse {

    private static final String TAG = "IPv6SearchResponse";
    private static final String COMMAND = "bX_Sv6";

    /**
     * 6 command + 1 format version + 1 interface type + 6 MAC + 2 port + 2 inactivity + 64 name =
     * 82 bytes.
     */
    private static final int BASE_INFORMATION_LENGTH = 82;

    private byte formatVersion;
    private byte interfaceType;

    /**
     * Each buffer is filled by a relative put starting at position 0 on a new instance. The
     * getters read it back through array() or getShort(0), and getShort uses ByteBuffer's default
     * big-endian order.
     */
    private final ByteBuffer macAddress = ByteBuffer.allocate(6);
    private final ByteBuffer printerPort = ByteBuffer.allocate(2);
    private final ByteBuffer inactivityTime = ByteBuffer.allocate(2);
    private final ByteBuffer systemName = ByteBuffer.allocate(64);

    private final List<IPv6Information> ipInformationList = new ArrayList<>();

    public IPv6SearchResponse() {
    }

    public boolean parser(byte[] response) {
        int allocateOffset = 0;
        try {
            // Example: 118 bytes passes, leaving 36 bytes for two entries of 18. 90 bytes fails,
            // because the remaining 8 is not a multiple of 18.
            if (response.length < BASE_INFORMATION_LENGTH
                    || ((response.length - BASE_INFORMATION_LENGTH) % IPv6Information.DATA_LENGTH) != 0) {
                LogService.LogE(2, TAG, "Invalid response length : " + response.length);
                return false;
            }

            ByteBuffer command = ByteBuffer.allocate(6);
            command.put(response, allocateOffset, command.capacity());
            // The six bytes are decoded with the platform charset and must equal COMMAND exactly,
            // so any other prefix rejects the reply.
            String receivedCommand = new String(command.array());
            if (!receivedCommand.equals(COMMAND)) {
                LogService.LogE(2, TAG, "Invalid command : " + receivedCommand);
                return false;
            }
            allocateOffset += command.capacity();

            formatVersion = response[allocateOffset];
            allocateOffset += 1;
            interfaceType = response[allocateOffset];
            allocateOffset += 1;

            macAddress.put(response, allocateOffset, macAddress.capacity());
            allocateOffset += macAddress.capacity();

            printerPort.put(response, allocateOffset, printerPort.capacity());
            allocateOffset += printerPort.capacity();

            inactivityTime.put(response, allocateOffset, inactivityTime.capacity());
            allocateOffset += inactivityTime.capacity();

            systemName.put(response, allocateOffset, systemName.capacity());
            allocateOffset += systemName.capacity();

            // The tail length is already a multiple of 18 because of the check above. Entries
            // whose address fails to decode are left out, and an empty tail still returns true
            // with no addresses.
            ipInformationList.addAll(IPv6Information.parseIpInformationList(Arrays.copyOfRange(response, allocateOffset, response.length)));
            return true;
        } catch (Exception e) {
            LogService.LogE(2, TAG, "Error in parser : " + e.getMessage());
            // clear rewinds each buffer's position and empties the list, but the bytes already
            // copied stay in the buffers' backing arrays.
            clear();
            return false;
        }
    }

    private void clear() {
        formatVersion = 0;
        interfaceType = 0;
        macAddress.clear();
        printerPort.clear();
        inactivityTime.clear();
        systemName.clear();
        ipInformationList.clear();
    }

    public String getMacAddress() {
        // The six MAC bytes are formatted as hex, joined with ':'.
        return HexStringUtils.getHexString(macAddress.array(), ':');
    }

    public short getPrinterPort() {
        return printerPort.getShort(0);
    }

    public short getInactivityTime() {
        return inactivityTime.getShort(0);
    }

    public String getSystemName() {
        // All 64 bytes are decoded, so any zero padding after the name stays in the returned
        // string.
        return new String(systemName.array());
    }

    /**
     * Addresses come out in the order their entries appeared in the datagram, as text from
     * getHostAddress.
     */
    public List<String> getIpAddresses() {
        ArrayList<String> ipAddressList = new ArrayList<>();
        for (IPv6Information information : ipInformationList) {
            ipAddressList.add(information.getIpv6Address().getHostAddress());
        }

        return ipAddressList;
    }


    /**
     * One 18-byte address entry: a scope byte, a prefix length byte, then the 16 address bytes.
     */
    public static class IPv6Information {

        private static final String TAG = "IpV6Information";
        public static int DATA_LENGTH = 18;

        private byte scope;
        private byte prefixLength;
        private InetAddress ipv6Address;

        private byte[] rawData;

        public boolean parser(byte[] response) {
            if (response.length != DATA_LENGTH) {
                LogService.LogE(2, TAG, "Invalid response length : " + response.length);
                return false;
            }

            try {
                scope = response[0];
                prefixLength = response[1];
                // The slice is always 16 bytes long, so getByAddress yields an IPv6 address.
                ipv6Address = Inet6Address.getByAddress(Arrays.copyOfRange(response, 2, DATA_LENGTH));
            } catch (UnknownHostException e) {
                // On failure the address bytes are logged as hex joined with '.', and scope and
                // prefix are reset so nothing half-parsed stays.
                String ipv6AreaString = HexStringUtils.getHexString(Arrays.copyOfRange(response, 2, DATA_LENGTH), '.');
                LogService.LogE(2, TAG, "Invalid address : " + ipv6AreaString);
                scope = 0;
                prefixLength = 0;
                return false;
            }

            // rawData is set only on success. getRawData hands out a clone, so callers cannot
            // change the stored bytes.
            rawData = response.clone();
            return true;
        }

        public byte getScope() {
            return scope;
        }

        public byte prefixLength() {
            return prefixLength;
        }

        public InetAddress getIpv6Address() {
            return ipv6Address;
        }

        public byte[] getRawData() {
            return rawData.clone();
        }

        public static List<IPv6Information> parseIpInformationList(byte[] responseArray) {
            // A tail that is not a multiple of 18 is rejected whole, and the result is an empty
            // list rather than null.
            if ((responseArray.length % DATA_LENGTH) != 0) {
                LogService.LogE(2, TAG, "Invalid data length : " + responseArray.length);
                return new ArrayList<>();
            }

            ArrayList<IPv6Information> informationList = new ArrayList<>();
            // Example: 36 bytes gives chunk 2, which is cut into the slices [0,18) and [18,36).
            int chunk = responseArray.length / DATA_LENGTH;
            for (int i = 0; i < chunk; i++) {
                byte[] currentChunkData = Arrays.copyOfRange(responseArray, i * DATA_LENGTH, (i + 1) * DATA_LENGTH);
                IPv6Information ipInformation = new IPv6Information();
                boolean isSuccess = ipInformation.parser(currentChunkData);
                if (isSuccess) {
                    informationList.add(ipInformation);
                }
            }

            return informationList;
        }
    }
}
