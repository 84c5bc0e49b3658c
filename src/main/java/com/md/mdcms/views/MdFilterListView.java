package com.md.mdcms.views;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.FilterHandler;
import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.ContentAssistController;
import com.md.mdcms.controller.ListDataController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FilterStatus;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.factory.LabelFactory;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.model.SelectItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Abstract base for list views with a filter section. Subclasses can set
 * g_isFilterLayoutFromFunction and fill g_filterFieldNamesOrder to get the row-based layout from
 * createFilterFields2 instead of the layout computed from the filter handler's field list.
 */
public abstract class MdFilterListView extends MdListView {

	
	/**
	 * Static, so one flag covers every filter view in the JVM. The save handler sets it while it
	 * runs and ignores a second save selection that arrives before the first has finished.
	 */
	private static boolean g_saveDialogOpen;

	protected static Logger LOG = LogManager.getLogger(MdFilterListView.class);
	/**
	 * When true, createFilterPart builds the fields with createFilterFields2 from
	 * g_filterFieldNamesOrder instead of calling createFilterFieldsNew.
	 */
	protected boolean g_isFilterLayoutFromFunction = false;
	/**
	 * Maps a row number to the ordered field ids for that row. An entry may carry a column span as
	 * "id;span", for example "FOBJA;2". Rows are built in keySet order, so the map's
	 * implementation decides whether rows come out sorted by number.
	 */
	protected Map<Integer, List<String>> g_filterFieldNamesOrder;
	
	protected List<String> g_filterFieldsNotToBeCleared;
	
	/**
	 * Set only by the two-argument createFilterPart. While true, createFilterFieldsNew2 does not
	 * replace g_filterColumns with a count computed from the fields, so the caller's column count
	 * survives later rebuilds.
	 */
	protected boolean g_keepFilterColumns = false;
	
	/**
	 * A value of -1 means not set. createFilterFieldsNew2 then computes the column count from the
	 * number of visible filter fields.
	 */
	protected int g_filterColumns = -1;
	protected int g_btnSpanDivide = -1;
	
	protected MouseAdapter g_mouseClearAndRefreshAdapter;
	protected MouseAdapter g_mouseRefreshAdapter;

	
	/**
	 * Static counter that goes up once for each combo modify event handled while the listener is
	 * not suspended. It starts at 50000 and appears only in the debug log line.
	 */
	protected static int modifyCounter = 50000;

	public MdFilterListView(String id) {
		super(id);
	}

	/**
	 * Model handed to content assist as the proposal model. It takes its fields and session id
	 * from an existing model and adds a header-to-filter-field mapping built from that model.
	 */
	protected class FilterModel extends Model {
		private static final long serialVersionUID = 1L;

		public FilterModel(IModel existingModel) {
			// The mapping is read from existingModel directly, so it can be built before this
			// model's fields are set.
			this.fieldMapping = createFieldMapping(existingModel);
			this.setFields(existingModel.getFields());
			this.setSessionId(existingModel.getSessionId());
		}
	}
	
	/**
	 * Maps each header id to the filter field (id starting with "F") whose remaining id the header id ends with.
	 */
	protected HashMap<String, List<String>> createFieldMapping(IModel existingModel) {
		HashMap<String, List<String>> fieldMapping = new HashMap<String, List<String>>();
		
		Collection<Field> fields = existingModel.getFields().values();
		Collection<Item> headerItems = existingModel.getHeaders().values();
		// When the field collection is null, the empty map is returned and no header is examined.
		if (fields == null) {
			return fieldMapping;
		}
		// Example: field "FOBJA" gives compareId "OBJA", and a header whose id ends with "OBJA"
		// maps to ["FOBJA"]. The labelled continue stops at the first matching header, so one
		// field maps to at most one header. A later field that matches the same header replaces
		// the earlier entry.
		findHeaders: for (Field field : fields) {
			String fieldId = field.getId();
			if (fieldId.startsWith("F")) {
				String compareId = fieldId.substring(1);
				
				for (Item item : headerItems) {
					if (item.getId().endsWith(compareId)) {
						// Arrays.asList returns a fixed-size list, so code that receives this
						// mapping cannot add more field ids to the entry.
						fieldMapping.put(item.getId(), Arrays.asList(new String[]{ fieldId }));
						continue findHeaders;
					}
				}
			}
		}

		return fieldMapping;
	
	}
	
	/**
	 * Default entry point: standard behaviour, with the column count left at -1 so that
	 * createFilterFieldsNew2 derives it from the number of fields.
	 */
	protected Composite createFilterPart(IModel modelForProposal) {
		return createFilterPart(modelForProposal, true, -1);	
	}
	
	/**
	 * Fixes the number of filter columns. Setting g_keepFilterColumns first keeps
	 * createFilterFieldsNew2 from recomputing the count on this build and on later builds.
	 */
	protected Composite createFilterPart(IModel modelForProposal, int columns) {
		g_keepFilterColumns = true;
		return createFilterPart(modelForProposal, true, columns);	
	}
	
	
	/**
	 * Leaves btnSpanDivide at -1, meaning not set.
	 */
	protected Composite createFilterPart(IModel modelForProposal, boolean isStandardBehaviour, int columns) {
		return createFilterPart(modelForProposal, isStandardBehaviour, columns, -1);
	}
	
	
	/**
	 * Stores the layout parameters in shared fields, creates a Section whose title is the
	 * repository nickname followed by " - Filters", gives it a client composite and fills that
	 * composite with filter widgets. Returns the client composite, which callers can use as the
	 * parent for more controls.
	 */
	protected Composite createFilterPart(IModel modelForProposal, boolean isStandardBehaviour, int columns, int btnSpanDivide) {

		g_filterModelForProposal = modelForProposal;
		g_filterColumns = columns;
		g_btnSpanDivide = btnSpanDivide;

		// These values are set before any builder runs. The older builders read g_hasDatePicker
		// and g_maxDatePickerPerLine to decide whether a row has extra cells for date toolbars.
		g_hasDatePicker = checkFilterFieldsForDates();
		g_maxDatePickerPerLine = getMaxFilterDateFieldsPerRow();
		g_formToolkit  = getFormToolkit(g_parent.getDisplay());


		Section section = null;
		// The section starts compact, and opens expanded only when the view object asks for it.
		int filterExpanded = Section.COMPACT;
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);

		if (g_viewObject.filterExpanded()) {
			filterExpanded = Section.EXPANDED;
		}
		
		// Both branches create the same style of section: a title bar with a twistie to expand and
		// collapse it.
		if (isStandardBehaviour) {
			if (g_isFilterLayoutFromFunction) {
				section = g_formToolkit.createSection(g_parent, filterExpanded | Section.TITLE_BAR | Section.TWISTIE);
			}
			else {
				section = g_formToolkit.createSection(g_parent, filterExpanded | Section.TITLE_BAR | Section.TWISTIE);
			}
		}
		
		addExpansionListener(section);
		
		section.setLayout(new GridLayout());
		section.setLayoutData(gridData);
		
