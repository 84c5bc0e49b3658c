/*
 * An Eclipse view that shows RFP deployment log entries in a tree, with a filter part above it and
 * PRINT and PRINTJLOG buttons. A selection either opens a link in a web browser or displays the
 * entry's details. The ENTLNK column's field value is opened directly. For ENTMSG, the link is the
 * one found under the last mouse point. Otherwise the selected row is copied into a fresh model of
 * its own class, RFPDeploymentLog or RFPDeploymentLogChild, together with the trigger object's
 * fields. The inner FilterModel holds the filter fields and adds the request fields that content
 * assist needs for FOBJN and FOBJT. g_triggerObject is read when the part is created and again on
 * dispose without a null check, so it must be set before the view is shown.
 */
package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ButtonController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.RFPDeploymentLog;
import com.md.mdcms.model.RFPDeploymentLogChild;

import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * Handles the RFP Deployment Log List with a filter part and print buttons.
 * Selecting an entry displays its details; clicking a link cell opens the link in a web browser.
 */

public class MdRFPDeploymentLogView extends MdFilterListView {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.md.mdcms.views.MdRFPDeploymentLogView";		//$NON-NLS-N$
	/**
	 * Added to the context menu only when it has been set and the tree cell under the mouse holds
	 * a link.
	 */
	public Action actionOpenUrl;
	
