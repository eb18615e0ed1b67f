/*
 * Serves a name search over the fixed NAMES list by acting as the callback of PaginationHelper.
 * onload runs the helper's search. constructServiceRequest checks and normalises criterion, and
 * doSearch filters, sorts and slices one page. An ApplicationException goes to
 * handleApplicationException, which shows its text as a faces message and keeps the current view.
 */
package ca.on.gov.edu.example;

import ca.on.gov.edu.common.exception.ApplicationException;
import ca.on.gov.edu.common.managedbean.AbstractManagedBean;
import ca.on.gov.edu.common.managedbean.ConversationKey;
import ca.on.gov.edu.common.managedbean.PaginationHelper;
import ca.on.gov.edu.common.managedbean.PaginationHelper.PaginationBeanCallback;
import ca.on.gov.edu.common.service.parameter.IPaginationServiceRequest;
import ca.on.gov.edu.common.service.parameter.IPaginationServiceResponse;
import ca.on.gov.edu.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * The list page's bean (Spring scope "view"): searches NAMES by a name part, 5 a page,
 * through PaginationHelper; the helper's data holder lives in the session under NAME_LIST.
 */
public class ListBean extends AbstractManagedBean
		implements PaginationBeanCallback<ListBean.NameSearchRequest, ListBean.NameSearchResponse>, Serializable {

	private static final long serialVersionUID = 1L;

	public enum Key implements ConversationKey {
		NAME_LIST
	}

	/**
	 * There are 23 names and each contains an "a", so the default criterion matches all of them
	 * and fills 5 pages: 5, 5, 5, 5 and 3.
	 */
	static final List<String> NAMES = Arrays.asList("Nathan", "Maria", "Laura", "Karen", "Jacob", "Isabel",
			"Hannah", "Grace", "Frank", "Diana", "Daniel", "Clara", "Charles", "Carla", "Brian", "Barbara",
			"Anna", "Andrew", "Amanda", "Alice", "Adam", "Abigail", "Aaron");

	private String criterion = "a";

	/**
	 * Being transient, the pager is not serialized with the view-scoped bean. getPager rebuilds it
	 * on first use after the bean is restored, with a page bar 3 numbers wide.
	 */
	private transient PaginationHelper pager;

	public PaginationHelper getPager() {
		if (pager == null) {
			pager = new PaginationHelper(this, Key.NAME_LIST, 3);
		}
		return pager;
	}

	@Override
	public String onload() {
		return getPager().search();
	}

	public NameSearchRequest constructServiceRequest() throws ApplicationException {
		if (StringUtil.isEmpty(criterion)) {
			throw new ApplicationException("Enter a part of a name to search for.");
		}
		// The criterion is trimmed and lower-cased here because doSearch compares it with
		// lower-cased names. For example, " Ann " becomes "ann" and matches Anna and Hannah.
		return new NameSearchRequest(criterion.trim().toLowerCase());
	}

	public NameSearchResponse doSearch(NameSearchRequest criteria) throws ApplicationException {
		List<String> found = new ArrayList<String>();
		for (String name : NAMES) {
			if (name.toLowerCase().contains(criteria.namePart)) {
				found.add(name);
			}
		}
		// Names are sorted in natural String order, and the list is reversed afterwards when the
		// sort is descending.
		Collections.sort(found);
		if (!criteria.sortAsc) {
			Collections.reverse(found);
		}
		// Pages count from 1, so the index must be 1 or more for from to stay non-negative. With
		// all 23 names, page 5 gives from = min(20, 23) = 20 and to = min(25, 23) = 23, three
		// names. Page 6 gives from = to = 23, an empty page.
		int from = (int) Math.min((criteria.pageIndex - 1) * criteria.getNumberOfRecordsPerPage(), found.size());
		int to = Math.min(from + criteria.getNumberOfRecordsPerPage(), found.size());
		// The slice is copied because subList returns a view of found, and the response must be
		// Serializable on its own.
		return new NameSearchResponse(new ArrayList<String>(found.subList(from, to)), found.size());
	}

	public String handleApplicationException(ApplicationException e) {
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(e.getMessage()));
		// A null outcome keeps JSF on the current view, where the message is shown.
		return null;
	}

	public String redirectToSearchResultPage() {
		// Returning null keeps the results on the current view instead of moving to another page.
		return null;
	}

	public String getCriterion() {
		return criterion;
	}

	public void setCriterion(String criterion) {
		this.criterion = criterion;
	}

	public static class NameSearchRequest implements IPaginationServiceRequest {
		private static final long serialVersionUID = 1L;
		private final String namePart;
		private boolean sortAsc = true;
		private long pageIndex;
		private Date lastAccessTime;

		NameSearchRequest(String namePart) {
			this.namePart = namePart;
		}

		public int getNumberOfRecordsPerPage() {
			return 5;
		}

		/**
		 * Results are ordered by name only, so the requested column is ignored.
		 */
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

	public static class NameSearchResponse implements IPaginationServiceResponse {
		private static final long serialVersionUID = 1L;
		private final List<String> results;
		private final long numberOfTotalRecords;
		/**
		 * The time is stamped when the response is built, at the end of each doSearch.
		 */
		private final Date lastAccessTime = new Date();

		NameSearchResponse(List<String> results, long numberOfTotalRecords) {
			this.results = results;
			this.numberOfTotalRecords = numberOfTotalRecords;
		}

		public Collection getResults() {
			return results;
		}

		public long getNumberOfTotalRecords() {
			return numberOfTotalRecords;
		}

		public Date getLastAccessTime() {
			return lastAccessTime;
		}
	}
}
