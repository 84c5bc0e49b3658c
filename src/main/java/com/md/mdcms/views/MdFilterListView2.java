/*
 * Builds the collapsible filter section shown above a list view and moves values between its
 * widgets and the view's field model. createFilterPart creates the section and picks one of three
 * grid builders: a fixed-column layout, a variant that widens inputs around date pickers, or a row
 * layout driven by g_filterFieldNamesOrder. Each builder records its input widgets in the shared
 * g_uiFilterObjects list and tags them with "fieldId" and often "fieldType". Enter in most inputs
 * or a click on Refresh runs refreshViewWithNewFilter, which copies the widget values into
 * g_viewObject fields before refresh(true). The clear button resets the widgets first.
 */
package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.Font;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.views.factory.ButtonFactory;
import com.md.mdcms.views.factory.DdlFactory;
import com.md.mdcms.views.factory.DecorationFactory;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Base class for list views with a filter section.
 */

public abstract class MdFilterListView2 extends MdListView2 {

	protected static Logger LOG = LogManager.getLogger(MdFilterListView2.class);

	/**
	 * When true, createFilterPart lays out fields from g_filterFieldNamesOrder through
	 * createFilterFields2. The constructor starts it false, so a subclass must set it and fill
	 * that map before createFilterPart runs.
	 */
	protected boolean g_isFilterLayoutFromFunction;
	/**
	 * Maps a row number to that row's entries. Each entry is a field id or "id;span", where span
	 * is the number of grid columns the input takes.
	 */
	protected Map<Integer, List<String>> g_filterFieldNamesOrder;
	/**
	 * Field ids whose text inputs clearFilter leaves untouched; null means every enabled, editable
	 * text is cleared.
	 */
	protected List<String> g_filterFieldsNotToBeCleared;
	/**
	 * When set, replaces the default mouse-down handler of the "Clear and refresh" button. It must
	 * be assigned before the filter fields are built, because createButtons reads it then.
	 */
	protected MouseAdapter g_mouseClearAndRefreshAdapter;
	/**
	 * When set, replaces the default mouse-down handler of the "Refresh" button; like the field
	 * above, it is read only while the buttons are created.
	 */
	protected MouseAdapter g_mouseRefreshAdapter;

	public MdFilterListView2(String id) {
		super(id);
		g_isFilterLayoutFromFunction = false;
	}
	
	/**
	 * Maps header item ids to the filter field they correspond to. For every field whose id starts
	 * with "F", the "F" is dropped and the first header whose id ends with the rest wins. For
	 * example, field "FNAME" gives "NAME", so a header "XNAME" maps to ["FNAME"]. A field matching
	 * no header is left out, and a later field matching the same header overwrites the earlier
	 * one. Each value is a one-element list from Arrays.asList, so it cannot grow.
	 */
	protected HashMap<String, List<String>> createFieldMapping(IModel sourceModel) {
		HashMap<String, List<String>> fieldMapping = new HashMap<>();
		Collection<Field> fields = sourceModel.getFields().values();
		Collection<Item> headerItems = sourceModel.getHeaders().values();
		String fieldId;
		Field field;
		String compareId;
		for (Iterator<Field> iterator = fields.iterator(); iterator.hasNext();) {
			field = iterator.next();
			fieldId = field.getId();
			if (fieldId.startsWith("F")) {
				compareId = fieldId.substring(1);
				for (Item item : headerItems ) {
					if (item.getId().endsWith(compareId)) {
						fieldMapping.put(item.getId(), Arrays.asList(fieldId));
						break;
					}
				}
			}
		}
		return fieldMapping;
	}

	/**
	 * 
	 * @param modelForProposal
	 *            model used for the content assist proposals
	 */
	protected void createFilterPart(IModel modelForProposal) {
		// A negative column count lets createFilterFields and createFilterFieldsNewDate pick their
		// default width. False means the Clear and Refresh buttons are added below the fields.
		createFilterPart(modelForProposal, -1, false);
	}

