package com.lorrivo.manuelbustamante.starprint.localizereceipts;

/**
 * What a receipt needs from its language and paper: the font size for drawing it as an image.
 */
public abstract class ILocalizeReceipts {
    protected final int mPaperSize;

    protected ILocalizeReceipts(int paperSize) {
        mPaperSize = paperSize;
    }

    /** Font size in dots that fits one line of the language's receipts across the paper. */
    public abstract float getTextSize();

    /** Only Spanish receipts are written, so every language code gets them. paperSize is in dots. */
    public static ILocalizeReceipts createLocalizeReceipts(int language, int paperSize) {
        return new SpanishReceipts(paperSize);
    }
}