	public MdRFPDeploymentLogView() {
		super(ID);
		g_viewObject=new RFPDeploymentLog();
	}
	
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}
	
	/* (non-Javadoc)
	 * Method declared on IViewPart.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		restoreViewState(memento, ID);
		init(site);
	}

	/**
	 * @see org.eclipse.ui.IViewPart#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento memento) {
		saveViewState(memento);
	}
	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		createStandardViewHeader(parent,1);
		g_viewObject.setHasContentAssist(true);
		// The filter part works on a FilterModel built from the view object's fields, not on the
		// view object itself.
		createFilterPart(new FilterModel(g_viewObject),2);
		createOtherButtons();
		createStandardTreeViewer(1,true,true);
		
		// The trigger object's MHDSC value is passed as the trailing text of the table label.
		String postAddition = g_triggerObject.getFieldValue("MHDSC");
		setTableLabel(null, true, false, false, false,null,postAddition);
		hookListeners();
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		fillActions();
		setTreeSelectionProvider();
		g_viewObject.getResponseOperation().showMessages(parent);
		enablePrintBtns();
		MdUtil.resizeTreeColumns(g_treeViewer); 
		setFocus();
	}
	
	private  void createOtherButtons(){
		Composite btnComposite= new Composite(g_scrolledForm.getBody(),SWT.NULL);
		btnComposite.setLayout(new GridLayout(2,false));
		g_printbtn= new Button(btnComposite,1);
		g_printbtn.setText(g_viewObject.getRequestCodeLabel("PRINT"));		//$NON-NLS-N$
		g_printbtn.setImage(printImage);
		g_printbtn.addMouseListener(new MouseAdapter() {
			// The handler fires on mouse-down, so pressing the button sends the PRINT request to
			// ButtonController.
			public void mouseDown(MouseEvent e){
				ButtonController.buttonPushed("PRINT", g_viewObject);		//$NON-NLS-N$
			}
		});
		GridData gd=new GridData();
		g_printbtn.setLayoutData(gd);
		
		g_printjlogbtn= new Button(btnComposite,1);
		g_printjlogbtn.setText(g_viewObject.getRequestCodeLabel("PRINTJLOG"));		//$NON-NLS-N$
		g_printjlogbtn.setImage(printImage);
		g_printjlogbtn.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e){
				ButtonController.buttonPushed("PRINTJLOG", g_viewObject);		//$NON-NLS-N$
			}
		});
		gd=new GridData();
		g_printjlogbtn.setLayoutData(gd);
	}
	
	protected void fillActions() {
		g_actionlist.put("REFRESH", actionRefresh);
		
		fillGlobalActions(null,null,null,actionRefresh);
	}
	
	protected  void hookListeners(){
		hookMouseAndKeyListenersForTreeViewer();
		g_treeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent event) {
				// Unlike the table view, this syncs the tree selection before the left-press
				// check.
				setTreeViewerSelection();
				if (!leftMousePressOK()){
					return;
				}
				IModel selectedObject = null;
				try{
					selectedObject= getSelectedObjectInView();
					
					if(selectedObject!=null){
						boolean processLeftMouseClick = true;
						// Only a non-empty ENTLNK value counts as a link. A click on an empty
						// ENTLNK cell falls through to the detail display.
						if(g_selectedColumnName!=null && g_selectedColumnName.equals("ENTLNK")){
							String urlString = selectedObject.getFieldValue("ENTLNK");
							if(urlString != null && !urlString.equals("")){
								MdLog.logDebug(LOG, "url: " + urlString);
								MdUtil.openWebBrowser(urlString);
								processLeftMouseClick = false;
							}
						}else if(g_selectedColumnName!=null && g_selectedColumnName.equals("ENTMSG")){
							
							// handleCellLinkClick is used to find a link at g_mousePoint in the
							// clicked ENTMSG cell; a null result means the click shows details
							// instead.
							String urlString = MdUtil.handleCellLinkClick(g_treeViewer, g_mousePoint);
							if(urlString != null){
								MdLog.logDebug(LOG, "url: " + urlString);
								MdUtil.openWebBrowser(urlString);
								processLeftMouseClick = false;
							}
						}
						if(processLeftMouseClick){
							selectedObject.setOpenInNewTab(false);
							processLeftMouseClick(selectedObject);
						}
					}
				}catch (Exception ex){
					showErrorForDetailSelection(selectedObject, ID, ex);
				}
				// Reset after every selection, including failed ones, so the next selection is not
				// taken as a click on a link column.
				g_selectedColumnName = null;
			}
		});
	}
	
	protected void processLeftMouseClick(IModel selectedObject) throws InstantiationException, IllegalAccessException{
		IModel modelToDisplay = null;
		// Any other model type gets no detail display, but focus is still returned to the tree.
		if(selectedObject instanceof RFPDeploymentLog){
			modelToDisplay = new RFPDeploymentLog();
		}else if(selectedObject instanceof RFPDeploymentLogChild){
			modelToDisplay = new RFPDeploymentLogChild();
		}
		
		if(modelToDisplay != null){
			modelToDisplay.setModel(selectedObject);
			// Trigger fields are copied with -1 as the second argument, after setModel has loaded
			// the selected row.
			modelToDisplay.putFieldsFrom(g_triggerObject, -1);
			modelToDisplay.setOpenInNewTab(selectedObject.isOpenInNewTab());

			processNormalLeftMouseClick(modelToDisplay, true);
		}
		setFocus();
	}
	
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(g_treeViewer.getControl());
		g_treeViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, g_treeViewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRefresh);
	}

	private void  fillContextMenu(IMenuManager manager) {
		
		setTreeViewerSelection(); //Very important!!!!!!
		// g_viewToPass is set to this view before the option list is built.
		g_viewToPass=this;
		IModel selectedObject=getSelectedObjectInView();
		
		OptionListController.getOptionListFor(g_actionlist,manager,g_viewObject,selectedObject, null);
		
		if (selectedObject!=null && actionOpenUrl != null){
			// The link check uses the last recorded mouse point, so the open-URL entry reflects
			// the cell that was right-clicked.
			String urlString = MdUtil.handleCellLinkClick(g_treeViewer, g_mousePoint);
			if(urlString!=null){
				manager.add(actionOpenUrl);
			}
		}
	}
	
	protected void fillLocalToolBar(IToolBarManager manager) {
		super.fillLocalToolBar(manager);
	}

	protected void makeActions() {
		makeFrameLoadAction();   
		makeViewEditActions();
		actionRefresh = new Action() {
			public void run() {
				try{	
					refreshViewWithNewFilter();
					
				}catch (Exception e){
					showErrorForAction(ID, actionRefresh, e);
				}
			}
		};
		actionRefresh.setText("Refresh RFP Deployment Log View");		//$NON-NLS-N$
		actionRefresh.setToolTipText("Refresh RFP Deployment Log View");
		actionRefresh.setImageDescriptor(MdPlugin.getImageDescriptor("icons/refresh.gif"));		//$NON-NLS-N$
	}
	

	/**
	 * Filter model used for the filter part. It starts from the view object's fields and session
	 * id, and it always has ACTIVE set to "true".
	 */
	private class FilterModel extends Model {
		private static final long serialVersionUID = 1L;
		public FilterModel(IModel sourceObject){
			fieldMapping=new HashMap<>();
			setFields(sourceObject.getFields());
			getFields().put("ACTIVE",new Field("ACTIVE","true",false));
			setSessionId(sourceObject.getSessionId());
		}
	
		public void prepareForCA(String fieldName){
			// SPECCA and MDFUN are set for every field name. Only FOBJN and FOBJT also get
			// MDFLD/MDVAL and three condition slots: slot 0 matches MDAGP with MDCSTR0 "true",
			// slot 1 matches MDRFP with "false", and slot 2 is blank.
			putField("SPECCA","true");
			putField("MDFUN","C.RFPL.LST");
			if(fieldName.equals("FOBJN")){
				putField("MDFLD","FOBJN");
				putField("MDVAL",getFieldValue("FOBJN"));
				putField("MDCFLD0","MDAGP");
				putField("MDCSTR0","true");
				putField("MDCVAL0",getFieldValue("MDAGP"));
				putField("MDCFLD1","MDRFP");
				putField("MDCSTR1","false");
				putField("MDCVAL1",getFieldValue("MDRFP"));
				putField("MDCFLD2","");
				putField("MDCSTR2","false");
				putField("MDCVAL2","");
			}else if(fieldName.equals("FOBJT")){
				putField("MDFLD","FOBJT");
				putField("MDVAL",getFieldValue("FOBJT"));
				putField("MDCFLD0","MDAGP");
				putField("MDCSTR0","true");
				putField("MDCVAL0",getFieldValue("MDAGP"));
				putField("MDCFLD1","MDRFP");
				putField("MDCSTR1","false");
				putField("MDCVAL1",getFieldValue("MDRFP"));
				putField("MDCFLD2","");
				putField("MDCSTR2","false");
				putField("MDCVAL2","");
			}
			
		}
		
		public void switchBackAfterCA(String fieldName){
			if(fieldName.equals("FOBJN") || fieldName.equals("FOBJT")){
				// Removes SPECCA, MDFUN, MDFLD, MDVAL and condition slots 0 and 1; the slot 2
				// fields stay in the model.
				removeFields("SPECCA","MDFUN","MDFLD","MDVAL","MDCFLD0","MDCFLD1","MDCSTR0","MDCSTR1","MDCVAL0","MDCVAL1");
			}
			
		}
	}
	 public void dispose(){
		 String[] ids ={"com.md.mdcms.editor.PropertiesEditor"};	//$NON-NLS-N$
		 // Unlike the command view, cleanup here runs before super.dispose and also passes the
		 // trigger object's session id.
		 dispose(ID,g_triggerObject.getSessionId(),ids);
		 super.dispose();
	 }
}
