package com.pb.spectrum.platform.server.common.eventing;

/**
 * Event fired through a {@link ProductEventRuntimePublisher}; callers define their own event classes
 */
public interface Event {

	/**
	 * True when the event is handled on a pool thread, false when its listeners run on the thread
	 * that fires it.
	 */
	boolean isAsynch();

}
