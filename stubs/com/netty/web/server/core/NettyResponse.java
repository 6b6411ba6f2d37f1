// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.netty.web.server.inter.IResponse;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;

/** IResponse buffering headers and body until flushAndEnd(). */
class NettyResponse implements IResponse {
	private final ChannelHandlerContext ctx;
	private final boolean keepAlive;
	private final HttpHeaders headers = new DefaultHttpHeaders();
	private ByteArrayOutputStream body = new ByteArrayOutputStream();
	private String contentType;
	private boolean json;
	private boolean ended;

	NettyResponse(ChannelHandlerContext ctx, boolean keepAlive) {
		this.ctx = ctx;
		this.keepAlive = keepAlive;
	}

	@Override
	public void init() {
	}

	@Override
	public void writeBody(String text) {
		body.reset();
		body.writeBytes(text.getBytes(StandardCharsets.UTF_8));
		json = true;
	}

	@Override
	public void setHeader(String name, String value) {
		headers.set(name, value);
	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public OutputStream getOutputStream() {
		return body;
	}

	@Override
	public void flushAndEnd() {
		if (ended) {
			return;
		}
		ended = true;
		FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
				Unpooled.wrappedBuffer(body.toByteArray()));
		res.headers().set(headers);
		if (contentType != null) {
			res.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType);
		} else if (json) {
			res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json;charset=UTF-8");
		}
		send(ctx, res, keepAlive);
	}

	@Override
	public void release() {
		body = null;
	}

	/** Writes a full response with its Content-Length; closes the connection unless keep-alive. */
	static void send(ChannelHandlerContext ctx, FullHttpResponse res, boolean keepAlive) {
		HttpUtil.setContentLength(res, res.content().readableBytes());
		if (keepAlive) {
			HttpUtil.setKeepAlive(res, true);
			ctx.writeAndFlush(res);
		} else {
			ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
		}
	}
}
