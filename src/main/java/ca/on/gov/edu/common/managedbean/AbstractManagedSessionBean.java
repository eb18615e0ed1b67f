/*
 * Keeps a per-session stack of exit pages so a flow can return to the page it came from. Callers
 * push a target page, then peek at it or pop it on leaving. The stack is created lazily, and a
 * page equal to the current top is not pushed again.
 */
package ca.on.gov.edu.common.managedbean;

import java.io.Serializable;
import java.util.Stack;

public class AbstractManagedSessionBean implements Serializable {

  private static final long serialVersionUID = 8296438106526047561L;
  
  private Stack<String> targetPageStack;
  
  public void addExitPage(String targetPage){
    if (targetPage != null && targetPage.trim().length() > 0 ){
      if (this.targetPageStack == null){
        this.targetPageStack = new Stack<String>();
      }
      if (this.targetPageStack.size() > 0){
        // Skips the push when the same page is already on top, so repeated entries from one page
        // leave a single entry.
        if(!targetPage.equals(this.targetPageStack.peek())){
          this.targetPageStack.push(targetPage);
        }
      }
      else{
        this.targetPageStack.push(targetPage);
      }
    }
  }
  
  public String retrieveExitPage(){
    String exitPage = null;
    if ((this.targetPageStack != null) && (this.targetPageStack.size() != 0)){
      exitPage = this.targetPageStack.pop();
    }
    else{
      // An empty or missing stack is reset to an empty one, and null is returned.
      this.targetPageStack = new Stack<String>();
    }
    return exitPage;
  }

  public String queryExitPage(){
    String exitPage = null;
    if ((this.targetPageStack != null) && (this.targetPageStack.size() > 0)){
      exitPage = this.targetPageStack.peek();
    }
    return exitPage;
  }
  
  public void clearExitPage(){
    this.targetPageStack = new Stack<String>();
  }
}
