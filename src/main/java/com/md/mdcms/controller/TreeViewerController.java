package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.TreeItemSearchData;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.model.MdTreeViewer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Searches an SWT tree for text. Marks inspected items with searchId data and can expand folders
 * or load further frames while it searches.
 */
public class TreeViewerController implements MdConstants {

	private static Logger LOG = LogManager.getLogger(TreeViewerController.class);

	private TreeItemSearchData g_treeItemSearchData;
	
	private IMdView g_view;
	private MdTreeViewer g_treeViewer;
	private ITreeObject g_rootTreeObject;
	private TreeItem g_rootTreeItem;
	private String g_searchString;
	private TreeItem g_lastFoundTreeItem;
	private String g_searchId;
	private String g_searchRandom;
	private boolean g_forwardSearch;
	private boolean g_findNext;
	private boolean g_wholeWord;
	private boolean g_caseSensitive;
	private boolean g_includeSubfolders;
	private boolean g_includeUnloadedFrames;
	private boolean g_searchAllColumns;
	
	private boolean g_needsExpand; 
	private ITreeObject g_treeItemObjectToExpand; 
	
	private boolean g_processSubfolder;
	
	private boolean g_needsToLoadNextFrame;
	private ITreeObject g_treeItemObjectForNextLoad; 

	private boolean g_treeItemFound;
	
	private TreeItem g_previousTreeItem;
	
	private boolean g_continueSearch;
	
	
	public TreeViewerController(TreeItemSearchData treeItemSearchData){
		g_treeItemSearchData = treeItemSearchData;
		
		g_view = treeItemSearchData.getView();
		g_treeViewer = treeItemSearchData.getTreeViewer();
		g_rootTreeObject = (TreeObject)treeItemSearchData.getRootTreeObject();
		g_rootTreeItem = treeItemSearchData.getRootTreeItem();
		g_lastFoundTreeItem = treeItemSearchData.getLastFoundTreeItem();
		g_searchString = treeItemSearchData.getSearchString();
		g_searchId = treeItemSearchData.getSearchId();
		g_searchRandom = treeItemSearchData.getSearchRandom();
		g_findNext = treeItemSearchData.isFindNext();
		g_forwardSearch = treeItemSearchData.isForwardSearch();
		g_wholeWord = treeItemSearchData.isWholeWord();
		g_caseSensitive = treeItemSearchData.isCaseSensitive();
		g_includeSubfolders = treeItemSearchData.isIncludeSubfolders(); 
		g_includeUnloadedFrames = treeItemSearchData.isIncludeUnloadedFrames(); 
		g_searchAllColumns = treeItemSearchData.isSearchAllColumns();
	}
	
	
	
