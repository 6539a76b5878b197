package com.pb.spectrum.platform.server.common.eventing.impl;

import static org.junit.Assert.assertEquals;

import com.pb.spectrum.platform.server.common.eventing.Event;
import com.pb.spectrum.platform.server.common.eventing.EventListener;

import java.util.ArrayList;
import java.util.List;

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

}
