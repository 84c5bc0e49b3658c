package com.md.mdcms.views;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.URLController;
import com.md.mdcms.dialogs.AddModelDialog;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.RFP;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.DescriptionFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class MdBasicListView extends MdView {

	protected static Logger		LOG					= LogManager.getLogger(MdBasicListView.class);

	protected Composite			g_singleFieldsComposite;

	// Actions
	protected Action			actionRequestObjects;
	protected Action			actionRequestSource;
	protected Action			actionRequestArchivedSource;
	protected Action			actionRenameObject;
	protected Action			actionDeleteObject;
	protected Action			actionRefresh;
	protected Action			actionExcelExportRow;
	private Action				actionLevels;
	private Action				actionObjectAttributes;
	private Action				actionAttributeCommand;
	protected Action			actionAttributePipeline;
	protected Action			actionAttributeScripts;
	protected Action			actionInstallationHistory;
	private Action				actionCommit;
	private Action				actionRequestRelatedObjects;
	private Action				actionRequestLinkedObjects;
	private Action				actionBoundILEObjects;
	protected Action			actionView;
	protected Action			actionEdit;
	protected Action			actionGetArchivedSource;
	protected Action			actionViewCmt;
	protected Action			actionViewCurrentSource;
	private Action				actionCompareWithCommitted;
	protected Action			actionCompare;
	protected IMenuManager		menuCompareLast		= new MenuManager("Compare history", compareDescriptor,
															"COMPLAST");
	protected Action			actionCompareWithCurrent;
	protected Action			actionRestClient;
	protected Action			actionRestService;
	protected Action			actionSpoolfile;
	protected Action			actionCreateObject;
	private Action				actionShowCompileLog;
	private Action				actionTraceRequest;
	protected Action			actionSaveReleaseLock;
	protected Action			actionReleaseLock;
	protected Action			actionLockObjectReq;
	protected Action			actionUnlockObjectReq;
	private Action				actionRFPAssign;
	protected Action			actionRFPRemove;
	protected Action			actionRFPList;
	private Action				actionRFPSendList;
	private Action				actionRFPOpen;
	private Action				actionRFPOpenSubmit;
	protected Action			actionObjectCommand;
	protected Action			actionObjectScript;
	protected Action			actionRapidStatus;
	protected Action			actionProjectAssign;
	protected Action			actionProjectRemove;
	protected Action			actionVersionConflictStatus;
	protected Action			actionDataTransformationList;
	protected Action			actionXREF;
	protected Action			actionCustomDataTransformation;

	protected int				g_subsequentFramesize	= 20;

	protected boolean			g_listToLoad;

	protected void handleErrorText(boolean enabled, String specialErrorText, Color backgroundColor)
	{
		handleErrorText(enabled, specialErrorText, backgroundColor, null);
	}

	/**
	 * Shows an error message in the error text widget of the view. Nothing happens if the error text widget has not
	 * been created yet.
	 *
	 * @param enabled
	 *            true if the widget should be enabled. false if the widget should be disabled.
	 * @param specialErrorText
	 *            String that should be visible instead of the 'normal' error text. Set this to null if
	 *            specialErrorText should not be used.
	 * @param backgroundColor
	 *            Color that should be used in the background. Set this to null if backgroundColor should not be used.
	 * @param specialFont
	 *            Font that should be used. Set this to null to use the default exception font.
	 */
	protected void handleErrorText(boolean enabled, String specialErrorText, Color backgroundColor, Font specialFont)
	{
		// The widget exists only after one of the initSingleFields variants ran; before that every
		// call is ignored.
		if (g_errorText != null)// may not exist if view not initialized
		{
			// When there is neither a special text nor a non-empty view error message, the widget
			// is left exactly as it was, including its visibility.
			if ((specialErrorText != null)
					|| !(g_viewObject.getErrorMessage() == null || g_viewObject.getErrorMessage().equals("")))
			{
				g_errorText.setVisible(enabled);
				if (specialErrorText != null)
				{
					g_errorText.setText(specialErrorText);
				}
				else
				{
					// Disabling clears the text and resets the background to white so no stale
					// error stays behind the hidden widget.
					g_errorText.setText(enabled ? g_viewObject.getErrorMessage() : "");
				}
				if (backgroundColor != null)
				{
					g_errorText.setBackground(backgroundColor);
				}
				else
				{
					g_errorText.setBackground(enabled ? g_viewObject.getErrorColor() : SWTResourceManager
							.getColor(SWT.COLOR_WHITE));
				}
				if (specialFont != null)
				{
					g_errorText.setFont(specialFont);
				}
				else
				{
					g_errorText.setFont(com.md.mdcms.Font.getFontRegistry().get(com.md.mdcms.Font.EXCEPTION_9));
				}
			}
		}
	}

	/**
	 * Activates or deactivates a {@link ControlDecoration}
	 * 
	 * @param fieldName
	 *            field name of the decoration
	 * @param enabled
	 *            if <code>true</code>, then decoration will be activated, otherwise deactivated
	 */
	protected void handleObjectDecoration(String fieldName, boolean enabled)
	{
		if (g_uiObjects != null && !g_uiObjects.isEmpty())
		{
			// The cast assumes the entry under fieldName is a Text; checkbox and combo fields are
			// stored under their id too and would fail the cast. The decoration is read from the
			// "decoration" data key and must have been set when the text was created.
			Text text = (Text) g_uiObjects.get(fieldName);

			if (text != null)
			{
				ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
				if (enabled)
				{
					controlDecoration.show();
				}
				else
				{
					controlDecoration.hide();
				}
			}
		}
	}

	/**
	 * Create layout for all visible fields which neither start with F nor end with D. Use <code>numColumns</code> for
	 * layout width
	 *
	 * @param numColumns
	 */
	protected void initSingleFields(int numColumns)
	{
		initSingleFields(numColumns, null, null);
	}

	protected void initSingleFields(int numColumns, String buttonAfterThisField, Item requestCodeForButton)
	{
		initSingleFields(numColumns, buttonAfterThisField, requestCodeForButton, false);
	}

	/**
	 * Create layout for all visible fields which neither start with F nor end with D. Use <code>numColumns</code> for
	 * layout width
	 *
	 * @param numColumns
	 *            number of cols
	 * @param buttonAfterThisField
	 *            set the fieldname (not the label) if the button and second column should be after this field.
	 */
	protected void initSingleFields(int numColumns, String buttonAfterThisField, Item requestCodeForButton,
			boolean onlyLabelAndField)
	{
		if (g_singleFieldsComposite == null)
		{
			g_singleFieldsComposite = new Composite(g_parent, SWT.NONE);

			GridLayout gl = new GridLayout(numColumns, false);
			g_singleFieldsComposite.setLayout(gl);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			g_singleFieldsComposite.setLayoutData(gd);
		}
		int secondFieldColspan = 1;
		boolean buttonPresent = false;
		if (buttonAfterThisField != null && requestCodeForButton != null)
		{
			// the button is placed after the given field, so the fields take two columns
			secondFieldColspan = 2;
			buttonPresent = true;
		}
		boolean focusIsSet = false;
		// A new map per build; widgets from an earlier build of the same composite are no longer
		// reachable by key.
		g_uiObjects = new HashMap<String, Object>();
		// first the errorText
		g_errorText = TextFactory.createErrorText(g_singleFieldsComposite, numColumns);

		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields)
		{
			try
			{
				String fieldId = field.getId();
				// Fields whose id starts with "F" or ends with "D" are left out of this area; "F"
				// ids are the filter fields counted by the date filter methods below.
				if (field.canVisible() && !fieldId.startsWith("F") && !fieldId.endsWith("D"))
				{
					createLabel(g_singleFieldsComposite, field);
					if (buttonPresent)
					{
						// when we have a button that should be located after the editable field (instead of after the
						// label) we have to chek for the correct position and create the field if we are on location
						if (buttonAfterThisField.equalsIgnoreCase(fieldId))
						{
							// we have the position for the button and create the field first
							focusIsSet = createField(g_singleFieldsComposite, field, focusIsSet, 1);
							// after the field create the button

							Button button = ButtonFactory.createPushButton(g_singleFieldsComposite, requestCodeForButton);

							// Stored under "button" followed by the field id, e.g. "buttonMDRFP",
							// so it cannot collide with the field's own key or its "Label" key.
							g_uiObjects.put(new StringBuilder("button").append(fieldId).toString(), button);
						}
						else
						{
							focusIsSet = createField(g_singleFieldsComposite, field, focusIsSet, secondFieldColspan);
						}
					}
					else
					{
						focusIsSet = createField(g_singleFieldsComposite, field, focusIsSet, secondFieldColspan);
					}
					// The third column gets either the "New RFP" button, a description, or a
					// filler, so every row fills the same number of grid cells; it stays empty
					// when a caller button shares the row.
					if (numColumns > 2 && !onlyLabelAndField)
					{
						// Do special for RFP, as we need here to add a button for a new RFP
						if (fieldId.equals("MDRFP") && field.canEdit())
						{
							createNewButton(g_singleFieldsComposite, field);
						}
						else if (!buttonPresent) // do it only if we have no action button for a second column
						{
							if (!DescriptionFactory.createDescription(null, g_singleFieldsComposite, fieldId, field,
									g_viewObject, false))
							{
								// no description: create a filler label to keep the column free
								LabelFactory.createFillerLabel2(g_singleFieldsComposite);
							}
						}
					}
					// A fourth column is padded with a filler only without a caller button,
					// because the button row already spent the extra column through the colspan of
					// 2.
					if (numColumns > 3 && !onlyLabelAndField)
					{
						// add a filler label for the last column
						if (!buttonPresent)
						{
							LabelFactory.createFillerLabel2(g_singleFieldsComposite);
						}
					}
				}
			}
			catch (Exception e)
			{
				MdLog.logError(e);
			}
		}
		// With a request code but no target field, the button is placed after all fields across
		// the full width; its key uses the request code id instead of a field id.
		if (requestCodeForButton != null && buttonAfterThisField == null)
		{
			// a button without a target field is created after all fields
			Button button = ButtonFactory.createPushButton(g_singleFieldsComposite, requestCodeForButton, numColumns);
			g_uiObjects.put(new StringBuilder("button").append(requestCodeForButton.getId()).toString(), button);
		}
	}

	protected void initSingleFields(int numColumns, boolean createAlsoInvisibleFields)
	{
		if (g_singleFieldsComposite == null)
		{
			g_singleFieldsComposite = new Composite(g_parent, SWT.NONE);

			GridLayout gl = new GridLayout(numColumns, false);
			g_singleFieldsComposite.setLayout(gl);

			GridData gd = new GridData(SWT.BEGINNING, SWT.FILL, true, false, numColumns, 1);

			g_singleFieldsComposite.setLayoutData(gd);

			if (g_currentViewId.equals("com.md.mdcms.views.MdRFPReceiveView"))
			{
				g_singleFieldsComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
			}

		}
		else
		{
			// On a rebuild every child of the existing composite is disposed first, so repeated
			// calls do not stack duplicate labels and fields; it runs synchronously on the display
			// thread because widgets may only be touched there.
			Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					Control[] controls = g_singleFieldsComposite.getChildren();
					for (Control control : controls)
					{
						control.dispose();
					}
				}
			});
		}
		boolean focusIsSet = false;
		// The map is replaced, not cleared, so entries for the disposed widgets are dropped and
		// only the widgets of this build are looked up afterwards.
		g_uiObjects = new HashMap<String, Object>();

		// first the errorText
		String errorMessage = g_viewObject.getErrorMessage();
		MdLog.logDebug(LOG, new StringBuilder("ErrorMessage: ").append(errorMessage).toString());

		// The error text widget is created only when a non-blank message exists; otherwise
		// g_errorText keeps whatever it held before, unless that widget was disposed above.
		if (errorMessage != null && !"".equals(errorMessage.trim()))
		{
			// there is an error message, show it
			g_errorText = TextFactory.createErrorText(g_singleFieldsComposite, 2);
			handleErrorText(true);
			g_uiObjects.put("errorText", g_errorText);
		}
		else if (g_errorText != null && g_errorText.isDisposed())
		{
			g_errorText = null;
		}
		/*
		 * Write the remaining fields in the listview.
		 */
		Collection<Field> fields = g_viewObject.getFieldCollection();
		for (Field field : fields)
		{
			try
			{
				String fieldName = field.getId();
				if ((field.canVisible() || createAlsoInvisibleFields) && !fieldName.startsWith("F")
						&& !fieldName.endsWith("D"))
				{
					MdLog.logDebug(LOG, new StringBuilder("create single field: ").append(fieldName).toString());

					createLabel(g_singleFieldsComposite, field);

					focusIsSet = createField(g_singleFieldsComposite, field, focusIsSet);

					MdLog.logDebug(LOG, new StringBuilder("create single field: ").append(fieldName).append(" done.")
							.toString());
				}
			}
			catch (Exception e)
			{
				MdLog.logError(e);
			}
		}

		// Listeners are attached only after every field is built, because the method walks
		// g_uiObjects; pressing Enter in any text field then reloads the view.
		attachRefreshAdapterToSingleFields();
	}

	private void attachRefreshAdapterToSingleFields()
	{
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				Collection<Object> widgets = g_uiObjects.values();
				for (Object widget : widgets)
				{
					// Only Text widgets are put in the map for date fields that are editable, so
					// read-only date fields get no Enter listener; checkboxes and combos never get
					// one.
					if (widget instanceof Text)
					{
						Text text = (Text) widget;

						text.addKeyListener(new KeyAdapter()
						{
							@Override
							public void keyPressed(final KeyEvent e)
							{
								if (e.keyCode == SWT.CR)
								{
									refresh();
								}
							}
						});
					}
				}
			}
		});
	}

	protected void createLabel(Composite container, Field field)
	{
		Label label = LabelFactory.createLabel(container, field);
		// Labels are keyed as the field id plus "Label", e.g. "MDRFPLabel", beside the field's own
		// key.
		g_uiObjects.put(field.getId().concat("Label"), label);
	}

	protected boolean createField(Composite container, Field field, boolean focusIsSet)
	{
		return createField(container, field, focusIsSet, 1);
	}

	protected boolean createField(Composite container, Field field, boolean focusIsSet, int colspan)
	{
		boolean editable = field.canEdit();
		String fieldName = field.getId();
		if ("B".equals(field.getType()))
		{
			Button button = ButtonFactory.createCheckbox(container, field, null, colspan, true);
			// Focus goes to the first editable field in display order; the returned flag carries
			// that state across calls so later fields leave it alone.
			if (!focusIsSet && editable)
			{
				button.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, button);
		}
		else if ("D".equals(field.getType()))
		{
			Text text = TextFactory.createDateText(container, field, g_sessionId, colspan);
			if (editable && !focusIsSet)
			{
				text.setFocus();
				focusIsSet = true;
			}
			if (editable)
			{
				g_uiObjects.put(fieldName, text);
			}
		}
		else if ("T".equals(field.getType()))
		{
			Text text = TextFactory.createTimeText(container, field, g_sessionId, colspan);
			// Time fields take focus and are stored whether or not they are editable, unlike date
			// fields.
			if (!focusIsSet)
			{
				text.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, text);
		}
		else if ("L".equals(field.getType()))
		{
			if (editable)
			{
				Combo combo = DdlFactory.createCombo(container, field, g_sessionId, true, colspan);
				if (!focusIsSet)
				{
					combo.setFocus();
					focusIsSet = true;
				}
				g_uiObjects.put(fieldName, combo);
			}
			else
			// Display only for noneditable ddls
			{
				// Non-editable list fields are shown as text only and are not stored, so they
				// cannot be looked up by field id.
				DdlFactory.createComboText(container, field, g_sessionId, colspan);
			}
		}
		else
		{
			Text text = null;
			text = (Text) TextFactory.createDialogText(container, getClass().getSimpleName(), field, null,
					g_viewObject, colspan, null, null);
			if (!focusIsSet && editable)
			{
				text.setFocus();
				focusIsSet = true;
			}
			g_uiObjects.put(fieldName, text);
		}

		return focusIsSet;
	}

	private void createNewButton(Composite container, Field field)
	{
		// The raw style value is passed to SWT as it stands.
		Button button = new Button(container, 524288);
		button.setText("New RFP");
		GridData gd = new GridData(100, 15);
		button.setLayoutData(gd);
		button.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDown(MouseEvent e)
			{
				doCreateRFP();
			}
		});
	}

	private void doCreateRFP()
	{
		try
		{
			// We are on specific RFP Property, open a new dialog to create a new RFP and use this for this property
			IModel treeObject = AddController.preAdd(g_viewObject, RFP.class);
			if (treeObject.isOk())
			{
				AddModelDialog amd = new AddModelDialog(g_parent.getShell(), treeObject, "Add");
				if (amd.open() == Window.OK)
				{
					treeObject = (ITreeObject) amd.getModel();
					// The new RFP id is copied into the MDRFP text, which must be in g_uiObjects
					// as a Text; this holds because the button is only built for an editable MDRFP
					// field.
					String rfp = ((Field) treeObject.getFields().get("MDRFP")).getValue();
					((Text) g_uiObjects.get("MDRFP")).setText(rfp);
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including cancelled or invalid add data, is reported as a message for
			// this session rather than thrown to the button handler.
			new MdMessage(g_sessionId, Integer.valueOf(30), g_currentViewId + ".doCreateRFP", e, true);
		}
	}

	/**
	 * Checks all "F" fields of the list function to see if at least one of them is of type "date".
	 *
	 * @return true if a date filter field exists
	 */
	protected boolean checkFilterFieldsForDates()
	{
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		// iterate over all "F" properties
		String fieldType = null;
		for (String fieldId : LIST_PROPERTY)
		{
			// Only filter properties that exist on the view object are checked; the first date
			// type found ends the scan.
			if (fieldId.startsWith("F") && g_viewObject.getFieldsField(fieldId) != null)
			{
				fieldType = ((Field) g_viewObject.getFields().get(fieldId)).getType();

				if ("D".equals(fieldType))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Counts the editable "F" date fields of the list function in rows of four filter fields.
	 *
	 * @return the highest date field count in any row
	 */
	protected int getMaxFilterDateFieldsPerRow()
	{
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		// iterate over all "F" properties
		String fieldType = null;
		boolean editable = false;

		int currentDatePickerCounter = 0;
		int maxDatePickerPerLine = 0;
		int inlineCounter = 0;
		for (String fieldId : LIST_PROPERTY)
		{
			if (fieldId.startsWith("F") && g_viewObject.getFieldsField(fieldId) != null)
			{
				fieldType = ((Field) g_viewObject.getFields().get(fieldId)).getType();
				editable = ((Field) g_viewObject.getFields().get(fieldId)).canEdit();
				// Only "F" properties present on the view object count toward the row of four;
				// other properties leave inlineCounter unchanged.
				inlineCounter++;
				if ("D".equals(fieldType) && editable)
				{
					currentDatePickerCounter++;
					maxDatePickerPerLine = Math.max(maxDatePickerPerLine, currentDatePickerCounter);
				}
			}
			// A row closes after four "F" properties that exist on the view object; the date count
			// is reset for each row, and a trailing partial row is counted too.
			if (inlineCounter == 4)
			{
				if (currentDatePickerCounter > maxDatePickerPerLine)
				{
					maxDatePickerPerLine = currentDatePickerCounter;
				}
				currentDatePickerCounter = 0;
				inlineCounter = 0;
			}
		}
		return maxDatePickerPerLine;
	}

	@Override
	protected void loadTableAndSort()
	{
		MdLog.logDebug(LOG, "loadTableAndSort entered");
		// Each load resets the frame size from the preference, defaulting to 100, overriding the
		// initial 20.
		g_subsequentFramesize  = PreferenceHelper.getIntPreference("initialSubsequentFramesize",100);
		// check if there are more objects to load, and if then want to load more
		if (g_viewObject.hasMoreObjectsToLoad())
		{
			g_listToLoad = true;
		}
		super.loadTableAndSort();
		MdLog.logDebug(LOG, "loadTableAndSort exit");
	}

	@Override
	protected void loadTreeAndExpand2()
	{
		g_subsequentFramesize  = PreferenceHelper.getIntPreference("initialSubsequentFramesize",100);
		if (g_viewObject.hasMoreObjectsToLoad())
		{
			g_listToLoad = true;
		}
		super.loadTreeAndExpand2();
	}

	@Override
	protected void loadTreeAndExpand3()
	{
		g_subsequentFramesize = PreferenceHelper.getIntPreference("initialSubsequentFramesize",100);
		if (g_viewObject.hasMoreObjectsToLoad())
		{
			g_listToLoad = true;
		}
		super.loadTreeAndExpand3();
	}

	protected boolean urlHandling(IModel selectedObject)
	{
		String urlString = null;
		// urlField handling
		if (g_selectedColumnName != null)
		{
			if (g_selectedColumnName.equals("URL"))
			{
				// the url Link is directly set in field of the object
				urlString = selectedObject.getFieldValue("URLLNK");
			}
			else if (URL_FIELDS.contains(g_selectedColumnName))
			{
				// The url is calculated using specific Objec fields,
				// so get URL depending by UrlController
				urlString = URLController.getUrl(g_selectedColumnName, selectedObject);
			}
		}
		// A blank or missing URL falls through to false, letting the caller handle the click as a
		// normal selection.
		if (!(urlString == null || urlString.equals("")))
		{
			// We have found a URL, so open Web Browser and return
			if (MdUtil.openWebBrowser(urlString))
			{
				// False is also returned when the browser could not be opened, so the caller
				// treats it like no URL.
				return true;// we are finished we have a URL
			}
		}
		return false; // no "url-column" hit or no valid url
	}

	@Override
	protected void fillActions()
	{
		super.fillActions(); // Handle table basic functions
		// Entries are put whether or not the action is null, except EXCEL and RENAMEMdObject, so
		// consumers of g_actionlist must accept null values.
		g_actionlist.put("REFRESH", actionRefresh);
		if (actionExcelExportRow != null)
		{
			g_actionlist.put("EXCEL", actionExcelExportRow);
		}
		if (actionRenameObject != null)
		{
			g_actionlist.put("RENAMEMdObject", actionRenameObject);
		}
		g_actionlist.put("DELETE", actionDeleteObject);

		g_actionlist.put("REQOBJ", actionRequestObjects);
		g_actionlist.put("REQSRC", actionRequestSource);
		g_actionlist.put("RARCSRC", actionRequestArchivedSource);
		g_actionlist.put("LVLLST", actionLevels);
		g_actionlist.put("OBJALST", actionObjectAttributes);
		g_actionlist.put("ATRCMD", actionAttributeCommand);
		g_actionlist.put("ATRPIPE", actionAttributePipeline);
		g_actionlist.put("ATRSCR", actionAttributeScripts);

		g_actionlist.put("OBJSLST", actionXREF);
		g_actionlist.put("INSHST", actionInstallationHistory);
		g_actionlist.put("OBJHLST", actionObjectHistory);
		g_actionlist.put("GARCSRC", actionGetArchivedSource);
		g_actionlist.put("CURSRC", actionViewCurrentSource);
		// VIEWSRC and ARCSRC share one action, so both request codes trigger the same view
		// behaviour.
		g_actionlist.put("VIEWSRC", actionView);
		g_actionlist.put("ARCSRC", actionView);
		g_actionlist.put("EDITSRC", actionEdit);
		g_actionlist.put("VIEWCMT", actionViewCmt);
		g_actionlist.put("COMPWCMT", actionCompareWithCommitted);
		g_actionlist.put("COMPARE3", actionCompare);
		g_actionlist.put("COMPLAST", menuCompareLast);
		g_actionlist.put("COMPCUR", actionCompareWithCurrent);

		g_actionlist.put("RESTCLIENT", actionRestClient);
		g_actionlist.put("RESTSVC", actionRestService);
		g_actionlist.put("VIEWSPLF", actionSpoolfile);
		g_actionlist.put("COMPSRC", actionCreateObject);
		g_actionlist.put("CLOGLST", actionShowCompileLog);
		g_actionlist.put("RTRCLST", actionTraceRequest);
		g_actionlist.put("CMDOLST", actionObjectCommand);
		g_actionlist.put("REF", actionRequestRelatedObjects);
		g_actionlist.put("CLNKOLST", actionRequestLinkedObjects);
		g_actionlist.put("BMODLST", actionBoundILEObjects);
		g_actionlist.put("RELSLOCK", actionSaveReleaseLock);
		g_actionlist.put("RELLOCK", actionReleaseLock);
		g_actionlist.put("LOCKREQ", actionLockObjectReq);
		g_actionlist.put("UNLOCKREQ", actionUnlockObjectReq);
		g_actionlist.put("COMMIT", actionCommit);
		g_actionlist.put("RFPASSIGN", actionRFPAssign);
		g_actionlist.put("REMOVE", actionRFPRemove);
		g_actionlist.put("RFPLST", actionRFPList);
		g_actionlist.put("SNDRLST", actionRFPSendList);
		g_actionlist.put("RFPOPEN", actionRFPOpen);
		g_actionlist.put("RFPOPSM", actionRFPOpenSubmit);
		g_actionlist.put("SCROLST", actionObjectScript);
		g_actionlist.put("PROJASSIGN", actionProjectAssign);
		g_actionlist.put("PROJREMOVE", actionProjectRemove);
		g_actionlist.put("VERSLST", actionVersionConflictStatus);
		g_actionlist.put("RAPSLST", actionRapidStatus);
		g_actionlist.put("RAPFLST", actionDataTransformationList);
		g_actionlist.put("FLDMLST", actionCustomDataTransformation);
	}
}
