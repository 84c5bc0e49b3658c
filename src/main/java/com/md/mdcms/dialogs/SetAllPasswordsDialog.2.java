/*
 * Shows a dialog that sets user and password (type 2) or changes the password (type 1) for a
 * chosen set of repositories, listed in a table with one checkbox row per repository. The
 * constructor loads every repository, preselects those on the initial repository's host and gives
 * each an empty ERRMSG field. createDialogArea builds the input fields and the table, and the OK
 * press runs setPassword or changePassword over the selected rows. Each of those writes a per-row
 * result into ERRMSG and copies the new credentials onto the matching repository-view node. The
 * label provider then colours the Messages column by that field's severity.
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
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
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
	 * Column headers. Entry i of this list, COLUMN_SIZES and FIELD_IDS all describe table column
	 * i, so the three lists must keep the same length and order.
	 */
	private static final List<String> FIELDS_TO_USE_FOR_LABEL = Arrays.asList("Selection", "Host", "Environment", "User", "Nickname", "Messages");
	private static final List<Integer> COLUMN_SIZES = Arrays.asList(30, 200, 100, 100, 100, 200);
	/**
	 * Model field ids per column, in the same order that getColumnText reads them: index 1 is host
	 * and index 5 is ERRMSG.
	 */
	private static final List<String> FIELD_IDS = Arrays.asList("Selection", "host", "environment", "userId", "nickname", "ERRMSG");

	/**
	 * Input widgets keyed by name ("host", "currentUserId", "userId", "passwordOld", "password").
	 * The action methods read the typed values back through these keys.
	 */
	private Map<String, Object> g_dialogFields = new HashMap<String, Object>();
	private String g_errorMessage;
	private Label g_errorLabel;
	private Repository g_initialRepository;
	private ITreeObject g_repositoryViewRoot;
	private List<Repository> g_allRepositories;

	private ViewLabelProvider g_tableLabelProvider;
	private MdGridDialog.TableSortListener g_tableSortListener;
	/**
	 * 1 means change password and 2 means set user and password. The window title and the OK
	 * button are only created for these two values.
	 */
	private int dialogType = 0;

	public SetAllPasswordsDialog(Shell parentShell, ITreeObject repositoryViewRoot, Repository repository, int type) {
		super(parentShell, true);
		dialogType = type;
		g_repositoryViewRoot = repositoryViewRoot;
		g_initialRepository = repository;
		// Selection is stored as the strings "true"/"false" and read back with Boolean.valueOf.
		// For example, if the initial host is "h1", every repository on "h1" starts checked and
		// all others start unchecked.
		g_allRepositories = RepositoryController.getRepositoriesAll(null);

		String host = repository.getHost();
		for (IModel model : g_allRepositories) {
			if (((Repository) model).getHost().equals(host)) {
				model.setFieldValue("Selection", "true");
			} else {
				model.setFieldValue("Selection", "false");
			}
			// Every row gets a blank message with severity 0, so the Messages column starts empty
			// and uncoloured until an action stores a result.
			Field field = new Field("ERRMSG", "");
			field.setSeverity(0);
			model.putField(field);
		}

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		g_parent = parent;
		Composite container = (Composite) super.createDialogArea(parent);
		// Every row uses three columns: a label, a field, and either an empty filler label or the
		// show-password eye button.
		int numColumns = 3;
		GridLayout gl = new GridLayout(numColumns, false);
		gl.marginRight = 5;
		gl.marginLeft = 5;
		container.setLayout(gl);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		container.setLayoutData(gd);

		if (dialogType == 1) {
			parent.getShell().setText(Resource.getDialogResourceString("CHANGE_PASSWORD", g_initialRepository.toString()));
		} else if (dialogType == 2) {
			parent.getShell().setText(Resource.getDialogResourceString("SET_PASSWORD", g_initialRepository.toString()));
		}

		g_errorLabel = LabelFactory.createErrorLabel(container, numColumns);
		if (g_errorMessage != null) {
			g_errorLabel.setText(g_errorMessage);
			g_errorLabel.setVisible(true);
		}

		// Host
		Label label = new Label(container, SWT.NONE);
		label.setText("Host: ");
		GridData gd1 = new GridData();
		gd1.horizontalAlignment = SWT.LEFT;
		gd1.verticalAlignment = SWT.TOP;
		gd1.grabExcessHorizontalSpace = true;
		gd1.grabExcessVerticalSpace = false;
		label.setLayoutData(gd1);
		Text text = new Text(container, SWT.NONE);
		text.setTextLimit(60);
		text.setText(g_initialRepository.getHost());
		text.setEnabled(false);
		g_dialogFields.put("host", text);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = SWT.FILL;
		gd2.verticalAlignment = SWT.TOP;
		gd2.grabExcessHorizontalSpace = true;
		gd2.grabExcessVerticalSpace = false;
		text.setLayoutData(gd2);
		Label fillerLabel = new Label(container, SWT.NONE);
		fillerLabel.setLayoutData(gd2);

		// Current user id
		label = new Label(container, SWT.NONE);
		label.setText("Current user: ");
		label.setLayoutData(gd1);
		text = new Text(container, SWT.NONE);
		text.setTextLimit(Repository.LENGTH_USERID);
		text.setText(g_initialRepository.getUserId());
		text.setEnabled(false);
		g_dialogFields.put("currentUserId", text);
		text.setLayoutData(gd2);
		fillerLabel = new Label(container, SWT.NONE);
		fillerLabel.setLayoutData(gd2);

		GridData gd3 = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd3.horizontalSpan = numColumns;
		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(gd3);

		// User id
		label = new Label(container, SWT.NONE);
		label.setText("User: ");
		label.setLayoutData(gd1);
		text = new Text(container, SWT.NONE);
		text.setTextLimit(Repository.LENGTH_USERID);
		text.setText(g_initialRepository.getUserId());
		text.setEnabled(true);
		g_dialogFields.put("userId", text);
		text.setLayoutData(gd2);
		fillerLabel = new Label(container, SWT.NONE);
		fillerLabel.setLayoutData(gd2);
		
		// Focus goes to the first password field shown: the old password in change mode, otherwise
		// the new password.
		boolean focusIsSet = false;
		
		// Old password (for change password only)
		if (dialogType == 1) {
			label = new Label(container, SWT.NONE);
			label.setText("Old password: ");
			label.setLayoutData(gd1);
			text = new Text(container, SWT.PASSWORD);
			text.setLayoutData(gd2);
			text.setTextLimit(Repository.LENGTH_PASSWORD);
			text.setText("");
			text.addModifyListener(new PasswordModifyListener());
			text.setFocus();
			focusIsSet = true;
			g_dialogFields.put("passwordOld", text);
			ButtonFactory.createEyeButton(container, text);
		}

		// Password
		label = new Label(container, SWT.NONE);
		label.setText("Password: ");
		label.setLayoutData(gd1);
		text = new Text(container, SWT.PASSWORD);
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

		// Separator
		separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(gd3);

		// Panel for "click for selection"
		Group group = new Group(container, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_group = new GridData(SWT.LEFT, SWT.TOP, true, true, 4, 1);
		group.setLayoutData(gd_group);
		group.setLayout(new GridLayout(numColumns, false));
		group.setText("Click for selection");
		group.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		// Adds the All / None / Same current user / Same host shortcuts above the table.
		initCheckFields(group);

		// Create table
		g_tableViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		g_tableViewer.setContentProvider(new MdViewContentProvider());
		g_tableLabelProvider = new ViewLabelProvider();
		g_tableViewer.setLabelProvider(g_tableLabelProvider);
		g_tableSortListener = new MdGridDialog.TableSortListener();
		createTableColumns();
		g_tableViewer.setUseHashlookup(true);
		GridData layoutData = new GridData();
		layoutData.heightHint = 200;
		layoutData.widthHint = 800;
		layoutData.horizontalSpan = numColumns;
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		layoutData.horizontalAlignment = SWT.FILL;
		layoutData.verticalAlignment = SWT.TOP;
		g_tableViewer.getControl().setLayoutData(layoutData);
		g_tableViewer.getTable().setLayoutData(layoutData);

		g_tableViewer.setInput(g_allRepositories);
		// The table starts ordered by the Selection column. The inherited sort flag is inverted
		// just before the inherited resort is applied.
		g_ascendingSort = !g_ascendingSort;
		g_sortColumnName = "Selection";
		resortTable();

		return container;
	}

	/**
	 * Set mode: for every checked row, stores the typed user and password on the repository and on
	 * its repository-view node, then passes it to RepositoryController.changeUserAndPassword. The
	 * row message gets severity 10, which getBackground shows in yellow. The table is refreshed at
	 * the end so the messages appear.
	 */
	private void setPassword() {
		List<Repository> repositories = (List<Repository>) g_tableViewer.getInput();
		String password = ((Text)g_dialogFields.get("password")).getText();
		String user = ((Text)g_dialogFields.get("userId")).getText();
		for (Repository repository : repositories) {
			if (Boolean.valueOf(repository.getFieldValue("Selection"))) {
				repository.setUserId(user);
				repository.setPassword(password);
				setUserAndPasswordForRepositoryView(repository, user, password);
				RepositoryController.changeUserAndPassword(repository);
				Field field = repository.getFieldsField("ERRMSG");
				field.setSeverity(10);
				field.setValue("User and Password successfully set");
			}
		}
		this.g_tableViewer.refresh();
	}

	/**
	 * Mirrors new credentials onto the repository-view node with the same unique id. Only the
	 * first match is updated, and nothing changes if there is no match. Every child of the root is
	 * cast to Repository.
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
	 * Change mode: for each checked row, the typed old password must equal the stored one before
	 * ConnectionController.changePassword is called. That call's empty result counts as success.
	 * On success the new password is stored on the model and its view node with severity 10. On
	 * failure the error text is stored with severity 30 (red) and the top banner turns red.
	 */
	private void changePassword() {
		List<IModel> models = (List<IModel>) g_tableViewer.getInput();
		String password = ((Text)g_dialogFields.get("password")).getText();
		String passwordOld = ((Text)g_dialogFields.get("passwordOld")).getText();
		boolean hasError = false;		
		for (IModel model : models) {
			if (Boolean.valueOf(model.getFieldValue("Selection"))) {
				// A wrong old password is reported without calling the server.
				String errorText = passwordOld.equals(((Repository) model).getPassword()) ? ConnectionController.changePassword((Repository) model, password) : "Old password is not valid.";
				Field field = model.getFieldsField("ERRMSG");
				if (errorText.equals("")) {
					field.setSeverity(10);
					field.setValue("Password successfully changed");
					((Repository)model).setPassword(password);
					setUserAndPasswordForRepositoryView((Repository) model, ((Repository) model).getUserId(), password);
				} else {
					field.setSeverity(30);
					field.setValue(errorText);
					hasError = true;
				}
			}
		}
		if (hasError) {
			g_errorLabel.setText("Errors while changing passwords");
			g_errorLabel.setVisible(true);		
			g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
		}
		g_tableViewer.refresh();
	}

	/**
	 * Enables OK only when the new password is non-empty and, in change mode, the old password is
	 * non-empty too. Otherwise it shows a yellow "Password is empty." banner, which also covers a
	 * missing old password. On success checkSelection can still disable OK if no row is checked.
	 */
	private boolean checkPasswords() {
		boolean passwordOldOk = true;
		
		if (dialogType == 1) {
			String passwordOld = ((Text)g_dialogFields.get("passwordOld")).getText();
			if (passwordOld.equals("")) {
				passwordOldOk = false;
			}		
		}
		
		String password = ((Text)g_dialogFields.get("password")).getText();

		if (passwordOldOk && !password.equals("")) {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
			g_errorLabel.setText("");
			g_errorLabel.setVisible(false);
			checkSelection();
			return true;
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			g_errorLabel.setText("Password is empty.");
			g_errorLabel.setVisible(true);		
			g_errorLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_YELLOW));
			return false;
		}
	}

	@Override
	public void createTableColumns() {
		int columnCount = 0;
		List<Integer> columnSizes = COLUMN_SIZES;
		TableColumn[] columns = g_tableViewer.getTable().getColumns();
		for (String label : FIELDS_TO_USE_FOR_LABEL) {
			// An empty label is skipped only once columnCount has reached the number of columns
			// already in the table, and columnCount does not advance for it.
			if (label == null || label.equals("")) {
				if (columns.length <= columnCount) {
					continue;
				}
			}
			try {
				TableViewerColumn tc = new TableViewerColumn(g_tableViewer, SWT.BORDER, columnCount);
				tc.getViewer().setLabelProvider(g_tableViewer.getLabelProvider());
				tc.getColumn().setMoveable(true);
				tc.getColumn().setData("ci", columnCount);
				// The field id is looked up by the same index as the label, which keeps the sort
				// data aligned with FIELD_IDS.
				tc.getColumn().setData("fieldId", FIELD_IDS.get(columnCount));
				tc.getColumn().addListener(SWT.Selection, g_tableSortListener);
				tc.getColumn().setText(label);
				tc.getColumn().setWidth(columnSizes.get(columnCount));
				// Only column 0, the Selection checkbox, gets editing support.
				if (columnCount == 0) {
					tc.setEditingSupport(new TableEditingSupport(g_tableViewer, columnCount, this));
				}
				tc.getColumn().setResizable(true);
				tc.getColumn().setMoveable(true);
			} catch (Exception e) {
			}
			// Still runs after a swallowed exception, so later columns keep their matching sizes
			// and field ids.
			columnCount++;
		}
		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}


	private void initCheckFields(Composite container) {
		MouseListener labelMouseListener = new LabelMouseListener();
		Composite comp = new Composite(container, SWT.NONE);
		GridData gd_comp = new GridData(SWT.LEFT, SWT.TOP, true, true, 2, 1);
		comp.setLayoutData(gd_comp);
		// Nine grid cells hold "Check:" followed by alternating spacer and clickable labels, so
		// all nine labels sit on one row.
		comp.setLayout(new GridLayout(9, false));

		Label label = new Label(comp, SWT.NONE);
		label.setText("Check: ");

		label = new Label(comp, SWT.NONE);
		label.setText("    ");

		label = new Label(comp, SWT.NONE);
		label.setText("All");
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		// The four clickable labels share one listener instance.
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
	 * Enables OK as soon as any row's Selection field tests true through isFieldValue, and
	 * disables it when none does.
	 */
	private void checkSelection() {
		boolean hasSelection = false;
		List<IModel> models = (List<IModel>) g_tableViewer.getInput();
		for (IModel model : models) {
			if (model.isFieldValue("Selection")) {
				hasSelection = true;
				break;
			}
		}
		if (hasSelection) {
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			getButton(IDialogConstants.OK_ID).setEnabled(false);			
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (dialogType == 1) {
			createButton(parent, IDialogConstants.OK_ID, "Change password for selected repositories", true);
		} else if (dialogType == 2) {
			createButton(parent, IDialogConstants.OK_ID, "Set user and password for selected repositories", true);
		}
		// The cancel button is labelled Close because results stay visible in the table after an
		// action.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only Cancel goes to the superclass. The OK actions leave the dialog open so the per-row
		// messages can be read, and declining the confirmation does nothing.
		setDialogLocation();
		if (buttonId == IDialogConstants.CANCEL_ID) {
			super.buttonPressed(buttonId);
		} else if (dialogType == 1) {
			if (MessageDialog.openConfirm(getParentShell(), "Confirm password change", "Are you sure you want to change password for selected repositories?")) {
				changePassword();
			}
		} else if (dialogType == 2) {
			if (MessageDialog.openConfirm(getParentShell(), "Confirm to set user and password", "Are you sure you want to set user and password for selected repositories?")) {
				setPassword();
				// After setting credentials, the first open repository view found is refreshed so
				// it shows the new user ids.
				List<IViewReference> viewReferenceList = ViewController.findViewReference("com.md.mdcms.views.MdRepositoryView", null, null);
				if (viewReferenceList != null) {
					MdRepositoryView view = (MdRepositoryView) viewReferenceList.get(0).getView(false);
					view.refresh();
				}
			}
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {
		private Map<ImageDescriptor, Image> imageCache = new HashMap<ImageDescriptor, Image>(11);
		ImageDescriptor descriptor = null;
		Image image = null;
		/**
		 * Index of the column whose text was requested most recently. getBackground reads it,
		 * because IColorProvider gives no column index.
		 */
		int currColIndex = -1;

		public String getColumnText(Object obj, int columnIndex) {
			try {
				this.currColIndex = columnIndex;
				IModel model = (IModel) obj;
				if (columnIndex == 0) {
					return "";
				} else if (columnIndex == 1) {
					return model.getFieldValue("host");
				} else if (columnIndex == 2) {
					return model.getFieldValue("environment");
				} else if (columnIndex == 3) {
					return model.getFieldValue("userId");
				} else if (columnIndex == 4) {
					return model.getFieldValue("nickname");
				} else if (columnIndex == 5) {
					return model.getFieldValue("ERRMSG");
				} 
				return "";
			} catch (Exception e) {
				return "";
			}
		}

		/**
		 * For column 0 it returns the checkbox image named by the Selection field. Each image is
		 * created once per descriptor and reused from imageCache, and every other column gets no
		 * image.
		 */
		public Image getColumnImage(Object obj, int columnIndex) {
			this.descriptor = null;
			this.image = null;
			IModel model = (IModel) obj;
			if (columnIndex == 0) {
				Field field = model.getFieldsField("Selection");
				field.setEditable("true");
				if (field != null) {
					this.descriptor = MdPlugin.getImageDescriptor(field.getCheckboxImagePath());
				}
			}
			if (this.descriptor != null) {
				this.image = this.imageCache.get(this.descriptor);
				if (this.image == null) {
					this.image = this.descriptor.createImage();
					this.imageCache.put(this.descriptor, this.image);
				}
			}
			return this.image;
		}

		/**
		 * Colours a row only when the last requested column was 5 (Messages). Severity above 10
		 * gives red, for example 30 after a failed change. Severity 1 to 10 gives yellow, for
		 * example 10 after success. Severity 0 or any exception gives no colour.
		 */
		public Color getBackground(Object obj) {
			try {
				if (this.currColIndex != 5) {
					return null;
				}
				Model model = (Model) obj;
				Field field = model.getFieldsField("ERRMSG");
				if (field.getSeverity() > 10) {
					return SWTResourceManager.getColor(SWT.COLOR_RED);
				} else if  (field.getSeverity() > 0) {
					return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}


		public Color getForeground(Object obj) {
			return null;
		}

		public org.eclipse.swt.graphics.Font getFont(Object obj) {
			return null;
		}
	}
}
