// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.netty.web.server.exception.WebException;
import com.netty.web.server.inter.IFile;
import com.netty.web.server.inter.IRequest;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpDataFactory;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

/** IRequest over an aggregated Netty request; forms are decoded with HttpPostRequestDecoder. */
class NettyRequest implements IRequest {
	private final FullHttpRequest request;
	private final HttpDataFactory factory;
	private HttpPostRequestDecoder decoder;
	private Map<String, List<String>> params;
	private List<IFile> files;

	NettyRequest(FullHttpRequest request, HttpDataFactory factory) {
		this.request = request;
		this.factory = factory;
	}

	@Override
	public void init() {
		if (params != null) {
			return;
		}
		params = new LinkedHashMap<>();
		files = new ArrayList<>();
		new QueryStringDecoder(request.uri()).parameters()
				.forEach((name, values) -> params.computeIfAbsent(name, k -> new ArrayList<>()).addAll(values));
		String contentType = request.headers().get(HttpHeaderNames.CONTENT_TYPE);
		boolean form = contentType != null && contentType.toLowerCase().startsWith("application/x-www-form-urlencoded");
		if (!request.content().isReadable() || !(form || HttpPostRequestDecoder.isMultipart(request))) {
			return;
		}
		decoder = new HttpPostRequestDecoder(factory, request);
		try {
			for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
				if (data instanceof FileUpload) {
					FileUpload upload = (FileUpload) data;
					if (!upload.getFilename().isEmpty()) {//no file chosen
						files.add(new NettyFile(upload));
					}
				} else if (data instanceof Attribute) {
					params.computeIfAbsent(data.getName(), k -> new ArrayList<>()).add(((Attribute) data).getValue());
				}
			}
		} catch (IOException e) {
			throw new WebException("cannot read form: " + e.getMessage());
		}
	}

	@Override
	public String getParameter(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	@Override
	public Map<String, List<String>> getParameterMap() {
		return params;
	}

	@Override
	public IFile getFile(String fieldName) {
		for (IFile file : files) {
			if (file.getName().equals(fieldName)) {
				return file;
			}
		}
		return null;
	}

	@Override
	public List<IFile> getFiles() {
		return files;
	}

	@Override
	public String getHeader(String name) {
		return request.headers().get(name);
	}

	/** Deletes the decoded data (uploads not renamed); the Netty message itself is released by the handler. */
	@Override
	public void release() {
		if (decoder != null) {
			decoder.destroy();
			decoder = null;
		}
	}

	/** An upload in memory or in a temporary file. */
	static class NettyFile implements IFile {
		private final FileUpload upload;

		NettyFile(FileUpload upload) {
			this.upload = upload;
		}

		@Override
		public String getFileName() {
			return upload.getFilename();
		}

		@Override
		public String getName() {
			return upload.getName();
		}

		@Override
		public boolean renameTo(File dest) throws IOException {
			return upload.renameTo(dest);
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return upload.isInMemory() ? new ByteArrayInputStream(upload.get()) : new FileInputStream(upload.getFile());
		}

		@Override
		public String toString() {
			return upload.getName() + "=" + upload.getFilename();
		}
	}
}
