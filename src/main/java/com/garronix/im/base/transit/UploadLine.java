/*
 * Blocking priority queue of upload requests, dequeued in their natural order.
 */
package com.garronix.im.base.transit;

import java.util.concurrent.PriorityBlockingQueue;

public class UploadLine extends PriorityBlockingQueue<UploadImageRequest> {

    public UploadLine(int initialY) {
        super(initialY);
    }
}
