package com.bxl.config.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;

import jpos.JposException;
import jpos.POSPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BXLConfigLoaderTest {

    @Test
    public void entriesRoundTripThroughTheFileAndOpenNeedsOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BXLConfigLoader loader = new BXLConfigLoader(app);
        assertThrows(IOException.class, loader::openFile);
        loader.newFile();
        loader.addEntry("SPP-R200III", 2, "SPP-R200III", 0, "00:11:22:33:44:66");
        loader.saveFile();

        BXLConfigLoader again = new BXLConfigLoader(app);
        again.openFile();
        assertEquals("00:11:22:33:44:66", again.getEntries().get(0).address);
        again.removeEntry("SPP-R200III");
        assertTrue(again.getEntries().isEmpty());
        assertThrows(JposException.class, () -> new POSPrinter(app).open("OTHER"));
    }
}
