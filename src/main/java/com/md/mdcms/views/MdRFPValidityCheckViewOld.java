/*
 * Shows the result of an RFP validity check as an Eclipse view: a severity banner, a table of rows
 * and a row of push buttons built from the view object's request codes. List data comes in through
 * setInput, either from the MdStore transfer model when the part is created or from
 * ListDataController.loadBasicList on refresh and on each button request. Buttons and the refresh
 * action reload the whole list, while context-menu actions go through process, which calls
 * rfpController.process and merges the per-row results back into the selected models. When a
 * loaded list carries a non-empty control value, the view hides itself and hands the value to the
 * RFP editor as a SUBMIT. rfpController is used by process, refresh, the request paths and
 * dispose, so setRfpController must run before any of them.
 */
package com.md.mdcms.views;

import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.DialogController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ObjectController;
import com.md.mdcms.controller.OptionListController;
import com.md.mdcms.controller.RFPControllerOld;
import com.md.mdcms.controller.StatusChangeController;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.dialogs.StatusChangeDialog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.ExternalReference;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject_M;
import com.md.mdcms.model.MdObject_MO;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFPValidityCheck;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.StatusChange;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdListViewLabelProvider;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.wb.swt.SWTResourceManager;

public class MdRFPValidityCheckViewOld extends MdListView
{

    /**
     * Passed to the superclass constructor and used as the key for restoring memento state, so it
     * has to match the id the view is registered under.
     */
    public static final String            ID      = "com.md.mdcms.views.MdRFPValidityCheckViewOld";

    // The list of requestCodes that should not be shown as button
    private static final List< String >   REQUEST_CODES_TO_FILTER = Arrays.asList( "PAGEDOWN" );

    /*
     * Actions used in toolbar and pullDown
     */
    private Action                        actionRefresh;

    // event actions used in contextMenu
    private Action                        actionDelete;
    /**
     * Context-menu actions. makeActions recreates each one, and fillActions registers each under
     * its request code in g_actionlist.
     */
    private Action                        actionLock;
    private Action                        actionMigrate;
    private Action                        actionModifiy;
    private Action                        actionRecompile;
    private Action                        actionUpdate;
    private Action                        actionChangeStatus;
    private Action                        actionIgnore;
    private Action                        actionView;

    /**
     * Provides process, the RFP editor and hiding of the view. It stays null until
     * setRfpController is called.
     */
    private RFPControllerOld              rfpController;
    /**
     * Recreated by createButtonComposite on every rebuild of the buttons, after the previous one
     * is disposed.
     */
    private Composite                     g_buttonComposite;

    // Whether the last response reported a global error or row errors
    protected boolean                     g_hasGlobalError            = false;
    /**
     * Both flags are reset at the start of each SCREEN response in updateViewObject. When
     * g_hasRowErrors is true, process skips the full reload so the row error messages stay in the
     * table.
     */
    protected boolean                     g_hasRowErrors              = false;

    /**
     * Read-only banner holding SIDSEV followed by the SBMSID description. setInput turns it red
     * when the severity starts with ERROR and yellow otherwise.
     */
    private Text                          infoLabel;

    /**
     * Installs a new RFPValidityCheck as the view object before any list data is loaded, so later
     * calls that read request codes and the action have an object to work on.
     */
    public MdRFPValidityCheckViewOld()
    {
        super( MdRFPValidityCheckViewOld.ID );
        g_viewObject = new RFPValidityCheck();
    }

    @Override
    public void init( IViewSite site )
        throws PartInitException
    {
        super.init( site );
    }

    /**
     * Restores saved view state before the normal init, so the restored values are already set
     * when the part is initialised.
     */
    @Override
    public void init( IViewSite site, IMemento memento )
        throws PartInitException
    {
        // get basic data from memento

        restoreViewState( memento, MdRFPValidityCheckViewOld.ID );

        // perform usual init of the workbench part
        init( site );
    }