	public TreeItemSearchData search() {
		
		try {
			
			// With no last found item the search starts from the root. A backward search with a
			// last found item does nothing.
			if (g_lastFoundTreeItem != null) {
				
				if (g_forwardSearch) {
					if (g_findNext) {
						
						/* no further already found item to select: continue the search behind the last found tree item */
						if (!g_treeItemSearchData.selectNext()) {
							// Search mode stays off until the walk reaches the last found item
							// again, so matching goes on behind it.
							g_continueSearch = false;
							processForwardSearch();
						}
						
					} else {

						g_treeItemSearchData.selectPrevious();
					}
				}
				
			} else {

				g_continueSearch = true;
				processRootTreeItem(g_rootTreeItem);
			}
			
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		
		return g_treeItemSearchData;
	}


	private void processForwardSearch() {
		
		/* re-start the search on the parent TreeItem of the last found TreeItem */
		TreeItem parentItem = g_lastFoundTreeItem.getParentItem();
		
		/* loop through all parentItem's TreeItems and continue from there */
		processRootTreeItem(parentItem);

		
		// The parent is marked inspected only after its children have been walked. It takes over
		// the same searchId marking as inspected items.
		parentItem.setData(g_searchId, g_searchRandom);
		ITreeObject parentTreeItemObject = (ITreeObject)parentItem.getData();
		TreeItem parentParentItem = parentItem.getParentItem();
		// Only the grandparent level is searched as well, not higher levels.
		if (parentParentItem != null) {
			
			ITreeObject parentParentTreeItemObject = (ITreeObject)parentParentItem.getData();
			
			if (parentParentTreeItemObject.getClass().equals(parentTreeItemObject.getClass())) {
				
				/* parentParentItem has the same type as parentItem: its TreeItems need to be processed as well */
				processRootTreeItem(parentParentItem);
			}
		}
	}
	
	
	/**
	 * Walks the children depth first. After a next frame is loaded it walks the same level again
	 * with search mode off, picking up behind the last inspected item.
	 */
	private void processRootTreeItem(TreeItem rootTreeItem) {
		boolean run = true;
		do {
			
			TreeItem[] treeItems = rootTreeItem.getItems();
			for (TreeItem treeItem : treeItems) {
				
				if (g_continueSearch) {
					/*  SEARCH MODE: search within this treeItem */
					
					if (g_treeItemFound) {
						break;
					}
					
					/* only inspect item, if not yet inspected, i.e. if not yet containing this search's searchId data */
					if (!g_searchRandom.equals(treeItem.getData(g_searchId))) {
						
						inspectTreeItem(treeItem);
						treeItem.setData(g_searchId, g_searchRandom);
					}
					
					if (g_treeItemFound) {
						break;
					}

					// The expand, subfolder and next-frame flags belong to the item just
					// inspected. They are cleared here or at the next inspection.
					if (g_needsExpand) {
						
						g_treeViewer.handleExpand(g_treeItemObjectToExpand, false, new NullProgressMonitor());
	
						processRootTreeItem(treeItem);
						
						g_needsExpand = false;
						
					} else if (g_processSubfolder) {
					
						processRootTreeItem(treeItem);
						
						g_processSubfolder = false;
						
					} else if (g_needsToLoadNextFrame) {
						
						g_view.loadNextChildren(g_treeItemObjectForNextLoad, true);
					}
					
				} else {
					/* NO SEARCH MODE: search does not continue yet */
					
					/* switch to search mode: search has continued from the previously inspected treeItem */
					if (g_previousTreeItem != null && treeItem.equals(g_previousTreeItem)) {
						g_continueSearch = true;
						g_previousTreeItem = null;
					
					/* switch to search mode: search has continued from this treeItem */
					} else if (treeItem.equals(g_lastFoundTreeItem)) {
						g_continueSearch = true;
					}
				}
			}
			
			// The loaded frame adds new children to this level, so the loop runs again to reach
			// them.
			if (g_needsToLoadNextFrame) {

				/* leave search mode and run through the items again, continuing behind the previously inspected treeItem */
				g_continueSearch = false;
				
				g_needsToLoadNextFrame = false;
				
			} else {
			
				run = false;
			}
			
		} while (run);
	}	
	
	
	/**
	 * Clears the action flags, then sets at most one: load the next frame, expand, or step into
	 * the subfolder. Header items and null data are skipped.
	 */
	private void inspectTreeItem(TreeItem treeItem) {

		MdLog.logDebug(LOG, "inspectTreeItem entered");

		g_needsExpand = false; 
		g_treeItemObjectToExpand = null; 

		g_processSubfolder = false;
		
		g_needsToLoadNextFrame = false;
		g_treeItemObjectForNextLoad = null;
		
		ITreeObject treeItemObject = (ITreeObject)treeItem.getData();
		MdLog.logDebug(LOG, "treeItemObject: " + treeItemObject);
		
		if (treeItemObject != null && !treeItemObject.getClass().getSimpleName().endsWith("Header")) {
			
			/* use *PendingMdObject* to extend to further frames */
			if (treeItemObject instanceof PendingMdObject && g_includeUnloadedFrames) {
				MdLog.logDebug(LOG, "treeItemObject => PendingMdObject");

				g_treeItemObjectForNextLoad = treeItemObject;
				g_needsToLoadNextFrame = true;
				
			/* use *all* TreeItems to extend search into subfolders */
			} else if (!isTreeItemValueMatch(treeItem, treeItemObject) && g_includeSubfolders && treeItemObject.hasChildren()) {
				MdLog.logDebug(LOG, "include subfolders => hasChildren");

				if (treeItemObject.hasPendingObject()) {
					/* PendingMdObject flag is set: there might be some PendingMdObject among those subfolders TreeItems */
					MdLog.logDebug(LOG, "treeItemObject => has PendingObject");

					g_treeItemObjectToExpand = treeItemObject;
					g_needsExpand = true;

				} else {
					/* TreeItem's children: PendingMdObject flag is not set on this TreeItem */
					MdLog.logDebug(LOG, "treeItemObject => has children");

					g_processSubfolder = true;
				}

			}

			// A pending frame item is not remembered, so after loading, search mode resumes from
			// the item before it.
			if (!g_needsToLoadNextFrame) {
				/* remember the inspected TreeItem to continue from there after a next frame has been loaded */
				g_previousTreeItem = treeItem;
			}
		}
		
		MdLog.logDebug(LOG, "inspectTreeItem exit");
	}	


	private boolean isTreeItemValueMatch(TreeItem treeItem, ITreeObject treeItemObject) {
		
		if (g_searchAllColumns) {

			/* search all column values */
			int columnCount = g_treeViewer.getTree().getColumnCount();
			for (int count = 0; count < columnCount; count++) {

				String textValue = treeItem.getText(count);
				MdLog.logDebug(LOG, "count: " + count + " / textValue: " + textValue);
				
				if (isValueMatchWithFieldIdOrValue(null, textValue, treeItem, treeItemObject)) {
					return true;
				}
			}
			
			return false;
			
		} else {
			
			// searchId is passed as the field id, so a single column search reads the field with
			// that id.
			return isValueMatchWithFieldId(g_searchId, treeItem, treeItemObject);
		}
	}


	private boolean isValueMatchWithFieldId(String fieldId, TreeItem treeItem, ITreeObject treeItemObject) {
		
		/* search selected column value */
		String treeItemFieldValue = null;
		// A missing or hidden field gives a null value, which never matches.
		Field field = treeItemObject.getFieldsField(fieldId);
		if (field != null) {
			if (field.canVisible()) {
				/* column must be visible to be searchable */
				treeItemFieldValue = field.getValue();
			}
		} 
		
		if (isValueMatch(treeItemFieldValue)) {
			
			g_treeItemFound = true;
			
			/* indicates last found treeItem */
			g_treeItemSearchData.setFoundTreeItem(treeItem);
			
			return true;
		}
		
		return false;
	}


	private boolean isValueMatchWithFieldIdOrValue(String fieldId, String fieldValue, TreeItem treeItem, ITreeObject treeItemObject) {
		
		/* search selected column value or the given value */
		String treeItemFieldValue = null;
		
		if (fieldId != null) {
			
			Field field = treeItemObject.getFieldsField(fieldId);
			if (field != null) {
				if (field.canVisible()) {
					/* column must be visible to be searchable */
					treeItemFieldValue = field.getValue();
				}
			} 
			
		} else if (fieldValue != null) {
			
			treeItemFieldValue = fieldValue;
		}
		
		if (isValueMatch(treeItemFieldValue)) {
			
			g_treeItemFound = true;
			
			/* indicates last found treeItem */
			g_treeItemSearchData.setFoundTreeItem(treeItem);
			
			return true;
		}
		
		return false;
	}

	
	/**
	 * Whole word compares the full value, otherwise any substring matches. Case folding uses
	 * toLowerCase with the default locale.
	 */
	private boolean isValueMatch(String fieldValue) {
		
		if (fieldValue != null) {
			if ((g_wholeWord && g_caseSensitive && fieldValue.equals(g_searchString))
					|| (g_wholeWord && !g_caseSensitive && fieldValue.equalsIgnoreCase(g_searchString))
					|| (!g_wholeWord && g_caseSensitive && fieldValue.contains(g_searchString))
					|| (!g_wholeWord && !g_caseSensitive && fieldValue.toLowerCase().contains(g_searchString.toLowerCase()))
					) {
				
				MdLog.logDebug(LOG, "found treeItem: " + fieldValue);

				return true;
			}
		}
		
		return false;
	}
}
