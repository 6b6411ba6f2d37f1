// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.inter;

/** Event run once by WebServer.start() after all routes exist, in ascending order(). */
public interface IServerStartAfter {
	void exec();

	int order();
}