		// The title uses the nickname of the repository connected under this view's session id; a
		// nickname "Prod" gives the title "Prod - Filters".
		String repositoryLabel = ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId()).getNickname();
		section.setText(repositoryLabel + " - " + "Filters");

						
		// The same GridData instance is set on both the section and its client composite, so
		// changing it affects both.
		g_sectionClient = g_formToolkit.createComposite(section);
		g_sectionClient.setLayout(new GridLayout());
		g_sectionClient.setLayoutData(gridData);
		
		if (isStandardBehaviour) {
			if (g_isFilterLayoutFromFunction) {
				createFilterFields2(g_sectionClient, modelForProposal, g_hasDatePicker, null, null, null, columns);
			}
			else {
					
				// All three view-id branches make the same call, createFilterFieldsNew(false,
				// null, false), which builds the fields from the filter handler's visible list and
				// not from a chooser or custom-filter change.
				if (
						g_currentViewId == "com.md.mdcms.views.MdObjectView" ||
						g_currentViewId == "com.md.mdcms.views.MdProjectView"
						) {
					createFilterFieldsNew(false, null, false);
				}
				else if (
						g_currentViewId == "com.md.mdcms.views.MdObjectHistoryView" ||
						g_currentViewId == "com.md.mdcms.views.MdInstallationHistoryView"
						) {
					
					createFilterFieldsNew(false, null, false);
				}
				else {
					
					
					createFilterFieldsNew(false, null, false);
				}
			}
		}
		// Once the composite is the section's client, the section shows or hides it when the
		// twistie expands or collapses.
		section.setClient(g_sectionClient);
		
		return g_sectionClient;
	}
	
	/**
	 * Builds or extends the filter fields, then attaches a modify listener to the "Load values"
	 * combo. The listener is attached only once per combo, so a combo kept across calls still
	 * has a single listener.
	 */
	@Override
	public void createFilterFieldsNew(boolean fromFilterChooserChange, List<IModel> orderedFilterObjectsFromComboChange, boolean fromCustomFilter) {
		
		// A custom-filter change only inserts the FCVAL widgets next to the custom field that
		// already exists. Any other call creates a new g_uiFilterObjects list and new widgets for
		// every visible filter field.
		if (fromCustomFilter) {
			createFilterFieldsNew1();
		} else {
			createFilterFieldsNew2(fromFilterChooserChange, orderedFilterObjectsFromComboChange);
		}

		 
		// The "loadListenerAdded" mark sits on the combo itself. A combo newly created by
		// createRefreshButtons has no mark and gets its own listener, while a combo kept from an
		// earlier build is skipped.
		if (g_filterCombo != null && !g_filterCombo.isDisposed() && g_filterCombo.getData("loadListenerAdded") == null) {
			g_filterCombo.setData("loadListenerAdded", Boolean.TRUE);
			g_filterCombo.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					
					if (!g_filterFieldListenerSuspended) {
						modifyCounter++;
					}
					
					MdLog.logDebug(LOG, "modifyText - " + modifyCounter + " g_filterCombo - selected index " + g_filterCombo.getSelectionIndex() + " - g_filterFieldListenerSuspended -> " + g_filterFieldListenerSuspended);
					// The handler sets the suspend flag before it does any work. Modify events
					// fired by its own value loading or refresh are then only logged and not
					// handled again. The clear, save and delete handlers set the same flag, so
					// their changes to the combo do not load a saved set.
					if (!g_filterFieldListenerSuspended) {
						
						g_filterFieldListenerSuspended = true;
						
						// Index 0 counts as "no saved set". The clear handler also selects index
						// 0. Choosing it only disables delete. Any higher index loads the values
						// stored under that name into the model and the widgets.
						if (g_filterCombo.getSelectionIndex() > 0) {
							
							MdLog.logDebug(LOG, "modifyText g_filterCombo - selected index " + g_filterCombo.getSelectionIndex() + " execute");
							updateFilterFieldsAfterComboChange();
							
							// With the automaticFilterRefresh preference on, the list is refreshed
							// right after the values are loaded. The status message is cleared and
							// the thread pauses 100 ms first. The false argument makes the refresh
							// read the widgets, which now hold the loaded values, rather than
							// resetting them.
							if(PreferenceHelper.isPreferenceOn("automaticFilterRefresh")) {
								clearStatusMessage();
								try{
									Thread.sleep(100);
								} catch(InterruptedException ex){}
								refreshViewWithNewFilter(false);
							}

							MdLog.logDebug(LOG,"g_toolItemDelete enable");
							// The null and disposed checks let this listener run whether or not a
							// delete tool item currently exists.
							if (g_toolItemDelete != null && !g_toolItemDelete.isDisposed()) {
								g_toolItemDelete.setEnabled(true);
							}
							MdLog.logDebug(LOG,"g_toolItemDelete enable done");
							
							// The flag is reset in both branches before the handler returns, so
							// the next user selection is handled again.
							g_filterFieldListenerSuspended = false;
							
						} else {
							
							MdLog.logDebug(LOG,"g_toolItemDelete disable");
							if (g_toolItemDelete != null && !g_toolItemDelete.isDisposed()) {
								g_toolItemDelete.setEnabled(false);
							}
							MdLog.logDebug(LOG,"g_toolItemDelete disable done");
							
							g_filterFieldListenerSuspended = false;
						}
					}
				}
			});
		}
		
		// Runs after every build, when the combo and any restored selection exist, so the part
		// name reflects the current filter choice.
		updateViewPartName();
	}
	
	/**
	 * Handles a change of the custom filter chooser without rebuilding the form. It finds the
	 * custom field widget and its filler among g_uiFilterObjects and uses moveBelow to place
	 * either two filler labels or an FCVAL label and input right after them, so they take the grid
	 * cells that follow the chooser.
	 */
	private void createFilterFieldsNew1() {

		Control customUiFilterFieldObject = FilterHandler.getCustomUiFilterFieldObject(g_uiFilterObjects);
		Control customUiFilterFillerFieldObject = FilterHandler.getCustomUiFilterFillerFieldObject(g_uiFilterObjects, customUiFilterFieldObject);
		
		// When the chooser has no filler yet, one is created and moved below it so the following
		// widgets have an anchor to be placed after.
		if(customUiFilterFillerFieldObject == null && customUiFilterFieldObject != null) {
			Label customUiFilterFillerLabel = LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
			customUiFilterFillerLabel.moveBelow(customUiFilterFieldObject);
			customUiFilterFillerFieldObject = customUiFilterFillerLabel;
		}

		String fieldIdParent = (String) customUiFilterFieldObject.getData("fieldId");
		String fieldValueParent = g_viewObject.getFieldValue(fieldIdParent);
		
		// With no value chosen, two filler labels take the two cells that an FCVAL label and input
		// would use, which keeps the rest of the grid in its columns.
		if (fieldValueParent.trim().equals("") ) {
			Label viewFilterFillerLabel11 = LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
			viewFilterFillerLabel11.moveBelow(customUiFilterFillerFieldObject);

			Label viewFilterFillerLabel22 = LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
			viewFilterFillerLabel22.moveBelow(viewFilterFillerLabel11);
		} else {
			Field fieldFcval = g_viewObject.getFields().get("FCVAL");
			Label viewFilterLabel = LabelFactory.createViewFilterLabel(g_scrolledForm, fieldFcval);
			viewFilterLabel.moveBelow(customUiFilterFillerFieldObject);

			// FCVAL is updated from the custom field widget before its input is created, so the
			// input is built from the updated field.
			FilterHandler.updateFcvalField(customUiFilterFieldObject, fieldFcval);
			
			Widget viewFilterField = createViewFilterField(fieldFcval, viewFilterLabel);
			((Control) viewFilterField).moveBelow(viewFilterLabel);
		}
	}

	/**
	 * Full build. It takes the ordered visible filter field ids from FilterHandler, sets the
	 * grid's column count, creates a label and an input for each visible field with filler cells
	 * that wrap rows, pads the last row and adds the button row. When the handler returns null,
	 * nothing is built and g_uiFilterObjects keeps its previous contents.
	 */
	private void createFilterFieldsNew2(boolean fromFilterChooserChange, List<IModel> orderedFilterObjectsFromComboChange) {
		
		List<String> visibleOrderedFilterFields = FilterHandler.createVisibleOrderedFilterFields(g_viewObject, g_currentViewId, fromFilterChooserChange, orderedFilterObjectsFromComboChange);

		if (visibleOrderedFilterFields == null) {
			return;
		}

		// Each custom filter field in the list adds one to the count, because it brings a second
		// pair of cells: the FCVAL label and input, or two fillers. Example: 5 visible ids with
		// one custom field gives a count of 6 for calculateFilterColumns.
		int filterFieldsCount = visibleOrderedFilterFields.size();
		for (String customFilterField: CUSTOM_FILTER_FIELD_ID) {
			if (visibleOrderedFilterFields.contains(customFilterField)) {
				filterFieldsCount++;
			}
		}
		
		// A new list is created on each build, so clear and read-back see only the widgets built
		// from here on.
		g_uiFilterObjects = new ArrayList<Object>();

		// On the first build the scrolled form is created with the computed column count. On later
		// builds the form is reused and only numColumns changes, unless the count was fixed. One
		// GridLayout instance is shared by the form and its body.
		if (g_sectionClient != null && g_scrolledForm == null) {

			// The column count is computed here only when no caller supplied one, meaning it is
			// negative and not marked as kept.
			if(g_filterColumns < 0 && !g_keepFilterColumns) {
				g_filterColumns = FilterHandler.calculateFilterColumns(filterFieldsCount);
			}

			g_scrolledForm = g_formToolkit.createScrolledForm(g_sectionClient);
			GridLayout gl = new GridLayout();
			gl.numColumns = g_filterColumns;
			g_scrolledForm.setLayout(gl);
			g_scrolledForm.getBody().setLayout(gl);
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = false;
			gd.horizontalAlignment = GridData.FILL;
			g_scrolledForm.setLayoutData(gd);
			g_scrolledForm.getBody().setLayoutData(gd);

		} else if(!g_keepFilterColumns){
			g_filterColumns = FilterHandler.calculateFilterColumns(filterFieldsCount);
			GridLayout gl = (GridLayout) g_scrolledForm.getBody().getLayout();
			gl.numColumns = g_filterColumns;
		}

		// widgetCount is the number of cells used in the current row. endOfRowCheck resets it to 0
		// when a row is exactly full.
		int widgetCount = 0;
		
		for (String fieldId : visibleOrderedFilterFields) {
			Field field = g_viewObject.getFields().get(fieldId);
			// Fields that may not be shown get no cells at all, so they do not take part in row
			// wrapping.
			if(field.canVisible()) {
				LabelFactory.createViewFilterLabel(g_scrolledForm, field);
				widgetCount++;
				Widget viewFilterField = createViewFilterField(field, null);
				widgetCount++;

				// A custom field uses a second group of cells. With 8 columns the cells are: label
				// 1, input 2, check adds an FCVALFILLER 3, FCVAL label 4, FCVAL input 5, and the
				// check below adds a filler 6. The next field's label and input then reach 8 and
				// the row resets.
				if(CUSTOM_FILTER_FIELD_ID.contains(fieldId)) {

					widgetCount = endOfRowCheck(widgetCount, "FCVALFILLER");

					// A stored custom-field value that is no longer among the drop-down codes is
					// cleared, so no FCVAL pair is built for a choice that no longer exists.
					if(field.getValue() != null && !field.getValue().trim().equals("") && viewFilterField.getData("selectItemData") != null){
						SelectItemData sid = (SelectItemData) viewFilterField.getData("selectItemData");
						if(!sid.getDdlCodes().contains(field.getValue())) {
							field.setValue("");
						}
					}

					// A non-empty value gets an FCVAL label and input built from the updated FCVAL
					// field. An empty value gets two fillers in the same two cells.
					if (field.getValue() != null && !field.getValue().trim().equals("")) {
						Field fieldFcval = g_viewObject.getFields().get("FCVAL");
						LabelFactory.createViewFilterLabel(g_scrolledForm, fieldFcval);
						widgetCount++;
						FilterHandler.updateFcvalField(viewFilterField, fieldFcval);
						createViewFilterField(fieldFcval, null);
						widgetCount++;						
					} else {
						LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
						widgetCount++;
						LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
						widgetCount++;
					}
				}

				widgetCount = endOfRowCheck(widgetCount, null);
			}
		}

		// Pads the last row so that the button composite, which spans g_filterColumns columns,
		// starts on a new row. Example: 8 columns with 3 cells used leaves 5 filler labels. A
		// count of 0 adds nothing, and a count above the column total gives a negative number, so
		// the loop does not run.
		int columnsLeft = 0;
		if (widgetCount > 0) {
			columnsLeft = g_filterColumns - widgetCount;
		}
		for(int ii=0; ii<columnsLeft; ii++) {
			LabelFactory.createViewFilterFillerLabel(g_scrolledForm);
		}

		// The button row is added last so that it comes after all field cells in the grid.
		createRefreshButtons(g_filterColumns);
	}

	/**
	 * Called after each input. A row that is exactly full resets the counter to 0. Otherwise one
	 * filler label is added as a spacer. So fields take label, input and filler, and the filler is
	 * dropped only when the input lands on the last column: with 8 columns the count after each
	 * input is 2, 5 and 8. A non-null id is passed to the label factory, so fillers belonging to a
	 * custom field are created with the FCVALFILLER id.
	 */
	private int endOfRowCheck(int widgetCount, String id) {

		if(widgetCount == g_filterColumns) {
			widgetCount = 0;
		} else {
			if(id != null) {
				LabelFactory.createViewFilterFillerLabel(g_scrolledForm, id);
			} else {
				LabelFactory.createViewFilterFillerLabel(g_scrolledForm);
			}
			widgetCount++;
		}
		
		return widgetCount;
	}

	/**
	 * USE_CA_3DOT_ICON_FILTER is a plugin-wide switch between the two builders. Both builders
	 * attach the field listener and add the widget to g_uiFilterObjects before returning it.
	 */
	private Widget createViewFilterField(Field field, Control moveBelowThisControl) {
		
		if (MdPlugin.USE_CA_3DOT_ICON_FILTER) {
			return createViewFilterFieldCa(field, moveBelowThisControl);
		} else {
			return createViewFilterFieldNormal(field, moveBelowThisControl);
		}
	}

	/**
	 * The widget factory creates the control. For a Text, content assist is attached when MdUtil
	 * says the field is eligible, and the tooltip is chosen in this order: the content-assist
	 * hint, the custom field's sample format, then plain label/id.
	 */
	private Widget createViewFilterFieldNormal(final Field field, Control moveBelowThisControl) {
		
		String fieldId = field.getId();

		Widget viewFilterField = WidgetFactory.createViewFilterField(g_scrolledForm, field, g_viewObject.getSessionId(), moveBelowThisControl);

		if (viewFilterField instanceof Text) {

			String contentAssistFieldName = fieldId;
			// FOBJA in a view whose proposal model is MdReusableObjectScriptView's FilterModel
			// uses the content-assist name "MDOBJAForRequestDialog" instead of its own id. The
			// match is on the class name string.
			if (fieldId.equals("FOBJA") && g_filterModelForProposal.getClass().getName().equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) {
				contentAssistFieldName = "MDOBJAForRequestDialog";
			}
			
			boolean isContentAssistAvailable = false;
			if (MdUtil.isContentAssistEligible(fieldId, g_filterModelForProposal)) {
				isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter((Text) viewFilterField, fieldId, contentAssistFieldName,
						g_viewObject, g_filterModelForProposal, null, false, this.getClass().getSimpleName(), field.getType());
			}
			// The assist and custom tooltips are set only when the factory left the tooltip empty.
			// The plain label/id tooltip replaces any existing one.
			if (isContentAssistAvailable ) {
				if (((Text) viewFilterField).getToolTipText() == null) {
					((Text) viewFilterField).setToolTipText(field.getLabel() + "/"+ fieldId + "/" + "press CTRL + SPACE for content assist");
				}
			} else if (field.isCustom()) {
				if (((Text) viewFilterField).getToolTipText() == null) {
					((Text) viewFilterField).setToolTipText(field.getSampleFormat(g_sessionId));
				}
			} else {
				((Text) viewFilterField).setToolTipText(field.getLabel() + "/"+ fieldId);
			}
		}

		// Adding the widget to g_uiFilterObjects puts it in the clear, value-copy and read-back
		// loops. A widget left out would keep its text and never reach the model.
		attachListener(viewFilterField, fieldId);

		g_uiFilterObjects.add(viewFilterField);
		
		return viewFilterField;
	}
	
	
	
	/**
	 * A non-null content-assist model string from MdUtil picks the factory's content-assist
	 * variant and is passed on to attachContentAssistAdapterCa. A null string gives the plain
	 * widget with no assist attached. isRepository is always false here.
	 */
	private Widget createViewFilterFieldCa(final Field field, Control moveBelowThisControl) {
	
		String fieldId = field.getId();

		boolean isRepository = false;
		
		String contentAssistModelString = null;
		
		contentAssistModelString = MdUtil.getContentAssistModelString(fieldId, g_viewObject, this.getClass().getSimpleName(), field.getType(), g_filterModelForProposal, isRepository);

		Widget viewFilterField = null;
		if (contentAssistModelString != null) {
			viewFilterField = WidgetFactory.createViewFilterFieldCa(g_scrolledForm, field, g_viewObject.getSessionId(), moveBelowThisControl);
		} else {
			viewFilterField = WidgetFactory.createViewFilterField(g_scrolledForm, field, g_viewObject.getSessionId(), moveBelowThisControl);
		}
		
		
		if (viewFilterField instanceof Text) {
			if (contentAssistModelString != null) {
				ContentAssistController.attachContentAssistAdapterCa((Text) viewFilterField, fieldId, null,
						g_viewObject, g_filterModelForProposal, null, false, this.getClass().getSimpleName(), field.getType(), contentAssistModelString);
				if (((Text) viewFilterField).getToolTipText() == null) {
					((Text) viewFilterField).setToolTipText(field.getLabel() + "/"+ fieldId + "/" + "press CTRL + SPACE for content assist");
				}
			} else if (field.isCustom()) {
				if (((Text) viewFilterField).getToolTipText() == null) {
					((Text) viewFilterField).setToolTipText(field.getSampleFormat(g_sessionId));
				}
			} else {
				((Text) viewFilterField).setToolTipText(field.getLabel() + "/"+ fieldId);
			}
		}

		attachListener(viewFilterField, fieldId);

		g_uiFilterObjects.add(viewFilterField);
		
		return viewFilterField;
	}
	
	
	/**
	 * Builds the white button composite that spans every grid column. It holds Clear and refresh,
	 * Refresh, an optional diagram button, the "Load values" label with the saved-filter combo,
	 * and a toolbar with save and delete. Each call assigns a new g_filterCombo and
	 * g_toolItemDelete. The grid has 5 columns, and the trace request view reserves a sixth for
	 * the diagram button.
	 */
	private void createRefreshButtons(int columns) {
		
		g_filterButtonComposite = new Composite(g_scrolledForm.getBody(), SWT.NONE);
		g_filterButtonComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		g_filterButtonComposite.setData("fieldId", "filterButtonComposite");
		GridLayout gl_compositeBtnClearAndRefresh = new GridLayout(5, false);
		if (g_currentViewId.equals("com.md.mdcms.views.MdTraceRequestView")) {
			gl_compositeBtnClearAndRefresh.numColumns = 6;
		}
		g_filterButtonComposite.setLayout(gl_compositeBtnClearAndRefresh);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		gridData.horizontalSpan = columns;
		g_filterButtonComposite.setLayoutData(gridData);
		

		final Button buttonClearAndRefresh = new Button(g_filterButtonComposite, 1);
		buttonClearAndRefresh.setText("Clear and refresh");
		buttonClearAndRefresh.setImage(refreshImage);
		buttonClearAndRefresh.setData("fieldId", "btnClearAndRefresh");
		buttonClearAndRefresh.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// The order matters. The listener is suspended so that select(0) does not load a
				// saved set. The remembered filter name is cleared, then the widgets are emptied.
				// The refresh is called with true, so model values are reset by field type instead
				// of being read from widgets. The filter part is rebuilt only when FilterHandler
				// reports that the set of visible fields must change.
				clearStatusMessage();
				g_filterFieldListenerSuspended = true;
				g_filterCombo.select(0);
				g_triggerObject.setSelectedFilterName(null);
				clearFilter();
				refreshViewWithNewFilter(true);
				if(FilterHandler.uiFilterFieldsNeedsChange(g_viewObject, g_uiFilterObjects, g_currentViewId)) {
					updateFilterPart(false, null);
				}
				g_filterFieldListenerSuspended = false;
			}
		});
		// One GridData with a 150 px width hint is shared by the Clear and refresh, Refresh and
		// diagram buttons.
		GridData gridDataBtn = new GridData();
		gridDataBtn.widthHint = 150;
		buttonClearAndRefresh.setLayoutData(gridDataBtn);

		final Button buttonRefresh = new Button(g_filterButtonComposite, 1);
		buttonRefresh.setText("Refresh");
		buttonRefresh.setImage(refreshImage);
		buttonRefresh.setData("fieldId", "btnRefresh");
		buttonRefresh.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				clearStatusMessage();
				refreshViewWithNewFilter(false);
			}
		});
		buttonRefresh.setLayoutData(gridDataBtn);
		
		// The diagram button appears only in the trace request view when the view object offers
		// the DIAGRAM request code. Its handler puts ALPHA2 "DQ" and ALPHA3 "trace" on the trigger
		// object, runs a REFRESH table load on the event thread with a NullProgressMonitor, and
		// opens the URL from the response in a web browser.
		if(g_currentViewId.equals("com.md.mdcms.views.MdTraceRequestView") && g_viewObject.hasRequestCode("DIAGRAM")) {
			
			final Button buttonDiagram = new Button(g_filterButtonComposite, 1);
			buttonDiagram.setText(g_viewObject.getRequestCodeLabel("DIAGRAM"));
			buttonDiagram.setImage(diagramDescriptor.createImage());
			buttonDiagram.setData("fieldId", "btnDiagram");
			
			buttonDiagram.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					
					g_triggerObject.putField(new Field("ALPHA2", "DQ", false));
					g_triggerObject.putField(new Field("ALPHA3", "trace", false));

					IModel returnObject = ListDataController.getInitialTableLoad(g_triggerObject, g_viewObject, "REFRESH", new NullProgressMonitor(), g_currentViewId);
					String urlString = returnObject.getResponseOperation().getURL();
					MdUtil.openWebBrowser(urlString);
	      
				}
			});
			buttonDiagram.setLayoutData(gridDataBtn); 
		}
		
		final Label filterLoadLabel = new Label(g_filterButtonComposite, SWT.SHADOW_IN);
		filterLoadLabel.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		filterLoadLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		filterLoadLabel.setText("Load values: ");
		filterLoadLabel.setData("fieldId", "lblLoadValues");
		final GridData gdLabel = new GridData();
		gdLabel.horizontalIndent = 50;
		filterLoadLabel.setLayoutData(gdLabel);
		// A read-only combo, so the user can only pick one of the saved names returned for this
		// view id and session.
		g_filterCombo = new Combo(g_filterButtonComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] filterSearchNames = FilterHandler.getFilterSearchNames(g_currentViewId, g_sessionId);
		g_filterCombo.setItems(filterSearchNames);
		g_filterCombo.setToolTipText("Load filter values");
		g_filterCombo.setData("fieldId", "filterCombo");
		
		
		// A remembered filter name is selected again when the panel is rebuilt. This happens
		// before createFilterFieldsNew attaches the load listener to the new combo.
		if (g_triggerObject.getSelectedFilterName() != null) {
			g_filterCombo.select(FilterHandler.getSelectionIndex(filterSearchNames, g_triggerObject));
		}
		
		final GridData gridDataCmb = new GridData();
		g_filterCombo.setLayoutData(gridDataCmb);
		
		final ToolBar toolbarBtnSaveDel = new ToolBar(g_filterButtonComposite, SWT.FLAT);
		toolbarBtnSaveDel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		toolbarBtnSaveDel.setData("fieldId", "toolbarBtnSaveComposite");
		final GridData gdToolbar = new GridData(SWT.LEFT, SWT.TOP, true, false);
		toolbarBtnSaveDel.setLayoutData(gdToolbar);

		final ToolItem toolItemSave = new ToolItem(toolbarBtnSaveDel, SWT.PUSH);
		toolItemSave.setText("");
		toolItemSave.setImage(saveImage);
		toolItemSave.setToolTipText("Save filter values");
		toolItemSave.setData("fieldId", "toolItemSave");
		toolItemSave.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// Both the suspend flag and g_saveDialogOpen are set during a save, so combo
				// changes made by saveFilterValues do not load values and a second save cannot
				// start. The widgets are copied into the model first, so the saved set holds what
				// is on screen.
				g_filterFieldListenerSuspended = true;
				if (!g_saveDialogOpen) {
					g_saveDialogOpen = true;
					
					refreshMoveUIValueToObject(false);
					// On success the combo is laid out again for its new content, the repository
					// view is refreshed with the saved name, the part name is updated and delete
					// is enabled because a named set is now selected.
					if (FilterHandler.saveFilterValues(g_viewObject, g_uiFilterObjects, g_filterCombo, g_currentViewId, g_sessionId)) {
						g_filterButtonComposite.layout(new Control[]{g_filterCombo});
						ViewController.refreshRepositoryView(g_currentViewId, g_filterCombo.getText(), g_sessionId);
						updateViewPartName();
						g_toolItemDelete.setEnabled(true);
					}
					// Reset whether the save succeeded or not, so the next save selection is
					// handled.
					g_saveDialogOpen = false;
				}
				g_filterFieldListenerSuspended = false;
			}
		});

		g_toolItemDelete = new ToolItem(toolbarBtnSaveDel, SWT.PUSH);
		g_toolItemDelete.setText("");
		g_toolItemDelete.setImage(deleteImage);
		g_toolItemDelete.setToolTipText("Delete current selected filter values");
		g_toolItemDelete.setData("fieldId", "toolItemDelete");
		g_toolItemDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				g_filterFieldListenerSuspended = true;
				
				// Deletes the set named by the current combo text. On success the combo items are
				// reloaded, which clears its selection in SWT, and the repository view is
				// refreshed with no name.
				if (FilterHandler.deleteFilterSearchValuesMain(g_filterCombo.getText(), g_currentViewId, g_sessionId)) {

					g_filterCombo.setItems(FilterHandler.getFilterSearchNames(g_currentViewId, g_sessionId));
					g_filterButtonComposite.layout(new Control[]{g_filterCombo});
					ViewController.refreshRepositoryView(g_currentViewId, null, g_sessionId);
					updateViewPartName();
				}

				g_filterFieldListenerSuspended = false;
			}
		});

		
		
		// Delete starts disabled and is enabled only when a saved set above index 0 is selected.
		g_toolItemDelete.setEnabled(false);
		
		if (g_filterCombo.getSelectionIndex() > 0) {
			g_toolItemDelete.setEnabled(true);
		}
	}

	/**
	 * Loads the saved set named in the combo into g_viewObject. When all its fields already have
	 * widgets, the values are copied into them. Otherwise updateFilterPart gets the ordered field
	 * list from the combo change. Returns true when the existing widgets were reused.
	 */
	protected boolean updateFilterFieldsAfterComboChange() {
		MdLog.logDebug(LOG, "updateFilterFieldsAfterComboChange entered");

		// The combo text is read before the update. g_filterCombo is read again afterwards, so
		// whichever combo it refers to then gets this text.
		String filterComboSelectedTextSave = g_filterCombo.getText();

		FilterStatus filterStatus = FilterHandler.readFilterValuesUpdateViewObjectGetFilterFieldsName(filterComboSelectedTextSave, g_viewObject, g_uiFilterObjects, g_currentViewId);
		
		if (filterStatus.isAllFilterFieldsCreated()) {
			updateMoveObjectValueToUI();
		} else {
			updateFilterPart(false, filterStatus.getOrderedFilterObjectsFromComboChange());
		}

		MdLog.logDebug(LOG, "g_filterCombo.setText(filterComboSelectedTextSave): " + filterComboSelectedTextSave);
		// restore the selected text without triggering the modify listeners
		Listener[] listeners = MdUtil.removeListeners(g_filterCombo, SWT.Modify);
		g_filterCombo.setText(filterComboSelectedTextSave);
		MdUtil.addListeners(g_filterCombo, SWT.Modify, listeners);
		
		MdLog.logDebug(LOG, "updateFilterFieldsAfterComboChange exit");
		
		return filterStatus.isAllFilterFieldsCreated();
	}

	/**
	 * Copies g_viewObject values into every widget in g_uiFilterObjects. It sets text, editability
	 * and visibility, shows or hides error decorations, selects combo entries by code, sets check
	 * boxes and follows label visibility. Error text is hidden first, and any field with an error
	 * shows it again. When several fields have errors, the last one in list order supplies the
	 * message.
	 */
	protected void updateMoveObjectValueToUI() {

		MdLog.logDebug(LOG, "updateMoveObjectValueToUI entered");
		
		Label label = null;
		Text text = null;
		Field field = null;
		Combo combo = null;
		Button button = null;
		boolean editable = false;
		boolean visible = false;

		if (g_uiFilterObjects != null) {
			if (g_errorText != null && !g_errorText.isDisposed()) {
				g_errorText.setVisible(false);
				g_errorText.setText("");
				g_errorText.setBackground(null);
			}

			for (Object uiObject : g_uiFilterObjects) {
				if (uiObject instanceof Text) {
					text = (Text) uiObject;
					String fieldId = text.getData("fieldId").toString();
					String fieldValue = g_viewObject.getFieldValue(fieldId);
					// "0" is shown as empty. Clearing stores "0" for N, D and T fields, so a
					// cleared numeric, date or time filter appears blank.
					if ("0".equals(fieldValue)) {
						fieldValue = "";
					}
					field = g_viewObject.getFieldsField(fieldId);
					String fieldType = field.getType();
					editable = field.canEdit();
					visible = field.canVisible();
					
					MdLog.logDebug(LOG, "fieldId: " + fieldId + " / value: " + g_viewObject.getFieldValue(fieldId));

					// Date and time values are converted to the external format for this session.
					// Empty values are not passed to the converter.
					if ("D".equals(fieldType)) {
						if (!"".equals(fieldValue)) {
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
						}
					} else if ("T".equals(fieldType)) {
						if (!"".equals(fieldValue)) {
							fieldValue = DateTimeUtil.convertTimeToExtern(fieldValue, g_viewObject.getSessionId());
						}						
					}

					// A text can carry a related tool item under "toolItemCa". Its toolbar is
					// shown or hidden together with the text.
					Object toolItemCaObj = text.getData("toolItemCa");
					if (toolItemCaObj != null) {
						ToolItem toolItem = (ToolItem) toolItemCaObj;
						toolItem.getParent().setVisible(visible);
					}
					
					text.setText(fieldValue);
					text.setEditable(editable);
					text.setVisible(visible);

					ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");

					// FCVAL never shows a decoration here. Other fields show theirs when the field
					// has an error, and the error text control takes that field's message and the
					// view object's error colour.
					if (controlDecoration != null && !fieldId.equals("FCVAL")) {
						if (field.isHasError()) {
							controlDecoration.show();

							g_errorText.setText(field.getExceptionText());
							g_errorText.setBackground(g_viewObject.getErrorColor());
							g_errorText.setVisible(true);
						} else {
							controlDecoration.hide();
						}						
					}
				} else if (uiObject instanceof Combo) {
					combo = (Combo) uiObject;
					String fieldId = (String) combo.getData("fieldId");
					String fieldValue = g_viewObject.getFieldValue(fieldId);
					// An empty value becomes one space before the lookup. This matches the " "
					// that clearing stores for L fields, so a cleared list field finds the entry
					// for that code.
					if (fieldValue == null || fieldValue.equals("")) {
						fieldValue = " ";
					}
					
					SelectItemData sid = null;
					// Fields listed in MdStore.dropDownFieldsNotDDL take their entries from the
					// view object. Other combos use the SelectItemData stored on the combo and
					// fall back to the store lookup.
					if (MdStore.dropDownFieldsNotDDL.contains(fieldId)) {
						sid = g_viewObject.getDdl(fieldId);
					} else {
						sid = (SelectItemData) combo.getData("selectItemData");
						if (sid == null) {
							sid = MdStore.getDdl(g_sessionId, field);
						}
					}
					if (sid != null) {
						// Listeners are removed around select so that the selection set here is
						// not handled as a user change.
						Listener[] selectlistener = MdUtil.removeListeners(combo, SWT.Modify);
						combo.select(sid.getIndexWithCode(fieldValue));				
						MdUtil.addListeners(combo, SWT.Modify, selectlistener);
					}
				} else if (uiObject instanceof Button) {
					button = (Button) uiObject;
					String fieldId = (String) button.getData("fieldId");
					button.setSelection(g_viewObject.isFieldValue(fieldId));
				} else if (uiObject instanceof Label) {
					label = (Label) uiObject;
					String fieldId = label.getData("fieldId").toString();
					field = g_viewObject.getFieldsField(fieldId);
					// Only label visibility follows the field, and labels whose id has no field
					// are left as they are.
					if (field != null) {
						editable = field.canEdit();
						visible = field.canVisible();
						label.setVisible(visible);
					}
				}
			}
		}

		MdLog.logDebug(LOG, "updateMoveObjectValueToUI exit");
	}

	/**
	 * Empties only widgets that are enabled and not disposed; read-only texts keep their values.
	 * Text is set to "", a combo goes to its first entry, and a check box is cleared. The model is
	 * not changed here.
	 */
	protected void clearFilter() {
		for (Object uiObject : g_uiFilterObjects) {
			if (uiObject instanceof Text) {
				Text textObject = (Text) uiObject;
				if (!textObject.isDisposed() && textObject.isEnabled() && textObject.getEditable()) {
					((Text) uiObject).setText("");
				}
			} else if (uiObject instanceof Combo) {
				Combo comboObject = (Combo) uiObject;
				if (!comboObject.isDisposed() && comboObject.isEnabled()) {
					((Combo) uiObject).select(0);
				}
			} else if (uiObject instanceof Button) {
				Button buttonObject = (Button) uiObject;
				if (!buttonObject.isDisposed() && buttonObject.isEnabled()) {
					((Button) uiObject).setSelection(false);
				}
			}
		}
	}

	/**
	 * syncExec runs the block on the UI thread and waits for it. Values are moved into the model
	 * before refresh(true) is called, the current selection is dropped and g_withFilterRefresh is
	 * set. A true argument resets filter values by type instead of reading the widgets.
	 */
	protected void refreshViewWithNewFilter(final boolean clearAllFilterFields) {
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				g_selectedObjectsInView = null;
				refreshMoveUIValueToObject(clearAllFilterFields);
				g_withFilterRefresh = true;
				if (g_tableLabel2 != null) {
					g_tableLabel2.setVisible(false);
				}
				refresh(true);
			}
		});

	}

	
	
	/**
	 * With true, every field from the initial filter list is reset by type: A, U and P to "", N, D
	 * and T to "0", L to " ", B to "false". Other types are left alone, FCVAL is emptied if
	 * present, and no widget is read. With false, each registered widget is read back into its
	 * field.
	 */
	protected void refreshMoveUIValueToObject(boolean clearAllFilterFields) {

		if (clearAllFilterFields) {
			List<String> filterFieldIdList = FilterHandler.getInitialFilterFieldIdList(g_viewObject);
			
			for (String fieldId : filterFieldIdList) {
				Field field = g_viewObject.getFieldsField(fieldId);
				String fieldType = field.getType();
				if (fieldType.equals("A") || fieldType.equals("U") || fieldType.equals("P")) {
					field.setValue("");
				} else if (fieldType.equals("N") || fieldType.equals("D") || fieldType.equals("T")) {
					field.setValue("0");
				} else if (fieldType.equals("L")) {
					field.setValue(" ");
				} else if (fieldType.equals("B")) {
					field.setValue("false");
				}
			}
			Field fcvalField = g_viewObject.getFieldsField("FCVAL");
			if(fcvalField != null) {
				g_viewObject.setFieldValue("FCVAL", "");
			}
		} else {
			Text text = null;
			Combo combo = null;
			Button button = null;

			if (g_uiFilterObjects != null) {
				for (Object uiObject : g_uiFilterObjects) {
					if (uiObject instanceof Text) {
						text = (Text) uiObject;
						if(text.getData("fieldId") == null) {
							MdLog.logDebug(LOG, "null");
						}
						String fieldId = (String) text.getData("fieldId");
						String fieldType = (String) text.getData("fieldType");
						String filterValue = text.getText();
						Field field = g_viewObject.getFields().get(fieldId);

						if ("D".equals(fieldType)) {
							// A date is converted to the internal form only when it is exactly 10
							// characters long. Empty or partly typed text is stored unchanged, so
							// "" stays "".
							if (!"".equals(filterValue) && filterValue.length() == 10) {
								filterValue = DateTimeUtil.convertDateToIntern(filterValue, g_viewObject.getSessionId());
							}
						} else if ("T".equals(fieldType)) {
							// Time text is always passed to the converter, together with the field
							// length, even when it is empty.
							filterValue = DateTimeUtil.convertTimeToIntern(filterValue, field.getLength(), g_viewObject.getSessionId());
						}

						field.setValue(filterValue);
						// The same Field object is put back under its id, so the map entry stays
						// in place.
						g_viewObject.getFields().put(fieldId, field);
					} else if (uiObject instanceof Combo) {
						combo = (Combo) uiObject;
	
						// A disposed combo is skipped with a debug log line and its field keeps
						// its previous value.
						if (combo.isDisposed()) {
							MdLog.logDebug(LOG, "combo is disposed");
						} else {
							SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
							
							String fieldId = (String) combo.getData("fieldId");
							Field field = g_viewObject.getFields().get(fieldId);
							
							sid.getCodeForStringValue(combo.getText());
							// The code is taken by selection index from the codes list, which
							// relies on the combo items and codes being in the same order.
							String code3 = sid.getDdlCodes().get(combo.getSelectionIndex());
							field.setValue(code3);
							g_viewObject.getFields().put(fieldId, field);
						}
					} else if (uiObject instanceof Button) {
						button = (Button) uiObject;
						String fieldId = (String) button.getData("fieldId");
						Field field = g_viewObject.getFields().get(fieldId);
						// The check box state is stored as the string "true" or "false".
						field.setValue(String.valueOf(button.getSelection()));
						g_viewObject.getFields().put(fieldId, field);
					}
				}
			}
		}
	}

	/**
	 * Passes n = -1, so createFilterFields picks 8 or 9 columns depending on g_hasDatePicker.
	 */
	protected void createFilterFields(Composite sectionClient, IModel modelForProposal, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, 
			MouseAdapter refreshMouseAdapter) {
		createFilterFields(sectionClient, modelForProposal, refreshKeyAdapter, clearRefreshMouseAdapter, refreshMouseAdapter, -1);
	}
	
	/**
	 * Passes btnSpanDivide = -1, which createFilterFields turns into 2.
	 */
	protected void createFilterFields(Composite sectionClient, IModel modelForProposal, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, 
			MouseAdapter refreshMouseAdapter, int n) {
		createFilterFields(sectionClient, modelForProposal, refreshKeyAdapter, clearRefreshMouseAdapter, refreshMouseAdapter, n, -1);
	}
	
	
	/**
	 * Builds the filter fields from the list function's properties with a column count that widens
	 * for date pickers: by default 8, or 8 plus g_maxDatePickerPerLine, for example 8 + 2 = 10. A
	 * first pass records the 1-based positions of the date filter fields. The second pass builds
	 * the widgets, and checkIfColspan2DueToDateField uses those positions to decide whether a
	 * non-date input spans two columns.
	 */
	protected void createFilterFieldsNewDate(Composite sectionClient, IModel modelForProposal, KeyAdapter refreshKeyAdapter, 
			MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int n, int btnSpanDivide) {
		
		if (n < 0) {
			n = 8;
			if (g_maxDatePickerPerLine > 0) {
				n = 8 + g_maxDatePickerPerLine;
			}
		}
		if (btnSpanDivide < 0) {
			btnSpanDivide = 2;
		}
		
		int numColumns = n;
		
		g_uiFilterObjects = new ArrayList<Object>();
		
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = numColumns;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.horizontalAlignment = GridData.FILL;
		g_scrolledForm.setLayoutData(layoutData);
		
		int itemCount = 0;
		
		boolean textColspan2DueToDateField = false;

		Label label = null;
			
		// The filter fields and their order come from the model properties of the view's list
		// function in MdStore.
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		
		int widgetCount = 0;
		// positions (1-based) of the date filter fields
		List<Integer> dateFieldPositions = new ArrayList<Integer>();
		itemCount = 0;
		for (String fieldId : LIST_PROPERTY) {
			Field field = g_viewObject.getFields().get(fieldId);
			// Both passes use the same test, an id starting with "F" that exists in the view
			// object, so the recorded positions match itemCount in the second pass.
			if (fieldId.startsWith("F") && field != null) {
				itemCount++;
				if (field.getType().equals("D")) {
					dateFieldPositions.add(itemCount);
				}
			}
		}
		
		itemCount = 0;
		for (String fieldId : LIST_PROPERTY) {
			Field field = g_viewObject.getFields().get(fieldId);
			Text text = null;
			textColspan2DueToDateField = false;
			if (fieldId.startsWith("F") && field != null) {
				
				itemCount++;
				// The counter goes up once before the label and once after it, so a label and
				// input use 2 cells. A two-column input adds a third cell and an editable date
				// field adds one for its toolbar.
				widgetCount++;
				
				if (g_maxDatePickerPerLine > 0) {
					textColspan2DueToDateField = checkIfColspan2DueToDateField(dateFieldPositions, itemCount);
				}
				
				label = new Label(g_scrolledForm.getBody(), 5);
				label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				label.setText(field.getLabel());
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalAlignment = GridData.FILL;
				label.setLayoutData(layoutData);

				widgetCount++;
				
				String fieldType = field.getType();
				String fieldValue = field.getValue();
				int fieldLength = field.getLength();
				// "0" is shown as an empty field, the same as in updateMoveObjectValueToUI.
				if ("0".equals(fieldValue)) {
					fieldValue = "";
				}
				
				if ("B".equals(fieldType)) {
					Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
					btn.setSelection(field.getBooleanValue());
					btn.setData("fieldId", fieldId);
					btn.setData("fieldType", fieldType);
					if (MdPlugin.TEST) {
						btn.setToolTipText(fieldId);
					}
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					if (textColspan2DueToDateField) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					btn.setLayoutData(layoutData);
					attachListener(btn, fieldId);
					g_uiFilterObjects.add(btn);
				} else if ("L".equals(fieldType)) {
					SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
					Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
					ddl.setItems(sid.getDdlValues());
					ddl.select(sid.getIndexWithCode(fieldValue));
					ddl.setData("fieldId", fieldId);
					ddl.setData("selectItemData", sid);
					if (MdPlugin.TEST) {
						ddl.setToolTipText(fieldId);
					}
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					if (textColspan2DueToDateField) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					ddl.setLayoutData(layoutData);
					g_uiFilterObjects.add(ddl);
					// Without a key adapter from the caller, Enter in the widget refreshes with
					// the current filter values. With one, the caller's adapter replaces this
					// default.
					if (refreshKeyAdapter == null) {
						ddl.addKeyListener(new KeyAdapter() {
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
					text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.SINGLE);
					text.setData("fieldId", fieldId);
					if (MdPlugin.TEST) {
						text.setToolTipText(fieldId);
					}
					text.setData("fieldType", fieldType);
					text.setTextLimit(10);
					text.setSize(fieldLength * 7, 7);
					if (!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}
					text.setText(fieldValue);

					g_uiFilterObjects.add(text);
					if (refreshKeyAdapter == null) {
						text.addKeyListener(new KeyAdapter() {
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
					// Requester fields get a text with an icon. Selecting the icon writes this
					// session's repository user id into the field named by the tool item's
					// "fieldName" data.
					if (REQUESTER_FIELD_ID.contains(fieldId)) {
						SelectionAdapter selectionAdapter = new SelectionAdapter() {
							public void widgetSelected(SelectionEvent event) {
								ToolItem toolItem = (ToolItem) event.getSource();
								setFilterObjectValue((String) toolItem.getData("fieldName"), ConnectionController.getRepository(g_sessionId).getUserId());
							}
						};
						text = TextFactory.createUserTextAndIcon22(g_scrolledForm, fieldId, selectionAdapter);
					} else {
						text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.SINGLE);
					}

					String contentAssistFieldName = fieldId;
					// Content assist is attached to every plain text here without an eligibility
					// check. The tooltip mentions CTRL + SPACE only when the attach reports that
					// assist is available.
					boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text, fieldId, contentAssistFieldName,
							g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null); 

					text.setData("fieldType", fieldType);
					text.setData("fieldId", fieldId);
					text.setText(fieldValue);
					text.setSize(fieldLength * 7, 9);
					text.setTextLimit(field.getLength());
					if (isContentAssistAvailable) {
						text.setToolTipText(field.getLabel() + "/"+ fieldId + "/" + "press CTRL + SPACE for content assist");
					} else {
						text.setToolTipText(field.getLabel() + "/"+ fieldId);
					}
					g_uiFilterObjects.add(text);
					layoutData = new GridData();
					layoutData.widthHint = field.getLength() *7;
					if (textColspan2DueToDateField) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					text.setLayoutData(layoutData);
					if (refreshKeyAdapter == null) {
						text.addKeyListener(new KeyAdapter() {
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
				
				
				// Only editable date fields get a toolbar, which takes one more cell.
				if (g_maxDatePickerPerLine > 0 && field.canEdit() && "D".equals(fieldType)) {
					widgetCount++;

					WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
				}
				
				// The row counter resets only when it equals numColumns exactly after a field.
				if (numColumns == widgetCount) {
					widgetCount = 0;
				}
			}		
		}

		// Adds empty labels for the columns left in the last row, so the buttons that follow start
		// on a new row.
		int columnsLeft = numColumns - widgetCount;
		for(int ii=0; ii<columnsLeft; ii++) {
			new Label(g_scrolledForm.getBody(), SWT.NONE);
		}
		
		createRefreshButtons(numColumns, clearRefreshMouseAdapter, refreshMouseAdapter, btnSpanDivide);
		
	}

	/**
	 * Adds the two buttons directly to the form body. Each spans numColumns / btnSpanDivide
	 * columns by integer division, for example 9 / 2 = 4. A null adapter gets the default handler,
	 * clear and refresh or refresh only. These buttons are not added to g_uiFilterObjects.
	 */
	private void createRefreshButtons(int numColumns, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int btnSpanDivide) {
		
		final Button buttonClearAndRefresh = new Button(g_scrolledForm.getBody(), 1);
		buttonClearAndRefresh.setText("Clear and refresh");
		buttonClearAndRefresh.setImage(refreshImage);
		if (clearRefreshMouseAdapter == null) {
			buttonClearAndRefresh.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					clearFilter();
					refreshViewWithNewFilter();
				}
			});
		} else {
			buttonClearAndRefresh.addMouseListener(clearRefreshMouseAdapter);
		}
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns / btnSpanDivide;
		buttonClearAndRefresh.setLayoutData(gd);
		
		final Button buttonRefresh = new Button(g_scrolledForm.getBody(), 1);
		buttonRefresh.setText("Refresh");
		buttonRefresh.setImage(refreshImage);
		if (refreshMouseAdapter == null) {
			buttonRefresh.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					refreshViewWithNewFilter();
				}
			});
		} else {
			buttonRefresh.addMouseListener(refreshMouseAdapter);
		}
		gd = new GridData();
		gd.horizontalSpan = numColumns / btnSpanDivide;
		buttonRefresh.setLayoutData(gd);
	
	}
	
	/**
	 * Older grid builder. n defaults to 9 with date pickers and 8 without. Each filter field uses
	 * a label, an input and, when g_hasDatePicker is set, a third cell holding the date toolbar
	 * for an editable date field or an empty label. So a row holds three fields at 9 columns with
	 * pickers (3 × 3 = 9) and four at 8 without (4 × 2 = 8).
	 */
	protected void createFilterFields(Composite sectionClient, IModel modelForProposal, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, 
			MouseAdapter refreshMouseAdapter, int n, int btnSpanDivide) {
		
		if (n < 0) {
			n = g_hasDatePicker ? 9 : 8;
		}
		if (btnSpanDivide < 0) {
			btnSpanDivide = 2;
		}
		
		g_uiFilterObjects = new ArrayList<Object>();
		
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = n;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.horizontalAlignment = GridData.FILL;
		g_scrolledForm.setLayoutData(layoutData);
		g_scrolledForm.getBody().setLayoutData(layoutData);
		
		int widgetCount = 0;
		
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
		
		// Filter fields are the list function's properties whose id starts with "F" and that exist
		// in the view object. Other properties get no widgets.
		for (String fieldId : LIST_PROPERTY) {
			Field field = g_viewObject.getFields().get(fieldId);
			Text text = null;
			if (fieldId.startsWith("F") && field != null) {
				
				widgetCount++;
				
				Label label = new Label(g_scrolledForm.getBody(), 5);
				label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				label.setText(field.getLabel());
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalAlignment = GridData.FILL;
				label.setLayoutData(layoutData);

				widgetCount++;
				
				String fieldType = field.getType();
				String fieldValue = field.getValue();
				int fieldLength = field.getLength();
				if ("0".equals(fieldValue)) {
					fieldValue = "";
				}
				
				if ("B".equals(fieldType)) {
					Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
					btn.setSelection(field.getBooleanValue());
					btn.setData("fieldId", fieldId);
					btn.setData("fieldType", fieldType);
					if (MdPlugin.TEST) {
						btn.setToolTipText(fieldId);
					}
					attachListener(btn, fieldId);
					g_uiFilterObjects.add(btn);
				} else if ("L".equals(fieldType)) {
					SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
					Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
					ddl.setItems(sid.getDdlValues());
					ddl.select(sid.getIndexWithCode(fieldValue));
					ddl.setData("fieldId", fieldId);
					ddl.setData("selectItemData", sid);
					if (MdPlugin.TEST) {
						ddl.setToolTipText(fieldId);
					}
					g_uiFilterObjects.add(ddl);
					if (refreshKeyAdapter == null) {
						ddl.addKeyListener(new KeyAdapter() {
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
					text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.SINGLE);
					text.setData("fieldId", fieldId);
					if (MdPlugin.TEST) {
						text.setToolTipText(fieldId);
					}
					text.setData("fieldType", fieldType);
					text.setTextLimit(10);
					text.setSize(fieldLength * 7, 10);
					if (!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}
					text.setText(fieldValue);

					g_uiFilterObjects.add(text);
					if (refreshKeyAdapter == null) {
						text.addKeyListener(new KeyAdapter() {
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
					if (REQUESTER_FIELD_ID.contains(fieldId)) {
						SelectionAdapter selectionAdapter = new SelectionAdapter() {
							public void widgetSelected(SelectionEvent event) {
								ToolItem toolItem = (ToolItem) event.getSource();
								setFilterObjectValue((String) toolItem.getData("fieldName"), ConnectionController.getRepository(g_sessionId).getUserId());
							}
						};
						text = TextFactory.createUserTextAndIcon22(g_scrolledForm, fieldId, selectionAdapter);
					} else {
						text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.SINGLE);
					}

					String contentAssistFieldName = fieldId;
					boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text, fieldId, contentAssistFieldName,
							g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null); 

					text.setData("fieldType", fieldType);
					text.setData("fieldId", fieldId);
					text.setText(fieldValue);
					text.setSize(fieldLength * 7, 10);
					text.setTextLimit(field.getLength());
					if (isContentAssistAvailable) {
						text.setToolTipText(field.getLabel() + "/"+ fieldId + "/" + "press CTRL + SPACE for content assist");
					} else {
						text.setToolTipText(field.getLabel() + "/"+ fieldId);
					}
					g_uiFilterObjects.add(text);
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					layoutData.widthHint = field.getLength() * 7;
					text.setLayoutData(layoutData);
					if (refreshKeyAdapter == null) {
						text.addKeyListener(new KeyAdapter() {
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
				
				// The extra cell is added for every field when date pickers are on, so all fields
				// take the same number of cells and the columns stay aligned.
				if (g_hasDatePicker) {
					widgetCount++;
					boolean doCreateFillerLabel = true;
					if (field.canEdit() && "D".equals(fieldType)) {
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
						doCreateFillerLabel = false;
					}
					if (doCreateFillerLabel) {
						Label label2 = new Label(g_scrolledForm.getBody(), SWT.NONE);
						label2.setText("");
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = true;
						layoutData.horizontalAlignment = GridData.END;
						label2.setLayoutData(layoutData);
					}
				}
				
				if (n == widgetCount) {
					widgetCount = 0;
				}
			}		
		}

		// Padding is added only when the last row is partly used, so a row that ended exactly full
		// adds no empty row before the buttons.
		int columnsLeft = 0;
		if (widgetCount > 0) {
			columnsLeft = n - widgetCount;
		}
		for(int ii=0; ii<columnsLeft; ii++) {
			new Label(g_scrolledForm.getBody(), SWT.NONE);
		}
		
		createRefreshButtons(n, clearRefreshMouseAdapter, refreshMouseAdapter, btnSpanDivide);
		
	}
	
	/**
	 * Row-based builder driven by g_filterFieldNamesOrder. Each row is filled in list order, each
	 * entry gets a label and an input spanning its column span, and the row is then padded toward
	 * n columns. Ids with no field get one filler per spanned column. The two buttons each span n
	 * / 2 columns, for example 3 with n = 6 or 7.
	 */
	protected void createFilterFields2(Composite sectionClient, IModel modelForProposal, boolean hasDatePicker, KeyAdapter refreshKeyAdapter, 
			MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int n) {
		
		g_uiFilterObjects = new ArrayList<Object>();
		
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = n;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.horizontalAlignment = GridData.FILL;
		g_scrolledForm.setLayoutData(layoutData);
		g_scrolledForm.getBody().setLayoutData(layoutData);
		
		Label label = null;
		
		for (Integer rowNr : g_filterFieldNamesOrder.keySet()) {
			List<String> fieldNamesForRow = g_filterFieldNamesOrder.get(rowNr);
			
			int columnCount = 0;
			for (String fieldNameRow : fieldNamesForRow) {				
				// an entry may be "fieldName;columnSpan"
				String[] splitFieldNameForRow = null;
				int columnSpan = 1;
				// "FDATE;3" gives id "FDATE" and span 3. A span that is not a number makes
				// Integer.valueOf throw NumberFormatException.
				if (fieldNameRow.contains(";")) {
					splitFieldNameForRow = fieldNameRow.split(";");
					fieldNameRow = splitFieldNameForRow[0];
					columnSpan = Integer.valueOf(splitFieldNameForRow[1]);
				}

				Field field = g_viewObject.getFields().get(fieldNameRow);
				if (field != null) {
					Text text = null;
					
					label = new Label(g_scrolledForm.getBody(), 65);
					label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
					label.setText(field.getLabel());
					GridData labelLayoutData = new GridData();
					labelLayoutData.grabExcessHorizontalSpace = true;
					labelLayoutData.grabExcessVerticalSpace = false;
					labelLayoutData.horizontalAlignment = GridData.FILL;
					label.setLayoutData(labelLayoutData);
					columnCount++;
					
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					layoutData.horizontalSpan = columnSpan;

					String fieldType = field.getType();
					String fieldValue = field.getValue();
					int fieldLength = field.getLength();
					if ("0".equals(fieldValue)) {
						fieldValue = "";
					}
					if ("B".equals(fieldType)) {
						Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
						btn.setSelection(field.getBooleanValue());
						btn.setData("fieldId", fieldNameRow);
						btn.setData("fieldType", fieldType);
						btn.setToolTipText(field.getLabel() + "/"+ fieldNameRow);
						btn.setLayoutData(layoutData);
						g_uiFilterObjects.add(btn);
					} else if ("L".equals(fieldType)) {
						SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
						Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
						ddl.setItems(sid.getDdlValues());
						ddl.select(sid.getIndexWithCode(fieldValue));
						ddl.setData("fieldId", fieldNameRow);
						ddl.setData("selectItemData", sid);
						ddl.setToolTipText(field.getLabel() + "/"+ fieldNameRow);
						ddl.setLayoutData(layoutData);
						g_uiFilterObjects.add(ddl);
						if (refreshKeyAdapter == null) {
							ddl.addKeyListener(new KeyAdapter() {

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
						
						// The IFS view gets a text that comes with its own date toolbar. Other
						// views get a plain text, and the toolbar is added separately after the
						// input.
						if (g_currentViewId.equals("com.md.mdcms.views.MdIFSView")) {
							text = WidgetFactory.createTextWithDateToolbar(g_viewObject, g_scrolledForm, fieldNameRow);
						} else {
							text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.SINGLE);
						}
						
						text.setData("fieldId", fieldNameRow);
						text.setData("fieldType", fieldType);
						text.setTextLimit(10);
						text.setSize(fieldLength * 7, 10);
						if (!"".equals(fieldValue)) {
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
						}

						text.setToolTipText(field.getLabel() + "/"+ fieldNameRow);
						text.setText(fieldValue);
						layoutData.horizontalAlignment = SWT.LEFT;
						text.setLayoutData(layoutData);
						g_uiFilterObjects.add(text);
						if (refreshKeyAdapter == null) {
							text.addKeyListener(new KeyAdapter() {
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
						text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.SINGLE);
						
						String contentAssistFieldName = fieldNameRow;
						boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text, fieldNameRow, contentAssistFieldName,
								g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null);

						text.setData("fieldType", fieldType);
						text.setData("fieldId", fieldNameRow);
						text.setText(fieldValue);
						text.setSize(fieldLength * 4, 10);
						text.setTextLimit(field.getLength());
						if (isContentAssistAvailable ) {
							text.setToolTipText(field.getLabel() + "/"+ fieldNameRow + "/" + "press CTRL + SPACE for content assist");
						} else {
							String fieldToolTip = field.getLabel() + "/"+ fieldNameRow;
							text.setToolTipText(fieldToolTip);
						}
						g_uiFilterObjects.add(text);
						
						// Long fields are narrower per character: more than 15 characters gives 4
						// px each, so length 20 gives 80. Shorter fields give 7 px each, so length
						// 10 gives 70.
						if (fieldLength > 15) {
							layoutData.widthHint = fieldLength * 4;
						} else {
							layoutData.widthHint = fieldLength * 7;
						}
						layoutData.horizontalSpan = columnSpan;
						text.setLayoutData(layoutData);
						if (refreshKeyAdapter == null) {
							text.addKeyListener(new KeyAdapter() {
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
					
					// For each field the counter adds one for the label, the span for the input
					// and one more. A date field outside the IFS view gets its toolbar created
					// between these steps.
					columnCount += columnSpan;
					
					if("D".equals(fieldType) && !g_currentViewId.equals("com.md.mdcms.views.MdIFSView")) {
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
					}
					
					columnCount++;
				} else {
					for (int ii = 0; ii < columnSpan; ii++) {
						Label fillerLabel = new Label(g_scrolledForm.getBody(), SWT.NONE);
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = false;
						layoutData.horizontalAlignment = GridData.BEGINNING;
						fillerLabel.setLayoutData(layoutData);
						columnCount++;
					}
				}
			}
			
			// When the count already reaches or passes n, the result is zero or negative and no
			// padding is added.
			int columnsLeft = n - columnCount;
			for(int ii=0; ii<columnsLeft; ii++) {
				new Label(g_scrolledForm.getBody(), SWT.NONE);
			}
		}

		final Button buttonClearAndRefresh = new Button(g_scrolledForm.getBody(), 1);
		buttonClearAndRefresh.setText("Clear and refresh");
		buttonClearAndRefresh.setImage(refreshImage);
		if (clearRefreshMouseAdapter == null) {
			buttonClearAndRefresh.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					clearFilter();
					refreshViewWithNewFilter();
				}
			});
		} else {
			buttonClearAndRefresh.addMouseListener(clearRefreshMouseAdapter);
		}
		layoutData = new GridData();
		layoutData.horizontalSpan = n / 2;
		buttonClearAndRefresh.setLayoutData(layoutData);
		
		final Button buttonRefresh = new Button(g_scrolledForm.getBody(), 1);
		buttonRefresh.setText("Refresh");
		buttonRefresh.setImage(refreshImage);
		if (refreshMouseAdapter == null) {
			buttonRefresh.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					refreshViewWithNewFilter();
				}
			});
		} else {
			buttonRefresh.addMouseListener(refreshMouseAdapter);
		}
		layoutData = new GridData();
		layoutData.horizontalSpan = n / 2;
		buttonRefresh.setLayoutData(layoutData);
		
	
	}
	
	/**
	 * Row-based builder that skips ids with no field. A field's label and input each take one
	 * cell. With hasDatePicker a third cell is added: a date toolbar for D fields, otherwise an
	 * empty label. Without it, a span above 1 adds span minus one empty labels after the input
	 * instead of widening it. Rows are padded by n minus itemCount, and the buttons use a divide
	 * of 3, for example 3 columns each with n = 9.
	 */
	protected void createFilterFields3(Composite sectionClient, IModel modelForProposal, boolean hasDatePicker, KeyAdapter refreshKeyAdapter, 
			MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int n) {
		
		g_uiFilterObjects = new ArrayList<Object>();
		
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = n;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		g_scrolledForm.setLayoutData(layoutData);
		
		int itemCount = 0;
		
		Label label = null;
		
		for (Integer rowNr : g_filterFieldNamesOrder.keySet()) {
			List<String> fieldNamesForRow = g_filterFieldNamesOrder.get(rowNr);
			
			// itemCount restarts for each row, so the padding applies to that row only.
			itemCount = 0;
			for (String fieldNameRow : fieldNamesForRow) {
				
				String[] splitFieldNameForRow = null;
				int columnSpan = 1;
				if (fieldNameRow.contains(";")) {
					splitFieldNameForRow = fieldNameRow.split(";");
					fieldNameRow = splitFieldNameForRow[0];
					columnSpan = Integer.valueOf(splitFieldNameForRow[1]);
				}

				Field field = g_viewObject.getFields().get(fieldNameRow);
				if (field == null) {
					continue;
				}
				String fieldId = field.getId();
								
				Text text = null;
				
				itemCount++;
				
				label = new Label(g_scrolledForm.getBody(), 81);
				label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				label.setText(field.getLabel());
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalAlignment = GridData.FILL;
				label.setLayoutData(layoutData);

				itemCount++;
				
				String fieldType = field.getType();
				String fieldValue = field.getValue();
				int fieldLength = field.getLength();
				if ("0".equals(fieldValue)) {
					fieldValue = "";
				}
				if ("B".equals(fieldType)) {
					Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
					btn.setSelection(field.getBooleanValue());
					btn.setData("fieldId", fieldId);
					btn.setData("fieldType", fieldType);
					if (MdPlugin.TEST) {
						btn.setToolTipText(fieldId);
					}
					attachListener(btn, fieldId);
					g_uiFilterObjects.add(btn);
				} else if ("L".equals(fieldType)) {
					SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
					Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
					ddl.setItems(sid.getDdlValues());
					ddl.select(sid.getIndexWithCode(fieldValue));
					ddl.setData("fieldId", fieldId);
					ddl.setData("selectItemData", sid);
					if (MdPlugin.TEST) {
						ddl.setToolTipText(fieldId);
					}
					g_uiFilterObjects.add(ddl);
					if (refreshKeyAdapter == null) {
						ddl.addKeyListener(new KeyAdapter() {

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
					text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.WRAP | SWT.SINGLE);
					text.setData("fieldId", fieldId);
					if (MdPlugin.TEST) {
						text.setToolTipText(fieldId);
					}
					text.setData("fieldType", fieldType);
					text.setTextLimit(10);
					text.setSize(fieldLength * 7, 10);
					if (!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}

					text.setText(fieldValue);
					g_uiFilterObjects.add(text);
					if (refreshKeyAdapter == null) {
						text.addKeyListener(new KeyAdapter() {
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
					text = new Text(g_scrolledForm.getBody(), SWT.BORDER | SWT.WRAP | SWT.SINGLE);
					
					String contentAssistFieldName = fieldId;
					boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text, fieldId, contentAssistFieldName,
							g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null);

					text.setData("fieldType", fieldType);
					text.setData("fieldId", fieldId);
					text.setText(fieldValue);
					text.setSize(fieldLength * 4, 10);
					text.setTextLimit(field.getLength());
					if (isContentAssistAvailable ) {
						text.setToolTipText(field.getLabel() + "/"+ fieldId + "/" + "press CTRL + SPACE for content assist");
					} else {
						text.setToolTipText(field.getLabel() + "/"+ fieldId);
					}
					g_uiFilterObjects.add(text);
					layoutData = new GridData();
					
					layoutData.grabExcessHorizontalSpace = true;

					
					layoutData.widthHint = field.getLength() * 7;
					text.setLayoutData(layoutData);
					if (refreshKeyAdapter == null) {
						text.addKeyListener(new KeyAdapter() {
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
				
				if (hasDatePicker) {
					itemCount++;
					if ("D".equals(fieldType)) {
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
					} else {
						label = new Label(g_scrolledForm.getBody(), SWT.NONE);
						label.setText("");
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = true;
						layoutData.horizontalAlignment = GridData.END;
						label.setLayoutData(layoutData);
					}
				} else {
					
					if (columnSpan > 1) {
						for (int ii = 1; ii < columnSpan; ii++) {
							label = new Label(g_scrolledForm.getBody(), SWT.NONE);
							label.setText("");
							layoutData = new GridData();
							layoutData.grabExcessHorizontalSpace = true;
							layoutData.horizontalAlignment = GridData.END;
							label.setLayoutData(layoutData);
						}
					}
				}
			}
			
			int fillerCount = n - itemCount;
			for(int ii=0; ii<fillerCount; ii++) {
				label = new Label(g_scrolledForm.getBody(), SWT.NONE);
				label.setText("");
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalAlignment = GridData.END;
				label.setLayoutData(layoutData);
			}
		}

		createRefreshButtons(n, clearRefreshMouseAdapter, refreshMouseAdapter, 3);
		
	}
	

	/**
	 * The form body has one column, and each row goes in its own six-column composite, so rows lay
	 * out independently of each other. Labels have a fixed 150 px width. Ids with no field get one
	 * empty label per spanned column, and each row composite is padded with n minus columnCount
	 * labels. The buttons go in a three-column composite after the last row, so n is used only for
	 * padding.
	 */
	protected void createFilterFields4(Composite sectionClient, IModel modelForProposal, boolean hasDatePicker, KeyAdapter refreshKeyAdapter, 
			MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int n) {
		
		g_uiFilterObjects = new ArrayList<Object>();
		
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		g_scrolledForm.setLayoutData(layoutData);
		
		int columnCount = 0;

		Label label = null;
		
		for (Integer rowNr : g_filterFieldNamesOrder.keySet()) {
			
			columnCount = 0;
			
			// each row gets its own composite
			Composite fieldComp = new Composite(g_scrolledForm.getBody(),  SWT.NONE);
			fieldComp.setLayout(new GridLayout(6, false));
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = false;
			fieldComp.setLayoutData(gd);
			
			
			List<String> fieldNamesForRow = g_filterFieldNamesOrder.get(rowNr);
			
			for (String fieldNameRow : fieldNamesForRow) {
				
				String[] splitFieldNameForRow = null;
				int columnSpan = 1;
				if (fieldNameRow.contains(";")) {
					splitFieldNameForRow = fieldNameRow.split(";");
					fieldNameRow = splitFieldNameForRow[0];
					columnSpan = Integer.valueOf(splitFieldNameForRow[1]);
				}

				Field field = g_viewObject.getFields().get(fieldNameRow);
				if (field == null) {
					for (int ii = 0; ii < columnSpan; ii++) {
						label = new Label(fieldComp, SWT.NONE);
						columnCount++;
					}
					continue;
				}
								
				Text text = null;
				
				label = new Label(fieldComp, 81);
				label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				label.setText(field.getLabel());
				GridData labelLayoutData = new GridData();
				labelLayoutData.minimumWidth = 150;
				labelLayoutData.widthHint = 150;
				
				label.setLayoutData(labelLayoutData);
				columnCount++;
				
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalSpan = columnSpan;
				
				String fieldType = field.getType();
				String fieldValue = field.getValue();
				int fieldLength = field.getLength();
				if ("0".equals(fieldValue)) {
					fieldValue = "";
				}
				
				if ("B".equals(fieldType)) {
					Button btn = new Button(fieldComp, SWT.CHECK);
					btn.setSelection(field.getBooleanValue());
					btn.setData("fieldId", fieldNameRow);
					btn.setData("fieldType", fieldType);
					btn.setToolTipText(field.getLabel() + "/"+ fieldNameRow);
					btn.setLayoutData(layoutData);
					g_uiFilterObjects.add(btn);
				} else if ("L".equals(fieldType)) {
					SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
					Combo ddl = new Combo(fieldComp, SWT.BORDER | SWT.DROP_DOWN);
					ddl.setItems(sid.getDdlValues());
					ddl.select(sid.getIndexWithCode(fieldValue));
					ddl.setData("fieldId", fieldNameRow);
					ddl.setData("selectItemData", sid);
					ddl.setToolTipText(field.getLabel() + "/"+ fieldNameRow);
					ddl.setLayoutData(layoutData);
					g_uiFilterObjects.add(ddl);
					if (refreshKeyAdapter == null) {
						ddl.addKeyListener(new KeyAdapter() {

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
					
					text = new Text(fieldComp, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
					text.setData("fieldId", fieldNameRow);
					text.setData("fieldType", fieldType);
					text.setTextLimit(10);
					text.setSize(fieldLength * 7, 10);
					if (!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}
					
					text.setToolTipText(field.getLabel() + "/"+ fieldNameRow);
					
					
					text.setText(fieldValue);
					layoutData.horizontalAlignment = GridData.BEGINNING;
					text.setLayoutData(layoutData);
					g_uiFilterObjects.add(text);
					if (refreshKeyAdapter == null) {
						text.addKeyListener(new KeyAdapter() {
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
					
					text = new Text(fieldComp, SWT.BORDER | SWT.WRAP | SWT.SINGLE);
					
					String contentAssistFieldName = fieldNameRow;
					boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(text, fieldNameRow, contentAssistFieldName,
							g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null);

					text.setData("fieldType", fieldType);
					text.setData("fieldId", fieldNameRow);
					text.setText(fieldValue);
					text.setSize(fieldLength * 7, 10);
					text.setTextLimit(field.getLength());
					if (isContentAssistAvailable) {
						text.setToolTipText(field.getLabel() + "/"+ fieldNameRow + "/" + "press CTRL + SPACE for content assist");
					} else {
						text.setToolTipText(field.getLabel() + "/"+ fieldNameRow);
					}
					
					
					g_uiFilterObjects.add(text);

					layoutData.widthHint = field.getLength() * 7;
					layoutData.horizontalSpan = columnSpan;
					text.setLayoutData(layoutData);
					if (refreshKeyAdapter == null) {
						text.addKeyListener(new KeyAdapter() {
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
				
				columnCount += columnSpan;
				// For a date field the label's layout data is replaced with one that does not grab
				// space, which also drops its 150 px width hint, and a date toolbar is created in
				// the scrolled form.
				if ("D".equals(fieldType)) {
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = false;
					label.setLayoutData(layoutData);
					WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
				}
				
				// Each field adds one more to the count after its label and spanned input, so a
				// field with span 1 counts 3 columns against n.
				columnCount += 1;
			}
			
			int columnsLeft = n - columnCount;
			for(int ii=0; ii<columnsLeft; ii++) {
				label = new Label(fieldComp, SWT.NONE);
			}
		}

		Composite buttonComp = new Composite(g_scrolledForm.getBody(),  SWT.NONE);
		buttonComp.setLayout(new GridLayout(3, false));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		buttonComp.setLayoutData(gd);
		
		
		final Button buttonClearAndRefresh = new Button(buttonComp, 1);
		buttonClearAndRefresh.setText("Clear and refresh");
		buttonClearAndRefresh.setImage(refreshImage);
		if (clearRefreshMouseAdapter == null) {
			buttonClearAndRefresh.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					clearFilter();
					refreshViewWithNewFilter();
				}
			});
		} else {
			buttonClearAndRefresh.addMouseListener(clearRefreshMouseAdapter);
		}
		
		final Button buttonRefresh = new Button(buttonComp, 1);
		buttonRefresh.setText("Refresh");
		buttonRefresh.setImage(refreshImage);
		if (refreshMouseAdapter == null) {
			buttonRefresh.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					refreshViewWithNewFilter();
				}
			});
		} else {
			buttonRefresh.addMouseListener(refreshMouseAdapter);
		}
		
		
	}
	
	

	/**
	 * Lays out the parent and the scrolled form with changed set to true, which discards cached
	 * sizes, then passes -1, -1 to the shell's setMinimumSize.
	 */
	protected void layout() {
		g_parent.layout(true);
		g_scrolledForm.layout(true);
		g_parent.getShell().setMinimumSize(-1, -1);
	}

	/**
	 * Used by the older builders' Enter keys and default buttons. Like the boolean version it runs
	 * on the UI thread and waits, but it always reads the widgets with the no-argument
	 * refreshMoveUIValueToObject.
	 */
	protected void refreshViewWithNewFilter() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				g_selectedObjectsInView = null;
				refreshMoveUIValueToObject();
				g_withFilterRefresh = true;
				if (g_tableLabel2 != null) {
					g_tableLabel2.setVisible(false);
				}
				refresh(true);
			}
		});

	}
	
	/**
	 * Reads each registered widget into its field. Unlike the boolean version, time texts are
	 * stored unconverted, combos are not checked for disposal and the combo code comes from
	 * getCodeForIndex. Dates are converted only when exactly 10 characters long.
	 */
	protected void refreshMoveUIValueToObject() {
		Text text = null;
		Combo combo = null;
		Button button = null;

		if (g_uiFilterObjects != null) {
			for (Object uiObject : g_uiFilterObjects) {
				if (uiObject instanceof Text) {
					text = (Text) uiObject;
					String fieldId = (String) text.getData("fieldId");
					String fieldType = (String) text.getData("fieldType");
					String filterValue = text.getText();
					Field field = g_viewObject.getFields().get(fieldId);

					if ("D".equals(fieldType)) {
						if (!"".equals(filterValue) && filterValue.length() == 10) {
							filterValue = DateTimeUtil.convertDateToIntern(filterValue, g_viewObject.getSessionId());
						}
					}

					field.setValue(filterValue);
					g_viewObject.getFields().put(fieldId, field);
				} else if (uiObject instanceof Combo) {
					combo = (Combo) uiObject;
					SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
					String fieldId = (String) combo.getData("fieldId");
					Field field = g_viewObject.getFields().get(fieldId);
					// The code for the selected index comes from the SelectItemData stored on the
					// combo, so a combo built without that data key cannot be read here.
					String fieldValue = sid.getCodeForIndex(combo.getSelectionIndex());
					field.setValue(fieldValue);
					g_viewObject.getFields().put(fieldId, field);
				} else if (uiObject instanceof Button) {
					button = (Button) uiObject;
					String fieldId = (String) button.getData("fieldId");
					Field field = g_viewObject.getFields().get(fieldId);
					field.setValue(String.valueOf(button.getSelection()));
					g_viewObject.getFields().put(fieldId, field);
				}
			}
		}
	}
	
	/**
	 * Returns the combo created by the latest createRefreshButtons call, or null if none has been
	 * created.
	 */
	public Combo getFilterCombo() {
		return g_filterCombo;
	}
	public Composite getFilterButtonComposite() {
		return g_filterButtonComposite;
	}
}
