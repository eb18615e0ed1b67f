/*
 * Describes one paginated search request: the caller sets the sort column and direction, the page
 * index and whether a total count is wanted, reads the page size, and keeps a last-access time.
 */
package ca.on.gov.edu.common.service.parameter;

import java.io.Serializable;
import java.util.Date;

/**
 * Request of a paginated search service, built by the application's PaginationBeanCallback.
 */
public interface IPaginationServiceRequest extends Serializable {

	public int getNumberOfRecordsPerPage();

	public void setSortBy(String sortBy);

	public void setSortAsc(boolean sortAsc);

	public void setPageIndex(long pageIndex);

	public void setTotalNumberOfRecordsRequired(boolean totalNumberOfRecordsRequired);

	public Date getLastAccessTime();

	public void setLastAccessTime(Date lastAccessTime);
}
