package io.repro.android.message.fetch;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {

    /** A job that blocks until released or cancelled and records each run. */
    static class Job implements TaskExecutor.Job<String> {
        final String name;
        final List<String> runs;
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        volatile boolean cancelled;

        Job(String name, List<String> runs) {
            this.name = name;
            this.runs = runs;
        }

        @Override
        public String execute() {
            runs.add(name);
            started.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            boolean wasCancelled = cancelled;
            cancelled = false;
            return wasCancelled ? null : name;
        }

        @Override
        public boolean matches(TaskExecutor.Job another) {
            return another instanceof Job && ((Job) another).name.equals(name);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public void cancel() {
            cancelled = true;
            release.countDown();
        }
    }

    @Test
    public void highestPreemptsAndRequeuesTheRunningTask() throws Exception {
        List<String> runs = new CopyOnWriteArrayList<>();
        TaskExecutor<String> executor = new TaskExecutor<>();
        Job low = new Job("low", runs);
        Future<String> lowFuture = executor.enqueue(low, TaskExecutor.Priority.LOWEST);
        low.started.await(5, TimeUnit.SECONDS);

        Job high = new Job("high", runs);
        high.release.countDown();
        Future<String> highFuture = executor.enqueue(high, TaskExecutor.Priority.HIGHEST);
        assertEquals("high", highFuture.get(5, TimeUnit.SECONDS));
        assertEquals("low", lowFuture.get(5, TimeUnit.SECONDS));
        assertEquals(List.of("low", "high", "low"), runs);
    }

    @Test
    public void equalTasksShareOneRunAndAllFutures() throws Exception {
        List<String> runs = new CopyOnWriteArrayList<>();
        TaskExecutor<String> executor = new TaskExecutor<>();
        Job first = new Job("a", runs);
        Future<String> running = executor.enqueue(first, TaskExecutor.Priority.LOWEST);
        first.started.await(5, TimeUnit.SECONDS);
        Future<String> mergedIntoRunning = executor.enqueue(new Job("a", runs), TaskExecutor.Priority.LOWEST);

        Job queued = new Job("b", runs);
        queued.release.countDown();
        Future<String> b1 = executor.enqueue(queued, TaskExecutor.Priority.LOWEST);
        Future<String> b2 = executor.enqueue(new Job("b", runs), TaskExecutor.Priority.LOWEST);
        first.release.countDown();

        assertEquals("a", running.get(5, TimeUnit.SECONDS));
        assertEquals("a", mergedIntoRunning.get(5, TimeUnit.SECONDS));
        assertEquals("b", b1.get(5, TimeUnit.SECONDS));
        assertEquals("b", b2.get(5, TimeUnit.SECONDS));
        assertEquals(List.of("a", "b"), runs);
    }

    @Test
    public void aJobThatThrowsCompletesItsFutureWithNullAndTheNextJobRuns() throws Exception {
        List<String> runs = new CopyOnWriteArrayList<>();
        TaskExecutor<String> executor = new TaskExecutor<>();
        Job failing = new Job("failing", runs) {
            @Override
            public String execute() {
                throw new IllegalArgumentException("failed fetch");
            }
        };
        Future<String> failed = executor.enqueue(failing, TaskExecutor.Priority.LOWEST);
        Job next = new Job("next", runs);
        next.release.countDown();
        Future<String> after = executor.enqueue(next, TaskExecutor.Priority.LOWEST);
        assertEquals(null, failed.get(5, TimeUnit.SECONDS));
        assertEquals("next", after.get(5, TimeUnit.SECONDS));
    }
}
