/*
 * Shows the attribute rows of one distribution level in a three-column table, with the second
 * column edited in place through MdDistributionQueueAttributeEditingSupport. setInput takes a list
 * loaded by the caller and uses its trigger object as the parent record. It also passes the
 * trigger's session id to the label provider, which uses it to fetch drop-down texts. save merges
 * the trigger's fields with the edited row's fields and sends them with the update function and
 * its key list through the middleware. It then shows the reply messages, reloads the list from the
 * trigger object and calls setInput again. action1 and action2 only open an information box.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DistributionQueueAttribute;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.provider.MdDistributionQueueAttributeEditingSupport;
import com.md.mdcms.views.provider.MdViewContentProvider;
import com.md.mdcms.views.provider.MdViewLabelProviderModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;

public class MdDistributionQueueAttributeDetailView extends MdView {

	public static final String ID = "com.md.mdcms.views.MdDistributionQueueAttributeDetailView";
	/**
	 * Internal column names, filled by createDetailTableColumns: index 0 is the attribute, 1 is
	 * the value and 2 is the exception.
	 */
	private String[] props;
	/**
	 * The update function name is used twice: to look up the key field names and as the FUNCTION
	 * value sent with each update.
	 */
	private static String UPDATE_FUNCTION = "C.DSTA.UPD";
	private static String[] PROPERTY = new String[] { "MDCMS Attribute", "Option" };
	private static String VALUE = "Value";
	private static String EXCEPTION = "Exception";
	private Action action1;
	private Action action2;

	class ViewLabelProvider extends MdViewLabelProviderModel {
		/**
		 * Drop-down items are fetched the first time a DATYPE cell is drawn and never reset, so
		 * every row uses the list for the first field and session seen.
		 */
		Map<String, SelectItem> editorModel;

		public String getColumnText(Object element, int columnIndex) {
			IModel el = (IModel) element;
			if (columnIndex == 0)
				return el.getFields().get("MDOBJA").getValue();
			else if (columnIndex == 1) {
				Field field = el.getFields().get("DATYPE");
				if (editorModel == null) {
					editorModel = MdStore.getDdl(g_sessionId, field).getSelectItems();
				}
				String ddlValue;
				// If a code has no entry in the list, get returns null; the resulting exception is
				// caught and the cell is left empty.
				try {
					ddlValue = editorModel.get(field.getValue()).getDdlValue();
				} catch (Exception ex) {
					ddlValue = "";
				}
				return ddlValue;
			} else
				return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public Image getImage(Object obj) {
			// Every element gets the same shared workbench image.
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS");
		}
	}

	public MdDistributionQueueAttributeDetailView() {
		super();
		// An empty DistributionQueueAttribute stands in until setInput replaces it with the loaded
		// list.
		g_viewObject = new DistributionQueueAttribute();
	}

	public void createPartControl(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);

		g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		g_tableLabel.setLayoutData(layoutData);

		g_tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		createDetailTableColumns();
		g_tableViewer.setLabelProvider(new ViewLabelProvider());
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		layoutData.verticalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(layoutData);
		// The view site is only the first input; setInput later swaps in the attribute list or
		// null.
		g_tableViewer.setInput(getViewSite());
		// Kept so setInput can show response messages under this composite.
		g_parent = parent;

	}

	protected void createDetailTableColumns() {
		Table table = g_tableViewer.getTable();

		// The headers read "MDCMS Attribute", "Option" and blank, while props records "MDCMS
		// Attribute", "Value" and "Exception".
		props = new String[3];
		TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
		tvc.getColumn().setText(PROPERTY[0]);
		props[0] = PROPERTY[0];
		tvc.getColumn().setWidth(300);
		tvc.getColumn().setResizable(true);
		tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
		tvc.getColumn().setText(PROPERTY[1]);
		props[1] = VALUE;
		tvc.getColumn().setWidth(200);
		tvc.getColumn().setResizable(true);
		// Only column 1 gets editing support, so it is the only column that can be edited.
		tvc.setEditingSupport(new MdDistributionQueueAttributeEditingSupport(g_tableViewer, 1, this));
		tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);
		tvc.getColumn().setText("");
		props[2] = EXCEPTION;
		tvc.getColumn().setWidth(500);
		tvc.getColumn().setResizable(true);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_tableViewer.getControl());
		g_tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_tableViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(this.action1);
		manager.add(new Separator());
		manager.add(this.action2);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(this.action1);
		manager.add(this.action2);
		manager.add(new Separator("additions"));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(this.action1);
		manager.add(this.action2);
	}

	protected void makeActions() {
		this.action1 = new Action() {
			public void run() {
				showMessage("Action 1 executed");
			}
		};
		this.action1.setText("Action 1");
		this.action1.setToolTipText("Action 1 tooltip");
		this.action1.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor("IMG_OBJS_INFO_TSK"));

		this.action2 = new Action() {
			public void run() {
				showMessage("Action 2 executed");
			}
		};
		this.action2.setText("Action 2");
		this.action2.setToolTipText("Action 2 tooltip");
		this.action2.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor("IMG_OBJS_INFO_TSK"));
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(g_tableViewer.getControl().getShell(), "MdDistributionQueueDetailsView", message);
	}

	public void setFocus() {
		g_tableViewer.getControl().setFocus();
	}

	public void save(IModel sourceModel) {
		// Key field names come from the definition of the update function.
		List<String> SELUPD_KEYS = MdStore.getFunctionDetail(UPDATE_FUNCTION).getModel_keys();
		try {
			// A fresh instance of the row's class is created, which requires a public no-argument
			// constructor.
			IModel modelForUpdate = sourceModel.getClass().newInstance();
			modelForUpdate.setSessionId(g_triggerObject.getSessionId());
			LinkedHashMap<String, Field> fields = new LinkedHashMap<>();
			fields.putAll(g_triggerObject.getFields());
			// Trigger fields go in first and row fields second, so a row field with the same name
			// replaces the trigger's value.
			fields.putAll(sourceModel.getFields());
			modelForUpdate.setFields(fields);
			Operation updateOperation = new Operation();
			Container globalContainer = new Container("GLOBAL");
			globalContainer.add(FIELD_LANGID);
			// The thread comes from the current view object's response, so setInput must already
			// have run.
			globalContainer.addField("THREAD", g_viewObject.getResponseOperation().getThread());
			globalContainer.addField("FUNCTION", UPDATE_FUNCTION);
			updateOperation.add(globalContainer);
			Container keyContainer = new Container("KEYLIST");
			// Values are taken from the merged fields using the function's key names.
			keyContainer.setKeys(modelForUpdate.getKeys(SELUPD_KEYS));
			updateOperation.add(keyContainer);
			Operation inOperation = ConnectionController.runMiddleware(modelForUpdate, Operation.class, updateOperation,
					"updateDistributionQueueAttributeDetailModel_OP_");
			inOperation.showMessages();
			// The whole list is reloaded from the trigger object, so the table shows the stored
			// state rather than the edited values.
			IModel listObject = ListDataController.loadBasicList(g_triggerObject, g_viewObject.getClass());
			setInput(listObject);
			g_tableViewer.refresh();
			setFocus();
		} catch (Exception e) {
			// Failures are printed and shown in a dialog; the table keeps its previous input.
			e.printStackTrace();
			MessageDialog.openError(g_tableViewer.getControl().getShell(), "MdDistributionQueueDetailsView",
					"The attribute could not be saved: " + e);
		}
	}

	public void setInput(IModel listObject) {
		g_viewObject = listObject;
		// The trigger object must be read before its session id can be passed to the label
		// provider.
		g_triggerObject = listObject.getTriggerObject();
		((MdViewLabelProviderModel) g_tableViewer.getLabelProvider()).setSessionId(g_triggerObject.getSessionId());
		// A null or empty list clears the table by setting its input to null.
		if ((listObject.getList() != null) && (listObject.getList().size() > 0))
			g_tableViewer.setInput(listObject.getList());
		else
			g_tableViewer.setInput(null);
		setTableLabel("Attribute", false, true, false);
		g_tableViewer.refresh();
		// Needs g_parent, so createPartControl must have run before the first setInput.
		listObject.getResponseOperation().showMessages(g_parent);
	}
}
