/*
 * Decodes a device's reply to an IPv4 search in one of two layouts, chosen by receiveType: 1 for
 * the WiFi layout headed by an 18-character command text, 2 for the Ethernet layout headed by
 * "IMIN". Both parsers copy the same network fields, in the same order, into fixed-size buffers.
 * The getters and toString format those buffers, and the setters replace the name and the
 * inactivity time. The two ToByteBuffer methods pack the fields back into a block without the
 * command text; they put DUMMY_IP_ADDRESS in place of the stored address when DHCP is on and that
 * address is all zeros or all 0xFF.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class SearchResponse {
    private final String TAG = "SearchResponse";
    private byte baudrate;
    private byte dhcp;
    private byte https;
    private ByteBuffer response;
    /**
     * Compared against the stored address by checkUseDefaultIp and available.
     */
    private final byte[] EMPTY_IP_ADDRESS = {0, 0, 0, 0};
    private final byte[] BROADCAST_IP_ADDRESS = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    /**
     * Written in place of the stored address by both ToByteBuffer methods whenever
     * checkUseDefaultIp is true.
     */
    private final byte[] DUMMY_IP_ADDRESS = {(byte) 0xC0, (byte) 0xA8, (byte) 0xC0, (byte) 0x7b};

    private ByteBuffer macAddress = ByteBuffer.allocate(6);
    private ByteBuffer ipAddress = ByteBuffer.allocate(4);
    private ByteBuffer subnetMask = ByteBuffer.allocate(4);
    private ByteBuffer gateway = ByteBuffer.allocate(4);
    private ByteBuffer port = ByteBuffer.allocate(2);
    private ByteBuffer version = ByteBuffer.allocate(2);
    private ByteBuffer inactivityTime = ByteBuffer.allocate(2);
    /**
     * Neither parser fills this buffer. parserWiFi skips its two bytes, so it stays zero, and
     * those zeros are what getWirelessInfoToByteBuffer writes.
     */
    private ByteBuffer mask = ByteBuffer.allocate(2);
    private ByteBuffer systemName = ByteBuffer.allocate(64);

    public SearchResponse() {
    }

    /**
     * receiveType 1 selects the WiFi layout and 2 the Ethernet layout. Any other value parses
     * nothing and returns false.
     */
    public boolean parser(byte[] response, int receiveType)
    {
        boolean result = false;

        if (receiveType == 1) {
            result = parserWiFi(response);
        } else if (receiveType == 2) {
            result = parserEthernet(response);
        }

        return result;
    }


    private boolean parserWiFi(byte[] received)
    {
        boolean result = false;
        int offset = 0;

        // 111 is the full layout: 18 command + 6 MAC + 4 IP + 4 mask + 4 gateway + 2 port + 1 baud
        // + 2 version + 1 DHCP + 2 inactivity + 1 HTTPS + 2 skipped + 64 name.
        if ((received == null) || (received.length < 111))
        {
            return result;
        }

        try
        {
            // Kept as a field so that getResponse and toString can show the command text later.
            response = ByteBuffer.allocate(18);
            response.put(received, offset, response.capacity());
            String strResponse = new String(response.array());

            if (!strResponse.equals("__[I_F]__[REG_RSP]"))
            {
                // error
                LogService.LogE(2, TAG, "Invalid response command : " + strResponse);
                return result;
            }

            offset += response.capacity();
            macAddress.put(received, offset, macAddress.capacity());

            offset += macAddress.capacity();
            ipAddress.put(received, offset, ipAddress.capacity());

            offset += ipAddress.capacity();
            subnetMask.put(received, offset, subnetMask.capacity());

            offset += subnetMask.capacity();
            gateway.put(received, offset, gateway.capacity());

            offset += gateway.capacity();
            port.put(received, offset, port.capacity());
            // The one-byte field sits right after the port, at offset + 2. The next line then
            // moves offset past both fields (2 + 1); the same pattern repeats for dhcp and https.
            baudrate = received[offset + port.capacity()];

            offset += port.capacity() + 1;
            version.put(received, offset, version.capacity());
            dhcp = received[offset + version.capacity()];

            offset += version.capacity() + 1;
            inactivityTime.put(received, offset, inactivityTime.capacity());
            https = received[offset + inactivityTime.capacity()];

            offset += inactivityTime.capacity() + 1;
            // The two bytes after HTTPS are skipped, which leaves offset at 47.
            offset += mask.capacity();

            // Because of the 111-byte minimum this always holds, so the name is copied from bytes
            // 47 through 110.
            if(received.length > offset)
                systemName.put(received, offset, systemName.capacity());

            result = true;

        } catch (Exception e)
        {
            // Any exception is logged and the method returns false. Fields copied before the
            // failure keep their new values.
            LogService.LogE(2, TAG, "XNetworkPrinter.parserWiFi : " + e.toString());
        }

        return result;
    }

    private boolean parserEthernet(byte [] received)
    {
        boolean result = false;
        int offset = 0;

        // 30 covers 4 command + 6 MAC + 4 IP + 4 mask + 4 gateway + 2 port + 1 baud + 2 version +
        // 1 DHCP + 2 inactivity. The HTTPS byte at index 30 is optional.
        if ((received == null) || (received.length < 30))
        {
            return result;
        }

        try
        {
            response = ByteBuffer.allocate(4);
            response.put(received, offset, response.capacity());
            String strResponse = new String(response.array());

            if (!strResponse.equals("IMIN"))
            {
                // error
                LogService.LogE(2, TAG, "Invalid response command : " + strResponse);
                return result;
            }

            offset += response.capacity();
            macAddress.put(received, offset, macAddress.capacity());

            offset += macAddress.capacity();
            ipAddress.put(received, offset, ipAddress.capacity());

            offset += ipAddress.capacity();
            subnetMask.put(received, offset, subnetMask.capacity());

            offset += subnetMask.capacity();
            gateway.put(received, offset, gateway.capacity());

            offset += gateway.capacity();
            port.put(received, offset, port.capacity());
            baudrate = received[offset + port.capacity()];

            offset += port.capacity() + 1;
            version.put(received, offset, version.capacity());
            dhcp = received[offset + version.capacity()];

            offset += version.capacity() + 1;
            inactivityTime.put(received, offset, inactivityTime.capacity());
            offset += inactivityTime.capacity();
            // A 30-byte reply has no HTTPS byte, so https keeps its previous value, which is 0 on
            // a new instance.
            if(offset < received.length)
                https = received[offset];

            offset += 1;
            result = true;

        } catch (Exception e)
        {
            LogService.LogE(2, TAG, "XNetworkPrinter.parserEthernet : " + e.toString());
        }

        return result;
    }

    public String getResponse() {
        // response is assigned only when a parser method runs, so a parser call must come first.
        return new String(response.array());
    }

    public String getMacAddress() {
        return HexStringUtils.getHexString(macAddress.array(), ':');
    }

    public String getIpAddress() {
        return getString(ipAddress.array(), '.');
    }

    public String getSubnetMask() {
        return getString(subnetMask.array(), '.');
    }

    public String getGateway() {
        return getString(gateway.array(), '.');
    }

    public short getPort() {
        // Two bytes read big-endian: 0x23 0x8C gives 9100. Values above 32767 come out negative,
        // since short is signed.
        return port.getShort(0);
    }

    public byte getBaudrate() {
        return baudrate;
    }

    public short getVersion() {
        return version.getShort(0);
    }

    public byte getDhcp() {
        return dhcp;
    }

    public short getInactivityTime() {
        return inactivityTime.getShort(0);
    }

    public byte getHttps() {
        return https;
    }

    public String getSystemName() { return new String(systemName.array()); }

    public void setSystemName(String systemNameString) {
        byte[] systemNameBytes = systemNameString.getBytes();
        // A name whose default-charset encoding is longer than 64 bytes is ignored silently. A
        // shorter one goes into a fresh zeroed buffer, so the rest of the buffer is zero padding.
        if(systemNameBytes.length > systemName.capacity()) return;

        ByteBuffer temp = ByteBuffer.allocate(systemName.capacity());
        temp.put(systemNameBytes);
        this.systemName = temp;
    }

    public void setInactivityTime(short sec)
    {
        // Only 0 to 3600 is accepted, and any other value leaves the stored time unchanged. The
        // new buffer stores it big-endian, matching getInactivityTime.
        if(sec > 3600 || sec < 0) return;

        ByteBuffer temp = ByteBuffer.allocate(inactivityTime.capacity());
        temp.putShort(sec);
        inactivityTime = temp;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Response: [" + getResponse() + "]\n");
        buffer.append("MAC address: [" + getMacAddress() + "]\n");
        buffer.append("IP address: [" + getIpAddress() + "]\n");
        buffer.append("Subnet mask: [" + getSubnetMask() + "]\n");
        buffer.append("Gateway: [" + getGateway() + "]\n");
        buffer.append("Port: [" + getPort() + "]\n");
        // Masking with 0xFF prints the byte as unsigned, so 0xFF shows as 255 rather than -1.
        buffer.append("Baudrate: [" + (0x000000FF & this.baudrate) + "]\n");
        buffer.append("Version: [" + getVersion() + "]\n");
        buffer.append("DHCP: [" + (0x000000FF & this.dhcp) + "]\n");
        buffer.append("Inactivity time: [" + getInactivityTime() + "]\n");
        buffer.append("HTTPS: [" + (0x000000FF & this.https) + "]\n");
        buffer.append("SYSTEM NAME: [" + getSystemName() + "]\n");

        return buffer.toString();
    }

    public ByteBuffer getWirelessInfoToByteBuffer()
    {
        // 6+4+4+4+2+1+2+1+2+1+2+64 = 93 bytes: the WiFi reply layout without its 18-byte command.
        // The buffer is returned with its position at 93, since nothing flips it.
        ByteBuffer byteBuffer = ByteBuffer.allocate(macAddress.capacity() + ipAddress.capacity() + subnetMask.capacity() + gateway.capacity()
                + port.capacity() + 1 + version.capacity() + 1 + inactivityTime.capacity() + 1 + mask.capacity() + systemName.capacity());

        byteBuffer.put(macAddress.array());

        if(checkUseDefaultIp())
        {
            byteBuffer.put(DUMMY_IP_ADDRESS);
        } else
        {
            byteBuffer.put(ipAddress.array());
        }

        byteBuffer.put(subnetMask.array());
        byteBuffer.put(gateway.array());
        byteBuffer.put(port.array());
        byteBuffer.put(baudrate);
        byteBuffer.put(version.array());
        byteBuffer.put(dhcp);
        byteBuffer.put(inactivityTime.array());
        byteBuffer.put(https);
        byteBuffer.put(mask.array());
        byteBuffer.put(systemName.array());

        return byteBuffer;
    }

    public ByteBuffer getEthernetInfoToByteBuffer()
    {
        // 27 bytes: the Ethernet reply layout without its command, with the HTTPS byte included.
        ByteBuffer byteBuffer = ByteBuffer.allocate(macAddress.capacity() + ipAddress.capacity() + subnetMask.capacity() + gateway.capacity()
                + port.capacity() + 1 + version.capacity() + 1 + inactivityTime.capacity() + 1);

        byteBuffer.put(macAddress.array());

        if(checkUseDefaultIp())
        {
            byteBuffer.put(DUMMY_IP_ADDRESS);
        } else
        {
            byteBuffer.put(ipAddress.array());
        }

        byteBuffer.put(subnetMask.array());
        byteBuffer.put(gateway.array());
        byteBuffer.put(port.array());
        byteBuffer.put(baudrate);
        byteBuffer.put(version.array());
        byteBuffer.put(dhcp);
        byteBuffer.put(inactivityTime.array());
        byteBuffer.put(https);

        return byteBuffer;
    }

    private String getString(byte[] b, char delimeter) {
        StringBuffer rtnStr = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            rtnStr.append(b[i] & 0x000000FF);

            if (i < b.length - 1) {
                rtnStr.append(delimeter);
            }
        }
        return rtnStr.toString();
    }

    /**
     * True only when DHCP is on and the address is all zeros or all 0xFF. With DHCP off, the
     * stored address is always written as it is.
     */
    private boolean checkUseDefaultIp()
    {
        boolean dhcpCheck = (dhcp != 0);
        boolean ipCheck = Arrays.equals(ipAddress.array(), EMPTY_IP_ADDRESS);
        boolean ipCheck2 = Arrays.equals(ipAddress.array(), BROADCAST_IP_ADDRESS);

        return (dhcpCheck && (ipCheck || ipCheck2));
    }

    boolean available()
    {
        boolean dhcpCheck = (dhcp != 0);
        boolean ipCheck = Arrays.equals(ipAddress.array(), EMPTY_IP_ADDRESS);
        boolean ipCheck2 = Arrays.equals(ipAddress.array(), BROADCAST_IP_ADDRESS);

        return !(!dhcpCheck && (ipCheck || ipCheck2));
    }
}
