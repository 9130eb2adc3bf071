/*
 * Runs submitted Runnables one at a time, in submission order, on a dedicated HandlerThread.
 * enqueue adds a task and calls drain. drain posts the head task with a 100 ms delay only while
 * busy is false, and the posted code clears busy and calls drain again after the task runs. Each
 * task therefore starts at least 100 ms after the previous one finishes.
 */
package com.melnovel.melnovel.core.tools;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.LinkedList;

public final class TaskQueue {
    public final LinkedList tasks;
    public final Handler handler;
    public boolean busy;
    public final int delayMillis;

    public TaskQueue() {
        // The random five-character suffix gives each queue's thread a distinct name.
        String name = "QueueManager-" + TextUtils.randomString();
        this.tasks = new LinkedList();
        HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.start();
        this.busy = false;
        this.delayMillis = 100;
        this.handler = new Handler(handlerThread.getLooper());
    }

    public final synchronized void enqueue(Runnable task) {
        this.tasks.add(task);
        this.drain();
    }

    public final synchronized void drain() {
        if (!this.busy && !this.tasks.isEmpty()) {
            Runnable task = (Runnable) this.tasks.poll();
            this.busy = true;
            this.handler.postDelayed(() -> {
                task.run();
                this.busy = false;
                this.drain();
            }, this.delayMillis);
        }
    }
}
