// Stand-in for com.symbol.emdk.barcode.ScanDataCollection (EMDK device SDK): the result of one read
// and the codes it read.
package com.symbol.emdk.barcode;

import java.util.ArrayList;

public class ScanDataCollection {

    private final ScannerResults mResult;
    private final ArrayList<ScanData> mScanData;

    ScanDataCollection(ScannerResults result, ArrayList<ScanData> scanData) {
        this.mResult = result;
        this.mScanData = scanData;
    }

    public ScannerResults getResult() {
        return mResult;
    }

    public ArrayList<ScanData> getScanData() {
        return mScanData;
    }

    public static class ScanData {
        private final String mData;

        ScanData(String data) {
            this.mData = data;
        }

        public String getData() {
            return mData;
        }
    }
}
