package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/** Holds the client's modules by number; module 0 is the window manager. */
public class EventManager {
	private static final EventManager instance_ = new EventManager();
	/**
	 * Keyed by module number. setModule replaces any module already at that number, and getModule
	 * returns null for an unset one.
	 */
	private final HashMap<Integer, Object> modules_ = new HashMap<Integer, Object>();

	public static EventManager getInstance() {
		return instance_;
	}

	public Object getModule(int id) {
		return modules_.get(id);
	}

	public void setModule(int id, Object module) {
		modules_.put(id, module);
	}
}
