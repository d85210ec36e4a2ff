package com.lorrivo.manuelbustamante.starprint.portsearch;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

/**
 * Commands that open the cash drawer wired to the Star printer.
 */
public class CashDrawerFunctions {
    public static byte[] createData(StarIoExt.Emulation emulation, ICommandBuilder.PeripheralChannel channel) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.appendPeripheral(channel);
        return builder.getCommands();
    }
}
