package com.starmicronics.stario;

/**
 * Stand-in for the StarIO SDK's PortInfo (not served by any registry): one port found by
 * StarIOPort.searchPrinter.
 */
public class PortInfo {
    private final String mPortName;
    private final String mDeviceName;

    PortInfo(String portName, String deviceName) {
        mPortName = portName;
        mDeviceName = deviceName;
    }

    public String getPortName() {
        return mPortName;
    }

    /** The text a list of found ports shows: device name, then port name. */
    @Override
    public String toString() {
        return mDeviceName + "\n" + mPortName;
    }
}
