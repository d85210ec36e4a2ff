package com.lorrivo.manuelbustamante.starprint.localizereceipts;

/**
 * Spanish receipts: the page formats them 40 columns wide, drawn in a monospace font whose
 * characters are about 0.6 of the font size wide.
 */
class SpanishReceipts extends ILocalizeReceipts {
    SpanishReceipts(int paperSize) {
        super(paperSize);
    }

    @Override
    public float getTextSize() {
        return mPaperSize / (40 * 0.6f);
    }
}
