/*
 * Sends events to listeners through an inner map-based publisher. Synchronous events are delivered
 * on the caller's thread and asynchronous ones on a fixed thread pool. Registration goes straight
 * to the inner publisher and works in any state, but fireEvent delivers only while the state is
 * RUNNING. The lifecycle runs one way: READY after construction, RUNNING after start, STOPPED
 * after stop. Call start before firing, because events fired before start or after stop are
 * dropped silently.
 */
package com.pb.spectrum.platform.server.common.eventing.impl;

import com.g1.cdq.util.ConcurrentUtil;
import com.g1.cdq.util.NamedThreadFactory;
import com.pb.spectrum.platform.server.common.eventing.Event;
import com.pb.spectrum.platform.server.common.eventing.EventListener;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the default implementation used for the Runtime Product EventManager
 */
public class ProductEventRuntimePublisherImpl implements ProductEventRuntimePublisher {

    private static final Logger logger = LoggerFactory.getLogger(ProductEventRuntimePublisher.class);
    private static final String EVENT_DISPATCHER_THREAD_NAME = "ProductEventRuntimePublisher";
    private static final int DEFAULT_THREADCOUNT = 10;
    private static final byte READY = 0;
    private static final byte RUNNING = 1;
    private static final byte STOPPED = 2;

    /**
     * volatile so that fireEvent, which reads it without a lock, sees changes made by start and
     * stop on other threads.
     */
    private volatile byte state;
    private ExecutorService executor;
    private ProductEventRuntimePublisher dispatcher;

    public ProductEventRuntimePublisherImpl() {
        this(DEFAULT_THREADCOUNT);
    }

    public ProductEventRuntimePublisherImpl(int numThreads) {
        this.dispatcher = new SimpleProductEventRuntimePublisher();
        // A zero or negative count is rejected before any pool is created, so no threads are left
        // behind.
        if (numThreads <= 0) {
            throw new IllegalArgumentException("Number of threads should be greater than zero: actual value = "
                    + numThreads);
        }
        executor = Executors.newFixedThreadPool(numThreads, new NamedThreadFactory(EVENT_DISPATCHER_THREAD_NAME));
        state = READY;
    }

    public void start() {
        // The lock makes check-and-set atomic, so two concurrent start calls cannot both pass from
        // READY to RUNNING.
        synchronized (this) {
            if (state == RUNNING) {
                throw new IllegalStateException("ProductEventRuntimePublisher is already running");
            }
            if (state == STOPPED) {
                throw new IllegalStateException("ProductEventRuntimePublisher cannot be restarted");
            }
            state = RUNNING;
        }
        logger.info("Started");
    }

    /**
     * The pool is shut down before the state changes; asynchronous events fired meanwhile are
     * dropped.
     */
    public void stop() {
        ConcurrentUtil.shutdown(executor);
        state = STOPPED;
        logger.info("Stopped");
    }

    @Override
    public void registerListener(EventListener listener, Class eventType) {
        logger.debug("Registering listener: {} type: {}", listener, eventType);
        dispatcher.registerListener(listener, eventType);
    }

    @Override
    public void unregisterListener(EventListener listener, Class eventType) {
        logger.debug("Unregistering listener: {} type: {}", listener, eventType);
        dispatcher.unregisterListener(listener, eventType);
    }

    @Override
    public void fireEvent(Event event) {
        // In READY or STOPPED state the event is ignored, with no error and no log.
        if (state == RUNNING) {
            logger.debug("Firing event: {}", event);
            if (event.isAsynch()) {
                performAsynchFire(event);
            } else {
                performSynchFire(event);
            }
        }
    }

    private void performSynchFire(Event event) {
        dispatcher.fireEvent(event);
    }

    private void performAsynchFire(Event event) {
        try {
            // Each asynchronous event becomes its own task. When all threads are busy, tasks wait
            // in the pool's queue, and listeners for different events may run concurrently and in
            // no fixed order.
            executor.execute(new AsyncEventDispatcherRunner(dispatcher, event));
        } catch (RejectedExecutionException e) {
            // The pool is shutting down in stop(), so the event is dropped like any after stop.
        }
    }

}
