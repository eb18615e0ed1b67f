/*
 * Wraps a request so that its body is read through FileUploadDeferredInputStream, with the
 * strategy given at construction. As with any HttpServletRequestWrapper, every other call goes to
 * the wrapped request.
 */
package ca.on.gov.edu.common.web.fileupload;

import java.io.IOException;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper whose input stream tells the {@link DeferredStrategy} of every byte read.
 */
public class FileUploadDeferredHttpRequestWrapper extends HttpServletRequestWrapper {
	private DeferredStrategy strategy;

	public FileUploadDeferredHttpRequestWrapper(HttpServletRequest request, DeferredStrategy strategy) {
		super(request);
		this.strategy = strategy;
	}

	/**
	 * Each call wraps the stream that the wrapped request returns in a new stream.
	 */
	public ServletInputStream getInputStream() throws IOException {
		return new FileUploadDeferredInputStream(super.getInputStream(), this.strategy);
	}
}
