/*
 * Checks ProductEventRuntimePublisherImpl with a one-thread pool by registering listeners that
 * record the name of the thread they run on, firing events, and comparing those names with the
 * test thread or the pool's thread names. JUnit builds a fresh instance, and so a fresh publisher,
 * for each test, and stop runs after every test. The tests also fix the lifecycle rules: events
 * fired before start or after stop are dropped, start works only once, and stop waits for queued
 * asynchronous events.
 */
package com.pb.spectrum.platform.server.common.eventing.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.common.eventing.Event;
import com.pb.spectrum.platform.server.common.eventing.EventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class ProductEventRuntimePublisherImplTest {

    static class SyncEvent implements Event {
        @Override
        public boolean isAsynch() {
            return false;
        }
    }

    static class SubSyncEvent extends SyncEvent {
    }

    static class AsyncEvent implements Event {
        @Override
        public boolean isAsynch() {
            return true;
        }
    }

    /** Records the name of each thread it is called on. */
    static class Recorder implements EventListener<Event> {
        /**
         * A copy-on-write list, because a pool thread may add to it while the test thread reads
         * it.
         */
        final List<String> threads = new CopyOnWriteArrayList<>();

        @Override
        public void handleEvent(Event event) {
            threads.add(Thread.currentThread().getName());
        }
    }

    /**
     * Taken while the instance is built, so the assertions expect the test method to run on that
     * same thread.
     */
    private final String caller = Thread.currentThread().getName();
    private final ProductEventRuntimePublisherImpl publisher = new ProductEventRuntimePublisherImpl(1);

    @After
    public void stop() {
        // This also runs when the test never called start and after a test has already stopped the
        // publisher, so stop must accept both cases.
        publisher.stop();
    }

    @Test
    public void synchronousEventReachesOnlyListenersOfItsExactClassOnCallerThread() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder other = new Recorder();
        Recorder any = new Recorder();
        publisher.registerListener(first, SyncEvent.class);
        // Registering the same listener twice is expected to give one call, not two.
        publisher.registerListener(first, SyncEvent.class);
        publisher.registerListener(second, SyncEvent.class);
        publisher.registerListener(other, AsyncEvent.class);
        publisher.registerListener(any, Event.class);
        publisher.start();

        publisher.fireEvent(new SyncEvent());
        // No listener is registered for SubSyncEvent, and the Event.class listener gets nothing
        // either, so listeners are matched by the event's exact class, not by its superclasses.
        publisher.fireEvent(new SubSyncEvent());

        assertEquals(List.of(caller), first.threads);
        assertEquals(List.of(caller), second.threads);
        assertEquals(List.of(), other.threads);
        assertEquals(List.of(), any.threads);
    }

    @Test
    public void asynchronousEventIsHandledOnPoolThread() throws InterruptedException {
        CountDownLatch handled = new CountDownLatch(1);
        List<String> threads = new CopyOnWriteArrayList<>();
        publisher.registerListener(event -> {
            threads.add(Thread.currentThread().getName());
            handled.countDown();
        }, AsyncEvent.class);
        publisher.start();

        publisher.fireEvent(new AsyncEvent());

        assertTrue(handled.await(5, TimeUnit.SECONDS));
        // Pool thread names are expected to start with the publisher's name.
        assertTrue(threads.get(0), threads.get(0).startsWith("ProductEventRuntimePublisher"));
    }

    @Test
    public void listenerExceptionReachesCallerAndStopsDelivery() {
        Recorder after = new Recorder();
        publisher.registerListener(event -> {
            throw new IllegalStateException("listener failed");
        }, SyncEvent.class);
        publisher.registerListener(after, SyncEvent.class);
        publisher.start();

        // The exception leaves fireEvent, and the listener registered after the failing one is
        // never called.
        assertThrows(IllegalStateException.class, () -> publisher.fireEvent(new SyncEvent()));
        assertEquals(List.of(), after.threads);
    }

    @Test
    public void unregisteredListenerGetsNoMoreEvents() {
        Recorder removed = new Recorder();
        Recorder kept = new Recorder();
        EventListener<Event> leaving = new EventListener<Event>() {
            @Override
            public void handleEvent(Event event) {
                // Removes itself while delivery is under way; fireEvent must not fail because of
                // this, and the listeners after it must still be called.
                publisher.unregisterListener(this, SyncEvent.class);
            }
        };
        publisher.registerListener(leaving, SyncEvent.class);
        publisher.registerListener(removed, SyncEvent.class);
        publisher.registerListener(kept, SyncEvent.class);
        publisher.start();

        publisher.unregisterListener(removed, SyncEvent.class);
        // Removing a listener from a class it was never registered for is expected to do nothing.
        publisher.unregisterListener(removed, AsyncEvent.class);
        publisher.fireEvent(new SyncEvent());

        assertEquals(List.of(), removed.threads);
        assertEquals(List.of(caller), kept.threads);
    }

    @Test
    public void eventsOutsideStartAndStopAreDroppedAndStopWaitsForAsynchronousEvents() throws InterruptedException {
        Recorder recorder = new Recorder();
        CountDownLatch gate = new CountDownLatch(1);
        publisher.registerListener(recorder, SyncEvent.class);
        publisher.registerListener(event -> {
            try {
                // Holds the single pool thread until the gate opens, so stop is still waiting on
                // the queued events.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Returning without recording means that an interrupt before the gate opens leaves
                // the count below 2.
                return;
            }
            recorder.handleEvent(event);
        }, AsyncEvent.class);

        // Fired before start, so it is dropped and never counted.
        publisher.fireEvent(new SyncEvent());
        publisher.start();
        assertThrows(IllegalStateException.class, publisher::start);
        publisher.fireEvent(new AsyncEvent());
        publisher.fireEvent(new AsyncEvent());
        Thread stopper = new Thread(publisher::stop);
        stopper.start();
        stopper.join(200);
        // Stop must still be blocked after 200 ms, because both queued events are waiting on the
        // gate.
        assertTrue("stop returned before the asynchronous events were handled", stopper.isAlive());
        // Fired after stop began; the count of 2 below shows it is dropped.
        publisher.fireEvent(new AsyncEvent());
        gate.countDown();
        stopper.join(5000);
        assertEquals(2, recorder.threads.size());

        publisher.fireEvent(new SyncEvent());
        publisher.fireEvent(new AsyncEvent());
        assertEquals(2, recorder.threads.size());
        // A stopped publisher cannot be started again.
        assertThrows(IllegalStateException.class, publisher::start);
    }

    @Test
    public void poolWithoutThreadsIsRejected() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> new ProductEventRuntimePublisherImpl(0));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Number of threads"));
    }
}
