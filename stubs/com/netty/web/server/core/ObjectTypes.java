// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Registry of ObjectType binders by class. */
public class ObjectTypes {
	private static final Map<Class<?>, ObjectType> objectTypes = new ConcurrentHashMap<>();

	/** The binder of the class, created and registered on first use (SimpleController uses it without a null check). */
	public static ObjectType getObjectType(Class<?> c) {
		return objectTypes.computeIfAbsent(c, ObjectType::new);
	}

	public static void add(Class<?> c) {
		objectTypes.put(c, new ObjectType(c));
	}
}
