/*
 * Checks that the option column of a distribution level's attributes leaves a row alone when its
 * cell is opened and closed without a change. The DATYPE list has codes 1 and 2, while the row
 * holds 3, which is not in the list. The view is an anonymous subclass whose save only sets the
 * saved flag, so the test can see whether setValue tried to save.
 */
package com.md.mdcms.views.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.iseries.IseriesSession;
import com.md.mdcms.model.DistributionQueueAttribute;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.MdDistributionQueueAttributeDetailView;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The option column of a distribution level's attributes: a code that is not in the list, left
 * unchanged, is kept and not saved.
 */
class MdDistributionQueueAttributeEditingSupportTest {

	private static final Integer SESSION = 65;

	/**
	 * Set by the overridden save; it stays false unless the column calls save.
	 */
	private boolean saved;

	@Test
	void aCodeNotInTheListLeftUnchangedIsKeptAndNotSaved() {
		SelectItemData sid = new SelectItemData();
		sid.setSelectItems(new LinkedHashMap<String, SelectItem>());
		sid.setDdlValues(new String[] { "Send", "Do not send" });
		sid.setDdlCodes(new ArrayList<String>(Arrays.asList("1", "2")));
		IseriesSession session = new IseriesSession();
		session.setDdl("DATYPE", sid);
		Repository repository = new Repository(new ArrayList<Field>());
		repository.setiSeriesSession(session);
		ConnectionController.getRepositoriesWithSession().put(SESSION, repository);
		DistributionQueueAttribute row = new DistributionQueueAttribute();
		row.putField(new Field("DATYPE", "Option", "3", "true", "true", "L", 1));
		Shell shell = new Shell(Display.getDefault());
		try {
			MdDistributionQueueAttributeDetailView view = new MdDistributionQueueAttributeDetailView() {
				@Override
				public void save(IModel sourceModel) {
					saved = true;
				}
			};
			// The session id is set on the view's own view object, and the column finds the DATYPE
			// list through session 65.
			view.getViewObject().setSessionId(SESSION);
			MdDistributionQueueAttributeEditingSupport column = new MdDistributionQueueAttributeEditingSupport(
					new TableViewer(shell), 1, view);
			CellEditor editor = column.getCellEditor(row);
			// The column's value goes into the editor, and the next step sends it straight back
			// without any edit.
			editor.setValue(column.getValue(row));

			column.setValue(row, editor.getValue());

			assertEquals("3", row.getFieldValue("DATYPE"));
			assertFalse(saved);
		} finally {
			// The shell and the static map's entry are both cleaned up even when an assertion
			// fails.
			shell.dispose();
			ConnectionController.getRepositoriesWithSession().remove(SESSION);
		}
	}
}
