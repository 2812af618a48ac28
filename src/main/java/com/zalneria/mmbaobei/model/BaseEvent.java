package com.zalneria.mmbaobei.model;

/**
 * An event posted on the EventBus: type says what happened (1 login, 2 user info loaded,
 * 3 logout, 4 grade changed, 6 comment added, 7 story read, 8/9 exercise marked), object
 * carries an optional value (the story id for type 7).
 */
public class BaseEvent {
	private int type;
	private Object object;

	public BaseEvent(int type) {
		this.type = type;
	}

	public BaseEvent(int type, Object object) {
		this.type = type;
		this.object = object;
	}

	public int getType() {
		return type;
	}

	public Object getObject() {
		return object;
	}
}
