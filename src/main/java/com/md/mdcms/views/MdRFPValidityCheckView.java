/*
 * Shows the outcome of an RFP validity check as a table, with a yellow read-only info line above
 * it and Cancel, Continue and Refresh buttons below. The table is filled by setInput, either at
 * creation from a transfer model in MdStore or after Refresh or Continue reloads the list through
 * ListDataController. After a reload, an empty control field value keeps the view open with the
 * new rows. Any other value is handed to the RFP editor as a SUBMIT redo, and the view is then
 * hidden. Cancel, that hand-off and the editor re-enable in dispose all go through the
 * RFPController given by setRfpController, and each step is skipped while it is null.
 */
package com.md.mdcms.views;

import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RFPController;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * View listing the result of an RFP validity check,
 * with buttons to cancel, continue or refresh.
*/

public class MdRFPValidityCheckView extends MdListView {

	/**
	 * Passed to the superclass as the part id and used as the key when restoring saved view state.
	 */
	public static final String ID = "com.md.mdcms.views.MdRFPValidityCheckView";
	
    private Action actionRefresh;
    private RFPController rfpController;

	private Text infoLabel;
    private Button btnCancel;
    private Button btnContinue;
    private Button btnRefresh;

    public MdRFPValidityCheckView()
	{
		super(MdRFPValidityCheckView.ID);
		// The thread and class of this model are used to load lists in refresh and doContinue, and
		// it is passed as the view object when building context-menu options.
		this.g_viewObject = new RFPValidityCheck();
		
	}
	public void init(IViewSite site) throws PartInitException
	{
        super.init(site);
    }
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		// Saved state is restored before the site is initialised.
		this.restoreViewState(memento, MdRFPValidityCheckView.ID);
		init(site);
	}

	public void createPartControl(Composite parent)
	{
    	
		GridLayout layout = new GridLayout();
		// Three columns let the table label, info line and table each span the full width with
		// span 3, while each button takes one column so all three sit in one row.
		layout.numColumns = 3;
		layout.verticalSpacing = 4;
    	layout.marginWidth = 0;
    	layout.marginHeight = 2;
		parent.setLayout(layout);
    	
    	g_tableLabel = LabelFactory.createViewTableLabel(parent, 1);
    	GridData optionData = new GridData();
    	optionData.horizontalSpan = 3;
    	optionData.grabExcessHorizontalSpace = true;
    	optionData.horizontalAlignment = SWT.FILL;
    	g_tableLabel.setLayoutData(optionData);
    	
    	// Single-line and read-only, so the user cannot edit it; its text is only set in setInput.
    	infoLabel = new Text(parent, (SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE));
    	infoLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
    	infoLabel.setFont(Font.getFontRegistry().get(Font.WARN_LABEL_9));
		optionData = new GridData();
    	optionData.horizontalSpan = 3;
    	optionData.grabExcessHorizontalSpace = true;
    	optionData.horizontalAlignment = SWT.FILL;
    	infoLabel.setLayoutData(optionData);
    	
    	g_tableViewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    	g_tableViewer.setContentProvider(new MdViewContentProvider());
    	g_tableLabelProvider = new MdListViewLabelProvider();
    	g_tableViewer.setLabelProvider(g_tableLabelProvider);
    	g_tableSortListener = new TableSortListener();
    	
    	// Use a HashMap to cache the table items, since table rows
    	// will be retrieved on demand
    	g_tableViewer.setUseHashlookup(true);
		g_tableViewer.setInput(getViewSite());
		optionData = new GridData();
		optionData.horizontalSpan = 3;
		optionData.grabExcessHorizontalSpace = true;
		optionData.grabExcessVerticalSpace = true;
		optionData.horizontalAlignment = SWT.FILL;
		optionData.verticalAlignment = SWT.FILL;
		g_tableViewer.getControl().setLayoutData(optionData);
    	
		// One GridData instance is shared by all three buttons; each grabs horizontal space and
		// fills its cell, so the buttons split the row.
		optionData = new GridData();
    	optionData.horizontalSpan = 1;
    	optionData.grabExcessHorizontalSpace = true;
    	optionData.horizontalAlignment = SWT.FILL;
    	optionData.verticalAlignment = SWT.FILL;
    	
    	ButtonMouseListener ml = new ButtonMouseListener();
    	
    	btnCancel = new Button(parent, SWT.PUSH);
		btnCancel.setText("Cancel");
    	// The "function" key is read back by ButtonMouseListener to choose which action the button
    	// runs.
    	btnCancel.setData("function","CANCEL");
		btnCancel.setLayoutData(optionData);
    	btnCancel.addMouseListener(ml);

    	btnContinue = new Button(parent, SWT.PUSH);
    	btnContinue.setText("Continue");
    	// Stays disabled until setInput finds that the loaded model allows CONTINUE.
    	btnContinue.setEnabled(false);
    	btnContinue.setData("function","CONTINUE");
    	btnContinue.setLayoutData(optionData);
    	btnContinue.addMouseListener(ml);

    	btnRefresh = new Button(parent, SWT.PUSH);
    	btnRefresh.setText("Refresh");
    	btnRefresh.setData("function","REFRESH");
    	btnRefresh.setLayoutData(optionData);
    	btnRefresh.addMouseListener(ml);
    	
    	g_parent = parent;
		// check if there is a transfer model on the store,
		// if so use this to set the view	
		if (MdStore.hasTransferModel()) {		    		    		
		    // With a transfer model present, the view is filled at once with headers rebuilt;
		    // otherwise the table stays empty until a refresh.
		    setInput((ITreeObject) MdStore.getTransferModel(), true);
		}
		
		hookListeners();
		// makeActions must run before the context menu, action bars and fillActions use
		// actionRefresh, or they would add a null action.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		    	
	}

    /**
     * Picks the action from the button's "function" data; any value other than REFRESH or CONTINUE
     * falls through to cancel.
     */
    class ButtonMouseListener extends MouseAdapter {
    	public void mouseDown(MouseEvent e)
    	{
    		String function = (String)((Button)e.getSource()).getData("function");
    		try{
    			if ("REFRESH".equals(function)) {
    				refresh();
    			}else if ("CONTINUE".equals(function)) {
    				doContinue();
    			}else {
    				doCancel();
    			}
    				
    	    	        		
    		}catch (Exception ex) {
    			// Any exception from the chosen action is reported as a message with the function
    			// name as its text, so the listener itself does not throw.
    			new MdMessage(g_sessionId, Integer.valueOf(30),function,ex,true);
    		}
    		
    	}
    }
    
    /**
     * g_actionlist is passed to OptionListController when the context menu is built, so an option
     * keyed REFRESH can run actionRefresh.
     */
    protected void fillActions() {
    	// Store callable actions in hashmap to use in controller
    	g_actionlist.put("REFRESH",actionRefresh);
    	
    }
    protected void hookListeners(){
    		
		
    }
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens and rebuilt by fillContextMenu, so the options
		// follow the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				MdRFPValidityCheckView.this.fillContextMenu(manager);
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
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
    	// The selection is brought up to date first, so getSelectedObjectInView gives the row the
    	// options are built for.
    	setTableViewerSelection();
    	OptionListController.getOptionListFor(g_actionlist, manager,g_viewObject,getSelectedObjectInView(),null);

	}

	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);

	}

	protected void makeActions() {
			    	
		// Errors are logged and shown as a message rather than passed on to the action framework.
		actionRefresh = new Action() {
			public void run() {
				try {
					refresh();
				}catch (Exception e) {
    				MdLog.logError("Error: actionRefresh", e);
  					new MdMessage(g_sessionId, Integer.valueOf(30),"Problem refreshing RFP ValidityCheck view", e,true);
				}
			}
		};
		actionRefresh.setText("Refresh RFP ValidityCheck View");
		actionRefresh
				.setToolTipText("Refresh RFP ValidityCheck View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));
		
    	
			    	
	}

	
	public void setFocus()
	{
		getSite().getPage().activate(this);
	}
	
	/**
	 * Re-enables the RFP editor view when a controller is set; any error there is only logged, so
	 * super.dispose still runs.
	 */
	public void dispose(){
		try {
			if (rfpController != null) {
				rfpController.getRfpEditor().enableEditorView(true);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e );
		}
		super.dispose();
	}

	
	/**
    * Set the input for the table, fill the info label from the SIDSEV and SBMSID
    * fields and enable the continue button if the action is allowed.
    * @param listObject IModel
    * @param refreshHeaders whether the table headers are rebuilt
    */    
	public void setInput(IModel listObject, boolean refreshHeaders) {
	    MdStore.addAttributes(listObject);
	    unwrapListObjectRefreshHeaders (listObject, refreshHeaders);
	    
		// The info text is the SIDSEV value, a space, then the description that the session's
		// SBMSID drop-down list gives for the model's SBMSID code.
		String labelText = listObject.getFieldValue("SIDSEV") + " " +
						   MdStore.getDdl(listObject.getSessionId(), "SBMSID", true)
						   				.getDdlValue(listObject.getFieldValue("SBMSID"));
		 
		infoLabel.setText(labelText);
		btnContinue.setEnabled(listObject.isAllowedTo("CONTINUE"));
		// Only the description argument is given, taken from the model's MHDSC field.
		setTableLabel(null,true,false,false,false,null,listObject.getFieldValue("MHDSC"));
	}

	/**
	 * Reloads the list for the trigger object. An empty control value redisplays the result. Any
	 * other value is sent to the editor's SUBMIT redo and the view is hidden. Without a
	 * controller, the old rows stay shown.
	 */
	public void refresh() {
		IModel loadObject =  ListDataController.
		loadBasicList(true,g_viewObject.getThread(),(ITreeObject)g_triggerObject,(RFPValidityCheck.class));
		String control=loadObject.getControlFieldValue();
		if ("".equals(control)) {
			setInput(loadObject, true);
		}else {
			if (rfpController != null){
				rfpController.getRfpEditor().redoFunction("SUBMIT", control);
				rfpController.hideView();
			}
		}
	}
	/**
	 * Sends CONTINUE with the action of the view object's response operation. The returned control
	 * value is handled the same way as in refresh.
	 */
	private void doContinue() {
		IModel loadObject = ListDataController.
			loadBasicList((ITreeObject) g_triggerObject,null, g_viewObject.getClass(),
					g_viewObject.getResponseOperation().getAction(), "CONTINUE", g_viewObject
							.getThread(), null, true, null, false, g_currentViewId);
		String control=loadObject.getControlFieldValue();
		if ("".equals(control)) {
			setInput(loadObject, true);
		}else {
			if (rfpController != null){
				rfpController.getRfpEditor().redoFunction("SUBMIT", control);
				rfpController.hideView();
			}
		}
		
	}
	private void doCancel() {
		// Without a controller, Cancel does nothing.
		if (rfpController != null) {
			rfpController.hideViewAndRefreshEditor();
		}
	}
	/**
	 * Must be called for Cancel, the SUBMIT hand-off and the editor re-enable in dispose to take
	 * effect.
	 */
	public void setRfpController(RFPController rfpController) {
		this.rfpController = rfpController;
	}
	
}
