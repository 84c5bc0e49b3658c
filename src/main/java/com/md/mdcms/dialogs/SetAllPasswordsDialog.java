/*
 * Applies one user id and password, or a password change, to many repositories at once. The
 * constructor loads every repository, preselects those on the initial repository's host and gives
 * each row an empty ERRMSG field. createDialogArea builds the input fields, a row of
 * quick-selection labels and a table whose column 0 is a checkbox bound to each row's Selection
 * field. Every edit to a password field, a checkbox or a quick-selection label runs
 * checkPasswords, which enables OK only when the required passwords are non-empty and a row is
 * selected. OK asks for confirmation, then setPassword or changePassword updates the selected
 * rows, mirrors them into the repository view's tree and writes a per-row result into ERRMSG; the
 * dialog stays open until Close.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.Resource;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.MdRepositoryView;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewReference;
import org.eclipse.wb.swt.SWTResourceManager;

public class SetAllPasswordsDialog extends MdGridDialog {
	/**
	 * Headers, widths and field ids are parallel lists read with the same column number in
	 * createTableColumns, so all three must keep the same length and order; column 0 is the
	 * Selection checkbox and column 5 shows ERRMSG.
	 */
	private static final List<String> FIELDS_TO_USE_FOR_LABEL = Arrays.asList("Selection", "Host", "Environment", "User", "Nickname", "Messages");
	private static final List<Integer> COLUMN_SIZES =           Arrays.asList(30,         200,    100,           100,     100       , 200      );
	private static final List<String> FIELD_IDS =               Arrays.asList("Selection", "host", "environment", "userId","nickname", "ERRMSG" );

	/**
	 * Maps the keys host, currentUserId, userId, passwordOld and password to their Text widgets;
	 * passwordOld is only created for dialog type 1, and only type-1 code paths read it.
	 */
	private Map<String, Object> g_dialogFields = new HashMap<String, Object>();
	private String g_errorMessage;
	private Label g_errorLabel;
	private Repository g_initialRepository;
	/**
	 * Root of the repository view's tree; its children are cast to Repository and matched by
	 * unique id when credentials change.
	 */
	private ITreeObject g_repositoryViewRoot;
	/**
	 * Table rows, loaded once in the constructor and set as viewer input; their Selection and
	 * ERRMSG fields hold all per-row state of the dialog.
	 */
	private List<Repository> g_allRepositories;
    private ViewLabelProvider g_tableLabelProvider;
    private TableSortListener g_tableSortListener;

	// Specifies if this is a "change password" dialog or a "set user and password" dialog  
	private int dialogType=0;  // 1=change password,  2=set user and password 

	/**
	 * @wbp.parser.constructor
	 */
    public SetAllPasswordsDialog(Shell parentShell, ITreeObject repositoryViewRoot, Repository repository, int type) {
		super(parentShell,true);
		this.dialogType = type;
		this.g_repositoryViewRoot = repositoryViewRoot;
		g_initialRepository = repository;
		
		g_allRepositories = RepositoryController.getRepositoriesAll(null);
		String host = repository.getHost();
		// Selection is stored as the string true or false. Only an exact, case-sensitive host
		// match is preselected: with initial host srv1, rows on srv1 are checked but rows on SRV1
		// are not.
		for(IModel model : g_allRepositories) {
			if(((Repository)model).getHost().equals(host)) {
				model.setFieldValue("Selection", "true");
			} else {
				model.setFieldValue("Selection", "false");
			}
			// Severity 0 maps to no background colour in getBackground, so the message column
			// stays plain until OK produces a result.
			Field field = new Field("ERRMSG", "");
			field.setSeverity(0);
			model.putField(field);
		}
	}
	
	/**
	 * Create contents of the dialog.
	 * @param parent the parent
	 * @return the control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		//Creates the composite for the fields
	    g_parent = parent;
	    Composite container = (Composite) super.createDialogArea(parent);
	    // Each input row fills three cells: a label, the input, and either a filler label or the
	    // control added by ButtonFactory.createEyeButton.
	    int numColumns = 3;
	     
	    //Layout for the control
		GridLayout gl = new GridLayout(numColumns, false);
		gl.marginRight=5;
		gl.marginLeft=5;		
		container.setLayout(gl);
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;		
		container.setLayoutData(gd);
		
		if (dialogType == 1) {
		    parent.getShell().setText(Resource.getDialogResourceString("CHANGE_PASSWORD",g_initialRepository.toString()));
		} else if (dialogType == 2) {
		    parent.getShell().setText(Resource.getDialogResourceString("SET_PASSWORD",g_initialRepository.toString()));
		}
		
		Label label;
		Text text;

		//Error field at top of the screen
		g_errorLabel = LabelFactory.createErrorLabel(container, numColumns);
		if (g_errorMessage != null) {
			g_errorLabel.setText(g_errorMessage);
			g_errorLabel.setVisible(true);
		}
		
		// Host 
		label = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		label.setText("Host: ");
		GridData gd1 = new GridData();
		gd1.horizontalAlignment = SWT.LEFT;
		gd1.verticalAlignment = SWT.TOP;
		gd1.grabExcessHorizontalSpace = true;
		gd1.grabExcessVerticalSpace = false;
		label.setLayoutData(gd1);
		
		text = new org.eclipse.swt.widgets.Text(container, SWT.NONE);
		text.setTextLimit(60);
		text.setText(g_initialRepository.getHost());
		// Read-only; its text is the value the Same host quick-selection compares against.
		text.setEnabled(false);
		g_dialogFields.put("host", text);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = GridData.FILL;
		gd2.verticalAlignment = SWT.TOP;
		gd2.grabExcessHorizontalSpace = true;
		gd2.grabExcessVerticalSpace = false;
		text.setLayoutData(gd2);
		
		Label fillerLabel = new Label(container,  SWT.NONE);
		fillerLabel.setLayoutData(gd2);
		
		// User id of current user 
		label = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		label.setText("Current user: ");
		label.setLayoutData(gd1);
		text = new org.eclipse.swt.widgets.Text(container, SWT.NONE);
		text.setTextLimit(Repository.LENGTH_USERID);
		text.setText(g_initialRepository.getUserId());
		// Read-only; the Same current user quick-selection compares against this, not against the
		// editable User field below.
		text.setEnabled(false);
		g_dialogFields.put("currentUserId", text);
		text.setLayoutData(gd2);
		
		fillerLabel = new Label(container,  SWT.NONE);
		fillerLabel.setLayoutData(gd2);		
		
		// Void row to show that selection rows follow
		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, false);
	    gd3.horizontalSpan = numColumns;
		Label separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(gd3);

		// User id to set
		label = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		label.setText("User: ");
		label.setLayoutData(gd1);
		
		// Editable and prefilled with the initial repository's user; setPassword writes it to
		// every selected row, while changePassword does not read it.
		text = new org.eclipse.swt.widgets.Text(container, SWT.NONE);
		text.setTextLimit(Repository.LENGTH_USERID);
		text.setText(g_initialRepository.getUserId());
		text.setEnabled(true);
		g_dialogFields.put("userId", text);
		text.setLayoutData(gd2);
		
		fillerLabel = new Label(container,  SWT.NONE);
		fillerLabel.setLayoutData(gd2);
		
		boolean focusIsSet = false;

		// We must supply the existing password
		if (dialogType == 1) {
			// Old Password 
			label = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
			label.setText("Old password: ");
			label.setLayoutData(gd1);
			
			text = new org.eclipse.swt.widgets.Text(container, SWT.PASSWORD);
			text.setLayoutData(gd2);
			text.setTextLimit(Repository.LENGTH_PASSWORD);
			text.setText("");
			// The listener is added after setText, so the initial empty text does not run
			// checkPasswords, which calls getButton for OK before JFace has built the button bar.
			text.addModifyListener(new PasswordModifyListener());
			text.setFocus();
			focusIsSet = true;
			g_dialogFields.put("passwordOld", text);
			ButtonFactory.createEyeButton(container, text);
		}
		
		// Password 
		label = new org.eclipse.swt.widgets.Label(container, SWT.NONE);
		label.setText("Password: ");
		label.setLayoutData(gd1);
		
		text = new org.eclipse.swt.widgets.Text(container, SWT.PASSWORD);
		text.setLayoutData(gd2);
		text.setTextLimit(Repository.LENGTH_PASSWORD);
		text.setText("");
		text.addModifyListener(new PasswordModifyListener());
		if (!focusIsSet) {
		    text.setFocus();
		    focusIsSet = true;
		}
		g_dialogFields.put("password", text);
		ButtonFactory.createEyeButton(container, text);
		
	    // Void row
		separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(gd3);		
		
	    // Selection group
		Group group = new Group(container, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_group = new GridData(SWT.LEFT, SWT.TOP, true, true, 4, 1);
		group.setLayoutData(gd_group);
		group.setLayout(new GridLayout(numColumns, false));
		group.setText("Click for selection");
		group.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		initCheckFields(group);
		
		// Create the table and add the model
	    g_tableViewer = new TableViewer(container,SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);

		g_tableViewer.setContentProvider(new MdViewContentProvider());
	    g_tableLabelProvider = new ViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		// The sort listener must exist before createTableColumns, because each new column
		// registers it for selection events.
		g_tableSortListener = new TableSortListener();
	    createTableColumns();
	    g_tableViewer.setUseHashlookup(true);
	    
	    // Set initial size of viewer grid
	    GridData layoutData = new GridData();
	    layoutData.heightHint = 200;
	    layoutData.widthHint = 800;
	    layoutData.horizontalSpan = numColumns;
	    layoutData.grabExcessHorizontalSpace = true;
	    layoutData.grabExcessVerticalSpace = true;
	    layoutData.horizontalAlignment = GridData.FILL;
	    layoutData.verticalAlignment = SWT.TOP;
	    g_tableViewer.getControl().setLayoutData(layoutData);
	    g_tableViewer.getTable().setLayoutData(layoutData);

	    // Add the table data
		g_tableViewer.setInput(g_allRepositories);
		// The sort column is set to Selection, with the direction flag inverted first, before
		// resortTable runs on the fresh input.
		g_ascendingSort = !g_ascendingSort;
		g_sortColumnName = "Selection";
		resortTable();
		return container;
	}
	 
	/**
	 * For every checked row, writes the typed user and password into the row model and the
	 * matching tree object, then passes the row to RepositoryController.changeUserAndPassword and
	 * marks its message as success.
	 */
	private void setPassword() {
		List<Repository> repositories = (List<Repository>) g_tableViewer.getInput();
		String password = (((Text) g_dialogFields.get("password")).getText());
		String user = (((Text) g_dialogFields.get("userId")).getText());
		for(Repository repository : repositories) {
			// Boolean.valueOf is true only for the text true, ignoring case; any other value, or
			// null, leaves the row untouched.
			boolean Selected = Boolean.valueOf(repository.getFieldValue("Selection"));
			if(Selected) {
				repository.setUserId(user);
				repository.setPassword(password);
				this.setUserAndPasswordForRepositoryView(repository, user, password);
				RepositoryController.changeUserAndPassword(repository);
				// Severity 10 is neither above 10 nor at most 0, so getBackground paints this
				// message yellow.
				Field field = repository.getFieldsField("ERRMSG");
				field.setSeverity(10);
				field.setValue("User and Password successfully set");
			}
		}
		g_tableViewer.refresh();
	}

	/**
	 * Updates only the first tree child whose unique id equals the row's, then stops; if no child
	 * matches, the tree is left unchanged.
	 */
	private void setUserAndPasswordForRepositoryView(Repository repository, String userId, String password) {
		String uniqueId = repository.getUniqueId();	
		for (ITreeObject treeObject : g_repositoryViewRoot.getChildren()) {
			Repository rep = (Repository) treeObject;
			if (rep.getUniqueId().equals(uniqueId)) {
				rep.setUserId(userId);
				rep.setPassword(password);
				break;				
			}
		}
	}
	
	/**
	 * For each checked row, changes the password only when the typed old password equals the
	 * stored one, then records success or the error text in ERRMSG.
	 */
	private void changePassword() {
		List<IModel> models = (List<IModel>) g_tableViewer.getInput();
		String password = (((Text) g_dialogFields.get("password")).getText());
		String passwordOld = (((Text) g_dialogFields.get("passwordOld")).getText());
		boolean hasError = false;
		for(IModel model : models) {
			boolean Selected = Boolean.valueOf(model.getFieldValue("Selection"));
			if(Selected) {
				// An empty string means success; any other text is the error shown in that row. A
				// repository whose password is not the old one typed is not changed.
				String errorText = passwordOld.equals(((Repository) model).getPassword()) ? ConnectionController.changePassword ((Repository) model, password) : "Old password is not valid.";
				// Example: two checked rows, one with a stored password differing from the typed
				// old one; that row gets severity 30 and the invalid-password text, the other gets
				// the result of its own server call.
				Field field = model.getFieldsField("ERRMSG");
				if (errorText.equals("")) {
					field.setSeverity(10);
					field.setValue("Password successfully changed");
					((Repository) model).setPassword(password);
					setUserAndPasswordForRepositoryView((Repository) model, ((Repository) model).getUserId(), password);
				} else {
					field.setSeverity(30);
					field.setValue(errorText);
					hasError = true;
				}
			}
		}
		
		// A single failed row is enough to paint the top label red, while successful rows keep
		// their yellow success messages.
		if (hasError) {
		    g_errorLabel.setText("Errors while changing passwords");
		    g_errorLabel.setVisible(true);
		    g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		}
		g_tableViewer.refresh();
	}

	/**
	 * Keeps OK in step with the inputs: disabled with a yellow warning while a required password
	 * is empty, otherwise enabled only if checkSelection finds a checked row.
	 */
	private boolean checkPasswords() {
	    boolean passwordOldOk = true;
	    if (this.dialogType == 1) {
	        String passwordOld = (((Text) g_dialogFields.get("passwordOld")).getText());
	        if (passwordOld.equals("")) {
	            passwordOldOk = false;
	        }
	    }
	    String password = (((Text) g_dialogFields.get("password")).getText());
	    // Example: in a type 1 dialog with old password empty and new password x, OK is disabled
	    // and the warning shown; once both are filled, the selection decides.
	    if (!passwordOldOk || password.equals("")) {
	        getButton(IDialogConstants.OK_ID).setEnabled(false);
	        g_errorLabel.setText("Password is empty.");
	        g_errorLabel.setVisible(true);
	        g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
	        return false;
	    } else {
	        getButton(IDialogConstants.OK_ID).setEnabled(true);
	        g_errorLabel.setText("");
	        g_errorLabel.setVisible(false);
	        // This runs after OK was enabled above, so an empty selection disables it again.
	        checkSelection();
	        return true;
	    }
	}
	
	/**
	 * Display columns for the repositories
	 */
	@Override
	public void createTableColumns() {
		int columnCount = 0;
		List<Integer> columnSizes = COLUMN_SIZES;
		
		TableColumn[] columns = g_tableViewer.getTable().getColumns();

		for(String label : FIELDS_TO_USE_FOR_LABEL) {
			// No header in the constant list is empty, so this branch never skips and every header
			// becomes a column.
			if ((label == null || label.equals("")) && columns.length <= columnCount) {
				//do nothing
			} else {
				try {
					// Create the column here
					TableViewerColumn tc = new TableViewerColumn(g_tableViewer, SWT.BORDER, columnCount);
					tc.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
					tc.getColumn().setMoveable(true);

					// Set column handlers
					tc.getColumn().setData("ci", columnCount);
					tc.getColumn().setData("fieldId", FIELD_IDS.get(columnCount));
					tc.getColumn().addListener(SWT.Selection, g_tableSortListener);
					tc.getColumn().setText(label);
					tc.getColumn().setWidth(columnSizes.get(columnCount));
					// Column 0 is the only editable column; its editor toggles the row's Selection
					// field.
					if (columnCount == 0) {
						// Add editing support for column 0
						tc.setEditingSupport(new TableEditingSupport(g_tableViewer, columnCount, this));
					}
					tc.getColumn().setResizable(true);
					tc.getColumn().setMoveable(true);
					
				} catch (Exception e) {
				}
				// columnCount advances even when building a column throws, so later columns keep
				// their index in the parallel lists.
				columnCount++;
			}				
		}
	    g_tableViewer.getTable().setHeaderVisible(true);
	    g_tableViewer.getTable().setLinesVisible(true);
}

	// Support classes
	
    /**
     * Inner class to support editing element attribute values in tables.
     */
	class TableEditingSupport extends EditingSupport {
	    /**
	     * Makes column 0 an always-editable checkbox bound to each row's Selection field; every
	     * change re-runs checkPasswords so OK follows the selection.
	     */
	    private TableViewer tableViewer;
	    private CellEditor cellEditor;

	    public TableEditingSupport(ColumnViewer viewer, int column, IDialog mdDialog) {
	        super(viewer);
	        
	        this.tableViewer = (TableViewer)viewer;
	        
	        switch (column) {
	        	case 0: {
	        		break;
	        	}
	        }
	    }

	    // Need to override the following three methods to implement editing of the feature value
	    @Override
	    protected boolean canEdit(Object element) {
	        return true;
	    }
	     
	    @Override
	    protected CellEditor getCellEditor(Object element) {
	    	// A new checkbox editor is created on every edit request.
	    	this.cellEditor = new CheckboxCellEditor (this.tableViewer.getTable(), SWT.CHECK);
	        return this.cellEditor;
	    }
	     
	    @Override
	    protected Object getValue(Object element) {
	        IModel model = (IModel) element;
	        // parseBoolean yields true only for the text true, ignoring case, so any other stored
	        // value shows as unchecked.
	        return Boolean.parseBoolean(model.getFieldValue("Selection"));
	    }
	     
	    @Override
	    protected void setValue(Object element, Object value) {
	        IModel model = (IModel) element;
	        // String.valueOf of the Boolean gives true or false, the same form the constructor and
	        // the quick-selection labels write.
	        model.getFieldsField("Selection").setValue(String.valueOf(value));
	        checkPasswords();
	        // Refreshing with label updates redraws the checkbox image that getColumnImage derives
	        // from Selection.
	        this.tableViewer.refresh(true);
	    }
	}

    // Create the selection field checks for the selection group above
    private void initCheckFields(Composite container) {
		// Builds one row of nine labels in a nine-column grid: a caption, then four clickable
		// labels separated by spacers. The listener acts on label text, so these four texts must
		// match the strings tested in LabelMouseListener.
		MouseListener labelMouseListener = new LabelMouseListener();

    	Composite comp = new Composite(container, SWT.NONE);
		GridData gd_comp = new GridData(SWT.LEFT, SWT.TOP, true, true, 2, 1);
		comp.setLayoutData(gd_comp);

		comp.setLayout(new GridLayout(9, false));
		
		Label label = new Label(comp, SWT.NONE);
		label.setText("Check: ");

		label = new Label(comp, SWT.NONE);
		label.setText("    ");

		label = new Label(comp, SWT.NONE);
		label.setText("All");
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		label.addMouseListener(labelMouseListener);

		label = new Label(comp, SWT.NONE);
		label.setText("    ");
		
		label = new Label(comp, SWT.NONE);
		label.setText("None");
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		label.addMouseListener(labelMouseListener);

		label = new Label(comp, SWT.NONE);
		label.setText("    ");
		
		label = new Label(comp, SWT.NONE);
		label.setText("Same current user");
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		label.addMouseListener(labelMouseListener);

		label = new Label(comp, SWT.NONE);
		label.setText("    ");

		label = new Label(comp, SWT.NONE);
		label.setText("Same host");
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		label.addMouseListener(labelMouseListener);
    }
    
    /**
     * All and None overwrite every row's selection, while Same current user and Same host only add
     * rows and never clear ones already checked.
     */
    class LabelMouseListener extends MouseAdapter {
    	@Override
    	public void mouseDown(MouseEvent e) {
	    	Label label = (Label) e.getSource();
	    	String labelText = label.getText();
			List<IModel> models = (List<IModel>) g_tableViewer.getInput();
	    	if ("All".equals(labelText)) {
	    		for(IModel model : models) {
	    			model.setFieldValue("Selection", "true");
				}
	    	
	    	} else if ("None".equals(labelText)) {
	    		for(IModel model : models) {
	    			model.setFieldValue("Selection", "false");
				}

	    	} else if ("Same current user".equals(labelText)) {
	    		// Example: with current user abc, rows with user ABC and abc become checked, a row
	    		// with user xyz keeps whatever state it had.
	    		for(IModel model : models) {
	    			String userValue =  (((Text) g_dialogFields.get("currentUserId")).getText());
	    			if (model.getFieldsField("userId").getValue().equalsIgnoreCase(userValue)) {
	    				model.setFieldValue("Selection", "true");
	    			}
				}

	    	} else if ("Same host".equals(labelText)) {
	    		for(IModel model : models) {
					String hostValue =  (((Text) g_dialogFields.get("host")).getText());
	    			if (model.getFieldsField("host").getValue().equalsIgnoreCase(hostValue)) {
	    				model.setFieldValue("Selection", "true");
	    			}
				}
	    	}
	    	// After any click the OK state is re-evaluated and the table redrawn so checkbox
	    	// images follow the new values.
	    	checkPasswords();
	    	g_tableViewer.refresh();
    	}
    }

    /**
     * Check if it is possible to OK the dialog or not. To allow OK there must exist at least one 
     * model marked as selected. 
     */
    private void checkSelection() {
    	// OK stays enabled only while at least one row's Selection field passes isFieldValue; the
    	// scan stops at the first such row.
    	boolean hasSelection = false;
		List<IModel> models = (List<IModel>) g_tableViewer.getInput();
		for(IModel model : models) {
			if(model.isFieldValue("Selection")) {
				hasSelection = true;
				break;
			}
		}
		if(hasSelection) {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
    }
    
	/**
	 * Supplies cell text, the column 0 checkbox image and the message-column background for each
	 * repository row.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {
		/**
		 * Each distinct image descriptor yields one image, created on first use and reused for
		 * later rows.
		 */
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);

		ImageDescriptor descriptor = null;
		Image image = null;
		/**
		 * Shared between calls: getColumnText records the column it last served, and getBackground
		 * reads that value.
		 */
		int currColIndex = -1;
     
		@Override
		public String getColumnText(Object obj, int columnIndex)   {
			try {
				currColIndex = columnIndex;
				IModel model = (IModel) obj;
				// Column 0 shows no text; its checkbox is drawn by getColumnImage instead.
				if(columnIndex==0) {
					return "";
				} else if(columnIndex==1) {
					return model.getFieldValue("host");
				} else if(columnIndex==2) {
					return model.getFieldValue("environment");
				} else if(columnIndex==3) {
					return model.getFieldValue("userId");
				} else if(columnIndex==4) {
					return model.getFieldValue("nickname");
				} else if(columnIndex==5) {
					return model.getFieldValue("ERRMSG");
				} else {
					return "";
				}
			} catch (Exception e) {
				// Any failure while reading a field, such as a missing field, yields an empty cell
				// rather than an error.
				return "";
			}
		}
     
		@Override
		public Image getColumnImage(Object obj, int columnIndex)   {
			this.descriptor = null;
			this.image = null;
			IModel model = (IModel) obj;
			// Only column 0 gets an image, chosen from the Selection field's checkbox image path.
			if(columnIndex == 0) {
				Field field = model.getFieldsField("Selection");
				field.setEditable("true");
				if (field!= null) {
					descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath ()); 
				}
			}
			if(this.descriptor != null) {
				image = imageCache.get(this.descriptor);
				if(image == null)   {
					image = this.descriptor.createImage();
					imageCache.put(this.descriptor, image);
				}
			}
			return image;
		}
		
		@Override
		public Color getBackground(Object obj) {
		    try {
		        // Colour is given only when the last column text requested was the message column,
		        // index 5.
		        if (this.currColIndex != 5) {
		            return null;
		        }
	            IModel model = (Model) obj;
	            Field field = model.getFieldsField("ERRMSG");
	            // Severity 30 from a failed change gives red, 10 from a success gives yellow, and
	            // the initial 0 gives no colour.
	            if (field.getSeverity() > 10) {
	                return SWTResourceManager.getColor(SWT.COLOR_RED);
	            } else if (field.getSeverity() <= 0) {
	                return null;
	            } else  {
	                return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
	            }
		     } catch (Exception e) {
		     }
		     return null;
		}
		 
		@Override
		public Color getForeground(Object element) {
		    return null;
		}
		 
		@Override
		public org.eclipse.swt.graphics.Font getFont(Object element) {
		    return null;
		}
	}
	
	/**
	 * Create the button for changing or setting the password and the "Close" button in the button bar
	 * 
	 * @param parent Parent composite
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	    // OK starts disabled; only checkPasswords, via typing, checkbox edits or quick-selection
	    // clicks, can enable it.
	    if (this.dialogType == 1) {
	        createButton(parent, IDialogConstants.OK_ID, "Change password for selected repositories", true).setEnabled(false);
	    } else if (this.dialogType == 2) {
	        createButton(parent, IDialogConstants.OK_ID, "Set user and password for selected repositories", true).setEnabled(false);
	    }
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL,
				false);
	}

	// Which button was pressed
	@Override
	protected void buttonPressed(int buttonId)  {
		// Dialog geometry is stored before any button is handled, including Close.
		setDialogLocation();   // Remember geometry
		
	    // Only Close ends the dialog; OK runs its action and leaves the dialog open to show the
	    // per-row results.
	    if (buttonId == IDialogConstants.CANCEL_ID) {
	        super.buttonPressed(buttonId);

	    } else if (this.dialogType == 1) {
			if (MessageDialog.openConfirm(getParentShell(), "Confirm password change",
					"Are you sure you want to change password for selected repositories?")) {
				changePassword();
			    // After changes, the first open repository view found is refreshed so it shows the
			    // updated credentials; if none is found, nothing is refreshed.
			    List<IViewReference> viewReferenceList = ViewController.findViewReference("com.md.mdcms.views.MdRepositoryView", null, null);
			    if (viewReferenceList != null) {
	                MdRepositoryView view = (MdRepositoryView) (viewReferenceList.get(0).getView(false));
	                view.refresh();
			    }
				// Don't close the dialog. Use "Close" button to do that
			}
		} else if (this.dialogType == 2) {
			if (MessageDialog.openConfirm(getParentShell(), "Confirm to set user and password",
					"Are you sure you want to set user and password for selected repositories?")) {
				setPassword();
				// Don't close the dialog. Use "Close" button to do that
			    List<IViewReference> viewReferenceList = ViewController.findViewReference("com.md.mdcms.views.MdRepositoryView", null, null);
			    if (viewReferenceList != null) {
	                MdRepositoryView view = (MdRepositoryView) (viewReferenceList.get(0).getView(false));
	                view.refresh();
			    }
			}
		}
	}
	 
	// Modify password listener
	class PasswordModifyListener implements ModifyListener {
		/**
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		@Override
		public void modifyText(ModifyEvent event) {
			checkPasswords();
		}
	}	
}
