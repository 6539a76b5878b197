/*
 * Checks SimpleProductEventRuntimePublisher without ever calling start. One test shows that an
 * event marked asynchronous still runs on the caller's thread. The other shows that the same
 * listener, registered by two threads at once, is called only once.
 */
package com.pb.spectrum.platform.server.common.eventing.impl;

import static org.junit.Assert.assertEquals;

import com.pb.spectrum.platform.server.common.eventing.Event;
import com.pb.spectrum.platform.server.common.eventing.EventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

public class SimpleProductEventRuntimePublisherTest {

	static class AsyncEvent implements Event {
		@Override
		public boolean isAsynch() {
			return true;
		}
	}

	@Test
	public void everyEventIsDeliveredOnCallerThread() {
		SimpleProductEventRuntimePublisher publisher = new SimpleProductEventRuntimePublisher();
		List<String> threads = new ArrayList<>();
		EventListener<Event> recorder = event -> threads.add(Thread.currentThread().getName());
		publisher.registerListener(recorder, AsyncEvent.class);

		publisher.fireEvent(new AsyncEvent());

		assertEquals(List.of(Thread.currentThread().getName()), threads);
	}

	@Test
	public void listenerRegisteredByTwoThreadsAtOnceIsCalledOnce() throws Exception {
		// Repeated many times so that the two registrations have a good chance of actually
		// overlapping.
		for (int i = 0; i < 5000; i++) {
			SimpleProductEventRuntimePublisher publisher = new SimpleProductEventRuntimePublisher();
			List<Event> events = new ArrayList<>();
			EventListener<Event> listener = events::add;
			// Two parties, so both threads are let through together and register the same listener
			// at almost the same moment.
			CyclicBarrier barrier = new CyclicBarrier(2);
			Thread other = new Thread(() -> {
				try {
					barrier.await();
				} catch (Exception e) {
					return;
				}
				publisher.registerListener(listener, AsyncEvent.class);
			});
			other.start();
			barrier.await();
			publisher.registerListener(listener, AsyncEvent.class);
			other.join();

			publisher.fireEvent(new AsyncEvent());

			assertEquals("round " + i, 1, events.size());
		}
	}

}
