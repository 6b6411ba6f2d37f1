// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.inter;

/** A route handler; executeAction runs the whole exchange (init, body, flushAndEnd, release). */
public interface IAction {
	void registerFilter(IRequestFilter filter);

	void executeAction(IRequest request, IResponse response);
}
