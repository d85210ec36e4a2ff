package com.starmicronics.starioextension;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for StarIOExtension's ICommandBuilder (not served by any registry), as one class: it
 * collects the printer command bytes for each call, in ESC/POS for the EscPos emulation and in
 * Star Line Mode (with Star raster mode for images) for the Star emulations.
 */
public class ICommandBuilder {
    public enum PeripheralChannel { No1, No2 }

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    private final boolean mEscPos;
    private final ByteArrayOutputStream mCommands = new ByteArrayOutputStream();

    ICommandBuilder(StarIoExt.Emulation emulation) {
        mEscPos = emulation == StarIoExt.Emulation.EscPos;
    }

    /** ESC @: resets the printer to its defaults. */
    public void beginDocument() {
        append(new byte[] {ESC, '@'});
    }

    public void append(byte[] data) {
        mCommands.write(data, 0, data.length);
    }

    /** Feeds to the cutter and cuts partially: GS V 66 0, or Star's ESC d 3. */
    public void appendCutPaper() {
        append(mEscPos ? new byte[] {GS, 'V', 66, 0} : new byte[] {ESC, 'd', 3});
    }

    /** Fires the drawer on the channel: ESC p pin 50ms 500ms, or Star's BEL (No1) / SUB (No2). */
    public void appendPeripheral(PeripheralChannel channel) {
        boolean one = channel == PeripheralChannel.No1;
        append(mEscPos ? new byte[] {ESC, 'p', (byte) (one ? 0 : 1), 25, (byte) 250} : new byte[] {(byte) (one ? 0x07 : 0x1A)});
    }

    /**
     * Prints the image scaled to width dots, its height scaled with it when bothScale, as one bit
     * per dot (dark pixels black): GS v 0, or Star raster mode (ESC * r A, b n1 n2 per row, ESC * r B).
     */
    public void appendBitmap(Bitmap bitmap, int width, boolean bothScale) {
        int height = bothScale ? bitmap.getHeight() * width / bitmap.getWidth() : bitmap.getHeight();
        Bitmap image = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width];
        append(mEscPos ? new byte[] {GS, 'v', '0', 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)}
                : new byte[] {ESC, '*', 'r', 'A'});
        for (int y = 0; y < height; y++) {
            byte[] row = new byte[rowBytes];
            image.getPixels(pixels, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int p = pixels[x];
                if (Color.alpha(p) > 127 && Color.red(p) + Color.green(p) + Color.blue(p) < 384) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            if (!mEscPos) {
                append(new byte[] {'b', (byte) rowBytes, (byte) (rowBytes >> 8)});
            }
            append(row);
        }
        if (!mEscPos) {
            append(new byte[] {ESC, '*', 'r', 'B'});
        }
    }

    public byte[] getCommands() {
        return mCommands.toByteArray();
    }
}
