/*
 * Defines the one callback a publisher calls to deliver an event, with T bounding the event class
 * a listener accepts.
 */
package com.pb.spectrum.platform.server.common.eventing;

/**
 * Event listener service
 */
public interface EventListener<T extends Event> {

	void handleEvent(T event);

}
