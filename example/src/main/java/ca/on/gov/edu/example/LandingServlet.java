package ca.on.gov.edu.example;

import ca.on.gov.edu.common.web.AbstractLandingPageServlet;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * The entry point /landing: ?page=list or ?page=index goes to that page, any other page is an error;
 * a multipart POST is parsed and answered with each part's name and size.
 */
public class LandingServlet extends AbstractLandingPageServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void dispatch(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Multipart bodies are handled first, so a multipart POST is answered even without a
			// page parameter.
			if (ServletFileUpload.isMultipartContent(request)) {
				List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
				response.setContentType("text/plain");
				for (FileItem item : items) {
					response.getWriter().println(item.getFieldName() + " " + item.getName() + " " + item.getSize());
					// delete() frees the item's temporary storage once its line has been written.
					item.delete();
				}
				return;
			}
			String page = request.getParameter("page");
			// Null or any value other than these two throws, and AbstractLandingPageServlet turns
			// that into the error page and incident cookie.
			if (!"list".equals(page) && !"index".equals(page)) {
				throw new IllegalArgumentException("unknown landing page: " + page);
			}
			response.sendRedirect(request.getContextPath() + "/" + page + ".xhtml");
		} catch (IOException e) {
			// Checked failures are rethrown unchecked because dispatch declares none.
			throw new IllegalStateException(e);
		} catch (FileUploadException e) {
			throw new IllegalStateException(e);
		}
	}
}