    /**
     * Builds the part top to bottom in a three-column grid: table label, info banner, table, then
     * the button composite. The transfer model is applied before the buttons are built so they
     * reflect its request codes. layout runs last because it reads g_buttonComposite, which
     * createButtonComposite has just assigned.
     */
    @Override
    public void createPartControl( Composite parent )
    {
        g_parent = parent;

        // Set the number of columns and spacing
        GridLayout layout = new GridLayout();
        // Every child below spans all three columns, so each control takes a full row of its own.
        layout.numColumns = 3;
        layout.verticalSpacing = 4;
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        g_parent.setLayout( layout );

        /*
         * Label showing the information of the tableviewer.
         */
        g_tableLabel = LabelFactory.createViewTableLabel( g_parent, 1 );
        GridData gridData = new GridData();
        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        g_tableLabel.setLayoutData( gridData );

        // add infoLabel
        infoLabel = new Text( g_parent, SWT.READ_ONLY | SWT.SINGLE | SWT.BORDER );
        // Default colour. setInput switches it to red or back to yellow depending on the severity
        // it loads.
        infoLabel.setBackground( SWTResourceManager.getColor( SWT.COLOR_YELLOW ) );
        // Set Font and size
        infoLabel.setFont( Font.getFontRegistry().get( Font.WARN_LABEL_9 ) );
        // Set layout data
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        infoLabel.setLayoutData( gridData );

        /*
         * Creation of the TableViewer which shows the data, with a MdViewContentProvider and a
         * MdListViewLabelProvider
         */
        g_tableViewer = new TableViewer( g_parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION );
        g_tableViewer.setContentProvider( new MdViewContentProvider() );
        g_tableLabelProvider = new MdListViewLabelProvider();
        g_tableViewer.setLabelProvider( g_tableLabelProvider );
        g_tableSortListener = new TableSortListener();
        // Has to come before setInput below, because JFace only allows hash lookup to be enabled
        // while the viewer has no input yet.
        g_tableViewer.setUseHashlookup( true );

        g_tableViewer.setInput( getViewSite() );
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        g_tableViewer.getControl().setLayoutData( gridData );

        /*
         * Use the model handed over by another view, if there is one
         */
        if ( MdStore.hasTransferModel() )
        {
            // Without a transfer model the table starts empty, and the buttons come from the
            // request codes of the freshly constructed view object.
            setInput( MdStore.getTransferModel(), true );
        }
        createButtonComposite();

        hookListeners();
        hookContextMenu();
        makeExcelAction();
        contributeToActionBars();
        layout();
    }

    /**
     * Create the buttonComposite that contains the buttons you see in the bottom of the view. Create, show, pack and
     * layout
     */
    private void createButtonComposite()
    {
        // Disposing first stops repeated refreshes from stacking one button row on top of another.
        if ( null != g_buttonComposite )
        {
            g_buttonComposite.dispose();
        }
        // Calculate number of actions
        int btnCount = getViewObject().getRequestCodes().size();
        // There is one grid column per request code, minus each filtered code the view object
        // allows, so all shown buttons fit in a single row. For example, three request codes with
        // isAllowedTo("PAGEDOWN") true give 3 - 1 = 2 columns.
        for ( String rqToFilter : REQUEST_CODES_TO_FILTER )
        {
            if ( g_viewObject.isAllowedTo( rqToFilter ) )
            {
                btnCount--;
            }
        }

        GridData gridData = new GridData();
        gridData.horizontalSpan = 3;
        gridData.minimumHeight = 30;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.FILL;
        gridData.verticalIndent = 2;

        g_buttonComposite = new Composite( g_parent, SWT.NONE );
        g_buttonComposite.setLayout( new GridLayout( btnCount, false ) );
        g_buttonComposite.setLayoutData( gridData );

        createButtons();
        layout();
    }

    /**
     * layout the Composite inside the g_parent and set the minimum size of all the parents
     */
    private void layout()
    {
        // layout(true) drops cached sizes, so the newly created button composite and its buttons
        // are measured again before the shells' minimum sizes are reset.
        g_parent.layout( true );
        g_tableViewer.getTable().getShell().setMinimumSize( -1, -1 );
        g_buttonComposite.getShell().setMinimumSize( -1, -1 );
        g_parent.getShell().setMinimumSize( -1, -1 );
    }

