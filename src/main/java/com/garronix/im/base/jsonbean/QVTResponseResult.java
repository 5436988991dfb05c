/*
 * Reply carrying three cookie strings, where data starts as an empty QVT and so is not null before
 * it is filled.
 */
package com.garronix.im.base.jsonbean;

public class QVTResponseResult extends BaseJsonResult {

    public QVT data = new QVT();

    public static class QVT {
        public String qcookie;
        public String vcookie;
        public String tcookie;
    }
}
