package com.starmicronics.stario;

/**
 * Stand-in for the StarIO SDK's StarPrinterStatus (not served by any registry): the status flags
 * MainActivity reads.
 */
public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
    public boolean compulsionSwitch;
}