    /**
     * Create the required buttons in the button composite
     */
    private void createButtons()
    {
        // One GridData instance and one listener are shared by all buttons created in this call.
        GridData gridData = new GridData();
        gridData.horizontalSpan = 1;
        gridData.grabExcessHorizontalSpace = true;
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = SWT.BOTTOM;

        Button btn;
        ButtonMouseListener mouseListener = new ButtonMouseListener();

        List< Item > requestCodes = g_viewObject.getRequestCodesSorted();
        if ( requestCodes != null )
        {
            // Make and style the button with the rightRequestCode and its translation
            for ( Item requestCodeItem : requestCodes )
            {
                // Filtered codes get no button, matching the column count that
                // createButtonComposite computed.
                if ( !REQUEST_CODES_TO_FILTER.contains( requestCodeItem.getId() ) )
                {
                    btn = new Button( g_buttonComposite, SWT.PUSH | SWT.WRAP );
                    btn.setText( requestCodeItem.getValue() );
                    // The request code is stored under FUNCTION, and ButtonMouseListener reads it
                    // back to choose the request to send.
                    btn.setData( "FUNCTION", requestCodeItem.getId() );
                    btn.setLayoutData( gridData );
                    btn.addMouseListener( mouseListener );
                    btn.pack( true );
                    btn.getShell().setMinimumSize( -1, -1 );
                }
            }
        }
    }

    /**
     * Dispatches on the request code stored in the pressed button. REFRESH reloads, CANCEL hides
     * the view, and CMPBRN opens the compare dialog. CONTINUE and every other code go to
     * processRequest. It reacts on mouseDown, so any mouse button triggers it, and exceptions are
     * wrapped in an MdMessage with the session id instead of leaving the SWT event loop.
     */
    class ButtonMouseListener extends MouseAdapter
    {
        public void mouseDown(MouseEvent mouseEvent)
        {
            String function = (String) ((Button) mouseEvent.getSource()).getData("FUNCTION");
            try
            {
                if ("REFRESH".equals(function))
                {
                    refresh();
                }
                else if ("CANCEL".equals(function))
                {
                    doCancel();
                }
                else if ("CONTINUE".equals(function))
                {
                    processRequest(function);
                }
                else if ("CMPBRN".equals(function))
                {
                    doOpenCompareRFPWithBranchDialog();
                }
                else
                {
                    processRequest(function);
                }
            }
            catch (Exception e)
            {
                new MdMessage(g_sessionId, 30, "processing next request", e, true);
            }
        }
    }

    /*
     * Fills the actionlist with all the actions and sets the names, tooltip and images of those in the option list
     */
    @Override
    protected void fillActions()
    {
        // makeActions runs first, so every action put into the table exists. Both the actions and
        // the table are rebuilt on each call, which drops text, icons and ids set during an
        // earlier load.
        makeActions();

        g_actionlist = new Hashtable<>();
        g_actionlist.put( "REFRESH", actionRefresh );
        g_actionlist.put( "DELETE", actionDelete );
        // actionDeleteObject, actionProjectAssign, actionRFPRemove, actionInstallationHistory,
        // actionObjectHistory and actionOverride are inherited fields that super.makeActions
        // creates.
        g_actionlist.put( "DELREQ", actionDeleteObject );
        g_actionlist.put( "LOCK", actionLock );
        g_actionlist.put( "MIGRATE", actionMigrate );
        g_actionlist.put( "MODIFY", actionModifiy );
        g_actionlist.put( "PROJASSIGN", actionProjectAssign );
        g_actionlist.put( "RECOMP", actionRecompile );
        g_actionlist.put( "REMOVE", actionRFPRemove );
        g_actionlist.put( "UPDATE", actionUpdate );
        g_actionlist.put( "INSHST", actionInstallationHistory );
        g_actionlist.put( "OBJHLST", actionObjectHistory );
        g_actionlist.put( "CHGSTS", actionChangeStatus );
        g_actionlist.put( "IGNORE", actionIgnore );
        g_actionlist.put( "VIEW", actionView );
        g_actionlist.put( "OVERRIDE", actionOverride );

        // The option list is fetched only for a non-empty action. Without it, the actions created
        // in this class keep a null id and fillContextMenu leaves them out.
        if ( g_viewObject.getAction() != null && !g_viewObject.getAction().equals( "" ) )
        {
            List< Item > optionItems = OptionListController.getOptionListFor( g_viewObject );
            if ( optionItems != null && !optionItems.isEmpty() )
            {
                for ( Item item : optionItems )
                {
                    MdLog.logDebug( LOG, item.toString() );
                    // Each option id has to be a key of g_actionlist. An id missing from the table
                    // yields null, and the calls below then throw.
                    Action action = (Action) g_actionlist.get( item.getId() );
                    action.setText( item.getValue() );
                    action.setToolTipText( item.getValue() );
                    action.setImageDescriptor( MdPlugin.getImageDescriptor( "icons/" + item.getIcon() ) );
                    action.setEnabled( true );
                    // Setting the id is what makes fillContextMenu show this action.
                    action.setId( item.getId() );
                }
            }
        }
    }

