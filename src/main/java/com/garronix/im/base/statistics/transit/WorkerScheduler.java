/*
 * Every adjustmentPeriod milliseconds, resizes the set of active workers against the LogMsgLine
 * backlog. Active workers sit in workersOnJob and paused ones in idleWorkers; a paused worker is
 * resumed before a new one is submitted to exec, and new ones stop at workerMax. The constructor
 * starts one worker, and nothing removes the last one, so the division by workersOnJob.size()
 * always has a non-zero divisor. Both collections are touched only from the thread running run().
 */
package com.garronix.im.base.statistics.transit;

import java.util.Collections;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class WorkerScheduler implements Runnable {

    private LogMsgLine msgLine;
    private int adjustmentPeriod;
    private ExecutorService exec;
    private int workerMax;
    private PriorityQueue<Worker> workersOnJob = new PriorityQueue<>();
    private Queue<Worker> idleWorkers = new LinkedList<>();

    public WorkerScheduler(ExecutorService exec, LogMsgLine msgLine,
                           int adjustmentPeriod, int workerMax) {
        this.exec = exec;
        this.msgLine = msgLine;
        this.adjustmentPeriod = adjustmentPeriod;
        this.workerMax = workerMax;
        Worker worker = new Worker(msgLine);
        exec.execute(worker);
        workersOnJob.add(worker);
    }

    private void adjustWorkerNumber() {
        // Integer division: 7 items over 2 workers gives 3, which is above 2, so one worker is
        // added; 5 over 2 gives 2 and adds none. At most one worker is added per period.
        if (msgLine.size() / workersOnJob.size() > 2) {
            if (idleWorkers.size() > 0) {
                Worker worker = idleWorkers.remove();
                worker.servedMsgLine();
                workersOnJob.offer(worker);
            } else {
                if (workersOnJob.size() < workerMax) {
                    Worker worker = new Worker(msgLine);
                    exec.execute(worker);
                    workersOnJob.add(worker);
                }
            }
        } else {
            if (workersOnJob.size() > 1) {
                // 3 items over 2 workers gives 1, below 2, so one worker is paused; at least one
                // always stays active.
                if (msgLine.size() / workersOnJob.size() < 2) {
                    reassignOneWorker();
                }
            }
            // An empty backlog pauses every worker but one.
            if(msgLine.size() == 0){
                while (workersOnJob.size() > 1){
                    reassignOneWorker();
                }
            }
        }
    }

    private void reassignOneWorker() {
        // Counters change while workers sit in the PriorityQueue, which does not re-sort, so a
        // full scan with compareTo finds the least-served worker instead of peek.
        Worker worker = Collections.min(workersOnJob);
        workersOnJob.remove(worker);
        worker.doSomethingElse();
        idleWorkers.offer(worker);
    }

    @Override
    public void run() {
        while (!Thread.interrupted()) {
            try {
                // Sleeping first means the first adjustment happens one full period after start.
                TimeUnit.MILLISECONDS.sleep(adjustmentPeriod);
                adjustWorkerNumber();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // restore the flag so the loop condition sees the interruption
                Thread.currentThread().interrupt();
            }
        }
    }
}
