// Stand-in for com.symbol.emdk.barcode.ScannerResults (EMDK device SDK): result codes of scanner
// calls and reads.
package com.symbol.emdk.barcode;

public enum ScannerResults {
    SUCCESS(0),
    FAILURE(1),
    SCANNER_NOT_ENABLED(2),
    SCANNER_READ_PENDING(3);

    private final int mValue;

    ScannerResults(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
