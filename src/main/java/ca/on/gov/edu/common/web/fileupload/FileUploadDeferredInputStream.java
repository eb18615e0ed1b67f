package ca.on.gov.edu.common.web.fileupload;

import java.io.IOException;

import javax.servlet.ServletInputStream;

/**
 * Special input stream that decorates another input stream with the ability to
 * do something else when some of its information has been consumed.
 */
public class FileUploadDeferredInputStream extends ServletInputStream {
	private ServletInputStream in;

	private DeferredStrategy strategy;

	/**
	 * Creates the input stream, which wraps another input stream and implements
	 * the ability to provide a strategy for handling what happens when the input
	 * stream provides some of its information.
	 * 
	 * @param inputStream
	 *            to wrap
	 * @param strategy
	 *            for what to do when it provides data
	 */
	public FileUploadDeferredInputStream(ServletInputStream inputStream,
			DeferredStrategy strategy) {
		this.in = inputStream;
		this.strategy = strategy;
	}

	public int available() throws IOException {
		return this.in.available();
	}

	public void close() throws IOException {
		this.in.close();
	}

	/**
	 * Equality and hash code are those of the wrapped stream.
	 */
	public boolean equals(Object obj) {
		return this.in.equals(obj);
	}

	public int hashCode() {
		return this.in.hashCode();
	}

	public void mark(int ignore) {
		this.in.mark(ignore);
	}

	public boolean markSupported() {
		return this.in.markSupported();
	}

	/**
	 * Reports one byte per byte returned. End of stream (-1) is not reported.
	 */
	public int read() throws IOException {
		int read = this.in.read();
		if ( -1 != read ) {
			this.strategy.consume(1);
		}

		return read;
	}

	public int read(byte[] bytes, int off, int len) throws IOException {
		int read = this.in.read(bytes, off, len);
		// Only positive counts reach the strategy, so end of stream and zero-length reads are
		// never reported.
		if ( read > 0 ) {
			this.strategy.consume(read);
		}

		return read;
	}

	/**
	 * Goes through the three-argument read so the strategy is told exactly once per call.
	 */
	public int read(byte[] array) throws IOException {
		return read(array, 0, array.length);
	}

	public int readLine(byte[] array, int off, int len) throws IOException {
		int read = this.in.readLine(array, off, len);
		if ( read > 0 ) {
			this.strategy.consume(read);
		}

		return read;
	}

	/**
	 * Bytes read again after a reset are reported to the strategy a second time.
	 */
	public void reset() throws IOException {
		this.in.reset();
	}

	/**
	 * Skipped bytes are not reported, so the strategy's running count can be lower than the bytes
	 * actually passed.
	 */
	public long skip(long n) throws IOException {
		return this.in.skip(n);
	}

	public String toString() {
		return this.in.toString();
	}

}
