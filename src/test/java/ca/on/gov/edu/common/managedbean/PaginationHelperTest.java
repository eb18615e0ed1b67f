/*
 * Drives PaginationHelper through first, next, last, previous and go-to moves and both sort
 * orders, with the test class as the callback. The callback builds requests and serves pages from
 * 23 generated names. Each assertPage checks the current index, the first name shown, the page bar
 * and which links are displayed. A second test makes constructServiceRequest fail and expects
 * search to return the callback's error outcome.
 */
package ca.on.gov.edu.common.managedbean;

import static org.junit.Assert.assertEquals;

import ca.on.gov.edu.common.Mocks;
import ca.on.gov.edu.common.exception.ApplicationException;
import ca.on.gov.edu.common.managedbean.PaginationHelper.PaginationBeanCallback;
import ca.on.gov.edu.common.service.parameter.IPaginationServiceRequest;
import ca.on.gov.edu.common.service.parameter.IPaginationServiceResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Pages through 23 names, 5 a page, with 3 page numbers in the bar; the test is the application's callback. */
public class PaginationHelperTest implements PaginationBeanCallback<PaginationHelperTest.Request, PaginationHelperTest.Response> {
	enum Key implements ConversationKey { NAMES }

	private String criterion = "n";

	@Before
	public void setUp() {
		// PaginationHelper needs a current FacesContext; these tests need no response.
		Mocks.faces(new MockHttpServletRequest(), null);
	}

	@Test
	public void pagesThroughTheResults() {
		// The third argument is the width of the bar. 23 records at 5 a page make 5 pages, 23 / 5
		// rounded up.
		PaginationHelper pager = new PaginationHelper(this, Key.NAMES, 3);
		assertEquals("list", pager.search());
		assertEquals(23, pager.getNumberOfTotalRecords());
		assertEquals(5, pager.getTotalPages());
		// flags: N next link, P previous link, T total number of pages, F first page
		assertPage(pager, 1, "n1", "[1, 2, 3]", "NT");
		pager.nextPage();
		assertPage(pager, 2, "n6", "[1, 2, 3]", "NPT");
		pager.nextPage();
		// From page 3 the bar centres on the current page, giving [2, 3, 4]. F appears because
		// page 1 has left the bar, and T stays while page 5 is outside it.
		assertPage(pager, 3, "n11", "[2, 3, 4]", "NPTF");
		pager.lastPage();
		// At the last page the bar stops at 5 and shows [3, 4, 5]. There is no N link, and no T
		// because page 5 is in view.
		assertPage(pager, 5, "n21", "[3, 4, 5]", "PF");
		pager.prevPage();
		assertPage(pager, 4, "n16", "[3, 4, 5]", "NPF");
		pager.setTargetPageIndex(3);
		pager.gotoPage();
		assertPage(pager, 3, "n11", "[2, 3, 4]", "NPTF");
		// Changing the sort order restarts at page 1, which in descending order begins with n23.
		pager.sortDesc();
		assertPage(pager, 1, "n23", "[1, 2, 3]", "NT");
		pager.nextPage();
		assertPage(pager, 2, "n18", "[1, 2, 3]", "NPT");
		pager.sortAsc();
		assertPage(pager, 1, "n1", "[1, 2, 3]", "NT");
	}

	@Test
	public void applicationExceptionGoesToTheCallback() {
		criterion = null;
		// The helper is built without a bar width. search returns the callback's text for the
		// failure instead of "list".
		assertEquals("error: no criterion", new PaginationHelper(this, Key.NAMES).search());
	}

	private static void assertPage(PaginationHelper pager, long page, String first, String bar, String flags) {
		assertEquals(page, pager.getCurrentPageIndex());
		assertEquals(first, pager.getResults().iterator().next());
		assertEquals(bar, pager.getCurrentPageNumberList().toString());
		assertEquals(flags, (pager.isDisplayNextLink() ? "N" : "") + (pager.isDisplayPreviousLink() ? "P" : "")
				+ (pager.isDisplayTotalNumberPages() ? "T" : "") + (pager.isDisplayFirstPage() ? "F" : ""));
	}

	public Request constructServiceRequest() throws ApplicationException {
		if (criterion == null) {
			throw new ApplicationException("no criterion");
		}
		return new Request();
	}

	public Response doSearch(Request request) {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= 23; i++) {
			names.add(criterion + i);
		}
		// Descending order only reverses n1 to n23, so n23 comes first.
		if (!request.sortAsc) {
			Collections.reverse(names);
		}
		// Page 3 starts at (3 - 1) * 5 = 10, the eleventh name, n11. Page 5 starts at 20, and
		// min(25, 23) ends it after n23.
		int from = (int) (request.pageIndex - 1) * 5;
		return new Response(names.subList(from, Math.min(from + 5, names.size())), names.size());
	}

	public String handleApplicationException(ApplicationException e) {
		return "error: " + e.getMessage();
	}

	public String redirectToSearchResultPage() {
		return "list";
	}

	static class Request implements IPaginationServiceRequest {
		private boolean sortAsc;
		private long pageIndex;
		private Date lastAccessTime;

		public int getNumberOfRecordsPerPage() {
			return 5;
		}

		public void setSortBy(String sortBy) {
		}

		public void setSortAsc(boolean sortAsc) {
			this.sortAsc = sortAsc;
		}

		public void setPageIndex(long pageIndex) {
			this.pageIndex = pageIndex;
		}

		public void setTotalNumberOfRecordsRequired(boolean totalNumberOfRecordsRequired) {
		}

		public Date getLastAccessTime() {
			return lastAccessTime;
		}

		public void setLastAccessTime(Date lastAccessTime) {
			this.lastAccessTime = lastAccessTime;
		}
	}

	static class Response implements IPaginationServiceResponse {
		private final List<String> results;
		private final long total;

		Response(List<String> results, long total) {
			// The slice is copied because subList is a view of the names list and is not
			// Serializable by itself.
			this.results = new ArrayList<String>(results);
			this.total = total;
		}

		public Collection getResults() {
			return results;
		}

		public long getNumberOfTotalRecords() {
			return total;
		}

		public Date getLastAccessTime() {
			// A fresh time is returned on each call.
			return new Date();
		}
	}
}
