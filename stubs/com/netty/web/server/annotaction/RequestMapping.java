// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.annotaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Route segment of a controller class or method; the route is /{webName}/{class value}/{method value}, for GET and POST. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface RequestMapping {
	String value();
}
