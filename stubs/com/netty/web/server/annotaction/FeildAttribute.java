// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.annotaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** UI description of an entity field (read by UiHelper: length 1 means enum, >= 500 means text area). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FeildAttribute {
	String displayName() default "";

	int order() default 0;

	int length() default 0;

	boolean isNull() default true;
}
