package com.pb.spectrum.platform.server.common.eventing.impl;

import com.pb.spectrum.platform.server.common.eventing.Event;
import com.pb.spectrum.platform.server.common.eventing.EventListener;
import com.pb.spectrum.platform.server.common.eventing.ProductEventRuntimePublisher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a simple implementation for the Runtime Product EventManager.
 *
 */
public class SimpleProductEventRuntimePublisher implements ProductEventRuntimePublisher {

	/**
	 * Keyed by exact event class; listeners of a superclass do not receive subclass events.
	 */
	private Map<Class, List<EventListener<Event>>> listenerMap;

	public SimpleProductEventRuntimePublisher() {
		this.listenerMap = Collections.synchronizedMap(new HashMap<Class, List<EventListener<Event>>>());
	}

	@Override
	public void registerListener(EventListener listener, Class type) {
		// computeIfAbsent creates the per-type list only once, and contains skips duplicates under
		// the list's lock, so a listener is called at most once per event.
		List<EventListener<Event>> list = listenerMap.computeIfAbsent(type,k -> Collections.synchronizedList(new ArrayList<>()));
		synchronized (list) {
			if (!list.contains(listener)) {
				list.add(listener);
			}
		}
	}

	@Override
	public void unregisterListener(EventListener listener, Class type) {
		List<EventListener<Event>> list = listenerMap.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	@Override
	public void fireEvent(Event event) {
		// Looked up by the event's runtime class, matching the exact registered type.
		List<EventListener<Event>> eventListeners = listenerMap.get(event.getClass());
		if (eventListeners != null) {
			// Iterates over a copy, so listeners may register or unregister during delivery
			// without disturbing this loop.
			List<EventListener<Event>> listeners = new ArrayList<>(eventListeners);
			for (EventListener<Event> listener : listeners) {
				// An exception here stops delivery to the remaining listeners.
				listener.handleEvent(event);
			}
		}
	}

}
