/*
 * Runs markup-fetch jobs on one lazily started worker thread over a double-ended queue.
 * Highest-priority jobs go to the head and cancel whatever is running; all others wait at the
 * tail. enqueue wraps each job in a Task bound to a TaskFuture, which it hands back to the caller.
 * removeTasksFor lets a completed fetch drop the other queued or running fetches for the same
 * message, and clearQueue cancels the running task and empties the queue. The queue, running and
 * worker fields are inherited from TaskExecutor and shared with the Worker thread.
 */
package io.repro.android.message.fetch;

import io.repro.android.Logger;
import io.repro.android.message.model.Message;

import java.util.Iterator;
import java.util.concurrent.Future;

class MarkupFetchExecutor<V> extends TaskExecutor<V> {

    @Override
    Future<V> enqueue(Job<V> job, TaskExecutor.Priority priority) {
        TaskFuture<V> future = new TaskFuture<>();
        Task<V> task = new Task<>(job, priority, future);

        // Holding the queue lock makes the insert, the cancellation of the running task and the
        // worker check one step relative to other enqueue calls.
        synchronized (queue) {
            Logger.debug("MarkupFetchTaskExecutor#enqueueTask: task = " + task);
            String message;
            // A HIGHEST task preempts: the running task is cancelled and the worker interrupted,
            // so a fetch that is sleeping or blocked (a MarkupFetchTask waiting out its retry
            // delay, for example) stops, and the new task is placed at the head.
            if (task.priority == Priority.HIGHEST) {
                if (running != null) {
                    running.cancel();
                    worker.interrupt();
                    Logger.debug("MarkupFetchTaskExecutor#enqueueTask: cancelled running task = " + running);
                }
                queue.offerFirst(task);
                message = "MarkupFetchTaskExecutor#enqueueTask: added to head";
            } else {
                queue.offerLast(task);
                message = "MarkupFetchTaskExecutor#enqueueTask: added to tail";
            }
            Logger.debug(message);

            // A worker thread is created only when none exists and the executor is not stopped;
            // later enqueues reuse it.
            if (worker == null && !isStopped()) {
                worker = new Thread(new Worker(), "io.repro.android.message.data.MarkupFetchTaskExecutor#enqueueTask");
                worker.start();
            }
        }
        return future;
    }

    void clearQueue() {
        if (this.running != null) {
            this.running.cancel();
        }

        this.queue.clear();
        Logger.debug("MarkupFetchTaskExecutor: Cleared fetching queue.");
    }

    /**
     * The running fetch is cancelled only when it has the same message id, runs at LOWEST and does
     * not match newTask. Queued tasks with that id that do not match newTask are removed whatever
     * their priority, so newTask and identical duplicates survive.
     */
    void removeTasksFor(Message message, MarkupFetchTask newTask) {
        if (this.running != null && this.running.job instanceof MarkupFetchTask) {
            MarkupFetchTask markupTask = (MarkupFetchTask) this.running.job;
            if (markupTask.getMessage().getId().equals(message.getId())
                    && this.running.priority == Priority.LOWEST
                    && !markupTask.matches(newTask)) {
                this.running.cancel();
            }
        }

        // Removal goes through the iterator so that entries can be dropped while walking the
        // deque.
        for (Iterator<Task<V>> iter = queue.iterator(); iter.hasNext(); ) {
            Task<V> t = iter.next();
            if (t.job instanceof MarkupFetchTask) {
                MarkupFetchTask markupTask = (MarkupFetchTask) t.job;
                if (markupTask.getMessage().getId().equals(message.getId())
                        && !markupTask.matches(newTask)) {
                    iter.remove();
                }
            }
        }
    }
}
