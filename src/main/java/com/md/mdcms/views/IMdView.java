/*
 * Declares, with no behaviour of its own, what code outside a list view calls on it; each
 * implementing class supplies the behaviour. The operations share one view's state: its list
 * object and session id, the table viewer and tree-table columns, several refresh variants (whole
 * list, with or without headers, filtered, or limited to chosen tree items), loading further
 * children, the filter combo and fields, the selected column, and the error text and status line.
 */
package com.md.mdcms.views;

import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.TreeItemSearchData;

import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * What controllers, providers and listeners ask of an open list view (MdView and its subclasses):
 * its list object, refreshing, the filter fields, the selected column and the status line.
 */
public interface IMdView {

	IModel getViewObject();

	Integer getSessionId();

	TableViewer getTableViewer();

	void unwrapListObjectRefreshHeaders(IModel listObject, boolean refreshHeaders);

	void createTreeTableColumns();

	void adjustTreeTableColumnsAfterCollapse();

	void refresh();

	void refresh(boolean refreshHeaders);

	/**
	 * A bare null argument selects this overload, since the boolean variant takes a primitive and
	 * cannot receive null.
	 */
	void refresh(List<Object> filterObjects);

	/**
	 * Passing null for both arguments is ambiguous between this and the array/List overload, so a
	 * caller must cast at least one of them.
	 */
	void refreshSpecial(TreeItem selectedTreeItem, IModel objectToRefresh);

	void refreshSpecial(TreeItem[] selectedTreeItems, List<IModel> objectsToRefresh);

	void loadNextChildren(ITreeObject pendingMdObject);

	void loadNextChildren(ITreeObject pendingMdObject, boolean notWithJob);

	Combo getFilterCombo();

	Composite getFilterButtonComposite();

	void createFilterFieldsNew(boolean fromFilterChooserChange, List<IModel> orderedFilterObjects, boolean fromCustomFilter);

	void setFilterFieldListenerSuspended(boolean suspendFilterFieldListener);

	boolean isSuspendFilterFieldListener();

	void setSelectedColumnIndex(int selectedColumnIndex);

	void setSelectedColumnName(String selectedColumnName);

	void propagateToModel(String fieldName, String value);

	void deselectSelectFields(IModel model, String fieldName, String selected);

	void setSelectFieldsEditable(IModel modelObject, String editable);

	void clearViewObjectValues();

	void attachSpecialEventHandler();

	Text getErrorText();

	void clearStatusMessage();

	void changed();

	void closeFindDialog();

	TreeItemSearchData doSetPositionProcess(TreeItemSearchData treeItemSearchData);
}
