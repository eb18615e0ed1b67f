package ca.on.gov.edu.common.web.fileupload;

/**
 * Interface for how the {@link FileUploadDeferredFilter} handles the Apache
 * Commons FileUpload consuming the input stream of the HTTP request. One such
 * strategy might be writing the contents of the input stream to disk. This
 * strategy must be provided as a Spring bean name to the
 * {@link FileUploadDeferredFilter} as arguement to init method.
 */
public interface DeferredStrategy {
	/**
	 * Implement this method with the ability to process the consuming of
	 * streams of MultiPart.
	 * 
	 * @param read
	 *            number of bytes that have just been read.
	 */
	public void consume(int read);

}
