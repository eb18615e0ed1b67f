package ca.on.gov.edu.common.service.parameter;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Response of a paginated search service: one page of results and the total number of records.
 */
public interface IPaginationServiceResponse extends Serializable {

	public Collection getResults();

	/**
	 * The count over all pages, not the size of getResults.
	 */
	public long getNumberOfTotalRecords();

	public Date getLastAccessTime();
}
