package com.bxl.config.editor;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jpos.config.JposEntry;

/**
 * Stand-in for Bixolon's Android JavaPOS config editor BXLConfigLoader (not served by any
 * registry): the JavaPOS device entries, kept in the file jpos.cfg of the app's files folder, one
 * entry a line: logical name, device category, product name, device bus and address, separated
 * by tabs, in UTF-8.
 */
public class BXLConfigLoader {

    private final File file;
    private final List<JposEntry> entries = new ArrayList<>();

    public BXLConfigLoader(Context context) {
        file = new File(context.getFilesDir(), "jpos.cfg");
    }

    /** Reads the entries from the file; throws when it is missing or unreadable, or a line does not parse. */
    public void openFile() throws IOException {
        entries.clear();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            entries.add(new JposEntry(f[0], Integer.parseInt(f[1]), f[2], Integer.parseInt(f[3]), f[4]));
        }
    }

    /** Starts an empty config, written by saveFile. */
    public void newFile() {
        entries.clear();
    }

    public List<JposEntry> getEntries() {
        return entries;
    }

    public void removeEntry(String logicalName) {
        entries.removeIf(e -> e.logicalName.equals(logicalName));
    }

    public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        entries.add(new JposEntry(logicalName, deviceCategory, productName, deviceBus, address));
    }

    public void saveFile() throws IOException {
        StringBuilder text = new StringBuilder();
        for (JposEntry e : entries) {
            text.append(e.logicalName).append('\t').append(e.deviceCategory).append('\t').append(e.productName)
                    .append('\t').append(e.deviceBus).append('\t').append(e.address).append('\n');
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
