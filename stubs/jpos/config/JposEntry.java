package jpos.config;

/**
 * Stand-in for Bixolon's Android JavaPOS JposEntry (not served by any registry): one device of the
 * JavaPOS config file that BXLConfigLoader reads and writes.
 */
public class JposEntry {

    public final String logicalName;
    public final int deviceCategory;
    public final String productName;
    public final int deviceBus;
    public final String address;

    public JposEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        this.logicalName = logicalName;
        this.deviceCategory = deviceCategory;
        this.productName = productName;
        this.deviceBus = deviceBus;
        this.address = address;
    }

    public String getLogicalName() {
        return logicalName;
    }
}
