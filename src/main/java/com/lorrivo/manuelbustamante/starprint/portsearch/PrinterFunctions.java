package com.lorrivo.manuelbustamante.starprint.portsearch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lorrivo.manuelbustamante.starprint.PrintDataRequest;
import com.lorrivo.manuelbustamante.starprint.localizereceipts.ILocalizeReceipts;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.nio.charset.Charset;

/**
 * Builds the Star printer commands for a ticket, as text or as an image.
 */
public class PrinterFunctions {
    /**
     * The ticket's text in code page 437 (the printers' default, which holds the Spanish letters),
     * then a cut when the request asks for one.
     */
    public static byte[] createFontStyleData(StarIoExt.Emulation emulation, PrintDataRequest request) {
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        builder.append((request.getPrintData() + "\n").getBytes(Charset.forName("IBM437")));
        if (request.getIncludeCut()) {
            builder.appendCutPaper();
        }
        return builder.getCommands();
    }

    /**
     * The text drawn in black monospace on white at the receipt's font size, one line per line,
     * scaled to width dots (its height too when bothScale), then a cut. resources is not needed:
     * the system font is used.
     */
    public static byte[] createScaleRasterReceiptData(StarIoExt.Emulation emulation, ILocalizeReceipts localizeReceipts, Resources resources, int width, boolean bothScale, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(localizeReceipts.getTextSize());
        String[] lines = text.split("\n");
        float textWidth = 1;
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        float lineHeight = paint.getFontSpacing();
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(textWidth), (int) Math.ceil(lineHeight * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, i * lineHeight - paint.ascent(), paint);
        }
        ICommandBuilder builder = StarIoExt.createCommandBuilder(emulation);
        builder.beginDocument();
        builder.appendBitmap(bitmap, width, bothScale);
        builder.appendCutPaper();
        return builder.getCommands();
    }
}
