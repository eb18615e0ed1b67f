package ca.on.gov.edu.common.managedbean;

import ca.on.gov.edu.common.service.parameter.IPaginationServiceRequest;
import ca.on.gov.edu.common.service.parameter.IPaginationServiceResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the state of one paged search: the service request and response, the current and target
 * page indexes, and the sort column and direction. It also keeps the total record count and the
 * page numbers to show. Total pages are derived from that count and the request's page size.
 */
public class PaginationDataHolder<Req extends IPaginationServiceRequest, Res extends IPaginationServiceResponse> implements Serializable {
	
	private static final long serialVersionUID = 1142111611533691193L;
	
	private Req serviceRequest;
	private Res serviceResponse;
	private long currentPageIndex;
	private long targetPageIndex;
	private String sortBy;
	private boolean sortAsc = true;
	/**
	 * Defaults to 10. Nothing in this class reads it apart from its getter.
	 */
	private int numberOfPaging = 10;
	/**
	 * Set by the caller and kept apart from the response. getTotalPages reads this field, not the
	 * response.
	 */
	private long numberOfTotalRecords;
	private List<Long> currentPageNumberList;
	
	public long getTotalPages() {
		// Returns 0 until both request and response are set, even if a record count has already
		// been stored.
		if (this.serviceRequest != null && this.serviceResponse != null) {
			int pageSize = serviceRequest.getNumberOfRecordsPerPage();
			// Ceiling division: 25 records at 10 per page gives 2 full pages with a remainder of
			// 5, so 3 pages. A page size of 0 throws ArithmeticException.
			long value = numberOfTotalRecords / pageSize;
			if (numberOfTotalRecords % pageSize > 0) {
				value++;
			}
			return value;
		} 
		return 0L;
	}
	
	public Req getServiceRequest() {
		return serviceRequest;
	}
	public void setServiceRequest(Req serviceRequest) {
		this.serviceRequest = serviceRequest;
	}
	public Res getServiceResponse() {
		return serviceResponse;
	}
	public void setServiceResponse(Res serviceResponse) {
		this.serviceResponse = serviceResponse;
	}
	public long getCurrentPageIndex() {
		return currentPageIndex;
	}
	public void setCurrentPageIndex(long currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}
	public String getSortBy() {
		return sortBy;
	}
	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	public long getTargetPageIndex() {
		return targetPageIndex;
	}
	public void setTargetPageIndex(long targetPageIndex) {
		this.targetPageIndex = targetPageIndex;
	}
	/**
	 * Returns null, not an empty collection, while no response is set.
	 */
	public Collection getResults() {
		if (serviceResponse != null) {
			return serviceResponse.getResults();
		} else {
			return null;
		}
	}
	public int getNumberOfPaging() {
		return numberOfPaging;
	}
	public void setNumberOfPaging(int numberOfPaging) {
		this.numberOfPaging = numberOfPaging;
	}
	public long getNumberOfTotalRecords() {
		return numberOfTotalRecords;
	}
	public void setNumberOfTotalRecords(long numberOfTotalRecords) {
		this.numberOfTotalRecords = numberOfTotalRecords;
	}
	public List<Long> getCurrentPageNumberList() {
		// Lazily creates an empty list, so this getter never returns null, even after
		// setCurrentPageNumberList(null).
		if (currentPageNumberList == null) {
			currentPageNumberList = new ArrayList<Long>();
		}
		return currentPageNumberList;
	}
	public void setCurrentPageNumberList(List<Long> currentPageNumberList) {
		this.currentPageNumberList = currentPageNumberList;
	}
	public boolean isSortAsc() {
		return sortAsc;
	}
	public void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}
}