    /**
     * Keeps at most one compare dialog. It opens one when none exists and otherwise brings the
     * existing one to the front. If activating fails, for example when the dialog was closed and
     * getShell returns null, the old dialog is closed and a new one opened. Any failure in
     * creating or opening clears g_dialog, so the next press starts over.
     */
    public void doOpenCompareRFPWithBranchDialog()
    {
        try
        {
            if ( g_dialog == null )
            {
                g_dialog = DialogController.handelCompareRFPWithBranchDialog( g_viewObject );
                g_dialog.open();
            }
            else
            {
                try
                {
                    g_dialog.getShell().forceActive();
                }
                catch ( Exception e )
                {
                    g_dialog.close();
                    g_dialog = DialogController.handelCompareRFPWithBranchDialog( g_viewObject );
                    g_dialog.open();
                }
            }
        }
        catch ( Exception e )
        {
            g_dialog = null;
        }
    }

    /*
     * Hooks listeners that are needed
     */
    @Override
    protected void hookListeners()
    {
        hookMouseAndKeyListenersForTableViewer();
    }

    /*
     * Hooks the context menu for right click on the table
     */
    private void hookContextMenu()
    {
        MenuManager menuMgr = new MenuManager( "#PopupMenu" );
        // The menu is emptied before each showing, so fillContextMenu rebuilds it from the actions
        // and selection current at that moment. Registering with the site lets other contributions
        // be added to the menu.
        menuMgr.setRemoveAllWhenShown( true );
        menuMgr.addMenuListener( new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                fillContextMenu(manager);
            }
        } );
        Menu menu = menuMgr.createContextMenu( g_tableViewer.getControl() );
        g_tableViewer.getControl().setMenu( menu );
        getSite().registerContextMenu( menuMgr, g_tableViewer );
    }

    /*
     * Add the dropdown menu and general ones
     */
    private void contributeToActionBars()
    {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown( bars.getMenuManager() );
        fillLocalToolBar( bars.getToolBarManager() );
    }

    /*
     * Add refresh action to the drop down menu action bar
     */
    private void fillLocalPullDown( IMenuManager manager )
    {
        manager.add( actionRefresh );
    }

    /*
     * Adds every action of the action list that has an id
     */
    private void fillContextMenu( IMenuManager manager )
    {
        // Runs before the menu items are added, so the selection state is current when the menu
        // opens.
        setTableViewerSelection();

        // Hashtable iteration order is unspecified, so the order of menu items does not follow the
        // order of the put calls in fillActions.
        for ( String key : g_actionlist.keySet() )
        {
            Action action = (Action) g_actionlist.get( key );
            if ( action.getId() != null )
            {
                manager.add( action );
            }
        }
    }

    /*
     * Adds the refresh and excel export actions to the toolbar
     */
    @Override
    protected void fillLocalToolBar( IToolBarManager manager )
    {
        manager.add( actionRefresh );
        manager.add( actionExcelExport );
    }

    /*
     * Create all the actions that can be performed on this view
     */
    @Override
    protected void makeActions()
    {
        // Runs first so the inherited actions exist before fillActions stores them alongside the
        // ones created here.
        super.makeActions();

        // Each simple action sends its request code through process and reports failures with
        // showErrorForAction under this view's id.
        this.actionDelete = new Action()
        {
            public void run()
            {
                try
                {
                    process("DELETE");
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionDelete, e);
                }
            }
        };

        this.actionLock = new Action()
        {
            public void run()
            {
                try
                {
                    process("LOCK");
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionLock, e);
                }
            }
        };

        this.actionMigrate = new Action()
        {
            public void run()
            {
                try
                {
                    process("MIGRATE");
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionMigrate, e);
                }
            }
        };

        this.actionModifiy = new Action()
        {
            public void run()
            {
                try
                {
                    process("MODIFY");
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionModifiy, e);
                }
            }
        };

        this.actionRecompile = new Action()
        {
            public void run()
            {
                try
                {
                    process("RECOMP");
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionRecompile, e);
                }
            }
        };

        this.actionUpdate = new Action()
        {
            public void run()
            {
                try
                {
                    process("UPDATE");
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionUpdate, e);
                }
            }
        };

        this.actionChangeStatus = new Action()
        {
            public void run()
            {
                try
                {
                    // Loads the statuses available for the selected object. The dialog opens only
                    // when that lookup reports no error, and the list is reloaded only when the
                    // user confirms with OK. Otherwise the error is shown with its highest
                    // severity.
                    IModel statusChange = new StatusChange();
                    statusChange.setModel(getSelectedObjectInView());

                    StatusChangeController.getStatuses(statusChange);
                    if (statusChange.isOk())
                    {
                        StatusChangeDialog statusChangeDialog = new StatusChangeDialog(g_parent.getShell(), statusChange);
                        int ret = statusChangeDialog.open();
                        if (ret == Window.OK)
                        {
                            refresh();
                        }
                    }
                    else
                    {
                        new MdMessageDialog(statusChange.getHighestSeverity(), "Status change message", statusChange.getErrorMessage());
                    }
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionChangeStatus, e);
                }
            }
        };

        this.actionIgnore = new Action()
        {
            public void run()
            {
                try
                {
                    // Applies the ignore to all selected rows through
                    // ExternalReference.processDetail. A null message counts as success and
                    // continues with a CONTINUE request. Any other result ends the action here.
                    List<IModel> selectedObjectsInView = getSelectedObjectsInView();
                    MdMessage message = ExternalReference.processDetail(selectedObjectsInView, g_viewObject);
                    if (message == null)
                    {
                        processRequest("CONTINUE");

                    }
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionIgnore, e);
                }
            }
        };

        this.actionView = new Action()
        {
            public void run()
            {
                try
                {

                    // The selected row is wrapped in an IFSFileObject so sourceAction can open it.
                    IModel selectedObject = getSelectedObjectInView();
                    IModel ifsFileObject = new IFSFileObject();
                    ifsFileObject.setModel(selectedObject);
                    /*
                     * Now we check if the object is an *IFS object, if not we
                     * need to alter the mdpath so that it will include the
                     * mddesc.
                     */
                    if (!ifsFileObject.getFieldValue("MDOBJT").equals("*IFS"))
                    {
                        String mdpathValue = ifsFileObject.getFieldValue("MDPATH");
                        ifsFileObject.setFieldValue("MDPATH", ifsFileObject.getFieldValue("MDDESC") + mdpathValue);
                    }
                    // The inner catch reports failures while opening the file under
                    // MdBasicListView's name and the action id. The outer catch only sees errors
                    // from preparing the object.
                    try
                    {
                        MdLog.logDebug(LOG, "========================= START VIEW FILE =============================");
                        MdLog.logDebug(LOG, "About to open file to view");
                        sourceAction(ifsFileObject, false, false);
                        MdLog.logDebug(LOG, "========================= END VIEW END ================================");
                    }
                    catch (Exception e)
                    {
                        showErrorForAction(MdBasicListView.class.getName(), actionView.getId(), e);
                    }
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionView, e);
                }
            }
        };

        this.actionRefresh = new Action()
        {
            public void run()
            {
                try
                {
                    refresh();
                }
                catch (Exception e)
                {
                    showErrorForAction("com.md.mdcms.views.MdRFPValidityCheckViewOld", actionRefresh, e);
                }
            }
        };
        // Only the refresh action gets its text and icon here, because the toolbar and pulldown
        // always show it. The other actions get theirs from the option list in fillActions.
        this.actionRefresh.setText( "Refresh RFP ValidityCheck View" );
        this.actionRefresh.setToolTipText( "Refresh RFP ValidityCheck View" );
        this.actionRefresh.setImageDescriptor( MdPlugin.getImageDescriptor( "icons/refresh.gif" ) );

    }

    /**
     * Runs under a busy cursor. It sends requestCode with the selected rows to
     * rfpController.process, merges the returned per-row results into those same row models, and
     * repaints the table. A full reload follows only when no row reported an error. Exceptions are
     * wrapped in an MdMessage here, so they never reach the calling action's showErrorForAction.
     */
    protected void process( String requestCode )
    {
        BusyIndicator.showWhile( Display.getDefault(), new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    g_viewObject.getResponseOperation();
                    List< IModel > selectedObjectsInView = getSelectedObjectsInView();

                    Operation operation = rfpController.process( g_viewObject, requestCode, selectedObjectsInView );
                    updateViewObject( operation, selectedObjectsInView );

                    g_tableViewer.refresh();
                    if ( !g_hasRowErrors )
                    {
                        refresh();
                    }
                    // Columns are resized after the repaint or reload so they fit the new error
                    // messages and values.
                    MdUtil.resizeTableColumns( g_tableViewer );
                }
                catch ( Exception e )
                {
                    new MdMessage( g_sessionId, 30, "com.md.mdcms.views.MdRFPValidityCheckViewOld.action", e, true );
                }
            }
        } );
    }

    /**
     * Reads the SCREEN container of the response and adds its C.VERS.UPD field map to the view
     * object. Unless GLOBALERR is set, each row is matched back to a selected model and either
     * starts a follow-up function named by NXTFUN or copies its ERRMSG. A response without a
     * SCREEN container leaves the models and both flags unchanged.
     */
    protected void updateViewObject( Operation operation, List< IModel > selectedObjectsInView )
    {
        if ( operation.getContainer( "SCREEN" ) != null )
        {
            Container screenContainer = operation.getContainer( "SCREEN" );
            String function = "C.VERS.UPD";
            g_viewObject.addUpdateFields( screenContainer.getFieldMap( function ) );

            // Reset before evaluating, so the flags describe only this response.
            g_hasGlobalError = false;
            g_hasRowErrors = false;
            if ( !screenContainer.isFieldValue( "GLOBALERR" ) )
            {
                List< Row > rows = screenContainer.getRows();
                for ( Row row : rows )
                {
                    // ROWNR is a zero-based index into the list that was sent to process, so ROWNR
                    // 2 maps to the third selected row. A non-numeric or out-of-range value
                    // throws, and process reports it.
                    IModel mo = selectedObjectsInView.get( Integer.parseInt( row.getItemValue( "ROWNR" ) ) );
                    String nxtfunValue = row.getItemValue( "NXTFUN" );
                    if ( !nxtfunValue.equals( "" ) )
                    {
                        IModel nxtfunModel = null;
                        if ( nxtfunValue != null )
                        {
                            // C.OBJ.M and C.OBJ.MO build the matching object model from the row's
                            // model plus the row's MDREQN and invoke it through ObjectController.
                            // Any other value is only logged.
                            if ( nxtfunValue.equals( "C.OBJ.M" ) )
                            {
                                nxtfunModel = new MdObject_M();
                                nxtfunModel.setModel( mo );
                                nxtfunModel.setFieldValue( "MDREQN", row.getItemValue( "MDREQN" ) );
                            }
                            else if ( nxtfunValue.equals( "C.OBJ.MO" ) )
                            {
                                nxtfunModel = new MdObject_MO();
                                nxtfunModel.setModel( mo );
                                nxtfunModel.setFieldValue( "MDREQN", row.getItemValue( "MDREQN" ) );
                            }
                            else
                            {
                                MdLog.logError( LOG, "NXTFUN: " + nxtfunValue + " not handled.", null );
                            }
                            if ( nxtfunModel != null )
                            {
                                ObjectController oc = new ObjectController();
                                String status = oc.invokeFunction( g_parent.getShell(), nxtfunModel, false );

                                // STAY or DONE copy the view object's MODMSG and MODREQ into the
                                // row's model. CANCEL and ERROR stop the loop, leaving the
                                // remaining rows and their ROWERR checks unprocessed.
                                if ( status.equals( "STAY" ) || status.equals( "DONE" ) )
                                {
                                    // set back the error msg
                                    mo.setFieldValue( "ERRMSG", g_viewObject.getFieldValue( "MODMSG" ) );
                                    mo.setFieldValue( "OBJREQ", g_viewObject.getFieldValue( "MODREQ" ) );
                                }
                                else if ( status.equals( "CANCEL" ) )
                                {
                                    break;
                                }
                                else if ( status.equals( "ERROR" ) )
                                {
                                    MdLog.logError( LOG, "ERROR OCCURED", null );
                                    break;
                                }
                            }
                        }

                    }
                    else
                    {
                        // An empty NXTFUN means no follow-up, so the row's message is copied as
                        // is.
                        mo.setFieldValue( "ERRMSG", row.getItemValue( "ERRMSG" ) );
                    }

                    // Checked after the NXTFUN handling, so a row error message replaces whatever
                    // ERRMSG was set above.
                    if ( row.isItemValue( "ROWERR" ) )
                    {
                        g_hasRowErrors = true;
                        mo.setFieldValue( "ERRMSG", row.getItemValue( "ERRMSG" ) );
                        mo.setFieldValue( "ROWERR", "true" );
                    }
                }
            }
            else
            {
                // With a global error the rows are not applied to the models, and g_hasRowErrors
                // stays false.
                g_hasGlobalError = true;
            }
        }
    }

    /*
     * Sets focus on the active page
     */
    @Override
    public void setFocus()
    {
        getSite().getPage().activate( this );
    }

    /*
     * Re-enable the editor view, close the dialog and call dispose of the superclass
     */
    @Override
    public void dispose()
    {
        // Re-enables the RFP editor view and closes any open compare dialog before the superclass
        // disposes the part. This requires rfpController to have been set.
        rfpController.getRfpEditor().enableEditorView( true );
        if ( g_dialog != null )
        {
            g_dialog.close();
        }

        super.dispose();
    }

    /**
     * Registers the list's attributes and unwraps it into the table. It then builds the banner
     * from SIDSEV, a space and the SBMSID description from its DDL, so SIDSEV "ERROR" with
     * description "X" shows "ERROR X" on red. SIDSEV must not be null because startsWith is called
     * on it. MHDSC is appended to the table label, and fillActions runs last so the actions match
     * the new view object.
     */
    public void setInput( IModel listObject, boolean refreshHeaders )
    {
        MdStore.addAttributes( listObject );

        unwrapListObjectRefreshHeaders( listObject, refreshHeaders );
        String sidsevValue = listObject.getFieldValue( "SIDSEV" );
        String infoText = sidsevValue + " " + ( MdStore.getDdl( listObject.getSessionId(), "SBMSID", true ) ).getDdlValue( listObject.getFieldValue( "SBMSID" ) );
        infoLabel.setText( infoText );

        if ( sidsevValue.startsWith( "ERROR" ) )
        {
            infoLabel.setBackground( SWTResourceManager.getColor( SWT.COLOR_RED ) );
        }
        else
        {
            infoLabel.setBackground( SWTResourceManager.getColor( SWT.COLOR_YELLOW ) );
        }

        String postAddition = listObject.getFieldValue( "MHDSC" );
        setTableLabel( null, true, false, false, false, null, postAddition );

        fillActions(); // actions
    }

    /**
     * The flag is ignored, and every call does the full reload below.
     */
    @Override
    public void refresh( boolean refreshHeaders )
    {
        refresh();
    }

    /**
     * Reloads the list with REFRESH using the view object's action and thread. An empty control
     * value shows the new data and rebuilds the buttons, since the request codes may have changed.
     * A non-empty one is passed to the editor as SUBMIT first, and the view is hidden after that.
     */
    @Override
    public void refresh()
    {
        IModel listObject = ListDataController.loadBasicList( ( ITreeObject ) g_triggerObject, null,
            RFPValidityCheck.class, g_viewObject.getAction(), "REFRESH", g_viewObject.getThread(), null, true, null, false, null );

        String control = listObject.getControlFieldValue();

        if ( "".equals( control ) )
        {
            setInput( listObject, true );
            createButtonComposite();
        }
        else
        {
            // interface call with control
            rfpController.getRfpEditor().redoFunction( "SUBMIT", control );
            rfpController.hideView();
        }
    }

    /**
     * Sends CONTINUE with the action of the last response operation and the current view id.
     * Unlike processRequest, it keeps the existing buttons when new data is shown. With a control
     * value, the view is hidden before the editor gets the SUBMIT.
     */
    private void doContinue()
    {
        IModel listObject = ListDataController.loadBasicList( ( ITreeObject ) g_triggerObject, null,
            g_viewObject.getClass(), g_viewObject.getResponseOperation().getAction(),
            "CONTINUE", g_viewObject.getThread(), null, true, null, false, g_currentViewId );

        String control = listObject.getControlFieldValue();
        if ( "".equals( control ) )
        {
            setInput( listObject, true );
        }
        else
        {
            rfpController.hideView();
            rfpController.getRfpEditor().redoFunction( "SUBMIT", control );
        }
    }

    /**
     * Sends requestcode with the action of the last response operation and the current view id. An
     * empty control value shows the new data and rebuilds the buttons. Otherwise the view is
     * hidden and the control value is passed to the editor as SUBMIT.
     */
    private void processRequest( String requestcode )
    {
        IModel listObject = ListDataController.loadBasicList( ( ITreeObject ) g_triggerObject, null,
            g_viewObject.getClass(), g_viewObject.getResponseOperation().getAction(), requestcode,
            g_viewObject.getThread(), null, true, null, false, g_currentViewId );

        String control = listObject.getControlFieldValue();
        if ( "".equals( control ) )
        {
            setInput( listObject, true );
            createButtonComposite();
        }
        else
        {
            // interface call with control
            rfpController.hideView();

            rfpController.getRfpEditor().redoFunction( "SUBMIT", control );
        }
    }

    /**
     * The controller both hides this view and refreshes the editor, so no reload of the list
     * happens here.
     */
    private void doCancel()
    {
        rfpController.hideViewAndRefreshEditor();
    }

    /**
     * Has to be called before any request, refresh or dispose runs, because each of those
     * dereferences the controller.
     */
    public void setRfpController( RFPControllerOld rfpController )
    {
        this.rfpController = rfpController;
    }

    /**
     * These static helpers let other classes in this package reach private members without
     * widening the members' own visibility.
     */
    static void doCancelOn( MdRFPValidityCheckViewOld view )
    {
        view.doCancel();
    }

    static void processRequestOn( MdRFPValidityCheckViewOld view, String requestcode )
    {
        view.processRequest( requestcode );
    }

    static void fillContextMenuOn( MdRFPValidityCheckViewOld view, IMenuManager manager )
    {
        view.fillContextMenu( manager );
    }

    /**
     * Returns the action instance current at the time of the call. fillActions recreates the
     * actions through makeActions on every load, so a reference kept across loads can point to an
     * action that is no longer registered.
     */
    static Action actionDeleteOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionDelete;
    }

    static Action actionLockOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionLock;
    }

    static Action actionMigrateOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionMigrate;
    }

    static Action actionModifiyOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionModifiy;
    }

    static Action actionRecompileOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionRecompile;
    }

    static Action actionUpdateOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionUpdate;
    }

    static Action actionChangeStatusOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionChangeStatus;
    }

    static Action actionIgnoreOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionIgnore;
    }

    static Action actionViewOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionView;
    }

    static Action actionRefreshOf( MdRFPValidityCheckViewOld view )
    {
        return view.actionRefresh;
    }

}
