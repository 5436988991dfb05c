// Stand-in for com.symbol.emdk.EMDKResults (EMDK device SDK): the outcome of an EMDK request.
package com.symbol.emdk;

public class EMDKResults {

    public enum STATUS_CODE {
        SUCCESS,
        FAILURE,
        CHECK_XML
    }

    public enum EXTENDED_STATUS_CODE {
        NONE
    }

    public STATUS_CODE statusCode;
    public EXTENDED_STATUS_CODE extendedStatusCode;
    private final String mStatusString;

    EMDKResults(STATUS_CODE statusCode, EXTENDED_STATUS_CODE extendedStatusCode, String statusString) {
        this.statusCode = statusCode;
        this.extendedStatusCode = extendedStatusCode;
        this.mStatusString = statusString;
    }

    /** The status document the request produced. */
    public String getStatusString() {
        return mStatusString;
    }
}
