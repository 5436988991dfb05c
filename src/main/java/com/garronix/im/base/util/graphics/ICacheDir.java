/*
 * Sets a cache directory, returns it, and resolves files by key.
 */
package com.garronix.im.base.util.graphics;

import java.io.File;

public interface ICacheDir {

    public void setDir(String dir);

    public File getDirectory();

    public File getFile(String gender);
}
