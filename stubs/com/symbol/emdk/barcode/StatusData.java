// Stand-in for com.symbol.emdk.barcode.StatusData (EMDK device SDK): a change of the scanner's
// state, given to Scanner.StatusListener.
package com.symbol.emdk.barcode;

public class StatusData {

    public enum ScannerStates {
        DISABLED,
        IDLE,
        WAITING
    }

    private final ScannerStates mState;

    StatusData(ScannerStates state) {
        this.mState = state;
    }

    public ScannerStates getState() {
        return mState;
    }
}
