/*
 * Download job; compareTo orders requests by level, so queues serve lower levels first.
 */
package com.garronix.im.base.transit;

import com.garronix.im.base.protocol.ProgressResponseListener;

public class DownloadRequest implements Comparable<DownloadRequest> {

    public String url;
    public boolean source = true;
    public String savePath;
    public ProgressResponseListener progressListener;
    public IDownloadRequestComplete requestComplete;

    public long level;                        //优先级，大小与下载先后顺序相反

    public DownloadRequest() {}

    @Override
    public int compareTo(DownloadRequest o) {
        // Explicit comparison avoids long overflow; for example, levels 3 and 7 give -1.
        return level < o.level ? -1 : (level == o.level) ? 0 : 1;
    }
}
