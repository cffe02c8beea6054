/*
 * Runs jobs one at a time on a single background thread and merges equal requests, so a job runs
 * once and every waiting caller gets its result. enqueue wraps the job in a Task holding one
 * TaskFuture. Under the queue lock, it either merges that Task into an equal running or queued one
 * or places it by priority. The worker takes tasks from the head, executes them and completes each
 * future of the task. The queue lock guards queue, running and worker.
 */
package io.repro.android.message.fetch;

import androidx.annotation.NonNull;

import io.repro.android.ErrorReporter;
import io.repro.android.Logger;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class TaskExecutor<V> {

    enum Priority { HIGHEST, LOWEST}

    interface Job<V> {
        V execute();
        boolean matches(Job another);
        int hashCode();
        void cancel();
    }

    /**
     * Started lazily by enqueue. It exits when the queue is empty and clears worker under the
     * lock, so the next enqueue starts a new thread.
     */
    class Worker implements Runnable {
        @Override
        public void run() {
            while (true) {
                Job<V> job;
                synchronized (queue) {
                    Task<V> task = queue.pollFirst();
                    if (task == null) {
                        worker = null;
                        return;
                    }
                    running = task;
                    Logger.d("execution start: " + running);
                    // Resets the flag from an earlier cancellation, so a requeued cancelled task
                    // runs normally.
                    task.setCancelled(false);
                    job = task.job;
                }

                // Runs outside the lock so enqueue can cancel or merge into the running task
                // meanwhile. A job that throws gets a null result, as a failed fetch does.
                V result = null;
                try {
                    result = job.execute();
                } catch (RuntimeException e) {
                    Logger.error("execution failed: " + job, e);
                }

                synchronized (queue) {
                    Logger.d("execution end: " + running);
                    // A cancelled task's futures stay pending here. They complete when the same
                    // Task object, which enqueue put back at the head, runs again.
                    if (!running.isCancelled()) {
                        for (TaskFuture<V> f : running.futures) {
                            f.setResult(result);
                        }
                    } else {
                        Logger.d("execution was cancelled: " + running);
                    }
                    running = null;
                }
            }
        }
    }

    /**
     * Links a job to every future waiting on it. merge moves the other task's futures here and
     * raises priority to HIGHEST if the other task had it. The merged-away task is left with null
     * futures and must not be used again.
     */
    protected static class Task<V> {
        /* package */ Priority priority;
        protected Job<V> job;

        private LinkedList<TaskFuture<V>> futures = new LinkedList<>();
        private boolean cancelled = false;

        Task(Job<V> job, Priority priority, TaskFuture<V> future) {
            this.job = job;
            this.priority = priority;
            this.futures.add(future);
        }

        void merge(Task<V> another) {
            if (another.priority == Priority.HIGHEST) {
                this.priority = Priority.HIGHEST;
            }
            this.futures.addAll(another.futures);
            another.futures = null;
        }

        void setCancelled(boolean flag) {
            this.cancelled = flag;
        }

        /**
         * Asks the job to stop and marks the task, and the worker checks the mark after execute
         * returns. Always returns true.
         */
        boolean cancel() {
            this.job.cancel();
            this.cancelled = true;
            return true;
        }

        boolean isCancelled() {
            return this.cancelled;
        }

        @Override
        public boolean equals(Object obj) {
            // Tasks are equal when their jobs match, which is how contains and indexOf in enqueue
            // find duplicates.
            if (getClass().equals(obj.getClass())) {
                Task t = (Task)obj;
                return job.matches(t.job);
            } else {
                return super.equals(obj);
            }
        }

        @Override
        public int hashCode() {
            return job.hashCode();
        }

        @Override
        public String toString() {
            return this.priority + "#" + this.job + "#" + futures;
        }
    }

    /**
     * One-shot result holder. Once setResult opens the latch, get returns the value, which is null
     * for a job that failed.
     */
    protected static class TaskFuture<V> implements Future<V> {
        private final CountDownLatch latch;
        private final Object lock;
        private V result;

        TaskFuture() {
            latch = new CountDownLatch(1);
            lock = new Object();
        }

        void setResult(V result) {
            Logger.d("setResult " + this);
            synchronized (lock) {
                this.result = result;
            }
            latch.countDown();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            ErrorReporter.report("not supported");
            return false;
        }

        @Override
        public V get() throws InterruptedException {
            Logger.d("await before " + this);
            latch.await();
            Logger.d("await after " + this);
            synchronized (lock) {
                return this.result;
            }
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit timeUnit) throws InterruptedException, TimeoutException {
            Logger.d("await before " + this);
            // Throws TimeoutException if setResult has not opened the latch within the timeout.
            boolean completed = latch.await(timeout, timeUnit);
            Logger.d("await after " + this);
            synchronized (lock) {
                if (completed) {
                    return this.result;
                }
                throw new TimeoutException();
            }
        }

        @Override
        public boolean isCancelled() {
            ErrorReporter.report("not supported");
            return false;
        }

        @Override
        public boolean isDone() {
            return latch.getCount() <= 0;
        }
    }

    protected final LinkedList<Task<V>> queue = new LinkedList<>();
    protected Task<V> running;

    protected Thread worker;
    private boolean stopped = false;

    Future<V> enqueue(Job<V> job, Priority priority) {
        TaskFuture<V> future = new TaskFuture<>();
        Task<V> task = new Task<>(job, priority, future);

        synchronized (queue) {
            Logger.d("enqueueTask: task = " + task);

            // An equal request only adds its future to the running task, even at HIGHEST priority,
            // so it shares the current run without cancelling it.
            if (running != null && running.equals(task)) {
                running.merge(task);
                Logger.d("enqueueTask: merged to running task = " + running);
            } else if (task.priority == Priority.HIGHEST) {
                // The running task is cancelled and put back to the head so it runs again later.
                if (running != null && running.cancel()) {
                    queue.offerFirst(running);
                    Logger.d("enqueueTask: cancelled running task = " + running);
                }
                // An equal queued task is removed and its futures taken over, so that work moves
                // to the head instead of running twice.
                if (queue.contains(task)) {
                    Task<V> old = queue.remove(queue.indexOf(task));
                    task.merge(old);
                    Logger.d("enqueueTask: merged another task = " + task);
                }
                // Example: with A running and B queued, a HIGHEST C leaves the queue as C, A, B,
                // so C runs next and A reruns after it.
                queue.offerFirst(task);
                Logger.d("enqueueTask: added to head");
            } else if (task.priority == Priority.LOWEST) {
                // A LOWEST duplicate joins the queued task, which keeps its position and priority.
                if (queue.contains(task)) {
                    Task<V> old = queue.get(queue.indexOf(task));
                    old.merge(task);
                    Logger.d("enqueueTask: merged by another task = " + old);
                } else {
                    queue.offerLast(task);
                    Logger.d("enqueueTask: added to tail");
                }
            }

            if (worker == null && !isStopped()) {
                worker = new Thread(new Worker(), "io.repro.android.message.data.TaskExecutor#enqueueTask");
                worker.start();
            }

            return future;
        }
    }

    protected synchronized boolean isStopped() {
        return this.stopped;
    }
}
