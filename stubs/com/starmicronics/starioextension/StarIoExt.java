package com.starmicronics.starioextension;

/**
 * Stand-in for StarIOExtension's StarIoExt (not served by any registry): the printer emulations
 * and the command builder for one of them.
 */
public class StarIoExt {
    public enum Emulation { StarPRNT, StarLine, StarGraphic, EscPos }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new ICommandBuilder(emulation);
    }
}
