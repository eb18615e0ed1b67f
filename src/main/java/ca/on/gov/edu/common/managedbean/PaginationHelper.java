package ca.on.gov.edu.common.managedbean;

import ca.on.gov.edu.common.exception.ApplicationException;
import ca.on.gov.edu.common.service.parameter.IPaginationServiceRequest;
import ca.on.gov.edu.common.service.parameter.IPaginationServiceResponse;
import ca.on.gov.edu.common.web.util.JSFUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * @see Pageable
 * 
 * 
 * This class can be used independently or it can also be plugged into other
 * managed bean by following "Has A" design pattern.
 *
 */
public class PaginationHelper implements Pageable {

	/**
	 * The holder lives in the HTTP session under this key's name, so helpers built with the same
	 * key share one paging state.
	 */
	private ConversationKey conversationKey;

	/**
	 * 
	 * Callback method for calling actual business service for pagination.
	 */
	protected PaginationBeanCallback paginationBeanCallback;


	/**
	 *  
	 * This data holder will be held in session scope.
	 */
	protected PaginationDataHolder paginationDataHolder;

	/**
	 * Constructor for creating a helper/delegation class that will be plugging into other ManagedBean class.
	 * The caller has to make sure the given conversationKey is not the same ConversationKey is used for other purposes
	 * in the given ManagedBean class.
	 * 
	 * @param paginationBeanCallback callback that performs the actual search
	 * @param conversationKey be sure not to have the name conflict with other conversationKey name in the session
	 */
	public PaginationHelper(PaginationBeanCallback paginationBeanCallback, ConversationKey conversationKey) {
		
		this.conversationKey = conversationKey;
		// Two helpers built with the same key share one holder, whether in one bean or in
		// different beans.
		String pagerKey = this.conversationKey.name();

		HttpSession session = this.getHttpSession();
		// Reuses the holder from an earlier request in this session, so paging survives between
		// requests.
		paginationDataHolder = (PaginationDataHolder) session.getAttribute(pagerKey);

		//create the data holder and keep it in the session if there is none yet.
		if (paginationDataHolder == null) {
			paginationDataHolder = new PaginationDataHolder();
			session.setAttribute(pagerKey, paginationDataHolder);
		}
		
		this.paginationBeanCallback = paginationBeanCallback;
	}

	/**
	 * Constructor
	 * 
	 * @param paginationBeanCallback callback that performs the actual search
	 * @param conversationKey Conversation Identifier
	 * @param numberOfPaging Number of page index to display at once
	 */
	public PaginationHelper(PaginationBeanCallback paginationBeanCallback, ConversationKey conversationKey, int numberOfPaging) {
		this(paginationBeanCallback, conversationKey);
		// This writes to the shared session holder, so it changes the page bar size for every
		// helper using this key.
		paginationDataHolder.setNumberOfPaging(numberOfPaging);
	}
	
	@SuppressWarnings("unchecked")
	public <Req extends IPaginationServiceRequest> Req getServiceRequest() {
		if (paginationDataHolder == null)
			return null;

		return (Req) paginationDataHolder.getServiceRequest();
	}

	@SuppressWarnings("unchecked")
	public <Res extends IPaginationServiceResponse>Res getServiceResponse() {
		if (paginationDataHolder == null)
			return null;

		return (Res) paginationDataHolder.getServiceResponse();
	}

	protected HttpSession getHttpSession() {
		// getSession() creates a session if none exists, so the constructor always has a session
		// to store the holder in.
		return JSFUtil.getHttpServletRequest().getSession();
	}
	protected String doSearch(long targetPageIndex) {
		return doSearch(targetPageIndex, false);
	}

