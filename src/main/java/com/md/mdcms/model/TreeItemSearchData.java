/*
 * Holds the options and the running state of a text search over an SWT tree: the search flags, the
 * viewer and root being searched, the current hit, the previous hit, and a list of all hits
 * collected so far with a cursor into it. A search step sets foundTreeItem, addFoundToAll appends
 * it to the list and moves the cursor, and selectNext and selectPrevious then walk the cursor over
 * the collected hits. changeBackgroundColor restyles the current hit, resetAllFoundItems restores
 * the saved font on every collected hit, and both resize the tree columns afterwards.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdUtil;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.model.MdTreeViewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.TreeItem;

public class TreeItemSearchData {

	private String searchString;

	private boolean findNext;

	private boolean forwardSearch;

	private boolean caseSensitive;

	private boolean wholeWord;

	private boolean includeSubfolders;

	private boolean includeUnloadedFrames;

	private boolean searchAllColumns;

	private IMdView view;

	private MdTreeViewer treeViewer;

	private ITreeObject rootTreeObject;

	private TreeItem rootTreeItem;

	private String searchId;

	private TreeItem lastFoundTreeItem;

	private Color backgroundColorSave;

	/**
	 * Static, so one saved font is shared by every instance: whichever instance called
	 * changeBackgroundColor or setFontSave last decides what resetAllFoundItems restores.
	 */
	private static Font fontSave;

	private String searchRandom;

	private boolean nextFrameLoaded;

	private TreeItem foundTreeItem;

	/**
	 * Stays null until the first addFoundToAll call; itemIndex is the cursor into it and starts at
	 * -1 when the list is created.
	 */
	private List<TreeItem> allFoundTreeItems;

	private int itemIndex;

	/**
	 * Clears only the current hit; lastFoundTreeItem, the collected list and the cursor are kept
	 * across calls.
	 */
	public void init() {
		foundTreeItem = null;
	}

	/**
	 * Duplicates are detected with contains, so the cursor only advances when a new item is
	 * appended. Example: the first call creates the list with index -1, adds the hit and moves the
	 * index to 0; a second call with the same hit changes nothing.
	 */
	public void addFoundToAll() {
		if (allFoundTreeItems == null) {
			allFoundTreeItems = new ArrayList<TreeItem>();
			itemIndex = -1;
		}
		if (allFoundTreeItems.contains(foundTreeItem)) {
			// already collected
		} else {
			allFoundTreeItems.add(foundTreeItem);
			itemIndex = itemIndex + 1;
		}
	}

	/**
	 * Moves the cursor forward and loads that hit into foundTreeItem; past the end it steps back
	 * and returns false, leaving foundTreeItem unchanged. Example: with two hits and index 1, the
	 * index goes to 2, size 2 is not greater, so it returns to 1 and false is returned.
	 */
	public boolean selectNext() {
		if (allFoundTreeItems != null) {
			itemIndex = itemIndex + 1;
			if (allFoundTreeItems.size() > itemIndex) {
				foundTreeItem = allFoundTreeItems.get(itemIndex);
				return true;
			}
		}
		itemIndex = itemIndex - 1;
		return false;
	}

	/**
	 * Steps back through collected hits; at index 0 it stays on the first entry.
	 */
	public void selectPrevious() {
		if (allFoundTreeItems != null && itemIndex > 0) {
			itemIndex = itemIndex - 1;
			foundTreeItem = allFoundTreeItems.get(itemIndex);
		}
	}

	/**
	 * Moves the current hit into lastFoundTreeItem and clears foundTreeItem so the next search
	 * step starts without a current hit.
	 */
	public void transferFoundToLastFound() {
		lastFoundTreeItem = foundTreeItem;
		foundTreeItem = null;
	}

	/**
	 * Needs foundTreeItem to be set. Saves the hit's background and font first so they can be
	 * restored later, then applies the registry's LABEL_10 font and resizes the columns to fit it.
	 */
	public void changeBackgroundColor() {
		backgroundColorSave = getFoundTreeItem().getBackground();
		fontSave = getFoundTreeItem().getFont();
		getFoundTreeItem().setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.LABEL_10));
		MdUtil.resizeTreeColumns(treeViewer);
	}

	/**
	 * Restores the shared saved font on every collected hit; the list and the cursor themselves
	 * are left as they are.
	 */
	public void resetAllFoundItems() {
		if (allFoundTreeItems != null) {
			for (Iterator<TreeItem> iterator = allFoundTreeItems.iterator(); iterator.hasNext();) {
				TreeItem treeItem = iterator.next();
				treeItem.setFont(fontSave);
			}
			MdUtil.resizeTreeColumns(treeViewer);
		}
	}

	/**
	 * Reads the field named by searchId from the current hit's data object; any exception, such as
	 * no current hit or data that is not an ITreeObject, yields null.
	 */
	public String getFoundText() {
		try {
			ITreeObject treeObject = (ITreeObject) foundTreeItem.getData();
			return treeObject.getFieldValue(searchId);
		} catch (Exception e) {
			return null;
		}
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public boolean isFindNext() {
		return findNext;
	}

	public void setFindNext(boolean findNext) {
		this.findNext = findNext;
	}

	public boolean isForwardSearch() {
		return forwardSearch;
	}

	public void setForwardSearch(boolean forwardSearch) {
		this.forwardSearch = forwardSearch;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isWholeWord() {
		return wholeWord;
	}

	public void setWholeWord(boolean wholeWord) {
		this.wholeWord = wholeWord;
	}

	public boolean isIncludeSubfolders() {
		return includeSubfolders;
	}

	public void setIncludeSubfolders(boolean includeSubfolders) {
		this.includeSubfolders = includeSubfolders;
	}

	public boolean isIncludeUnloadedFrames() {
		return includeUnloadedFrames;
	}

	public void setIncludeUnloadedFrames(boolean includeUnloadedFrames) {
		this.includeUnloadedFrames = includeUnloadedFrames;
	}

	public boolean isSearchAllColumns() {
		return searchAllColumns;
	}

	public void setSearchAllColumns(boolean searchAllColumns) {
		this.searchAllColumns = searchAllColumns;
	}

	public IMdView getView() {
		return view;
	}

	public void setView(IMdView view) {
		this.view = view;
	}

	public MdTreeViewer getTreeViewer() {
		return treeViewer;
	}

	public void setTreeViewer(MdTreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	public ITreeObject getRootTreeObject() {
		return rootTreeObject;
	}

	public void setRootTreeObject(ITreeObject rootTreeObject) {
		this.rootTreeObject = rootTreeObject;
	}

	public TreeItem getRootTreeItem() {
		return rootTreeItem;
	}

	public void setRootTreeItem(TreeItem rootTreeItem) {
		this.rootTreeItem = rootTreeItem;
	}

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public TreeItem getLastFoundTreeItem() {
		return lastFoundTreeItem;
	}

	public void setLastFoundTreeItem(TreeItem lastFoundTreeItem) {
		this.lastFoundTreeItem = lastFoundTreeItem;
	}

	public Color getBackgroundColorSave() {
		return backgroundColorSave;
	}

	public void setBackgroundColorSave(Color backgroundColorSave) {
		this.backgroundColorSave = backgroundColorSave;
	}

	public Font getFontSave() {
		return fontSave;
	}

	public void setFontSave(Font fontSave) {
		TreeItemSearchData.fontSave = fontSave;
	}

	public String getSearchRandom() {
		return searchRandom;
	}

	public void setSearchRandom(String searchRandom) {
		this.searchRandom = searchRandom;
	}

	public boolean isNextFrameLoaded() {
		return nextFrameLoaded;
	}

	public void setNextFrameLoaded(boolean nextFrameLoaded) {
		this.nextFrameLoaded = nextFrameLoaded;
	}

	public TreeItem getFoundTreeItem() {
		return foundTreeItem;
	}

	public void setFoundTreeItem(TreeItem foundTreeItem) {
		this.foundTreeItem = foundTreeItem;
	}

	public List<TreeItem> getAllFoundTreeItems() {
		return allFoundTreeItems;
	}

	public void setAllFoundTreeItems(List<TreeItem> allFoundTreeItems) {
		this.allFoundTreeItems = allFoundTreeItems;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

}
