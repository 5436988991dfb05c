/*
 * Public-field record describing one emoticon; it has no behaviour of its own.
 */
package com.garronix.im.base.view.faceGridView;

public class EmoticonEntity {

    public String id;
    public String shortCut;
    public String fileOrg;
    public int multiframe;
    public boolean showAll;
    public String fileFiexd;
    public String tip;
}