	protected void createFilterPart(IModel modelForProposal, final int columns, final boolean additionalButtons) {
		// Nothing is built when the view has no filter fields; refreshFilterFieldsOfModel then
		// copies nothing if g_uiFilterObjects was never set.
		if (g_hasFilterFieldsInView) {
			// Both values are read by the field builders below, so they must be computed before
			// any of them runs.
			g_hasDatePicker = checkFilterFieldsForDates();
			g_maxDatePickerPerLine = getMaxFilterDateFieldsPerRow();
			GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
			// The section starts compact unless the view object asks for it expanded; the twistie
			// lets the user toggle it.
			int filterExpanded = Section.COMPACT;
			if (g_viewObject.filterExpanded()) {
				filterExpanded = Section.EXPANDED;
			}
			g_formToolkit = getFormToolkit(g_parent.getDisplay());
			final Section section = g_formToolkit.createSection(g_parent, Section.TITLE_BAR | filterExpanded | Section.TWISTIE);
			addExpansionListener(section);
			section.setLayout(new GridLayout());
			section.setLayoutData(gridData);
			// The title shows the nickname of the repository for the view's session, so that
			// session must be in the map of repositories with a session.
			String repositoryLabel = ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId()).getNickname();
			section.setText( repositoryLabel  + " - " + "Filters"); 
			final Composite sectionClient = g_formToolkit.createComposite(section);
			sectionClient.setLayout(new GridLayout());
			sectionClient.setLayoutData(gridData);
			// createFilterFields2 gets null adapters, so its inputs use the default Enter handler.
			if (g_isFilterLayoutFromFunction) {
				createFilterFields2(sectionClient, modelForProposal, g_hasDatePicker, null, null, null, columns, additionalButtons);
			} else {
				if (g_currentViewId == "com.md.mdcms.views.MdXrefSourceView") {
					createFilterFieldsNewDate(sectionClient, modelForProposal, columns);
				} else {
					createFilterFields(sectionClient, modelForProposal, g_hasDatePicker, columns, additionalButtons);
				}
			}
			// The composite becomes the section's client only after all widgets are in it.
			section.setClient(sectionClient);
		}
	}

	/**
	 * Lays out label and input pairs in a grid whose default width grows by
	 * g_maxDatePickerPerLine, e.g. 8 + 1 = 9 columns when one date picker fits a row. Unlike
	 * createFilterFields, it does not check canVisible and it adds no labels to g_uiFilterObjects.
	 * widgetCount tracks the cells used in the current row.
	 */
	protected void createFilterFieldsNewDate(Composite sectionClient, IModel modelForProposal, int columns) {
		if (columns < 0) {
			columns = 8;
			if (g_maxDatePickerPerLine > 0) {
				columns += g_maxDatePickerPerLine;
			}
		}
		g_uiFilterObjects = new ArrayList<>();
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		g_scrolledForm.setLayoutData(layoutData);
		int itemCount = 0;
		int widgetCount = 0;
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		// First pass: numbers the model's "F" fields from 1 in LIST_PROPERTY order and keeps the
		// numbers of date fields. For example, a text, a date and a text field give [2]. The
		// second pass must number fields the same way for the colspan check to line up.
		List<Integer> dateFieldPositions = new ArrayList<>();
		for (String fieldName : LIST_PROPERTY) {
			Field field = g_viewObject.getFields().get(fieldName);
			if (fieldName.startsWith("F") && field != null) {
				itemCount++;
				if (field.getType().equals("D")) {
					dateFieldPositions.add(itemCount);
				}
			}
		}
		// Reset so the second loop produces the same numbers as the first.
		itemCount = 0;
		for (String fieldName : LIST_PROPERTY) {
			Field field = g_viewObject.getFields().get(fieldName);
			Text text = null;
			boolean textColspan2DueToDateField = false;
			if (fieldName.startsWith("F") && field != null) {
				itemCount++;
				// Counts the label cell.
				widgetCount++;
				if (g_maxDatePickerPerLine > 0) {
					// Asks whether this field's input should span two cells, given where the date
					// fields sit; this is only asked when date pickers are shown.
					textColspan2DueToDateField = checkIfColspan2DueToDateField(dateFieldPositions, itemCount);
				}
				Label label = new Label(g_scrolledForm.getBody(), SWT.BEGINNING + SWT.WRAP);
				label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				label.setText(field.getLabel());
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalAlignment = GridData.FILL;
				label.setLayoutData(layoutData);
				// Counts the input cell created below.
				widgetCount++;
				String fieldType = field.getType();
				String fieldValue = field.getValue();
				int fieldLength = field.getLength();
				// A value of "0" is shown as an empty input; unlike in createFilterFields, the
				// model keeps "0" here.
				if ("0".equals(fieldValue)) {
					fieldValue = "";
				}
				if ("B".equals(fieldType)) {
					final Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
					btn.setSelection(field.getBooleanValue());
					btn.setData("fieldId", fieldName);
					btn.setData("fieldType", fieldType);
					// The field id tooltip is set only in test mode.
					if (MdPlugin.TEST)
						btn.setToolTipText(fieldName);
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					// A two-cell input uses one extra grid cell, so the row count grows by one.
					if (textColspan2DueToDateField) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					btn.setLayoutData(layoutData);
					attachListener(btn, fieldName);
					g_uiFilterObjects.add(btn);
					// Toggling the checkbox refreshes the list at once, with no Enter needed.
					btn.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent event) {
							refreshViewWithNewFilter();
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent event) {
						}
					});
				} else if ("L".equals(fieldType)) {
					SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
					Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER + SWT.DROP_DOWN);
					ddl.setItems(sid.getDdlValues());
					// Preselects the entry whose code equals the field value. The SelectItemData
					// is stored on the combo so refreshFilterFieldsOfModel can turn the selected
					// index back into a code.
					ddl.select(sid.getIndexWithCode(fieldValue));
					ddl.setData("fieldId", fieldName);
					ddl.setData("selectItemData", sid);
					if (MdPlugin.TEST)
						ddl.setToolTipText(fieldName);
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					if (textColspan2DueToDateField) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					ddl.setLayoutData(layoutData);
					g_uiFilterObjects.add(ddl);

					ddl.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR) {
								refreshViewWithNewFilter();
							}
						}
					});
				} else if ("D".equals(fieldType)) {
					text = new Text(g_scrolledForm.getBody(), SWT.WRAP + SWT.SINGLE + SWT.BORDER);
					text.setData("fieldId", fieldName);
					if (MdPlugin.TEST)
						text.setToolTipText(fieldName);
					text.setData("fieldType", fieldType);
					// Ten characters is the length refreshFilterFieldsOfModel requires before
					// converting a date back to internal form.
					text.setTextLimit(10);
					text.setSize(fieldLength * 7, 7);
					// Stored dates are shown in the session's external format; an empty value
					// stays empty.
					if (!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}
					text.setText(fieldValue);
					g_uiFilterObjects.add(text);
					text.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR) {
								refreshViewWithNewFilter();
							}
						}
					});
				} else {
					text = new Text(g_scrolledForm.getBody(), SWT.WRAP + SWT.SINGLE + SWT.BORDER);
					String contentAssistFieldName = fieldName;
					// Content assist is attached to every plain text field here; its return value
					// only chooses the tooltip.
					boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text, fieldName,
							contentAssistFieldName, g_viewObject, modelForProposal, null, false,
							this.getClass().getSimpleName(), null);
					text.setData("fieldType", fieldType);
					text.setData("fieldId", fieldName);
					text.setText(fieldValue);
					text.setSize(fieldLength * 7, 9);
					text.setTextLimit(field.getLength());
					if (isContentAssistAvailable) {
						text.setToolTipText(field.getLabel() + "/" + fieldName + "/" + "press CTRL + SPACE for content assist");
					} else {
						text.setToolTipText(field.getLabel() + "/" + fieldName);
					}
					g_uiFilterObjects.add(text);
					layoutData = new GridData();
					// The width hint is seven pixels per allowed character, e.g. length 10 gives
					// 70.
					layoutData.widthHint = field.getLength() * 7;
					if (textColspan2DueToDateField) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					text.setLayoutData(layoutData);
				}
				// text is set only by the date and plain text branches, so checkboxes and combos
				// skip this; Enter refreshes the list.
				if (text != null) {
					text.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR) {
								refreshViewWithNewFilter();
							}
						}
					});
				}
				// An editable date field gets its picker toolbar, which counts as one more cell.
				if (g_maxDatePickerPerLine > 0 && field.canEdit() && "D".equals(fieldType)) {
					widgetCount++;
					WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
				}
				// The count restarts only when a row is exactly full. A row overshot by a two-cell
				// input is never reset, so columnsLeft below can be negative and then no fillers
				// are added.
				if (columns == widgetCount) {
					widgetCount = 0;
				}
			} // if (fieldName.startsWith("F") && field != null)
		}
		// Empty labels pad the last row. If the last row ended exactly full, widgetCount is 0 and
		// a whole row of empty labels is added before the buttons.
		int columnsLeft = columns - widgetCount;
		for (int i = 0; i < columnsLeft; i++) {
			new Label(g_scrolledForm.getBody(), SWT.NONE);
		}
		createButtons(columns);
	}

	/**
	 * Each visible "F" field takes a label cell and an input cell, plus a third cell when date
	 * pickers are shown: the toolbar for editable dates, otherwise an empty label. With the
	 * default widths that is 9 / 3 = 3 fields per row with pickers and 8 / 2 = 4 without. Labels
	 * are also added to g_uiFilterObjects.
	 */
	protected void createFilterFields(Composite sectionClient, IModel modelForProposal, boolean hasDatePicker, int columns,
			boolean additionalButtons) {
		if (columns < 0) {
			columns = hasDatePicker ? 9 : 8;
		}
		g_uiFilterObjects = new ArrayList<>();
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		// The error text goes first, across the full width; with additionalButtons the Clear and
		// Refresh buttons are left out at the end as well.
		if (additionalButtons) {
			g_errorText = TextFactory.createErrorText(g_scrolledForm.getBody(), columns);
		}
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		g_scrolledForm.setLayoutData(layoutData);
		int widgetCount = 0;
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		for (String fieldName : LIST_PROPERTY) {
			Field field = g_viewObject.getFields().get(fieldName);
			Text text = null;
			if (fieldName.startsWith("F") && field != null && field.canVisible()) {
				String fieldType = field.getType();
				String fieldValue = field.getValue();
				int fieldLength = field.getLength();
				boolean editable = field.canEdit();
				// "0" counts as empty, and the model field is cleared too, so a later refresh
				// sends an empty value.
				if ("0".equals(fieldValue)) {
					fieldValue = "";
					field.setValue("");
				}
				widgetCount++;
				Label label = LabelFactory.createLabel(g_scrolledForm.getBody(), field, null, false, null, 1, true);
				g_uiFilterObjects.add(label);
				widgetCount++;
				if ("B".equals(fieldType)){
					Button btn = ButtonFactory.createCheckbox(g_scrolledForm.getBody(), field, null, 1, false);
					// Unlike the other inputs, the checkbox gets no Enter handler here;
					// attachListener receives it with its field id.
					attachListener(btn, fieldName);
					g_uiFilterObjects.add(btn);
				}
				else if ("L".equals(fieldType)) {
					Combo ddl = DdlFactory.createCombo(g_scrolledForm.getBody(), field, g_viewObject.getSessionId(), false,
							1);
					g_uiFilterObjects.add(ddl);
					ddl.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR) {
								refreshViewWithNewFilter();
							}
						}
					});
				} else if ("D".equals(fieldType)) {
					text = new Text(g_scrolledForm.getBody(), SWT.BORDER + SWT.SINGLE);
					text.setData("fieldId", fieldName);
					text.setData("fieldType", fieldType);
					text.setTextLimit(10);
					text.setSize(fieldLength * 7, 10);
					if (!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}
					text.setText(fieldValue);
					// Read-only fields still show their value, but clearFilter skips them.
					text.setEditable(editable);
					DecorationFactory.addControlDecoration(text);
					g_uiFilterObjects.add(text);
					text.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR) {
								refreshViewWithNewFilter();
							}
						}
					});
				} else {
					
					// Requester fields get a text with an icon. Clicking the icon puts the current
					// session's repository user id into the field named by the icon's "fieldName"
					// data.
					if (REQUESTER_FIELD_ID.contains(fieldName)) {
						SelectionAdapter selectionAdapter = new SelectionAdapter() {
							public void widgetSelected(SelectionEvent event) {
								ToolItem toolItem = (ToolItem) event.getSource();
								setFilterObjectValue((String) toolItem.getData("fieldName"), 
										ConnectionController.getRepository(g_sessionId).getUserId());
							}
						};
						text = TextFactory.createUserTextAndIcon22(g_scrolledForm, fieldName, selectionAdapter);
					} else {
						text = new Text(g_scrolledForm.getBody(), SWT.BORDER + SWT.SINGLE);

					}
					String contentAssistFieldName = fieldName;
					// When the proposal model is the FilterModel nested in
					// MdReusableObjectScriptView, FOBJA asks content assist for proposals under
					// "MDOBJAForRequestDialog" instead of its own id.
					if (fieldName.equals("FOBJA") && modelForProposal.getClass().getName().equals("com.md.mdcms.views.MdReusableObjectScriptView" + "$FilterModel")) {
						contentAssistFieldName = "MDOBJAForRequestDialog";
					}
					boolean isContentAssistAvailable = false;
					// Content assist is attached only to fields that MdUtil accepts for this
					// model; otherwise the tooltip has no hint.
					if (MdUtil.isContentAssistEligible(fieldName,  modelForProposal) ) {
						isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text, fieldName,
								contentAssistFieldName, g_viewObject, modelForProposal, null, false,
								this.getClass().getSimpleName(), fieldType);
					}
					text.setData("fieldType", fieldType);
					text.setData("fieldId", fieldName);
					text.setText(fieldValue);
					text.setSize(fieldLength * 7, 10);
					text.setTextLimit(field.getLength());
					if (isContentAssistAvailable) {
						text.setToolTipText(field.getLabel() + "/" + fieldName + " / " + "press CTRL + SPACE for content assist");
					} else {
						text.setToolTipText(field.getLabel() + "/" + fieldName);
					}
					text.setEditable(editable);
					DecorationFactory.addControlDecoration(text);
					g_uiFilterObjects.add(text);
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					layoutData.widthHint = field.getLength() * 7;
					text.setLayoutData(layoutData);
					text.addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR) {
								refreshViewWithNewFilter();
							}
						}
					});
				}
				// The third cell keeps fields aligned in columns, since every field then takes
				// three cells whether or not it is a date.
				if (hasDatePicker) {
					widgetCount++;
					boolean doCreateFillerLabel = true;
					if (editable && "D".equals(fieldType)) {
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
						doCreateFillerLabel = false;
					}
					if (doCreateFillerLabel) {
						final Label label2 = new Label(g_scrolledForm.getBody(), SWT.NONE);
						label2.setText("");
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = false;
						layoutData.horizontalAlignment = SWT.LEFT;
						label2.setLayoutData(layoutData);
					}
				} // if (hasDatePicker) {
				// The count restarts only when a row is exactly full; any partial last row is
				// padded below.
				if (columns == widgetCount) {
					widgetCount = 0;
				}
			} // if (fieldName.startsWith("F")
		}
		// A last row that ended exactly full needs no padding, so fillers are added only when
		// widgetCount is positive.
		int columnsLeft = 0;
		if (widgetCount > 0) {
			columnsLeft = columns - widgetCount;
		}
		for (int i = 0; i < columnsLeft; i++) {
			new Label(g_scrolledForm.getBody(), SWT.NONE);
		}
		// With additionalButtons the caller supplies its own buttons.
		if (!additionalButtons) {
			createButtons(columns);
		}

	}

	/**
	 * Creates the filter fields in the rows given by g_filterFieldNamesOrder.
	 * 
	 * @param sectionClient
	 * @param modelForProposal
	 * @param hasDatePicker
	 * @param refreshKeyAdapter
	 *            the key adapter added to the fields. If null, a default will be used
	 * @param clearRefreshMouseAdapter
	 *            not used
	 * @param refreshMouseAdapter
	 *            not used
	 */
	protected void createFilterFields2(Composite sectionClient, IModel modelForProposal, boolean hasDatePicker,
			KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter,
			int columns, boolean additionalButtons) {
		// Rows come from g_filterFieldNamesOrder in its key set's iteration order. columns is used
		// as given, so the caller must pass the real width. Each row is padded to columns with
		// empty labels, so the next row starts a new grid line as long as a row's cells do not
		// exceed columns.
		g_uiFilterObjects = new ArrayList<>();
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		if (additionalButtons) {
			g_errorText = TextFactory.createErrorText(g_scrolledForm.getBody(), columns);
		}
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		layout.makeColumnsEqualWidth = false;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = false;
		layoutData.grabExcessVerticalSpace = false;
		g_scrolledForm.setLayoutData(layoutData);
		List<String> fieldNamesForRow;
		Set<Integer> set = g_filterFieldNamesOrder.keySet();
		for (Iterator<Integer> iterator = set.iterator(); iterator.hasNext();) {
			Integer rowNr = iterator.next();
			fieldNamesForRow = g_filterFieldNamesOrder.get(rowNr);
			int columnCount = 0;
			String[] splitFieldNameForRow;
			for (String fieldNameRow : fieldNamesForRow) {
				splitFieldNameForRow = null;
				int columnSpan = 1;
				// "FNAME;2" becomes field FNAME with an input spanning two columns. The part after
				// ";" must be an integer, or Integer.valueOf throws.
				if (fieldNameRow.contains(";")) {
					splitFieldNameForRow = fieldNameRow.split(";");
					fieldNameRow = splitFieldNameForRow[0];
					columnSpan = Integer.valueOf(splitFieldNameForRow[1]);
				}
				// An entry with no matching model field gets filler cells instead of a label and
				// an input.
				Field field = g_viewObject.getFields().get(fieldNameRow);
				if (field != null) {
					Text text = null;
					Label label = new Label(g_scrolledForm.getBody(), 81);
					label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
					label.setText(field.getLabel());
					final GridData layoutData2 = new GridData();
					layoutData2.grabExcessHorizontalSpace = true;
					layoutData2.grabExcessVerticalSpace = false;
					layoutData2.horizontalAlignment = GridData.FILL;
					label.setLayoutData(layoutData2);
					// The label always takes one cell.
					columnCount++;
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					// The same GridData carries the span for whichever input is created below.
					layoutData.horizontalSpan = columnSpan;
					String fieldType = field.getType();
					String fieldValue = field.getValue();
					boolean editable = field.canEdit();
					int fieldLength = field.getLength();
					if ("0".equals(fieldValue)) {
						fieldValue = "";
					}
					// The checkbox gets no key or selection handler here, so its value is read
					// only when a refresh starts from another widget or button.
					if ("B".equals(fieldType)) {
						final Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
						btn.setSelection(field.getBooleanValue());
						btn.setData("fieldId", fieldNameRow);
						btn.setData("fieldType", fieldType);
						btn.setToolTipText(field.getLabel() + "/" + fieldNameRow);
						// Disabled widgets keep their values when clearFilter runs.
						btn.setEnabled(editable);
						btn.setLayoutData(layoutData);
						DecorationFactory.addControlDecoration(btn);
						g_uiFilterObjects.add(btn);
					} else if ("L".equals(fieldType)) {
						SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
						Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER + SWT.DROP_DOWN);
						ddl.setItems(sid.getDdlValues());
						ddl.select(sid.getIndexWithCode(fieldValue));
						ddl.setData("fieldId", fieldNameRow);
						ddl.setData("selectItemData", sid);
						ddl.setToolTipText(field.getLabel() + "/" + fieldNameRow);
						ddl.setEnabled(editable);
						ddl.setLayoutData(layoutData);
						DecorationFactory.addControlDecoration(ddl);
						g_uiFilterObjects.add(ddl);
						// A caller-supplied adapter replaces the default Enter handler, which
						// refreshes the list.
						if (refreshKeyAdapter == null) {
							ddl.addKeyListener(new KeyAdapter() {
								@Override
								public void keyPressed(KeyEvent e) {
									if (e.keyCode == SWT.CR) {
										refreshViewWithNewFilter();
									}
								}
							});
						} else {
							ddl.addKeyListener(refreshKeyAdapter);
						}
					} else if ("D".equals(fieldType)) {
						text = new Text(g_scrolledForm.getBody(), SWT.WRAP + SWT.SINGLE + SWT.BORDER);
						text.setData("fieldId", fieldNameRow);
						text.setData("fieldType", fieldType);
						text.setTextLimit(10);
						text.setSize(fieldLength * 7, 10);
						if (!"".equals(fieldValue)) {
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
						}
						text.setToolTipText(field.getLabel() + "/" + fieldNameRow);
						text.setText(fieldValue);
						text.setEditable(editable);
						// Date inputs sit at the start of their cells rather than stretching.
						layoutData.horizontalAlignment = GridData.BEGINNING;
						text.setLayoutData(layoutData);
						DecorationFactory.addControlDecoration(text);
						g_uiFilterObjects.add(text);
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
						text = new Text(g_scrolledForm.getBody(), SWT.WRAP + SWT.SINGLE + SWT.BORDER);
						String contentAssistFieldName = fieldNameRow;
						boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text,
								fieldNameRow, contentAssistFieldName, g_viewObject, modelForProposal, null, false,
								this.getClass().getSimpleName(), null);
						text.setData("fieldType", fieldType);
						text.setData("fieldId", fieldNameRow);
						text.setText(fieldValue);
						text.setSize(fieldLength * 7, 10);
						text.setTextLimit(field.getLength());
						text.setEditable(editable);
						if (isContentAssistAvailable) {
							text.setToolTipText(
									field.getLabel() + "/" + fieldNameRow + "/" + "press CTRL + SPACE for content assist");
						} else {
							text.setToolTipText(field.getLabel() + "/" + fieldNameRow);
						}
						DecorationFactory.addControlDecoration(text);
						g_uiFilterObjects.add(text);
						layoutData.widthHint = field.getLength() * 7;
						layoutData.horizontalSpan = columnSpan;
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
						} else
							text.addKeyListener(refreshKeyAdapter);
					}
					// Counts the input's span, and one more cell only when the date toolbar is
					// created.
					columnCount += columnSpan;
					if ("D".equals(fieldType) && editable) {
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
						columnCount++;
					}
				} else {
					// filler for a field name that is not in the model
					for (int i = 0; i < columnSpan; i++) {
						// Fillers are borderless Text widgets, one per spanned column. They are
						// not added to g_uiFilterObjects, so refresh and clear ignore them.
						final Text fillerLabel = new Text(g_scrolledForm.getBody(), SWT.NONE);
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = false;
						layoutData.horizontalAlignment = GridData.BEGINNING;
						fillerLabel.setLayoutData(layoutData);
						columnCount++;
					}
				}
			}
			// Example with columns 6 and a row "FA", "FB;2" of plain text fields: 1 + 1 + 1 + 2 =
			// 5 cells, so one empty label is added. A row wider than columns gets none.
			int columnsLeft = columns - columnCount;
			for (int i = 0; i < columnsLeft; i++) {
				new Label(g_scrolledForm.getBody(), SWT.NONE);
			}
		}
		if (!additionalButtons) {
			createButtons(columns);
		}
	}

	/**
	 * Creates the Clear and refresh button and the Refresh button, each spanning half of columns.
	 * For example, 8 gives 4 + 4, and 9 gives 4 + 4 with one cell left empty. Both handlers fire
	 * on mouse down, not on selection.
	 */
	private void createButtons(final int columns) {
		final Button button1 = new Button(g_scrolledForm.getBody(), 1);
		button1.setText("Clear and refresh");
		button1.setImage(refreshImage);
		// A subclass adapter replaces the default clear-then-refresh behaviour entirely.
		if (g_mouseClearAndRefreshAdapter != null)
			button1.addMouseListener(g_mouseClearAndRefreshAdapter);
		else {
			button1.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					// Clearing comes first so refreshViewWithNewFilter reads the emptied widgets
					// into the model.
					clearFilter();
					refreshViewWithNewFilter();
				}
			});
		}
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = columns / 2;
		button1.setLayoutData(layoutData);

		final Button button2 = new Button(g_scrolledForm.getBody(), 1);
		button2.setText("Refresh");
		button2.setImage(refreshImage);
		if (g_mouseRefreshAdapter != null)
			button2.addMouseListener(g_mouseRefreshAdapter);
		else {
			button2.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					refreshViewWithNewFilter();
				}
			});
		}
		layoutData = new GridData();
		layoutData.horizontalSpan = columns / 2;
		button2.setLayoutData(layoutData);
	}

	/**
	 * Disabled widgets and read-only texts keep their values. Texts are also kept when their field id is listed in
	 * g_filterFieldsNotToBeCleared. Combos go back to the first entry.
	 */
	protected void clearFilter() {
		for (Object obj : g_uiFilterObjects) {
			// This list also holds the labels:
			if (obj instanceof Text) {
				Text text = (Text) obj;
				if (text.isEnabled() && text.getEditable()) {
					// A text without a fieldId tag passes null here and is always cleared.
					if (toClear((String) text.getData("fieldId")))
						text.setText("");
				}
			} else if (obj instanceof Combo) {
				Combo combo = (Combo) obj;
				if (combo.isEnabled()) {
					((Combo) obj).select(0);
				}
			} else if (obj instanceof Button) {
				Button button = (Button) obj;
				// Enabled checkboxes are unchecked; disabled ones keep their state.
				if (button.isEnabled())
					((Button) obj).setSelection(false);
			}
		}
	}

	/**
	 * Scans g_filterFieldsNotToBeCleared and returns false only on an exact, case-sensitive match.
	 * It returns true when the list is null or empty.
	 */
	private boolean toClear(String fieldName) {
		if (g_filterFieldsNotToBeCleared != null) {
			for (String id : g_filterFieldsNotToBeCleared) {
				if (id.equals(fieldName))
					return false;
			}
			return true;
		}
		return true;
	}

	/*
	 * Refresh g_viewObject data. UI has been prepared in createFilterPart.
	 */
	@Override
	public void refreshViewWithNewFilter() {

		// syncExec runs the block on the UI thread and blocks until it finishes, so widget reads
		// happen on that thread even when this is called from elsewhere, and the caller continues
		// only after refresh(true) returns.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// The selection is dropped and the widget values are copied into the model before
				// refresh(true), so the reload uses the new filter and starts with nothing
				// selected.
				g_selectedObjectsInView = null;
				refreshFilterFieldsOfModel();
				g_withFilterRefresh = true;
				// The second table label is hidden if one exists.
				if (g_tableLabel2 != null)
					g_tableLabel2.setVisible(false);
				refresh(true);
			}
		});
	}

	/**
	 * Writes each filter widget's current value into the matching g_viewObject field. Every Text,
	 * Combo and Button in the list must carry a "fieldId" that exists in the model, or field is
	 * null below. Labels match none of the three branches and are skipped.
	 */
	protected void refreshFilterFieldsOfModel() {
		Text text = null;
		Combo combo = null;
		Button button = null;
		String fieldId;
		Field field;
		String fieldType;
		String fieldValue;
		SelectItemData sid;
		if (g_uiFilterObjects != null) {
			for (Object obj : g_uiFilterObjects) {
				// This list also holds the labels
				if (obj instanceof Text) {
					text = (Text) obj;
					fieldId = (String) text.getData("fieldId");
					fieldType = (String) text.getData("fieldType");
					fieldValue = text.getText();
					field = g_viewObject.getFields().get(fieldId);
					// Only a full 10-character date is converted to internal form. An empty or
					// shorter entry is stored as typed, so a partial date stays raw.
					if ("D".equals(fieldType) && !"".equals(fieldValue)) {
						if (fieldValue.length() == 10) {
							fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, g_viewObject.getSessionId());
						}
					}
					field.setValue(fieldValue);
					// Puts the same Field object back under its id; only its value has changed.
					g_viewObject.getFields().put(fieldId, field);
				} else if (obj instanceof Combo) {
					combo = (Combo) obj;
					sid = (SelectItemData) combo.getData("selectItemData");
					fieldId = (String) combo.getData("fieldId");
					field = g_viewObject.getFields().get(fieldId);
					// The index maps back to a code through the SelectItemData stored when the
					// combo was built.
					fieldValue = sid.getCodeForIndex(combo.getSelectionIndex());
					field.setValue(fieldValue);
					g_viewObject.getFields().put(fieldId, field);
				} else if (obj instanceof Button) {
					button = (Button) obj;
					fieldId = (String) button.getData("fieldId");
					field = g_viewObject.getFields().get(fieldId);
					// A checkbox is stored as "true" or "false".
					field.setValue(String.valueOf(button.getSelection()));
					g_viewObject.getFields().put(fieldId, field);
				}
			}
		}
	}
}