	/**
	 * Entry point for all pagination requests.
	 * All index are starting from 1, not 0.
	 *  
	 * @param targetPageIndex Page index (start with 1)
	 * @param searchFromStart true to build a new request and count the total number of records
	 * @return Result page
	 */
    protected String doSearch(long targetPageIndex, boolean searchFromStart) {
    	
    	// When searchFromStart is false, this relies on a request stored by an earlier search.
    	IPaginationServiceRequest req = null;
    	
    	if (searchFromStart ) {
    		try {
    			req = paginationBeanCallback.constructServiceRequest();
    		} catch (ApplicationException e) {
    			return paginationBeanCallback.handleApplicationException(e);
    		}
    	} else {
    		req = this.paginationDataHolder.getServiceRequest();
    	}
    	
    	// Sort and page index are applied before the callback so that a reused request reflects
    	// the latest user choices.
    	req.setSortBy(this.getSortBy()); 		
    	req.setSortAsc(this.paginationDataHolder.isSortAsc());
    	req.setPageIndex(targetPageIndex);
    	req.setTotalNumberOfRecordsRequired(searchFromStart);
    	
    	//stamp the request with the current time when none is set yet.
    	if (req.getLastAccessTime() == null) {
    		req.setLastAccessTime(new Date());
    	}
    	
		IPaginationServiceResponse res;
		try {
			res = paginationBeanCallback.doSearch(req);
		} catch (ApplicationException e) {
			return paginationBeanCallback.handleApplicationException(e);
		}
		
		req.setLastAccessTime(res.getLastAccessTime());
        
		paginationDataHolder.setServiceRequest(req);
		paginationDataHolder.setServiceResponse(res);
		paginationDataHolder.setCurrentPageIndex(targetPageIndex);

		// The total is counted and stored only on a new search. Later page moves keep the old
		// total.
		if (searchFromStart) { //new search from 1
			paginationDataHolder.setNumberOfTotalRecords(res.getNumberOfTotalRecords());
			calculatePageNumberBar(targetPageIndex);
			return paginationBeanCallback.redirectToSearchResultPage();
		} else {
			// A null outcome keeps the user on the current view.
			return null;
		}
	}

	/**
	 * Builds the page number bar. For example, with 10 links, 50 pages and target 12, the start is
	 * 12 - 4 = 8, giving 8..17. With target 48, 48 + 5 - 1 = 52 is not below 50, so the bar is
	 * pinned to 41..50. When there are fewer pages than links, it shows 1..totalPages, and no
	 * pages gives an empty list.
	 */
	protected void calculatePageNumberBar(long targetPageIndex){
		
		List<Long> pageNumberList = new ArrayList<Long>();
		int numberOfPaging = paginationDataHolder.getNumberOfPaging();
		long totalPages = paginationDataHolder.getTotalPages();

		int halfOfPagingCount = numberOfPaging / 2;
		paginationDataHolder.setCurrentPageNumberList(pageNumberList);

		int maxPaging = 0;	
		if (numberOfPaging > totalPages) {
			maxPaging = (int) totalPages;
		} else {
			maxPaging = numberOfPaging;
		}
		
		long startPageNumber=1;
		if ((targetPageIndex > halfOfPagingCount) && (totalPages > numberOfPaging)) {
			if (totalPages > (targetPageIndex + halfOfPagingCount+ (numberOfPaging % 2) - 1)) {
				startPageNumber = targetPageIndex- (halfOfPagingCount - 1);
			} else {
				startPageNumber = totalPages - (numberOfPaging - 1);
			}
		}

		for (int i = 0; i < maxPaging; i++) {
			pageNumberList.add(startPageNumber + i);
		}

		paginationDataHolder.setCurrentPageNumberList(pageNumberList);

	}
	
	
	//Interface Methods----------------------------------
	
	/** Any running conversation has to be forced to killed by calling this method. */
	public void clear() {
		paginationDataHolder.setCurrentPageIndex(0);
		paginationDataHolder.setCurrentPageNumberList(null);
		paginationDataHolder.setNumberOfTotalRecords(0);
		paginationDataHolder.setServiceRequest(null);
		paginationDataHolder.setServiceResponse(null);
		paginationDataHolder.setSortBy(null);
		paginationDataHolder.setTargetPageIndex(0);
	}

	/** 
	 * This provides refreshing the result set (re-query) for current page.
	 */
	public void refresh() {
		// A page index of 0 means nothing has been loaded yet, for example after clear().
		long targetPageIndex = getCurrentPageIndex();
		if (targetPageIndex > 0) {
			doSearch(targetPageIndex);
		}
    }

	/**
	 * Return the index of the current page.
	 * @return current page index
	 */
	public long getCurrentPageIndex() {
		return this.paginationDataHolder.getCurrentPageIndex();
	}

	public long getNumberOfTotalRecords() {
		return this.paginationDataHolder.getNumberOfTotalRecords();
	}
	
	/**
	 * Return the record set for current page.
	 * @return Collection<Serializable>
	 */
	@SuppressWarnings("unchecked")
	public Collection<Serializable> getResults() {
		return this.paginationDataHolder.getResults();
	}

	public String getSortBy() {
		return this.paginationDataHolder.getSortBy();
	}

	public long getTargetPageIndex() {
		return this.paginationDataHolder.getTargetPageIndex();
	}

	public long getTotalPages() {
		return this.paginationDataHolder.getTotalPages() ;
	}

	public String gotoPage() {
		// Like the other moves, the bar is computed from the page just before the target.
		calculatePageNumberBar(this.getTargetPageIndex()-1);
		return doSearch(this.getTargetPageIndex());
	}

