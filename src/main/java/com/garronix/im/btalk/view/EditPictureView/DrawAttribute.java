package com.garronix.im.btalk.view.EditPictureView;

/**
 * Kinds of brush of the picture editor.
 */
public class DrawAttribute {
    public enum DrawStatus {
        /**
         * A marker stroke: the brush picture stamped along the finger's path in the pen colour.
         */
        PEN_WATER
    }
}
