// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.inter;

/** Filter attached to an action through IAction.registerFilter. */
public interface IRequestFilter {
}
