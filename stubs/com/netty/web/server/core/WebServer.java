// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.BridgeMethodResolver;
import org.springframework.core.type.filter.AnnotationTypeFilter;

import com.netty.web.server.annotaction.Controller;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.common.Utils;
import com.netty.web.server.exception.WebException;
import com.netty.web.server.inter.IAction;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.HttpDataFactory;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

/**
 * Loads the properties file (port, webName, controllerPackages), registers the @Controller routes, runs the
 * start events and serves HTTP on the loopback address.
 */
public class WebServer {
	private static final int maxContentLength = 200 * 1024 * 1024;
	private final WebConfig config;
	private Channel channel;

	public WebServer(String configPath) {
		Properties p = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(configPath), StandardCharsets.UTF_8)) {
			p.load(reader);
		} catch (IOException e) {
			throw new WebException("cannot read server config " + configPath + ": " + e.getMessage());
		}
		config = new WebConfig(p);
	}

	/** Registers the routes, runs the start events and starts listening; returns once the port is bound. */
	public void start() {
		WebContext.setConfig(config);
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(Controller.class));
		Set<String> classNames = new LinkedHashSet<>();//once, even when packages overlap
		for (String pkg : config.getControllerPackages()) {
			for (BeanDefinition definition : scanner.findCandidateComponents(pkg)) {
				classNames.add(definition.getBeanClassName());
			}
		}
		classNames.forEach(this::registerController);
		WebContext.runServerStartEvents();
		listen();
	}

	/** Creates the controller once and adds its mapped methods (inherited ones included) for GET and POST. */
	private void registerController(String className) {
		Object controller;
		try {
			Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
			if (Modifier.isAbstract(type.getModifiers())) {
				return;
			}
			controller = type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			WebException ex = new WebException("cannot create controller " + className + ": " + e);
			ex.initCause(e);
			throw ex;
		}
		Class<?> type = controller.getClass();
		RequestMapping classMapping = type.getAnnotation(RequestMapping.class);
		String prefix = classMapping != null ? classMapping.value()
				: Utils.firstLower(type.getSimpleName().replaceAll("Controller$", ""));
		for (Method method : type.getMethods()) {
			RequestMapping mapping = method.getAnnotation(RequestMapping.class);
			if (mapping == null) {
				continue;
			}
			//the real method behind a bridge (generic or visibility one): parameter names and types
			Method target = BridgeMethodResolver.findBridgedMethod(method);
			target.setAccessible(true);
			IAction action = new MethodAction(controller, target);
			WebContext.addGetRouter(prefix + "/" + mapping.value(), action);
			WebContext.addPostRouter(prefix + "/" + mapping.value(), action);
		}
	}

	private void listen() {
		EventLoopGroup boss = new NioEventLoopGroup(1);
		EventLoopGroup workers = new NioEventLoopGroup();
		EventExecutorGroup actions = new DefaultEventExecutorGroup(Runtime.getRuntime().availableProcessors() * 2);
		HttpDataFactory factory = new DefaultHttpDataFactory(DefaultHttpDataFactory.MINSIZE);
		ServerBootstrap bootstrap = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(maxContentLength));
						ch.pipeline().addLast(actions, new Dispatcher(factory));
					}
				});
		try {
			channel = bootstrap.bind(InetAddress.getLoopbackAddress(), config.getPort()).sync().channel();
		} catch (Exception e) {
			boss.shutdownGracefully();
			workers.shutdownGracefully();
			actions.shutdownGracefully();
			throw new WebException("cannot listen on port " + config.getPort() + ": " + e);
		}
		System.out.println("web server listening on " + channel.localAddress() + WebContext.webRoot());
	}

	/** Runs the action of the request path, or answers 404. Actions run off the I/O threads (they block on the database). */
	private static class Dispatcher extends SimpleChannelInboundHandler<FullHttpRequest> {
		private final HttpDataFactory factory;

		Dispatcher(HttpDataFactory factory) {
			this.factory = factory;
		}

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
			String path = new QueryStringDecoder(request.uri()).path();
			IAction action = WebContext.getAction(path, request.method());
			boolean keepAlive = HttpUtil.isKeepAlive(request);
			if (action != null) {
				action.executeAction(new NettyRequest(request, factory), new NettyResponse(ctx, keepAlive));
				return;
			}
			FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND,
					Unpooled.copiedBuffer("Not Found: " + path, CharsetUtil.UTF_8));
			res.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain;charset=UTF-8");
			NettyResponse.send(ctx, res, keepAlive);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			cause.printStackTrace();
			ctx.close();
		}
	}
}
