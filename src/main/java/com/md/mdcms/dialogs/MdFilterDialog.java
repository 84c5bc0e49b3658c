/*
 * Builds a collapsible filter section for a list dialog and keeps its input controls in step with
 * the view object's fields. createFilterFields walks the list function's model properties and, for
 * each id starting with "F" that has a field, adds a label plus a checkbox, combo, date text or
 * plain text, storing every control in gf_uiFilterObjects with its field id and error decoration
 * attached as widget data. Enter or the refresh buttons call refreshViewWithNewFilter, which
 * writes control values back into the fields, reloads the list with "REFRESH" and resets the table
 * input. createFilterFields must run before clearFilter or refreshFilterFieldsOfModel, which both
 * iterate gf_uiFilterObjects.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.Font;
import com.md.mdcms.MdStore;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.dialogs.listener.CalendarMouseAdapter;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public abstract class MdFilterDialog extends MdDialog {

	public static Logger LOG = LogManager.getLogger(MdFilterDialog.class);

	protected static final String FILTERLABELTEXT = "Filter settings";
	protected static final String BTN_REFRESH_TEXT = "Refresh";
	protected static final String BTN_CLEAR_AND_REFRESH_TEXT = "Clear and refresh";

	/**
	 * Set to true on every filter refresh and never reset in this class.
	 */
	protected boolean gf_withFilterRefresh = false;
	/**
	 * Cached result of checkFilterFieldsForDates, deciding whether the grid gets a third cell per
	 * filter for the calendar button.
	 */
	private boolean gf_hasDatePicker;
	protected FormToolkit gf_formToolkit;
	/**
	 * Filled by createFilterFields in display order; refreshFilterFieldsOfModel reads each
	 * control's "fieldId", "fieldType", "decoration" and, for combos, "selectItemData" data back
	 * from here.
	 */
	protected List<Object> gf_uiFilterObjects;
	protected ScrolledForm gf_scrolledForm;
	protected List<String> buttonNotToShow;

	public MdFilterDialog(Shell parentShell, IModel model) {
		super(parentShell, model, false);
	}

	public MdFilterDialog(IModel listObject) {
		super(listObject);
	}

	public MdFilterDialog(Shell parentShell, IModel model, boolean modal) {
		super(parentShell, model, modal);
	}

	public MdFilterDialog(Shell parentShell, IModel model, boolean modal, boolean resize) {
		super(parentShell, model, modal, resize);
	}

	public MdFilterDialog(Shell parentShell, boolean resize) {
		super(parentShell, resize);
	}

	/**
	 * Defaults to a collapsed (COMPACT) section that gets the clear and refresh buttons.
	 */
	protected Composite createFilterPart(final Composite container, final IModel modelForProposal, final boolean isStandardBehaviour, final int numColumns) {
		return createFilterPart(container, modelForProposal, isStandardBehaviour, numColumns, false, true);
	}

	protected Composite createFilterPart(final Composite container, final IModel modelForProposal, final boolean isStandardBehaviour, final int numColumns,
			final boolean expanded, final boolean hasRefreshButtons) {

		// Computed before any layout so createFilterFields knows whether to reserve the date
		// column.
		gf_hasDatePicker = checkFilterFieldsForDates();

		// One GridData instance is given to both the section and its client, spanning numColumns
		// of the container's grid.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, numColumns, 1);

		gf_formToolkit = getFormToolkit(container.getDisplay());
		int sectionExpandCollapse = Section.COMPACT;
		if (expanded) {
			sectionExpandCollapse = Section.EXPANDED;
		}
		final Section section = gf_formToolkit.createSection(container, sectionExpandCollapse | Section.TITLE_BAR | Section.TWISTIE);
		section.setLayout(new GridLayout());
		section.setLayoutData(gridData);
		section.addExpansionListener(new IExpansionListener() {
			public void expansionStateChanging(ExpansionEvent e) {
			}
			public void expansionStateChanged(ExpansionEvent e) {
			}
		});
		// The section title is prefixed with the nickname of the repository registered for this
		// view's session id.
		String repositoryLabel =  ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId()).getNickname();
		section.setText(repositoryLabel + " - " + FILTERLABELTEXT);

		final Composite sectionClient = gf_formToolkit.createComposite(section);
		sectionClient.setLayout(new GridLayout());
		sectionClient.setLayoutData(gridData);

		// With non-standard behaviour the returned client stays empty and the caller fills it, for
		// example by calling createFilterFields with its own adapters.
		if (isStandardBehaviour) {
			createFilterFields(sectionClient, modelForProposal, gf_hasDatePicker, null, null, null, hasRefreshButtons);
		}

		// setClient makes the composite the part that the twistie shows and hides.
		section.setClient(sectionClient);

		return sectionClient;
	}

	/**
	 * Lays out filters in a grid; any adapter passed as null is replaced per control by a default
	 * handler, so callers can override Enter, "clear and refresh" and "refresh" independently.
	 */
	protected void createFilterFields(final Composite sectionClient, final IModel modelForProposal, final boolean hasDatePicker,
			KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter,
			final boolean hasRefreshButtons) {

		// Each filter takes a label and a control (2 cells), plus a calendar button or spacer (3
		// cells) when dates exist, so a row holds 4 filters in 8 columns or 3 filters in 9
		// columns.
		int columns = hasDatePicker == true ? 9 : 8;

		gf_uiFilterObjects = new ArrayList<Object>();

		gf_scrolledForm = gf_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		gf_scrolledForm.setLayout(layout);
		// The same layout goes on the form and its body; controls are created in the body, so the
		// body's column count is what matters.
		gf_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		gf_scrolledForm.setLayoutData(layoutData);

		int itemCount = 0;
		
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
		// The order of the function's model properties decides the order of filters on screen.
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();		
		
		for (String key : LIST_PROPERTY) {
			Field field = g_viewObject.getFields().get(key);

			Text text = null;
			if (field != null) {
				// Only ids starting with "F" become filters, and only those are counted in
				// itemCount for the padding below.
				if (key.startsWith("F")) {
					itemCount++;
					Label label = new Label(gf_scrolledForm.getBody(), 81);
					label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
					label.setText(field.getLabel());
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					layoutData.horizontalAlignment = GridData.FILL;
					label.setLayoutData(layoutData);

					String fieldType = field.getType();
					String fieldValue = field.getValue();
					int fieldLength = field.getLength();
					// A stored "0" is shown as an empty input.
					if("0".equals(fieldValue)) fieldValue="";

					// Type "B" becomes a checkbox whose initial state comes from the field's
					// boolean value.
					if ("B".equals(fieldType)) {
						Button btn = new Button(gf_scrolledForm.getBody(), SWT.CHECK);
						btn.setSelection(field.getBooleanValue());
						btn.setData("fieldId", key);
						btn.setData("fieldType", fieldType);
						ControlDecoration controlDecoration = new ControlDecoration(btn, SWT.BOTTOM | SWT.LEFT);
						controlDecoration.setImage(errorDecorationImage);
						controlDecoration.hide();
						btn.setData("decoration", controlDecoration);
						gf_uiFilterObjects.add(btn);
						// Without a supplied adapter, pressing Enter in the control triggers a
						// filter refresh; a supplied adapter replaces that behaviour entirely.
						if (refreshKeyAdapter == null) {
							btn.addKeyListener(new KeyAdapter() {
								@Override
								public void keyPressed(KeyEvent e) {
									if (e.keyCode == SWT.CR) {
										refreshViewWithNewFilter();
									}
								}
							});
						} else {
							btn.addKeyListener(refreshKeyAdapter);
						}
					} else if ("L".equals(fieldType)) {
						// Combo entries come from the session's drop-down list for this field,
						// with the entry whose code matches the current value preselected; the
						// SelectItemData is kept so the selection can be mapped back to a code.
						SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
						Combo combo = new Combo(gf_scrolledForm.getBody(), SWT.DROP_DOWN | SWT.BORDER);
						combo.setItems(sid.getDdlValues());
						combo.select(sid.getIndexWithCode(fieldValue));
						combo.setData("fieldId", key);
						combo.setData("selectItemData", sid);
						ControlDecoration controlDecoration = new ControlDecoration(combo, SWT.BOTTOM | SWT.LEFT);
						controlDecoration.setImage(errorDecorationImage);
						controlDecoration.hide();
						combo.setData("decoration", controlDecoration);
						gf_uiFilterObjects.add(combo);
						if (refreshKeyAdapter == null) {
							combo.addKeyListener(new KeyAdapter() {
								@Override
								public void keyPressed(KeyEvent e) {
									if (e.keyCode == SWT.CR) {
										refreshViewWithNewFilter();
									}
								}
							});
						} else {
							combo.addKeyListener(refreshKeyAdapter);
						}
					} else if ("D".equals(fieldType)) {
						// Dates are limited to 10 characters and shown in the external format;
						// refreshFilterFieldsOfModel converts back only when exactly 10 characters
						// are entered.
						text = new Text(gf_scrolledForm.getBody(), SWT.SINGLE | SWT.WRAP | SWT.BORDER);
						text.setData("fieldId", key);
						text.setData("fieldType", fieldType);
						text.setTextLimit(10);
						text.setSize(fieldLength, 10);
						if(!"".equals(fieldValue)) {
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
						}
						text.setText(fieldValue);
						ControlDecoration controlDecoration = new ControlDecoration(text, SWT.BOTTOM | SWT.LEFT);
						controlDecoration.setImage(errorDecorationImage);
						controlDecoration.hide();
						text.setData("decoration", controlDecoration);
						gf_uiFilterObjects.add(text);
						if (refreshKeyAdapter == null) {
							text.addKeyListener(new KeyAdapter() {
								@Override
								public void keyPressed(KeyEvent e) {
									if (e.keyCode == SWT.CR) {
										refreshViewWithNewFilter();
									}
								}
							});
						} else {
							text.addKeyListener(refreshKeyAdapter);
						}
					} else {
						text = new Text(gf_scrolledForm.getBody(), SWT.SINGLE | SWT.WRAP | SWT.BORDER);

						String contentAssistFieldName = key;
    					// For that one view class, these two fields use a distinct content assist
    					// name so they get their own proposals.
    					if((key.equals("FOBJN") || key.equals("FOBJT")) && this.getClass().getName().equals("com.md.mdcms.views.MdRFPDeploymentLogView")){
    						contentAssistFieldName += "ForMdRFPDeploymentLogView";
    					}
						boolean isContentAssistAvailable=false;  
						// The returned flag only decides whether the tooltip mentions CTRL +
						// SPACE.
						isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text, key, contentAssistFieldName, g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null);
						
						text.setData("fieldType", fieldType);
						text.setData("fieldId", key);
						text.setText(fieldValue);
						text.setSize(fieldLength, 10);
						// The field's length caps how many characters can be typed.
						text.setTextLimit(field.getLength());
						if(isContentAssistAvailable)
							text.setToolTipText(field.getLabel()+"/"+key+"/"+"press CTRL + SPACE for content assist");
						else
							text.setToolTipText(field.getLabel()+"/"+key);
						ControlDecoration controlDecoration = new ControlDecoration(text, SWT.BOTTOM | SWT.LEFT);
						controlDecoration.setImage(errorDecorationImage);
						controlDecoration.hide();
						text.setData("decoration", controlDecoration);
						gf_uiFilterObjects.add(text);
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = true;
						layoutData.horizontalAlignment = GridData.FILL;
						text.setLayoutData(layoutData);

						if (refreshKeyAdapter == null) {
							text.addKeyListener(new KeyAdapter() {
								@Override
								public void keyPressed(KeyEvent e) {
									if (e.keyCode == SWT.CR) {
										refreshViewWithNewFilter();
									}
								}
							});
						} else {
							text.addKeyListener(refreshKeyAdapter);
						}
					}

					// Every filter gets a third cell here so rows stay aligned: a calendar button
					// bound to the date text just created, or an empty spacer for non-date fields.
					if (hasDatePicker) {
						if ("D".equals(fieldType)) {
							final Button button = new Button(gf_scrolledForm.getBody(), SWT.PUSH);
							button.setText("");
							button.setImage(calendarDescriptor.createImage());
							button.addMouseListener(new CalendarMouseAdapter(text, MdStore.getDateFormat(g_viewObject.getSessionId())));
						} else {
							final Label spacerLabel = new Label(gf_scrolledForm.getBody(), SWT.NONE);
							spacerLabel.setText("");
							layoutData = new GridData();
							layoutData.grabExcessHorizontalSpace = true;
							layoutData.horizontalAlignment = GridData.END;
							spacerLabel.setLayoutData(layoutData);
						}
					}
				}
			}
		}

		// Must match the cells added per filter above, or the padding calculation will misplace
		// the buttons.
		int fieldsPerItem = 2;
		if (hasDatePicker) {
			fieldsPerItem = 3;
		}

		// automatic creation of clear and refresh button
		if (hasRefreshButtons) {
			// Pads the last filter row so the buttons start a new row; e.g. 5 filters in 8
			// columns: 10/8=1, itemsCovered=4, itemsLeft=1, columnsLeft=6, giving 6 blank labels.
			// If the filters exactly fill their rows, itemsLeft is 0 and a full row of blank
			// labels is added.
			int multiplikator = itemCount * fieldsPerItem / (columns);
			int itemsCovered = columns / fieldsPerItem;
			int itemsLeft = itemCount - itemsCovered * multiplikator;
			int columnsLeft = columns - itemsLeft * fieldsPerItem;

			for (int i = 0; i < columnsLeft; i++) {
				new Label(gf_scrolledForm.getBody(), SWT.NONE);
			}

			Button clearRefreshButton = new Button(gf_scrolledForm.getBody(), 1);
			clearRefreshButton.setText(BTN_CLEAR_AND_REFRESH_TEXT);
			clearRefreshButton.setImage(refreshImage);
			if (clearRefreshMouseAdapter == null) {
				clearRefreshButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						// Clearing first means the refresh writes the emptied values into the
						// model before reloading.
						clearFilter();
						refreshViewWithNewFilter();
					}
				});
			} else {
				clearRefreshButton.addMouseListener(clearRefreshMouseAdapter);
			}
			layoutData = new GridData();
			// Integer half of the columns, so each button spans 4 cells whether there are 8 or 9
			// columns.
			layoutData.horizontalSpan = columns / 2;
			clearRefreshButton.setLayoutData(layoutData);
			Button refreshButton = new Button(gf_scrolledForm.getBody(), 1);
			refreshButton.setText(BTN_REFRESH_TEXT);
			refreshButton.setImage(refreshImage);

			if (refreshMouseAdapter == null) {
				refreshButton.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseDown(MouseEvent e) {
						refreshViewWithNewFilter();
					}
				});
			} else {
				refreshButton.addMouseListener(refreshMouseAdapter);
			}
			layoutData = new GridData();
			layoutData.horizontalSpan = columns / 2;
			refreshButton.setLayoutData(layoutData);
		}
	}

	/**
	 * Resets only the controls (empty text, first combo entry, unchecked box); the model fields
	 * change only when refreshFilterFieldsOfModel(false) runs afterwards.
	 */
	protected void clearFilter() {
		for (Object filterObject : gf_uiFilterObjects) {
			if (filterObject instanceof Text) {
				((Text) filterObject).setText("");
			} else if (filterObject instanceof Combo) {
				((Combo) filterObject).select(0);
			} else if (filterObject instanceof Button) {
				((Button) filterObject).setSelection(false);
			}
		}
	}

	protected void refreshViewWithNewFilter() {

		// The reload runs synchronously on the UI thread with a busy cursor shown until it
		// finishes.
		BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
			public void run() {
					// Control values must reach the fields before the load so the request carries
					// the new filter.
					refreshFilterFieldsOfModel(false);

					gf_withFilterRefresh = true;
					// The view object is replaced by the reloaded one, whose list then feeds the
					// table.
					g_viewObject = ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject, g_viewObject.getClass(), g_viewObject.getAction(), "REFRESH", g_viewObject.getThread(),
							g_viewObject.getLIST_FUNCTION(), true, null, false, null, false, false);
					refreshTableViewer();
			}
		});
	}

	/**
	 * An empty or missing list sets a null input so the table shows no rows.
	 */
	protected void refreshTableViewer() {
		List<IModel> list = g_viewObject.getList();
		if (list != null && !list.isEmpty()) {
			g_tableViewer.setInput(list);
		} else {
			g_tableViewer.setInput(null);
		}
		g_tableViewer.refresh();
		// Any previous error message is cleared after a successful refresh.
		setErrorText(null, true);
	}

	/**
	 * With onlyDecorations true, each control's error marker is shown or hidden from its field's
	 * error flag and no values change; with false, control values are copied into the fields.
	 */
	protected void refreshFilterFieldsOfModel(boolean onlyDecorations) {
		Text text = null;
		Combo combo = null;
		Button button = null;
		for (Object filterObject : gf_uiFilterObjects) {
			if (filterObject instanceof Text) {
				text = (Text) filterObject;
				// toString requires both "fieldId" and "fieldType" to be set, which both Text
				// branches of createFilterFields do.
				String fieldId = text.getData("fieldId").toString();
				String fieldType = text.getData("fieldType").toString();
				String fieldValue = text.getText();

				Field field = g_viewObject.getFields().get(fieldId);
				if (onlyDecorations) {
					ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
					if (field.isHasError()) {
						controlDecoration.show();
					} else {
						controlDecoration.hide();
					}
				} else {
					if ("D".equals(fieldType)) {
						// convert date to intern format for model
						if(!"".equals(fieldValue) && fieldValue.length()==10) fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, g_viewObject.getSessionId());
					}

					field.setValue(fieldValue);
					g_viewObject.getFields().put(fieldId, field);
				}
			} else if (filterObject instanceof Combo) {
				combo = (Combo) filterObject;
				String fieldId = (String) combo.getData("fieldId");

				Field field = g_viewObject.getFields().get(fieldId);
				SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
				if (onlyDecorations) {
					ControlDecoration controlDecoration = (ControlDecoration) combo.getData("decoration");
					if (field.isHasError()) {
						controlDecoration.show();
					} else {
						controlDecoration.hide();
					}
				} else {
					// Stores the code behind the selected combo entry, not its displayed text.
					String fieldValue = sid.getCodeForCombo(combo);
					field.setValue(fieldValue);
					g_viewObject.getFields().put(fieldId, field);
				}
			} else if (filterObject instanceof Button) {
				button = (Button) filterObject;
				String fieldId = (String) button.getData("fieldId");

				Field field = g_viewObject.getFields().get(fieldId);
				if (onlyDecorations) {
					ControlDecoration controlDecoration = (ControlDecoration) button.getData("decoration");
					if (field.isHasError()) {
						controlDecoration.show();
					} else {
						controlDecoration.hide();
					}
				} else {
					// Checkbox state is stored as the string "true" or "false".
					field.setValue(String.valueOf(button.getSelection()));
					g_viewObject.getFields().put(fieldId, field);
				}
			}
		}
	}

	/**
	 * Reuses the toolkit unless none exists or its colors are gone, in which case a new one is
	 * created for the display.
	 */
	protected FormToolkit getFormToolkit(Display display) {
		if (gf_formToolkit == null || gf_formToolkit.getColors() == null) {
			gf_formToolkit = new FormToolkit(display);
		}
		return gf_formToolkit;
	}

	/**
	 * Returns true at the first "F" property whose field has type "D", using the same property
	 * list as createFilterFields.
	 */
	protected boolean checkFilterFieldsForDates() {
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();		
		
		String fieldType = null;
		for (String fieldId : LIST_PROPERTY) {
			// getFieldsField guards against properties without a field before getFields().get is
			// dereferenced.
			if (fieldId.startsWith("F") && g_viewObject.getFieldsField(fieldId) != null) {
				fieldType = g_viewObject.getFields().get(fieldId).getType();
				if ("D".equals(fieldType)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Maps the id of each header item of the sourceModel to the filter field
	 * whose id (without the leading "F") the header id ends with.
	 * @param sourceModel
	 */
	protected HashMap<String, List<String>> createFieldMapping(final IModel sourceModel) {
		// For field "FNAME" the compare id is "NAME", so a header "XNAME" matches; only the first
		// matching header in iteration order is mapped, and a header matched by two fields keeps
		// the later one.
		HashMap<String, List<String>> fieldMapping = new HashMap<String, List<String>>();
		Collection<Field> fields = sourceModel.getFields().values();
		Collection<Item> headerItems = sourceModel.getHeaders().values();
		if (fields != null){
			for (Field f : fields) {
				String fieldId = f.getId();
				if (fieldId.startsWith("F")) {
					String compareId = fieldId.substring(1);
					for (Item it : headerItems) {
						if (it.getId().endsWith(compareId)) {
							fieldMapping.put(it.getId(), Arrays.asList(fieldId));
							break;
						}
					}
				}
			}
		}
		return fieldMapping;
	}
}
