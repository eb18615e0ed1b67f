/*
 * Contract for paged, sortable search screens. Action methods return JSF outcome strings for
 * searching, sorting and moving between pages. Getters expose page indexes, totals, the list of
 * page numbers and the current results for the view.
 */
package ca.on.gov.edu.common.managedbean;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface Pageable {

  /**
   * Action methods return a navigation outcome string, and by JSF convention null keeps the
   * current view.
   */
  public String search();

  public String sortAsc();

  public String sortDesc();

  public void setSortBy(String sortBy);

  public String getSortBy();

  public String nextPage();

  public String prevPage();

  public String firstPage();

  public String lastPage();

  public long getTargetPageIndex();

  public void setTargetPageIndex(long targetPageIndex);

  public String gotoPage();

  public long getCurrentPageIndex();

  public void setCurrentPageIndex(long currentPageIndex);

  public long getTotalPages();

  public long getNumberOfTotalRecords();

  public List<Long> getCurrentPageNumberList();

  public Collection<Serializable> getResults();

  public boolean isDisplayPreviousLink();

  public boolean isDisplayNextLink();

  public boolean isDisplayTotalNumberPages();

  public boolean isDisplayFirstPage();

  public void clear();
  
  public void refresh();
}
