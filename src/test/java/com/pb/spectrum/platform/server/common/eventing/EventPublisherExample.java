package com.pb.spectrum.platform.server.common.eventing;

import com.pb.spectrum.platform.server.common.eventing.impl.ProductEventRuntimePublisherImpl;

/**
 * Example caller: fires each program argument once as a synchronous and once as an asynchronous
 * event, and prints where each was handled.
 */
public class EventPublisherExample {

	static class TextEvent implements Event {
		final String text;

		TextEvent(String text) {
			this.text = text;
		}

		@Override
		public boolean isAsynch() {
			return false;
		}
	}

	static class AsyncTextEvent extends TextEvent {
		AsyncTextEvent(String text) {
			super(text);
		}

		@Override
		public boolean isAsynch() {
			return true;
		}
	}

	public static void main(String[] args) {
		ProductEventRuntimePublisherImpl publisher = new ProductEventRuntimePublisherImpl();
		// Events fired before start are dropped, so start comes before any fireEvent.
		publisher.start();
		EventListener<TextEvent> printer = event -> System.out.println(
				event.text + " handled on " + Thread.currentThread().getName());
		publisher.registerListener(printer, TextEvent.class);
		// Listeners are matched by the event's exact class, so the TextEvent registration alone
		// would not receive AsyncTextEvent.
		publisher.registerListener(printer, AsyncTextEvent.class);
		for (String text : args) {
			publisher.fireEvent(new TextEvent(text));
			publisher.fireEvent(new AsyncTextEvent(text));
		}
		// stop waits for the asynchronous deliveries
		publisher.stop();
	}

}
