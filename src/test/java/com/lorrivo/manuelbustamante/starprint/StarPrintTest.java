/*
 * Checks the Star printer helpers byte by byte under Robolectric: text tickets with and without a
 * cut, drawer kicks for each emulation and channel, the size and ink of the raster image, and the
 * port search saving a tapped port. Native graphics mode is needed so Paint and Canvas really draw
 * and the raster holds black dots.
 */
package com.lorrivo.manuelbustamante.starprint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorrivo.manuelbustamante.starprint.localizereceipts.ILocalizeReceipts;
import com.lorrivo.manuelbustamante.starprint.portsearch.*;
import com.starmicronics.starioextension.ICommandBuilder.PeripheralChannel;
import com.starmicronics.starioextension.StarIoExt.Emulation;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StarPrintTest {
    private static byte[] text(boolean cut) {
        PrintDataRequest request = new PrintDataRequest();
        // The ñ tests code page 437, where it is the single byte 0xA4.
        request.setPrintData("Año");
        request.setIncludeCut(cut);
        return PrinterFunctions.createFontStyleData(Emulation.StarLine, request);
    }

    @Test
    public void cutsOnlyWhenAsked() {
        // Both arrays start with ESC @ from beginDocument; the cut adds ESC d 3 at the end.
        assertArrayEquals(new byte[] {0x1B, '@', 'A', (byte) 0xA4, 'o', '\n'}, text(false));
        assertArrayEquals(new byte[] {0x1B, '@', 'A', (byte) 0xA4, 'o', '\n', 0x1B, 'd', 3}, text(true));
    }

    @Test
    public void drawerKickOnTheChosenChannel() {
        assertArrayEquals(new byte[] {0x07}, CashDrawerFunctions.createData(Emulation.StarLine, PeripheralChannel.No1));
        assertArrayEquals(new byte[] {0x1A}, CashDrawerFunctions.createData(Emulation.StarLine, PeripheralChannel.No2));
        // ESC/POS sends the channel and pulse times in one ESC p command, while Star Line uses one
        // byte per channel.
        assertArrayEquals(new byte[] {0x1B, 'p', 1, 25, (byte) 250}, CashDrawerFunctions.createData(Emulation.EscPos, PeripheralChannel.No2));
    }

    @Test
    public void rasterRowsSpanTheGivenWidth() {
        byte[] data = PrinterFunctions.createScaleRasterReceiptData(Emulation.EscPos,
                ILocalizeReceipts.createLocalizeReceipts(0, 576), null, 384, true, "TOTAL 12.50\n-----");
        // ESC @, GS v 0 0 xL xH yL yH, rows of 384 / 8 bytes, cut GS V 66 0
        assertEquals(48, data[6] + 256 * data[7]);
        // yL is masked because a row count above 127 would make data[8] negative as a signed byte.
        int rows = (data[8] & 0xFF) + 256 * data[9];
        // For example, 20 rows give 10 + 48 * 20 + 4 = 974 bytes.
        assertEquals(10 + 48 * rows + 4, data.length);
        int black = 0;
        for (int i = 10; i < data.length - 4; i++) {
            black += Integer.bitCount(data[i] & 0xFF);
        }
        // Counts the set bits between the header and the cut; more than 100 black dots shows that
        // the text was drawn and the image is not blank white.
        assertTrue(black > 100);
    }

    @Test
    public void searchSavesTheTappedPort() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The assertion below expects the single bonded device to appear as BT: plus its address.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        Activity activity = Robolectric.setupActivity(SearchPortActivity.class);
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Fires the listener for row 0 without a view; the listener saves the port and finishes
        // the activity.
        list.performItemClick(null, 0, 0);
        assertEquals("BT:00:11:22:33:44:55", new PrinterSetting(activity).getPortName());
        assertTrue(activity.isFinishing());
    }
}
