/*
 * Blocking priority queue of download requests, dequeued smallest level first.
 */
package com.garronix.im.base.transit;

import java.util.concurrent.PriorityBlockingQueue;

public class DownloadLine extends PriorityBlockingQueue<DownloadRequest> {

    public DownloadLine(int initialY) {
        super(initialY);
    }
}
