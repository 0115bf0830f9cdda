/*
 * Decides whether a content item passes the user's filters. A bit flag selects new, expiring and
 * uncategorised items, and a set of labels selects items that carry any of those labels. One
 * match, or the item being a folder, lets it through; with no flag and no labels, every item
 * passes.
 */
package net.quaritor.mobicontrol.contentmanagement;

import java.util.Set;

import net.quaritor.mobicontrol.util.Assert;

public class ContentInfoFilters {

	public static final int FILTER_NONE = 0;
	
	public static final int FILTER_BY_NEW = 1;
	public static final int FILTER_BY_EXPIRING = 2;
	public static final int FILTER_BY_NO_CATEGORY = 4;
	/**
	 * 7 is 1|2|4, so all three flag tests are on.
	 */
	public static final int FILTER_BY_ALL = 7;
	
	private final int filterFlag;
	private final Set<String> filters;
	
	public ContentInfoFilters(final int flag, final Set<String> filters){
		Assert.notNull(filters);
		this.filterFlag = flag;
		this.filters = filters;
	}
	
	public boolean apply(final ContentInfoItem contentInfoItem){
		
		boolean returnBool = false;
		
    	if (noFiltersChecked()){
    		returnBool = true;
    	}
    	
		if (contentInfoItem.isFolder()) {
			returnBool = true;
	    }
		if (filterNew() && contentInfoItem.isNew()){
			returnBool = true;
		
		}
		if (filterExpiring() && contentInfoItem.isExpiring()) {
			returnBool = true;
		
		}
		// The else belongs to the whole condition, so labels are scanned only when the no-category
		// test fails; an unlabelled item has nothing to scan, so the result is the same.
		if (filterNoCatagory() && contentInfoItem.getLabels().size() == 0) { 
			returnBool = true; 
		
		}
		else {
			for (String label : contentInfoItem.getLabels()) {
	    		if (filters.contains(label))
	    			returnBool = true;
	    		}
			}
		return returnBool;
	}
	
	private boolean filterNoCatagory(){
		return (filterFlag & FILTER_BY_NO_CATEGORY) == FILTER_BY_NO_CATEGORY;
	}
	
	private boolean filterExpiring(){
		return (filterFlag & FILTER_BY_EXPIRING) == FILTER_BY_EXPIRING;
	}
	
	private boolean filterNew(){
		return (filterFlag & FILTER_BY_NEW) == FILTER_BY_NEW;
	}
	
	private boolean noFiltersChecked(){
		return filterFlag == FILTER_NONE && filters.isEmpty();
	}
}
