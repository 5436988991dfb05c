// Stand-in for com.symbol.emdk.barcode.ScannerException (EMDK device SDK): a scanner call that
// failed, with its result.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {

    private final ScannerResults mResult;

    public ScannerException(ScannerResults result, String message) {
        super(message);
        this.mResult = result;
    }

    public ScannerResults getResult() {
        return mResult;
    }
}
