package com.pb.spectrum.platform.server.common.eventing;

/**
 * This is the primary interface for listening/firing product events in the spectrum product
 *
 */
public interface ProductEventRuntimePublisher {

	/**
	 * 
	 * @param listener - decide who will be listening to event
	 * @param type - certain event type
	 */
	void registerListener(EventListener listener, Class type);
	
	/**
	 * Remove listener
	 */
	void unregisterListener(EventListener listener, Class type);
	
	/**
	 * Fire events out
	 */
	void fireEvent(Event event);

}
