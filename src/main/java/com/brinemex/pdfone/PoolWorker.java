/*
 * One thread of a worker pool, with its own one-slot task queue. The loop adds the worker to the
 * shared idle queue, blocks until a task arrives through process, then runs it while listed in the
 * shared running vector. This repeats until stopRequest clears running. Tasks must be
 * PageRenderJob instances because workLoop casts them.
 */
package com.brinemex.pdfone;

import java.util.Vector;

class PoolWorker {
    private Thread thread;
    private volatile boolean running;
    private static int nextId = 0;
    protected boolean canContinueTaskExecution = true;
    private TaskQueue taskQueue;
    private TaskQueue idleWorkers;
    private PageRenderJob currentTask;
    private Vector runningWorkers;
    private int workerId;

    /**
     * The TaskQueue argument is the shared idle-worker queue, not this worker's task queue. The
     * daemon thread starts here, so the loop runs as soon as construction finishes.
     */
    public PoolWorker(TaskQueue taskQueue, Vector runningWorkers) {
        this.idleWorkers = taskQueue;
        this.runningWorkers = runningWorkers;
        workerId = getNextWorkerID();
        this.taskQueue = new TaskQueue(1);
        this.running = true;

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    loopWorker(PoolWorker.this);
                } catch (Exception ex) {
                }
            }


        };

        thread = new Thread(runnable, PdfSignature.decodeString(""));
        thread.setDaemon(true);
        thread.start();
    }

    private void executeTask(Runnable task) {
        try {
            task.run();
        }
        catch (Exception e) {
            // a failing task must not end the worker thread
        }
        finally {
            Thread.interrupted(); // clear the interrupted flag
        }
    }

    /**
     * The interrupt wakes a thread blocked in taskQueue.remove, so the loop can see that running
     * is false.
     */
    public void stopRequest() {
        running = false;
        thread.interrupt();
    }

    /**
     * This only clears a flag; the running task has to check canContinueTaskExecution itself.
     * workLoop sets it back to true before each new task.
     */
    public void stopTaskExecution() {
        canContinueTaskExecution = false;
    }

    public void process(Runnable task) throws InterruptedException {
        // Hand the task to this worker's own queue
        taskQueue.add(task);
    }

    public String toString() {
        return new StringBuffer().insert(0, PdfException.decodeXorString("")).append(workerId).append(PdfSignature.decodeString("")).append(isAlive()).toString();
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    /**
     * Synchronized so that workers created on different threads get distinct ids.
     */
    public static synchronized int getNextWorkerID() {
        return nextId++;
    }

    static void loopWorker(PoolWorker worker) {
        worker.workLoop();
    }

    private void workLoop() {
        while (running) {
            try {
                idleWorkers.add(this); // put the current worker in worker queue waiting for work
                currentTask = (PageRenderJob)taskQueue.remove();
                canContinueTaskExecution = true;
                currentTask.setThreadPoolWorker(this);
                runningWorkers.add(this);
                executeTask(currentTask);
                // executeTask absorbs any exception from the task, so the worker is still removed
                // from the running vector.
                runningWorkers.remove(this);
            } catch (InterruptedException e) {
                // Reset interrupted flag and check again.
                Thread.currentThread().interrupt();
            }
        }
    }
}