	public String firstPage() {
		long totalPages = getTotalPages();
		if(this.paginationDataHolder.getNumberOfPaging() < totalPages){
			calculatePageNumberBar(1);
		}
		return doSearch(1);
	}

	public String lastPage() {
		long totalPages = getTotalPages();
		if(this.paginationDataHolder.getNumberOfPaging() < totalPages) {
			calculatePageNumberBar(totalPages - 1);
		}
		return doSearch(totalPages);
	}

	public String nextPage() {
		
		long totalPages = getTotalPages();
		long targetPageIndex = getCurrentPageIndex();
		// The bar is recalculated only while a next page exists. The search is always made.
		if (targetPageIndex < totalPages){
			calculatePageNumberBar(targetPageIndex);
		}
		return doSearch(targetPageIndex + 1L);
	}

	public String prevPage() {
		long targetPageIndex = getCurrentPageIndex();
		if (targetPageIndex > 1) {
			calculatePageNumberBar(targetPageIndex - 2);
		}
		return doSearch(targetPageIndex - 1L);
	}

	/**
	 * The new search will be performed from the first page using a serviceRequest object built by the callback.
	 */
	public String search() {
		return doSearch(1, true);
	}

	public void setCurrentPageIndex(long targetPageIndex) {
		this.paginationDataHolder.setCurrentPageIndex(targetPageIndex);
	}

	public void setSortBy(String sortBy) {
		this.paginationDataHolder.setSortBy(sortBy);
	}


	public void setTargetPageIndex(long targetPageIndex) {
		this.paginationDataHolder.setTargetPageIndex(targetPageIndex);
	}

	/**
	 * Reuses the stored request and returns to page 1 without recounting the total. sortDesc works
	 * the same way.
	 */
	public String sortAsc() {
		this.paginationDataHolder.setSortAsc(true);
		calculatePageNumberBar(1);
		return doSearch(1, false);
	}

	public String sortDesc() {
		this.paginationDataHolder.setSortAsc(false);
		calculatePageNumberBar(1);
		return doSearch(1, false);
	}

	public List<Long> getCurrentPageNumberList() {
		return this.paginationDataHolder.getCurrentPageNumberList();
	}

	public boolean isDisplayNextLink() {
		
		List<Long> pageNumbers = getCurrentPageNumberList();
		
		// There is no bar before the first search or after clear(), so no links are shown.
		if(pageNumbers == null || pageNumbers.size() == 0){
			return false;
		}
			
		if (this.getTotalPages() > this.getCurrentPageIndex()){
			return true;
		}else {

			return false;
		}

	}

	public boolean isDisplayPreviousLink() {
		List<Long> pageNumbers = getCurrentPageNumberList();
		if(pageNumbers == null || pageNumbers.size() == 0){
			return false;
		}

		if (1L != this.getCurrentPageIndex() ){
			return true;
		} else {
			return false;
		}

	}

	public boolean isDisplayTotalNumberPages() {
		List<Long> pageNumbers = getCurrentPageNumberList();
		if(pageNumbers == null || pageNumbers.size() == 0){
			return false;
		}
					
		// True when the last page lies beyond the visible bar.
		if (this.getTotalPages() > pageNumbers.get(pageNumbers.size()-1) ){
			return true;
		} else {
			return false;
		}
	}

	public boolean isDisplayFirstPage() {
		List<Long> pageNumbers = getCurrentPageNumberList();
		if(pageNumbers == null || pageNumbers.size() == 0){
			return false;
		}
		// True when the bar has scrolled past page 1.
		if (1L != pageNumbers.get(0) ){
			return true;
		}else {
			return false;
		}
	}

	public interface PaginationBeanCallback<Req extends IPaginationServiceRequest, Res extends IPaginationServiceResponse>{
		
		/**
		 * Build the service request for a new search.
		 * @return service request
		 */
		public Req constructServiceRequest() throws ApplicationException;

		/**
		 * Perform a search according to Criteria.
		 * @param criteria service request
		 * @return service response
		 */
		public Res doSearch(Req criteria)throws ApplicationException;
		
		public String handleApplicationException(ApplicationException e);
		
		/**
		 * return navigation case for a list screen.
		 * @return navigation case
		 */
		public String redirectToSearchResultPage();
		
	}

	/**
	 * Normally you don't need to call this method directly.
	 * @return Internal PaginationDataHolder for this conversation pagination.
	 */
	@Deprecated
	public PaginationDataHolder getPaginationDataHolder() {
		return paginationDataHolder;
	}	

}
