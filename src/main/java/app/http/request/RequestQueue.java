/*
 * Runs queued requests one at a time on a background worker through executeSync, using a lazily
 * created singleton.
 */
package app.http.request;

import app.util.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private static RequestQueue instance;

    private final Object lock = new Object();
    /**
     * Created by startWorker, which the constructor calls because executor is still null.
     */
    private ConcurrentLinkedQueue<ApiRequest> pending = null;
    private ExecutorService executor;
    private volatile boolean running = true;

    private RequestQueue() {
        if (isNotStarted()) {
            startWorker();
        }
    }

    public static RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public synchronized void enqueue(final ApiRequest request) {
        if (!running) {
            return;
        }
        // The fixed pool has two threads and the worker loop holds one for good, so enqueue tasks
        // run on the other.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pending.offer(request);
                notifyQueue();
            }
        });
    }

    private void notifyQueue() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void startWorker() {
        pending = new ConcurrentLinkedQueue<>();
        executor = Executors.newFixedThreadPool(2);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // When idle the loop waits up to 5 seconds or until notifyQueue wakes it, so
                // shutdown takes effect within about that long.
                while (running) {
                    synchronized (lock) {
                        ApiRequest request = pending.poll();
                        if (request == null) {
                            try {
                                lock.wait(5000);
                            } catch (InterruptedException e) {
                                Logger.e(e);
                            }
                        } else {
                            // executeSync runs with the lock held, so requests run one after
                            // another and notifyQueue blocks until the current one finishes.
                            request.executeSync();
                        }
                    }
                }
            }
        });
    }

    public boolean isNotStarted() {
        return executor == null;
    }

    /**
     * enqueue ignores calls afterwards; clearing instance makes the next getInstance build a new
     * queue with its own worker.
     */
    public synchronized void shutdown() {
        running = false;
        executor.shutdown();
        executor = null;
        instance = null;
        pending.clear();
    }
}
