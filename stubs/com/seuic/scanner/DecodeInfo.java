// Stand-in for com.seuic.scanner.DecodeInfo (scanner device SDK): one decoded code.
package com.seuic.scanner;

public class DecodeInfo {
    public String barcode;
}
