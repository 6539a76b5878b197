/*
 * Wraps one event and a target publisher as a Runnable so that a thread pool can deliver the event
 * later. When run, it passes the event to that publisher's fireEvent on the pool thread.
 */
package com.pb.spectrum.platform.server.common.eventing.impl;

import com.pb.spectrum.api.security.SecuredRunnable;
import com.pb.spectrum.platform.server.common.eventing.Event;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;

@SecuredRunnable
public class AsyncEventDispatcherRunner implements Runnable {

    private ProductEventRuntimePublisher dispatcher;
    private Event event;

    public AsyncEventDispatcherRunner(ProductEventRuntimePublisher dispatcher, Event event) {
        this.dispatcher = dispatcher;
        this.event = event;
    }

    @Override
    public void run() {
        dispatch(event);
    }

    private void dispatch(Event event) {
        // ProductEventRuntimePublisherImpl passes its inner SimpleProductEventRuntimePublisher
        // here, so listeners run on the pool thread.
        dispatcher.fireEvent(event);
    }
}
