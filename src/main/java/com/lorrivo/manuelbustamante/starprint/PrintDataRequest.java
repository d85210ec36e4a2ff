package com.lorrivo.manuelbustamante.starprint;

/**
 * One ticket for the Star printer: its text, whether it ends with a cut, and the paper size
 * setting ("tamanopapel").
 */
public class PrintDataRequest {
    private String mPrintData;
    private boolean mIncludeCut;
    private String mPaperSize;

    public String getPrintData() {
        return mPrintData;
    }

    public void setPrintData(String printData) {
        mPrintData = printData;
    }

    public boolean getIncludeCut() {
        return mIncludeCut;
    }

    public void setIncludeCut(boolean includeCut) {
        mIncludeCut = includeCut;
    }

    public void setPaperSize(String paperSize) {
        mPaperSize = paperSize;
    }
}
