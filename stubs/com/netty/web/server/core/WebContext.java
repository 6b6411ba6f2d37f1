// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.netty.web.server.inter.IAction;
import com.netty.web.server.inter.IServerStartAfter;

import io.netty.handler.codec.http.HttpMethod;

/** Routes (stored under full paths such as "/web/commonWeb/add"), the config and the start events. */
public class WebContext {
	public static ResponseResult responseResult = new ResponseResult();
	private static WebConfig config;
	private static final Map<String, IAction> getRoutes = new ConcurrentHashMap<>();
	private static final Map<String, IAction> postRoutes = new ConcurrentHashMap<>();
	/** Relative routes added before the config was loaded. */
	private static final Map<String, IAction> pendingGet = new LinkedHashMap<>();
	private static final Map<String, IAction> pendingPost = new LinkedHashMap<>();
	private static final List<IServerStartAfter> startEvents = new ArrayList<>();

	public static WebConfig getConfig() {
		return config;
	}

	/** Sets the config and moves the pending routes under its webName. */
	static synchronized void setConfig(WebConfig c) {
		config = c;
		pendingGet.forEach(WebContext::addGetRouter);
		pendingPost.forEach(WebContext::addPostRouter);
		pendingGet.clear();
		pendingPost.clear();
	}

	/** "/" + webName + "/" without duplicate slashes. */
	static String webRoot() {
		return ("/" + config.getWebName() + "/").replaceAll("/+", "/");
	}

	public static synchronized void addGetRouter(String relativePath, IAction action) {
		add(getRoutes, pendingGet, relativePath, action);
	}

	public static synchronized void addPostRouter(String relativePath, IAction action) {
		add(postRoutes, pendingPost, relativePath, action);
	}

	private static void add(Map<String, IAction> routes, Map<String, IAction> pending, String relativePath, IAction action) {
		if (action == null) {
			return;
		}
		if (config == null) {
			pending.put(relativePath, action);
		} else {
			routes.put((webRoot() + relativePath).replaceAll("/+", "/"), action);
		}
	}

	/** Action of a full path (without query string), or null. */
	public static IAction getAction(String fullPath, HttpMethod method) {
		if (HttpMethod.GET.equals(method)) {
			return getRoutes.get(fullPath);
		}
		if (HttpMethod.POST.equals(method)) {
			return postRoutes.get(fullPath);
		}
		return null;
	}

	public static synchronized void addServerStartEvent(IServerStartAfter event) {
		startEvents.add(event);
	}

	/** Runs the start events sorted by order() ascending. */
	static void runServerStartEvents() {
		List<IServerStartAfter> events;
		synchronized (WebContext.class) {
			events = new ArrayList<>(startEvents);
		}
		events.sort(Comparator.comparingInt(IServerStartAfter::order));
		for (IServerStartAfter event : events) {
			event.exec();
		}
	}
}
