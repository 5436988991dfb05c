/*
 * Describes one emotion file in a package: thumbnail, file, package id, name, md5, size and
 * description.
 */
package com.garronix.im.base.jsonbean;

public class EmotionEntry {
    public String thumb;
    public String file;
    public String pkgid;
    public String name;
    public String md5;
    public long file_size;
    public boolean exist;
    public String desc;

    public boolean progressing;

}
