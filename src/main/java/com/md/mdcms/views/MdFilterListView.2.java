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
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FilterStatus;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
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
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Abstract list view that owns the filter section. The g_ state it reads and replaces
 * (g_viewObject, g_scrolledForm, g_sectionClient, g_uiFilterObjects, g_filterCombo,
 * g_toolItemDelete, g_formToolkit) is inherited, and every build and sync method below shares it,
 * so a rebuild replaces what the earlier widgets left there.
 */
public abstract class MdFilterListView extends MdListView {
	protected static Logger LOG = LogManager.getLogger(MdFilterListView.class);
	/**
	 * Static, so a single flag is shared by every instance of every subclass; the access$0 and
	 * access$1 methods at the end of the class read and write it.
	 */
	private static boolean g_saveDialogOpen;

	/**
	 * When true, createFilterPart builds the row-ordered layout through createFilterFields2 and
	 * g_filterFieldNamesOrder instead of the FilterHandler path.
	 */
	protected boolean g_isFilterLayoutFromFunction = false;
	/**
	 * Maps a row number to the field names of that row, taken in the map's key iteration order; an
	 * entry may carry a span after a semicolon, so "FNAME;3" is field FNAME spanning three
	 * columns.
	 */
	protected Map<Integer, List<String>> g_filterFieldNamesOrder;
	protected List<String> g_filterFieldsNotToBeCleared;
	/**
	 * Set only by the two-argument createFilterPart; once true, createFilterFieldsNew2 never
	 * recalculates g_filterColumns from the field count, even on later rebuilds.
	 */
	protected boolean g_keepFilterColumns = false;
	/**
	 * -1 means no count was given; createFilterFieldsNew2 then calculates one through
	 * FilterHandler.calculateFilterColumns on the first build.
	 */
	protected int g_filterColumns = -1;
	/**
	 * Divisor handed to createFilterPart and stored here; -1 means the caller gave none.
	 */
	protected int g_btnSpanDivide = -1;
	protected MouseAdapter g_mouseClearAndRefreshAdapter;
	protected MouseAdapter g_mouseRefreshAdapter; 
	/**
	 * Static counter shared across views that the combo's modify listener raises only while not
	 * suspended; it appears only in the debug log, where it tells apart successive modify events.
	 */
	protected static int modifyCounter = 50000;

	public MdFilterListView(String id) {
		super(id);
	}

	/**
	 * Pairs header items with filter fields by suffix: each field whose id starts with "F" has
	 * that letter removed, and the first header, in iteration order, whose id ends with the rest
	 * gets a one-element list holding the field id. For example field "FOBJ" gives "OBJ", which
	 * matches header "HOBJ", so the result is {"HOBJ": ["FOBJ"]}. A later field that matches the
	 * same header replaces the earlier entry.
	 */
	protected HashMap<String, List<String>> createFieldMapping(IModel sourceModel) {
		HashMap<String, List<String>> fieldMapping = new HashMap<String, List<String>>();
		Collection<Field> fields = sourceModel.getFields().values();
		Collection<Item> headerItems = sourceModel.getHeaders().values();
		// When the field collection is null the method returns the empty map it created, and both
		// return paths hand back that same map.
		if (fields != null) {
			for (Field field : fields) {
				String fieldId = field.getId();
				if (fieldId.startsWith("F")) {
					String compareId = fieldId.substring(1);
					for (Item item : headerItems) {
						// endsWith also matches longer ids that happen to share the tail, so the
						// header iteration order decides which header a field is linked to.
						if (item.getId().endsWith(compareId)) {
							fieldMapping.put(item.getId(), Arrays.asList(fieldId));
							break;
						}
					}
				}
			}
			return fieldMapping;
		}
		return fieldMapping;
	}
	
	/**
	 * create filter area
	 * @param modelForProposal
	 */
	protected Composite createFilterPart(IModel modelForProposal) {
		// Standard behaviour with columns -1, so the column count is calculated from the number of
		// visible filter fields.
		return createFilterPart(modelForProposal, true, -1);
	}

	/**
	 * create filter area with columns parameter 
	 * @param modelForProposal
	 * @param columns
	 */
	protected Composite createFilterPart(IModel modelForProposal, int columns) {
		// Setting this flag pins the caller's column count for this build and for every later
		// rebuild of this view's filter fields.
		g_keepFilterColumns = true;
		return createFilterPart(modelForProposal, true, columns);
	}

	/**
	 * create filter part view
	 * @param modelForProposal
	 * @param isStandardBehaviour
	 * @param columns
	 */
	protected Composite createFilterPart(IModel modelForProposal, boolean isStandardBehaviour, int columns) {
		// Passes -1 for the button span divisor, meaning no divisor was given.
		return createFilterPart(modelForProposal, isStandardBehaviour, columns, -1);
	}

	/**
	 * create filter part view
	 * @param modelForProposal
	 * @param isStandardBehaviour
	 * @param columns
	 * @param btnSpanDivide
	 */
	protected Composite createFilterPart(IModel modelForProposal, boolean isStandardBehaviour, int columns, int btnSpanDivide) {
		// Stored before any widget is built because createViewFilterField and the content-assist
		// setup read g_filterModelForProposal later, including on rebuilds that run without this
		// argument.
		g_filterModelForProposal = modelForProposal;
		g_filterColumns = columns;
		g_btnSpanDivide = btnSpanDivide;
		// Both date-picker values must be known before the field builders run, because they set
		// how many grid cells each field uses.
		g_hasDatePicker = checkFilterFieldsForDates();
		g_maxDatePickerPerLine = getMaxFilterDateFieldsPerRow();
		g_formToolkit = getFormToolkit(g_parent.getDisplay());

		Section section = null;

		// Collapsed sections get CLIENT_INDENT; a view whose filterExpanded() is true gets COMPACT
		// instead.
		int filterExpanded = ExpandableComposite.CLIENT_INDENT;
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		boolean expanded = false;
		if(g_viewObject.filterExpanded()) {
			filterExpanded = ExpandableComposite.COMPACT;
			expanded = true;
		}

		// Only the standard behaviour creates a section here; both branches use the same style
		// bits.
		if(isStandardBehaviour) {
			if(g_isFilterLayoutFromFunction) {
				section = g_formToolkit.createSection(g_parent, filterExpanded | Section.TITLE_BAR | Section.TWISTIE);
			}
			else {
				section = g_formToolkit.createSection(g_parent, filterExpanded | Section.TITLE_BAR | Section.TWISTIE);
			}
		}

		addExpansionListener(section);

		section.setLayout(new GridLayout());
		section.setLayoutData(gridData);

		// The title is built from the nickname of the repository tied to this view's session id,
		// giving "<nickname> - Filters".
		String repositoryLabel = ConnectionController.getRepositoriesWithSession().get(g_viewObject.getSessionId()).getNickname();
		section.setText(repositoryLabel + " - " + "Filters");

		// g_sectionClient is the parent in which createFilterFieldsNew2 later creates
		// g_scrolledForm when none exists yet.
		g_sectionClient = g_formToolkit.createComposite(section);
		g_sectionClient.setLayout(new GridLayout());
		g_sectionClient.setLayoutData(gridData);

		// collect fields and data for filter
		if(isStandardBehaviour) {
			// The row-ordered layout reads g_filterFieldNamesOrder, so a subclass must fill that
			// map before this call; the columns value is used directly as the grid's column count.
			if(g_isFilterLayoutFromFunction) {
				createFilterFields2(g_sectionClient, modelForProposal, g_hasDatePicker, null, null, null, columns);
			}
			else {
				if(g_currentViewId == "com.md.mdcms.views.MdObjectView" || g_currentViewId == "com.md.mdcms.views.MdProjectView") {
					// Membership
					createFilterFieldsNew(false, null, false);
				}
				else if(g_currentViewId == "com.md.mdcms.views.MdObjectHistoryView" || g_currentViewId == "com.md.mdcms.views.MdInstallationHistoryView") {
					// Object + Installation History Views
					createFilterFieldsNew(false, null, false);
				}
				else {
					// normal
					createFilterFieldsNew(false, null, false);
				}
			}
		}

		// Attaching the composite as the section client makes it the part that the twistie shows
		// and hides.
		section.setClient(g_sectionClient);

		return g_sectionClient;
	}

	/**
	 * Rebuilds either the custom-filter value part or all filter fields, then hooks the
	 * saved-filter combo if the rebuild created a new one; createRefreshButtons creates that combo
	 * during a full build. The combo reference is captured first so the two can be compared
	 * afterwards.
	 */
	@Override
	public void createFilterFieldsNew(boolean fromFilterChooserChange, List<IModel> orderedFilterObjectsFromComboChange, boolean fromCustomFilter) {
		Combo filterComboBefore = g_filterCombo;
		// A custom-filter change only adds the FCVAL label and value widgets beside the existing
		// custom field, without rebuilding the rest.
		if(fromCustomFilter) {
			createFilterFieldsNew1();
		}
		else {
			createFilterFieldsNew2(fromFilterChooserChange, orderedFilterObjectsFromComboChange);
		}

		// A modify listener is added only to a newly created combo, so a combo that survives
		// between calls keeps its single listener.
		if(g_filterCombo != null && ! g_filterCombo.isDisposed() && g_filterCombo != filterComboBefore) {
			// Selecting a saved filter with an index above 0 loads its values, may refresh the
			// list and enables delete; index 0 or no selection disables delete.
			g_filterCombo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent event) {

					// While suspended, the handler does nothing but log, so text that
					// updateFilterFieldsAfterComboChange writes into the combo cannot start a
					// second load.
					if(! g_filterFieldListenerSuspended) {
						modifyCounter++;
					}

					MdLog.logDebug(LOG, "modifyText - " + modifyCounter + " g_filterCombo - selected index " + g_filterCombo.getSelectionIndex() + " - g_filterFieldListenerSuspended -> " + g_filterFieldListenerSuspended);

					if(! g_filterFieldListenerSuspended) {
						// The flag is raised before any work and lowered at the end of both
						// branches, which brackets the whole handler.
						g_filterFieldListenerSuspended = true;
						if(g_filterCombo.getSelectionIndex() > 0) {
							MdLog.logDebug(LOG, "modifyText g_filterCombo - selected index " + g_filterCombo.getSelectionIndex() + " execute");

							updateFilterFieldsAfterComboChange();
							// The list is refreshed only when the "automaticFilterRefresh"
							// preference is on; otherwise the user must press a refresh button
							// after loading the filter.
							if(PreferenceHelper.isPreferenceOn("automaticFilterRefresh")) {
								clearStatusMessage();
								// Pauses 100 ms on the calling thread before refreshing; an
								// interruption is ignored and the refresh still runs.
								try { Thread.sleep(100); } catch (InterruptedException e) {}
								refreshViewWithNewFilter(false);
							}
							MdLog.logDebug(LOG, "g_toolItemDelete enable");
							if(g_toolItemDelete != null && ! g_toolItemDelete.isDisposed()) {
								g_toolItemDelete.setEnabled(true);
							}
							MdLog.logDebug(LOG, "g_toolItemDelete enable done");
							g_filterFieldListenerSuspended = false;
						}
						else {
							MdLog.logDebug(LOG, "g_toolItemDelete disable");
							if(g_toolItemDelete != null && ! g_toolItemDelete.isDisposed()) {
								g_toolItemDelete.setEnabled(false);
							}
							MdLog.logDebug(LOG, "g_toolItemDelete disable done");
							g_filterFieldListenerSuspended = false;
						}
					}
				}
			});

		}

		// Runs after every rebuild, whichever path was taken.
		updateViewPartName();
	}
	
	private void createFilterFieldsNew1() {
		// Finds the custom filter field's control and its filler among g_uiFilterObjects. When no
		// filler exists yet, one is created and moved directly below the field, so the FCVAL
		// widgets below have an anchor.
		Control fieldControl = FilterHandler.getCustomUiFilterFieldObject(g_uiFilterObjects);
		Control fillerControl = FilterHandler.getCustomUiFilterFillerFieldObject(g_uiFilterObjects, fieldControl);

		// create a filler label if not exists
		if(fillerControl == null && fieldControl  != null) {
			// moveBelow changes the order of the children, and GridLayout fills cells in child
			// order, so moving a widget places it in the grid cell after its anchor.
			Label label1 = LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
			label1.moveBelow(fieldControl);
			fillerControl = label1;
		}
		// The custom field's "fieldId" names the parent field whose value decides whether FCVAL is
		// shown.
		String fieldIdParent = (String) fieldControl.getData("fieldId");
		// A blank parent value gets two filler labels in place of the FCVAL label and input, so
		// the row keeps the same number of cells either way.
		String fieldValueParent = g_viewObject.getFieldValue(fieldIdParent);
		// filler if custom fcval field not visible
		if(fieldValueParent.trim().equals("")) {
			// 1. label
			Label label1 = LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
			label1.moveBelow(fillerControl);

			// 2. label
			Label label2 = LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
			label2.moveBelow(label1);
		}
		else {
			// 1. label
			Field fieldFcval = g_viewObject.getFields().get("FCVAL");
			// The FCVAL label is placed after the filler and the input after the label, keeping
			// the order label, input.
			Label label = LabelFactory.createViewFilterLabel(g_scrolledForm, fieldFcval);
			label.moveBelow(fillerControl);
			// 2.
			FilterHandler.updateFcvalField(fieldControl, fieldFcval);
			// updateFcvalField runs on the FCVAL field with the parent control before the input is
			// created, so the widget factory builds it from the adjusted field.
			Widget widgetObject = createViewFilterField(fieldFcval, label);
			((Control)widgetObject).moveBelow(label);
		}

	}
	
	/**
	 * Full build of the FilterHandler-driven layout. It gets the ordered visible field ids, sizes
	 * the grid, creates label and input cells with filler labels for row breaks, pads the last row
	 * and adds the button row. g_uiFilterObjects is replaced, so only the widgets built here take
	 * part in the later value copies.
	 */
	private void createFilterFieldsNew2(boolean fromFilterChooserChange, List<IModel> orderedFilterObjectsFromComboChange) {
		List<String> visibleOrderedFilterFields = FilterHandler.createVisibleOrderedFilterFields(g_viewObject, g_currentViewId, fromFilterChooserChange, orderedFilterObjectsFromComboChange);
		// A null list leaves the existing widgets and g_uiFilterObjects untouched.
		if(visibleOrderedFilterFields == null) { 
			return;
		}

		// Each custom filter field shown also takes an FCVAL pair, so it counts twice; five
		// visible ids including one custom id give a count of 6 for the column calculation.
		int filterFieldsCount = visibleOrderedFilterFields.size();
		// take care: filler fields for CUSTOM_FILTER_FIELDS should count as normal fields
		for(String id: CUSTOM_FILTER_FIELD_ID) {
			if(visibleOrderedFilterFields.contains(id)) {
				filterFieldsCount++;
			}
		}

		// The old widget list is dropped here; the old widgets are no longer read by the value
		// copies.
		g_uiFilterObjects = new ArrayList<Object>();

		// The scrolled form is created only once; later calls reuse it and adjust only its column
		// count.
		if(g_sectionClient != null && g_scrolledForm == null) {
			// Column count is calculated only when the caller gave none and did not pin it.
			if(g_filterColumns < 0 && ! g_keepFilterColumns) {
				g_filterColumns = FilterHandler.calculateFilterColumns(filterFieldsCount);
			}
			// new filter area
			g_scrolledForm = g_formToolkit.createScrolledForm(g_sectionClient);
			GridLayout gridLayout = new GridLayout();
			// The same GridLayout object is set on the form and on its body, so changing
			// numColumns on the body's layout also changes the form's.
			gridLayout.numColumns = g_filterColumns; 			
			g_scrolledForm.setLayout(gridLayout);
			g_scrolledForm.getBody().setLayout(gridLayout);
			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			gridData.grabExcessVerticalSpace = false;
			gridData.horizontalAlignment = GridData.FILL;
			g_scrolledForm.setLayoutData(gridData);
			g_scrolledForm.getBody().setLayoutData(gridData);
		}
		else {
			if(! g_keepFilterColumns) {
				g_filterColumns = FilterHandler.calculateFilterColumns(filterFieldsCount);
				// adapt filter area columns
				GridLayout gridLayout = (GridLayout) g_scrolledForm.getBody().getLayout();
				// Writes into the layout object already installed on the body, which takes effect
				// at the next layout pass.
				gridLayout.numColumns = g_filterColumns;
			}
		}
		// widgetCount holds the cells used in the current row and goes back to 0 when
		// endOfRowCheck finds the row exactly full.
		int widgetCount = 0;
		// Fields whose canVisible() is false get no label, input or filler, so they take no cells
		// at all.
		for(String fieldId : visibleOrderedFilterFields) {
			// get field from viewObject
			Field field = g_viewObject.getFields().get(fieldId);

			// create filter field, if field should not be hidden
			if(field.canVisible()) {
				// show label as hint
				LabelFactory.createViewFilterLabel(g_scrolledForm, field);
				// Each visible field uses one cell for its label and one for its input before the
				// row check.
				widgetCount++;

				Widget parentWidget = createViewFilterField(field, null);
				widgetCount++;

				// Custom filter fields also get an FCVAL label and input, or two fillers, after a
				// row check; that check adds at most one filler.
				if(CUSTOM_FILTER_FIELD_ID.contains(fieldId)) {
					widgetCount = endOfRowCheck(widgetCount, "FCVALFILLER");

					// A stored value that is not among the combo's select codes is cleared, so
					// FCVAL is not shown for a code the list no longer offers.
					if(field.getValue() != null && ! field.getValue().trim().equals("")) {
						if(parentWidget.getData("selectItemData") != null) {
							SelectItemData sid = (SelectItemData)parentWidget.getData("selectItemData");
							if(! sid.getDdlCodes().contains(field.getValue())) {
								field.setValue("");
							}
						}
					}

					// Checked again after the code check above, since that check may just have
					// cleared the value.
					if(field.getValue() != null && ! field.getValue().trim().equals("")) {
						Field fieldFcval = g_viewObject.getFields().get("FCVAL");
						LabelFactory.createViewFilterLabel(g_scrolledForm, fieldFcval);
						widgetCount++;
						FilterHandler.updateFcvalField(parentWidget, fieldFcval);
						createViewFilterField(fieldFcval, null);
						widgetCount++;
					}
					else {
						// keep place and create filler fields for label and value field
						LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
						// Two fillers stand in for the FCVAL label and input so the count matches
						// the shown case.
						widgetCount++;
						LabelFactory.createViewFilterFillerLabel(g_scrolledForm, "FCVALFILLER");
						widgetCount++;
					}
				}

				// For an ordinary field the check runs after label and input, so the count at the
				// check is 2, 5, 8 and so on. With 8 columns: fields one and two each use label,
				// input and filler (1-3, 4-6), the third uses cells 7-8 and the count resets,
				// giving three fields per row. The count resets only when it equals
				// g_filterColumns exactly at a check.
				widgetCount = endOfRowCheck(widgetCount, null);
			}
		}

		int columnsLeft = 0;
		if(widgetCount > 0) {
			// Pads the unfinished last row: with 8 columns and a count of 3, five fillers are
			// added. A count of 0 means the row ended exactly, and a count above the column total
			// gives a negative number, so no fillers.
			columnsLeft = g_filterColumns - widgetCount;
		}
		for(int i=0; i<columnsLeft; i++) {
			LabelFactory.createViewFilterFillerLabel(g_scrolledForm);
		}

		// create a clear and refresh filter button
		createRefreshButtons(g_filterColumns);
	}
	
	/**
	 * Ends a row when widgetCount equals g_filterColumns by returning 0 and adding nothing.
	 * Otherwise it adds one filler label, marked with fieldId when one is given, and returns the
	 * count plus one.
	 */
	private int endOfRowCheck(int widgetCount, String fieldId) {
		if(widgetCount == g_filterColumns) {
			return 0;
		}

		if(fieldId != null) {
			LabelFactory.createViewFilterFillerLabel(g_scrolledForm, fieldId);
		}
		else {
			LabelFactory.createViewFilterFillerLabel(g_scrolledForm);
		}
		widgetCount++;

		return widgetCount;
	}
	
	private Widget createViewFilterField(Field field, Control moveBelowThisControl) {
		// MdPlugin.USE_CA_3DOT_ICON_FILTER selects between the widget with a content-assist button
		// and the plain widget; both add the result to g_uiFilterObjects.
		if(MdPlugin.USE_CA_3DOT_ICON_FILTER) {
			return createViewFilterFieldCa(field, moveBelowThisControl);
		}
		else {
			return createViewFilterFieldNormal(field, moveBelowThisControl);
		}
	}

	private Widget createViewFilterFieldNormal(Field field, Control moveBelowThisControl) {
		// Creates the widget through WidgetFactory, adds content assist and a tooltip when it is a
		// Text, attaches the view's listener and collects it; the widget is returned so callers
		// can move it or read its data.
		String fieldId = field.getId();

		// create a filter field
		Widget widgetObject = WidgetFactory.createViewFilterField(g_scrolledForm, field, g_viewObject.getSessionId(), moveBelowThisControl);

		// if filter field is text
		if(widgetObject instanceof Text) {
			// default field to attach content proposal
			String contentAssistFieldName = fieldId;

			// object field of the reusable object script filter uses the content assist of the request dialog
			if( fieldId.equals("FOBJA") && g_filterModelForProposal.getClass().getName().equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) { 
				// The FOBJA field of the reusable object script filter is matched by the model's
				// class name and uses the content-assist entry "MDOBJAForRequestDialog" in place
				// of its own id.
				contentAssistFieldName = "MDOBJAForRequestDialog";
			}

			boolean isContentAssistAvailable = false;
			// Content assist is attached only when MdUtil says the field qualifies; the attach
			// call returns whether an adapter was registered.
			if(MdUtil.isContentAssistEligible(fieldId, g_filterModelForProposal)) {
				isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter((Text) widgetObject, 
					fieldId, contentAssistFieldName, g_viewObject, g_filterModelForProposal, null, false, this.getClass().getSimpleName(), field.getType());
			}

			// if content assist is registered
			if(isContentAssistAvailable) {
				// set tool tip, if necessary
				if( ((Text) widgetObject).getToolTipText() == null) {
					((Text) widgetObject).setToolTipText(field.getLabel() + "/" + fieldId + "/" + "press CTRL + SPACE for content assist"); 
				}
			}
			else {
				// set tool tip, if necessary
				if(field.isCustom()) {
					// Custom fields show their sample format only when the factory set no tooltip;
					// other fields always get "label/id", replacing any existing tooltip.
					if( ((Text) widgetObject).getToolTipText() == null) {
						((Text) widgetObject).setToolTipText(field.getSampleFormat(g_sessionId));
					}
				}
				else {
					((Text) widgetObject).setToolTipText(field.getLabel() + "/" +fieldId);
				}
			}
		}

		// register view specific listener handling
		attachListener(widgetObject, fieldId);

		//  attach field to uiObjekte (UI-Filter-Objects)
		g_uiFilterObjects.add(widgetObject);

		// Collecting the widget is what lets updateMoveObjectValueToUI, clearFilter and
		// refreshMoveUIValueToObject reach it, in the order the widgets were created.
		return widgetObject;
	}

	/**
	 * Content-assist variant: a non-null model string from MdUtil both selects the factory method
	 * that adds the button and is passed to the attach call.
	 */
	private Widget createViewFilterFieldCa(Field field, Control moveBelowThisControl) {
		String fieldId = field.getId();

		// check content assist 
		// create widget that supports no, one button, two buttons
		boolean isContentAssistAvailable = false;
		String contentAssistModelString = null;
		// check content assist
		contentAssistModelString = MdUtil.getContentAssistModelString(fieldId, g_viewObject, this.getClass().getSimpleName(), field.getType(), g_filterModelForProposal, false); 
		if(contentAssistModelString != null) {
			isContentAssistAvailable = true;
		}

		Widget widgetObject = null;

		// create a filter field including button
		if(contentAssistModelString != null) {
			// The widget with the three-dot button is created only when a content-assist model
			// string exists; otherwise the plain filter field is created.
			widgetObject = WidgetFactory.createViewFilterFieldCa(g_scrolledForm, field, g_viewObject.getSessionId(), moveBelowThisControl);
		}
		else {
			widgetObject = WidgetFactory.createViewFilterField(g_scrolledForm, field, g_viewObject.getSessionId(), moveBelowThisControl);
		}

		// if filter field is text
		if(widgetObject instanceof Text) {
			// In this path the content-assist tooltip is set whenever the model string exists,
			// whatever the attach call returned.
			if(contentAssistModelString != null) {
				isContentAssistAvailable = ContentAssistController.attachContentAssistAdapterCa((Text) widgetObject, 
					fieldId, null, g_viewObject, g_filterModelForProposal, null, false, this.getClass().getSimpleName(), field.getType(), contentAssistModelString);
				// set tool tip, if necessary
				if(((Text) widgetObject).getToolTipText() == null) {
					((Text) widgetObject).setToolTipText(field.getLabel() + "/" + fieldId + "/" + "press CTRL + SPACE for content assist"); 
				}
			}
			else {
				// set tool tip, if necessary
				if(field.isCustom()) {
					if( ((Text) widgetObject).getToolTipText() == null) {
						((Text) widgetObject).setToolTipText(field.getSampleFormat(g_sessionId));
					}
				}
				else {
					((Text) widgetObject).setToolTipText(field.getLabel() + "/" + fieldId);
				}
			}
		}
		// register view specific listener handling
		attachListener(widgetObject, fieldId);

		//  attach field to uiObjekte (UI-Filter-Objects)
		g_uiFilterObjects.add(widgetObject);

		// As in the plain variant, the widget has already been added to g_uiFilterObjects and had
		// its listener attached.
		return widgetObject;
	}

	/**
	 * Builds the row below the fields: clear-and-refresh and refresh buttons, an optional diagram
	 * button, a "Load values" label, the saved-filter combo and a toolbar with save and delete.
	 * All of these sit in one composite that spans the full filter width.
	 */
	private void createRefreshButtons(int columns) {
		String fieldId;
		Button button;
		GridData gridData;
		GridLayout gridLayout;

		// create a composite to arrange filter buttons next to each other
		g_filterButtonComposite = new Composite(g_scrolledForm.getBody(), SWT.NONE);
		g_filterButtonComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		g_filterButtonComposite.setData("fieldId", "filterButtonComposite");
		// Five grid columns hold the five standard widgets (two buttons, label, combo, toolbar);
		// the trace request view gets six to make room for the diagram button.
		gridLayout = new GridLayout(5, false);
		if(g_currentViewId.equals("com.md.mdcms.views.MdTraceRequestView")) {
			gridLayout.numColumns = 6;
		}
		g_filterButtonComposite.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spanning every filter column makes the composite take a whole grid row of its own.
		gridData.horizontalSpan = columns;
		g_filterButtonComposite.setLayoutData(gridData);

		// - clear and refresh --------------
		fieldId = "btnClearAndRefresh";
		button = new Button(g_filterButtonComposite, 1);
		button.setText("Clear and refresh");
		button.setImage(refreshImage);
		button.setData("fieldId", fieldId);
		// Each listener object is given this view; what it does on a click lives in its own class.
		button.addMouseListener(new MdFilterListViewClosure2(this));
		GridData gd = new GridData();
		// The same GridData object is set on the refresh buttons and the diagram button, so each
		// gets a width hint of 150 pixels.
		gd.widthHint =  150; 
		button.setLayoutData(gd);

		// - refresh --------------
		fieldId = "btnRefresh";
		button = new Button(g_filterButtonComposite, 1);
		button.setText("Refresh");
		button.setImage(refreshImage);
		button.setData("fieldId", fieldId);
		button.addMouseListener(new MdFilterListViewClosure3(this));
		button.setLayoutData(gd);

		// - diagram --------------
		if(g_currentViewId.equals("com.md.mdcms.views.MdTraceRequestView") && g_viewObject.hasRequestCode("DIAGRAM")) {
			// The diagram button appears only in the trace request view and only when the view
			// object offers a "DIAGRAM" request code, whose label becomes the button text.
			Button buttonDiagram = new Button(g_filterButtonComposite, 1);
			buttonDiagram.setText(g_viewObject.getRequestCodeLabel("DIAGRAM"));
			buttonDiagram.setImage(diagramDescriptor.createImage());
			buttonDiagram.setData("fieldId", "btnDiagram");
			buttonDiagram.addMouseListener(new MdFilterListViewClosure4(this));
			buttonDiagram.setLayoutData(gd);
		}

		// create a label
		Label label = new Label(g_filterButtonComposite, 4);
		label.setFont(Font.getFontRegistry().get(Font.LABEL_10));
		label.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setText("Load values: ");
		label.setData("fieldId", "lblLoadValues");
		GridData gdLabel = new GridData();
		// Indent of 50 pixels separates the load label from the buttons on its left.
		gdLabel.horizontalIndent = 50;
		label.setLayoutData(gdLabel);

		String[] filterSearchNames;

		// - load combo ---------------------------------
		g_filterCombo = new Combo(g_filterButtonComposite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		// load filter names
		filterSearchNames = FilterHandler.getFilterSearchNames(g_currentViewId, g_sessionId);
		// The combo is read-only, so only the names from FilterHandler.getFilterSearchNames can be
		// chosen.
		g_filterCombo.setItems(filterSearchNames);
		g_filterCombo.setToolTipText("Load filter values");
		g_filterCombo.setData("fieldId", "filterCombo");
		// select initial search if not empty
		if(g_triggerObject.getSelectedFilterName() != null) {
			// Preselects the saved filter named by the trigger object. This happens before
			// createFilterFieldsNew attaches its modify listener, so the initial selection does
			// not start a load.
			g_filterCombo.select(FilterHandler.getSelectionIndex(filterSearchNames, g_triggerObject));
		}
		GridData gridData3 = new GridData();
		g_filterCombo.setLayoutData(gridData3);

		// --- toolbar --------------------------------------
		ToolBar toolBar = new ToolBar(g_filterButtonComposite, SWT.FLAT);
		toolBar.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		toolBar.setData("fieldId", "toolbarBtnSaveComposite");
		GridData gdToolbar = new GridData(SWT.LEFT, SWT.TOP, true, false);
		toolBar.setLayoutData(gdToolbar);

		ToolItem toolItemSave = new ToolItem(toolBar, SWT.PUSH);
		toolItemSave.setText("");
		toolItemSave.setImage(saveImage);
		toolItemSave.setToolTipText("Save filter values");
		toolItemSave.setData("fieldId", "toolItemSave");
		toolItemSave.addSelectionListener(new MdFilterListViewClosure5(this));

		// A new delete item replaces g_toolItemDelete on every build; the combo's modify listener
		// reaches it through this field.
		g_toolItemDelete = new ToolItem(toolBar, SWT.PUSH);
		g_toolItemDelete.setText("");
		g_toolItemDelete.setImage(deleteImage);
		g_toolItemDelete.setToolTipText("Delete current selected filter values");
		g_toolItemDelete.setData("fieldId", "toolItemDelete");
		g_toolItemDelete.addSelectionListener(new MdFilterListViewClosure6(this));
		// Delete starts disabled and is enabled only when the combo selection is above 0, the same
		// rule the modify listener uses.
		g_toolItemDelete.setEnabled(false);

		if(g_filterCombo.getSelectionIndex() > 0) {
			g_toolItemDelete.setEnabled(true);
		}

	}

	/**
	 * Loads the saved filter named in the combo into the view object. If every field it needs
	 * already has a widget, the values are copied into the existing widgets; otherwise the fields
	 * are rebuilt in the order FilterHandler returns. The method returns whether the widgets
	 * already existed.
	 */
	protected boolean updateFilterFieldsAfterComboChange() {
		MdLog.logDebug(LOG, "updateFilterFieldsAfterComboChange entered");

		// Saved first because a rebuild through updateFilterPart can reset the combo's text.
		String filterComboSelectedTextSave = g_filterCombo.getText(); 

		// FilterHandler reads the saved values into g_viewObject using the current widgets and
		// reports whether all needed filter fields are already created.
		FilterStatus filterStatus = FilterHandler.readFilterValuesUpdateViewObjectGetFilterFieldsName(filterComboSelectedTextSave, g_viewObject, g_uiFilterObjects, g_currentViewId);

		if(filterStatus.isAllFilterFieldsCreated()) {
			updateMoveObjectValueToUI();
		}
		else {
			updateFilterPart(false, filterStatus.getOrderedFilterObjectsFromComboChange());
		}

		// set value after update to g_filter combo, if it is overwritten from updateFilterPart
		MdLog.logDebug(LOG, "g_filterCombo.setText(filterComboSelectedTextSave): " + filterComboSelectedTextSave);
		// Modify listeners are removed around setText so writing the saved name back does not fire
		// the load handler again; they are added back straight after.
		Listener[] listeners = MdUtil.removeListeners(g_filterCombo, SWT.Modify);
		g_filterCombo.setText(filterComboSelectedTextSave);
		MdUtil.addListeners(g_filterCombo, SWT.Modify, listeners);

		MdLog.logDebug(LOG, "updateFilterFieldsAfterComboChange exit");
		return filterStatus.isAllFilterFieldsCreated();
	}

	/**
	 * Copies view-object values and field state into every collected widget: text, visibility,
	 * editability, error marks, combo selection and check state. Error display is cleared first
	 * and shown again only for fields still in error.
	 */
	@Override
	protected void updateMoveObjectValueToUI() {
		MdLog.logDebug(LOG, "updateMoveObjectValueToUI entered");

		String value;
		Label label = null;
		Text text = null;
		Field field = null;
		Combo combo = null;
		Button button = null;
		boolean editable = false;
		boolean visible = false;
		SelectItemData sid;

		// With no widgets built yet there is nothing to update.
		if(g_uiFilterObjects == null) {
			MdLog.logDebug(LOG, "updateMoveObjectValueToUI exit");
			return;
		}

		// Hides and empties the shared error text before the loop; if several fields have errors,
		// the last one processed sets the text shown.
		if(g_errorText != null && ! g_errorText.isDisposed()) {
			// a system error exists currently
			g_errorText.setVisible(false);
			g_errorText.setText("");
			g_errorText.setBackground(null);
		}

		for( Object filterObject : g_uiFilterObjects) {
			// Fields - Text ===========================================================================
			if(filterObject instanceof Text) {
				text = (Text)filterObject;

				String fieldId = text.getData("fieldId").toString();
				value = g_viewObject.getFieldValue(fieldId);
				// A stored "0" is shown as an empty box, so an unset numeric, date or time value
				// looks blank.
				if("0".equals(value)) {
					value = "";
				}
				// Get current Status of field
				field = g_viewObject.getFieldsField(fieldId);
				// The Field supplies the type used for conversion below and the edit and visible
				// flags.
				String fieldType = field.getType();
				editable = field.canEdit();
				visible = field.canVisible();
				MdLog.logDebug(LOG, "fieldId: " + fieldId + " / value: " + g_viewObject.getFieldValue(fieldId));

				// Date ("D") and time ("T") values are converted to the session's display format;
				// empty values stay empty.
				if("D".equals(fieldType)){
					if(!"".equals(value)) {
						value = DateTimeUtil.convertDateToExtern(value, g_viewObject.getSessionId());
					}
				}
				else if("T".equals(fieldType)){
					if(!"".equals(value)) {
						value = DateTimeUtil.convertTimeToExtern(value, g_viewObject.getSessionId());
					}
				}

				Object toolItemCaObj = text.getData("toolItemCa");
				// A content-assist field keeps its button toolbar under the "toolItemCa" key; that
				// toolbar's parent is shown or hidden with the field.
				if(toolItemCaObj != null) {
					ToolItem toolItem = (ToolItem)toolItemCaObj;
					toolItem.getParent().setVisible(visible);
				}

				// set text value to be showing up
				text.setText(value);

				// set edit flag
				text.setEditable(editable);
				text.setVisible(visible);

				ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");

				// FCVAL never shows the error decoration; other decorated fields show it while
				// field.isHasError() is true.
				if(controlDecoration != null && ! fieldId.equals("FCVAL")) {
					if(field.isHasError()) {
						controlDecoration.show();

						// show error text
						g_errorText.setText(field.getExceptionText());
						// The error text takes its message from the field and its background from
						// the view object's error colour.
						g_errorText.setBackground(g_viewObject.getErrorColor());
						g_errorText.setVisible(true);
					}
					else {
						controlDecoration.hide();
					}
				}
				// Fields - Text =======================================================
			} else if (filterObject instanceof Combo) {
				// Fields - Combo ===========================================================================
				combo = (Combo)filterObject;
				String fieldId = (String) combo.getData("fieldId");

				// Get value
				value = g_viewObject.getFieldValue(fieldId);
				// Empty or null values are looked up as a single space, the same value
				// refreshMoveUIValueToObject(true) stores for "L" fields.
				if(value == null || value.equals("")) {
					value = " ";
				}

				// recalculate SelectItemData, if necessary
				sid = null;
				// Fields listed in MdStore.dropDownFieldsNotDDL take their select data from the
				// view object each time; others use the data stored on the combo, or else load it
				// from MdStore.
				if(MdStore.dropDownFieldsNotDDL.contains(fieldId)) {
					sid = g_viewObject.getDdl(fieldId);
				}
				else {
					sid = (SelectItemData) combo.getData("selectItemData");
					if(sid == null) {
						sid = MdStore.getDdl(g_sessionId, field);
					}
				}

				if(sid != null) {
					// Selecting with modify listeners removed keeps this copy from being handled
					// as a user change.
					Listener[] listeners = MdUtil.removeListeners(combo, SWT.Modify); 
					combo.select(sid.getIndexWithCode(value));
					MdUtil.addListeners(combo, SWT.Modify, listeners);
				}
				// Fields - Combo =======================================================
			} else if (filterObject instanceof Button) {
				// Fields - Button ===========================================================================
				button = (Button)filterObject;
				String fieldId = (String)button.getData("fieldId");
				// The check state follows g_viewObject.isFieldValue for the button's field id.
				button.setSelection(g_viewObject.isFieldValue(fieldId));

				// Fields - Button =======================================================
			} else if(filterObject instanceof Label) {
				// Fields - Label ===========================================================================
				label = (Label) filterObject;
				String fieldId = label.getData("fieldId").toString();
				// Get current Status of field
				field = g_viewObject.getFieldsField(fieldId);
				// Labels without a matching field are left unchanged; others follow the field's
				// visibility.
				if(field != null) {
					editable = field.canEdit();
					visible = field.canVisible();
					label.setVisible(visible);
				}
				// Fields - Label =======================================================
			}
		}

		MdLog.logDebug(LOG, "updateMoveObjectValueToUI exit");

	}

	/**
	 * Empties the filter widgets only; the view object keeps its values until the next copy back.
	 * Disposed or disabled widgets are skipped, and combos go to index 0.
	 */
	protected void clearFilter() {
		// clear filter part UI fields
		for(Object obj : g_uiFilterObjects) {
			if(obj instanceof Text) {
				Text text = (Text) obj;
				if(! text.isDisposed() && text.isEnabled()) {
					text.setText("");
				}
			}
			else if(obj instanceof Combo) {
				Combo combo = (Combo) obj;
				if(! combo.isDisposed() && combo.isEnabled()) {
					((Combo)obj).select(0);
				}
			}
			else if(obj instanceof Button) {
				Button button = (Button) obj;
				if(! button.isDisposed() && button.isEnabled()) {
					((Button)obj).setSelection(false);
				}
			}
		}
	}

	/**
	 * syncExec runs the refresh on the display thread and blocks the caller until it finishes;
	 * called from the display thread, it runs straight away.
	 */
	protected void refreshViewWithNewFilter(boolean clearAllFilterFields) {
		// in the main thread 
		Display.getDefault().syncExec(new MdFilterListViewClosure7(this, clearAllFilterFields));
	}

	/**
	 * Either resets the view object's initial filter fields to empty values (clearAllFilterFields
	 * true) or copies each collected widget's value into its Field. The reset path does not touch
	 * the widgets themselves.
	 */
	protected void refreshMoveUIValueToObject(boolean clearAllFilterFields) {
		Field field;
		String fieldId;
		String fieldType;
		String filterValue;
		Text text = null;
		Combo combo = null;
		Button button = null;
		SelectItemData sid;

		if(clearAllFilterFields) {
			// reset all initial filter fields to their empty value
			List<String> filterFieldIdList = FilterHandler.getInitialFilterFieldIdList(g_viewObject);
			// Empty value by type: "A", "U" and "P" get "", "N", "D" and "T" get "0", "L" gets a
			// single space, "B" gets "false"; any other type keeps its value.
			for(String id: filterFieldIdList) {
				field = g_viewObject.getFieldsField(id);
				fieldType = field.getType();
				if (fieldType.equals("A") || fieldType.equals("U") || fieldType.equals("P")) {
					field.setValue("");
				}
				else if (fieldType.equals("N") || fieldType.equals("D") || fieldType.equals("T")) {
					field.setValue("0"); 
				}
				else if (fieldType.equals("L")) {
					field.setValue(" ");
				}
				else if (fieldType.equals("B")) {
					field.setValue("false");
				}
			}
			// FCVAL is emptied separately whenever the view object has that field.
			if(g_viewObject.getFieldsField("FCVAL") != null) {
				g_viewObject.setFieldValue("FCVAL", ""); 	
			}
		}
		else {
			// - walk through all filter define objects
			if(g_uiFilterObjects != null ) {
				for( Object obj : g_uiFilterObjects) {
					if(obj instanceof Text) {
						text = (Text) obj;
						// A missing "fieldId" is only logged; the lookup below then runs with a
						// null id.
						if(text.getData("fieldId") == null) {
							MdLog.logDebug(LOG, "null");
						}
						fieldId = (String) text.getData("fieldId");
						fieldType = (String) text.getData("fieldType");
						filterValue = text.getText();
						// move current UI value to the object
						// from extern to intern format
						field = g_viewObject.getFields().get(fieldId);
						// A date is converted to internal format only when it is exactly 10
						// characters, matching the 10-character limit set on date boxes; a shorter
						// entry is stored as typed.
						if("D".equals(fieldType)){
							if(!"".equals(filterValue) && filterValue.length() == 10) {
								filterValue = DateTimeUtil.convertDateToIntern(filterValue, g_viewObject.getSessionId());
							}
						}
						else if("T".equals(fieldType)){
							// Time conversion also receives the field length, so the internal
							// value is built to that length.
							filterValue = DateTimeUtil.convertTimeToIntern(filterValue, field.getLength(), g_viewObject.getSessionId());
						}
						field.setValue(filterValue);
						// The Field is put back under the same id after its value is set.
						g_viewObject.getFields().put(fieldId, field);
					}
					else if(obj instanceof Combo) {
						combo = (Combo) obj;
						// Disposed combos are skipped so a rebuild that removed them does not
						// break the copy.
						if(combo.isDisposed()) {
							MdLog.logDebug(LOG, "combo is disposed");
							continue;
						}
						sid = (SelectItemData) combo.getData("selectItemData");		
						fieldId =  (String) combo.getData("fieldId");

						field = g_viewObject.getFields().get(fieldId);
						sid.getCodeForStringValue(combo.getText());
						// The selection index is used directly as an index into the code list, so
						// the combo items and the select codes must be in the same order.
						String code = sid.getDdlCodes().get(combo.getSelectionIndex());
						field.setValue(code);
						g_viewObject.getFields().put(fieldId, field);
					}
					else if(obj instanceof Button) {
						button = (Button) obj;
						fieldId = (String) button.getData("fieldId");
						field = g_viewObject.getFields().get(fieldId);
						// Check buttons store "true" or "false".
						field.setValue(String.valueOf(button.getSelection()));
						g_viewObject.getFields().put(fieldId, field);
					}
				}
			}
		}
	}

	/**
	 * Chains to the full overload with columns -1 and btnSpanDivide -1, so both take their
	 * defaults.
	 */
	protected void createFilterFields(Composite sectionClient, IModel modelForProposal, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter) {
		createFilterFields(sectionClient, modelForProposal, refreshKeyAdapter, clearRefreshMouseAdapter, refreshMouseAdapter, -1);
	}

	protected void createFilterFields(Composite sectionClient, IModel modelForProposal, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int columns) {
		createFilterFields(sectionClient, modelForProposal, refreshKeyAdapter, clearRefreshMouseAdapter, refreshMouseAdapter, columns, -1);
	}

	/**
	 * Grid builder in which date fields can widen their neighbours. A first pass records the
	 * positions of date fields, a second creates label, input and optional date toolbar for each
	 * "F" field of the list function's model properties. All inputs go into a fresh
	 * g_uiFilterObjects and a new g_scrolledForm.
	 */
	protected void createFilterFieldsNewDate(Composite sectionClient, IModel modelForProposal, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int columns, int btnSpanDivide) {
		// default is with possible extra column 
		if(columns < 0) {
			// Default width is 8 columns plus one per date picker allowed in a row; with
			// g_maxDatePickerPerLine 2 the grid has 10 columns.
			columns = 8;
			if(g_maxDatePickerPerLine > 0) {
				columns = columns + g_maxDatePickerPerLine;
			}
		}
		// Default divisor 2 gives each refresh button half the row.
		if(btnSpanDivide < 0) {
			btnSpanDivide = 2;
		}

		String fieldName; 
		String fieldType;
		String fieldValue;
		Field field;
		int fieldLength;

		// create list for filter fields
		g_uiFilterObjects = new ArrayList<Object>();

		// create a filter area
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.horizontalAlignment = SWT.FILL;
		g_scrolledForm.setLayoutData(layoutData);

		// itemCount numbers the "F" fields from 1, in the same way in both passes, so the recorded
		// positions can be compared with it.
		int itemCount = 0;
		int widgetCount = 0;

		// get list view function from view object
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();		
		// Field order comes from the list function's model properties; only names starting with
		// "F" that exist in the view object become filter fields.
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

		// For fields F1 (text), F2 (date), F3 (text), F4 (date) the recorded positions are [2, 4].
		List<Integer> dateFieldPositions = new ArrayList<Integer>();
		// get date field positions
		for (String fieldName2 : LIST_PROPERTY) {
			field = g_viewObject.getFields().get(fieldName2);
			if(fieldName2.startsWith("F") && field != null) {
				itemCount++;
				String fieldType2 = field.getType();
				if(fieldType2.equals("D")) {
					dateFieldPositions.add(itemCount);
				}
			}
		}

		// create all fields, if not exists in model in field container
		itemCount = 0;
		// Second pass; itemCount is reset so it matches the positions recorded above.
		for (String fieldName2 : LIST_PROPERTY) {
			field = g_viewObject.getFields().get(fieldName2);
			Text text = null;
			Group dateGroup = null;
			boolean textColspan2 = false;
			if(fieldName2.startsWith("F") && field != null) {
				itemCount++;
				widgetCount++; 

				// if one date field is filtered in, do special handling
				if(g_maxDatePickerPerLine > 0) {
					// When checkIfColspan2DueToDateField reports true for this position, the input
					// spans two columns and one more cell is counted.
					textColspan2 = checkIfColspan2DueToDateField(dateFieldPositions, itemCount);
				}

				Label label = new Label(g_scrolledForm.getBody(), 5);
				label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				label.setText(field.getLabel());
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalAlignment = SWT.FILL;
				label.setLayoutData(layoutData);
				// This and the increment above count the label and input cells before the input
				// exists; a wide input and a date toolbar each add one more.
				widgetCount++; 

				fieldName = fieldName2;
				fieldType = field.getType();
				fieldValue = field.getValue();
				fieldLength = field.getLength();

				// "0" shows as an empty field, as in updateMoveObjectValueToUI.
				if("0".equals(fieldValue)) {
					fieldValue = "";
				}
				if("B".equals(fieldType)) {
					// create a button 
					Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
					btn.setSelection(field.getBooleanValue());
					btn.setData("fieldId", fieldName);
					btn.setData("fieldType", fieldType);
					if(MdPlugin.TEST) {
						btn.setToolTipText(fieldName);
					}
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					if(textColspan2) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					btn.setLayoutData(layoutData);

					attachListener(btn, fieldName);
					g_uiFilterObjects.add(btn);
				}
				else if("L".equals(fieldType)) {
					// Drop-down fields load their select data from MdStore and store it under
					// "selectItemData" for the later code lookup.
					SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
					Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
					ddl.setItems(sid.getDdlValues());
					ddl.select(sid.getIndexWithCode(fieldValue));
					ddl.setData("fieldId", fieldName);
					ddl.setData("selectItemData", sid);
					if(MdPlugin.TEST) {
						ddl.setToolTipText(fieldName);
					}
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					if(textColspan2) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					ddl.setLayoutData(layoutData);

					g_uiFilterObjects.add(ddl);
					// A key adapter given by the caller replaces the default listener object on
					// every drop-down and text input.
					if(refreshKeyAdapter == null) {
						ddl.addKeyListener(new MdFilterListViewClosure8(this));
					}
					else {
						ddl.addKeyListener(refreshKeyAdapter);
					}
				}
				else if("D".equals(fieldType)){
					// text don't has any content assist -> Text Object is general
					text = new Text(g_scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER);
					// "fieldId" and "fieldType" are the keys the copy back reads to find the Field
					// and choose date conversion.
					text.setData("fieldId", fieldName);
					if(MdPlugin.TEST) {
						text.setToolTipText(fieldName);
					}
					text.setData("fieldType", fieldType);
					// Ten characters fit the displayed date, which is also the length the copy
					// back requires before converting.
					text.setTextLimit(10);
					text.setSize(fieldLength * 7, 7);

					if(!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}
					text.setText(fieldValue);

					g_uiFilterObjects.add(text);
					if(refreshKeyAdapter == null) {
						text.addKeyListener(new MdFilterListViewClosure9(this));
					}
					else {
						text.addKeyListener(refreshKeyAdapter);
					}
				}
				else {
					// create a filter text field
					if(REQUESTER_FIELD_ID.contains(fieldName)) {
						// Requester fields get a text with an icon from TextFactory, wired to this
						// selection adapter.
						SelectionAdapter selectionAdapter = new MdFilterListViewClosure10(this);

						text = TextFactory.createUserTextAndIcon22(g_scrolledForm, fieldName, selectionAdapter);
					}
					else {
						text = new Text(g_scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER);
					}
					String contentAssistFieldName = fieldName;

					// Here content assist is attached without the eligibility check used by the
					// FilterHandler path; the tooltip reflects whether it was registered.
					boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(
							text, fieldName, contentAssistFieldName, g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null);

					text.setData("fieldType", fieldType);
					text.setData("fieldId", fieldName);
					text.setText(fieldValue);
					text.setSize(fieldLength * 7, 9);
					text.setTextLimit(field.getLength());

					// set tool tip, if necessary
					if(isContentAssistAvailable) {
						text.setToolTipText(field.getLabel() + "/" + fieldName + "/" + "press CTRL + SPACE for content assist"); 
					}
					else {
						text.setToolTipText(field.getLabel() + "/" +fieldName);
					}

					g_uiFilterObjects.add(text);
					layoutData = new GridData();
					// Width hint is 7 pixels per character of field length, so a length of 20
					// gives 140 pixels.
					layoutData.widthHint = field.getLength() * 7;	
					if(textColspan2) {
						widgetCount++;
						layoutData.horizontalSpan = 2;
					}
					text.setLayoutData(layoutData);

					if(refreshKeyAdapter == null) {
						text.addKeyListener(new MdFilterListViewClosure11(this));
					}
					else {
						text.addKeyListener(refreshKeyAdapter);
					}
				}

				// create extra field
				if(g_maxDatePickerPerLine > 0) {
					boolean doCreateFillerLabel = true;

					// check date to create date tool bar
					if(field.canEdit() && "D".equals(fieldType)) {
						// Only editable date fields get a toolbar, and only then is a cell counted
						// for it; other fields get no extra cell in this builder.
						widgetCount++;
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
						doCreateFillerLabel = false;
					}
				}

				// create a end of line, if the row is full
				if(columns == widgetCount) {
					// The row resets only when the count lands exactly on the column total.
					widgetCount = 0;
				}
			}
		}

		// When the last row ended exactly, widgetCount is 0 and this adds a full row of empty
		// labels.
		int columnsLeft = columns - widgetCount;
		for(int i=0; i<columnsLeft; i++) {
			new Label(g_scrolledForm.getBody(), SWT.NONE);
		}	


		// Both buttons span columns / btnSpanDivide.
		createRefreshButtons(columns, clearRefreshMouseAdapter, refreshMouseAdapter, btnSpanDivide);

	}

	/**
	 * Adds the two refresh buttons straight into the form body. The caller's mouse adapters are
	 * used when given, otherwise default listener objects that receive this view.
	 */
	private void createRefreshButtons(int columns, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int btnSpanDivide) {
		Button button;
		GridData gd;
		
		// - clear and refresh --------------
		button = new Button(g_scrolledForm.getBody(), 1);
		button.setText("Clear and refresh");
		button.setImage(refreshImage);
		if(clearRefreshMouseAdapter == null) {
			button.addMouseListener(new MdFilterListViewClosure12(this));
		}
		else {
			button.addMouseListener(clearRefreshMouseAdapter);
		}
		gd = new GridData();
		// Integer division: 9 columns with divisor 2 give each button a span of 4, filling 8 of
		// the 9 cells. btnSpanDivide must not be 0, since integer division by zero throws
		// ArithmeticException.
		gd.horizontalSpan = columns / btnSpanDivide;
		button.setLayoutData(gd);

		// - refresh --------------
		button = new Button(g_scrolledForm.getBody(), 1);
		button.setText("Refresh");
		button.setImage(refreshImage);
		if(refreshMouseAdapter == null) {
			button.addMouseListener(new MdFilterListViewClosure13(this));
		}
		else {
			button.addMouseListener(refreshMouseAdapter);
		}
		gd = new GridData();
		gd.horizontalSpan = columns / btnSpanDivide;
		button.setLayoutData(gd);
	}

	/**
	 * Standard grid builder: each "F" field of the list function becomes a label and an input,
	 * plus one more cell when g_hasDatePicker is set. That extra cell holds a date toolbar for
	 * editable date fields and an empty label otherwise, so every field uses the same number of
	 * cells.
	 */
	protected void createFilterFields(Composite sectionClient, IModel modelForProposal, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int columns, int btnSpanDivide) {
		// default is with possible extra column 
		if(columns < 0) {
			// With a date picker, 9 columns fit three fields of three cells per row; without, 8
			// columns fit four fields of two cells.
			columns = g_hasDatePicker ? 9:8;
		}
		// Default divisor 2 gives each refresh button half the row.
		if(btnSpanDivide < 0) {
			btnSpanDivide = 2;
		}

		String fieldName; 
		String fieldType;
		String fieldValue;
		Field field;
		int fieldLength;

		// create list for filter fields
		g_uiFilterObjects = new ArrayList<Object>();

		// create a filter area
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.horizontalAlignment = SWT.FILL; 
		g_scrolledForm.setLayoutData(layoutData);
		g_scrolledForm.getBody().setLayoutData(layoutData);

		// itemCount is raised per field but not read afterwards in this builder.
		int itemCount = 0;
		int widgetCount = 0;

		// get list view function from view object
		String LIST_FUNCTION = g_viewObject.getLIST_FUNCTION();		
		List<String> LIST_PROPERTY = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();

		// create all fields, if not exists in model in field container
		for (String fieldName2 : LIST_PROPERTY) {
			field = g_viewObject.getFields().get(fieldName2);
			Text text = null;
			if(fieldName2.startsWith("F")  && field != null) {
				itemCount++;
				// This and the increment after the label count the label and input cells.
				widgetCount++; 
				Label label = new Label(g_scrolledForm.getBody(), 5);
				label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
				label.setText(field.getLabel());
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalAlignment = SWT.FILL;
				label.setLayoutData(layoutData);
				widgetCount++; 

				fieldName = fieldName2;
				fieldType = field.getType();
				fieldValue = field.getValue();
				fieldLength = field.getLength();

				if("0".equals(fieldValue)) {
					fieldValue = "";
				}
				// Check buttons get attachListener rather than a key listener.
				if("B".equals(fieldType)) {
					// create a button 
					Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
					btn.setSelection(field.getBooleanValue());
					btn.setData("fieldId", fieldName);
					btn.setData("fieldType", fieldType);
					if(MdPlugin.TEST) {
						btn.setToolTipText(fieldName);
					}

					attachListener(btn, fieldName);
					g_uiFilterObjects.add(btn);
				}
				else if("L".equals(fieldType)) {
					// Select data is stored on the combo so refreshMoveUIValueToObject can map the
					// selected index to a code.
					SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
					Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
					ddl.setItems(sid.getDdlValues());
					ddl.select(sid.getIndexWithCode(fieldValue));
					ddl.setData("fieldId", fieldName);
					ddl.setData("selectItemData", sid);
					if(MdPlugin.TEST) {
						ddl.setToolTipText(fieldName);
					}

					g_uiFilterObjects.add(ddl);
					if(refreshKeyAdapter == null) {
						ddl.addKeyListener(new MdFilterListViewClosure14(this));
					}
					else {
						ddl.addKeyListener(refreshKeyAdapter);
					}
				}
				else if("D".equals(fieldType)){
					// text don't has any content assist -> Text Object is general
					text = new Text(g_scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER);
					// The "fieldId" and "fieldType" keys let the copy back find the Field and
					// apply date conversion.
					text.setData("fieldId", fieldName);
					if(MdPlugin.TEST) {
						text.setToolTipText(fieldName);
					}
					text.setData("fieldType", fieldType);
					// Ten characters is the displayed date length the copy back requires before
					// converting.
					text.setTextLimit(10);
					text.setSize(fieldLength * 7, 10);

					if(!"".equals(fieldValue)) {
						fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
					}
					text.setText(fieldValue);

					g_uiFilterObjects.add(text);
					if(refreshKeyAdapter == null) {
						text.addKeyListener(new MdFilterListViewClosure15(this));
					}
					else {
						text.addKeyListener(refreshKeyAdapter);
					}
				}
				else {
					// create a filter text field
					if(REQUESTER_FIELD_ID.contains(fieldName)) {
						// Requester fields are built by TextFactory with an icon wired to this
						// adapter.
						SelectionAdapter selectionAdapter = new MdFilterListViewClosure16(this);

						text = TextFactory.createUserTextAndIcon22(g_scrolledForm, fieldName, selectionAdapter);
					}
					else {
						text = new Text(g_scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER);
					}
					String contentAssistFieldName = fieldName;

					// Content assist is attached unconditionally here; its result only chooses the
					// tooltip text.
					boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(
							text, fieldName, contentAssistFieldName, g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null);

					text.setData("fieldType", fieldType);
					text.setData("fieldId", fieldName);
					text.setText(fieldValue);
					text.setSize(fieldLength * 7, 10);
					text.setTextLimit(field.getLength());

					// set tool tip, if necessary
					if(isContentAssistAvailable) {
						text.setToolTipText(field.getLabel() + "/" + fieldName + "/" + "press CTRL + SPACE for content assist"); 
					}
					else {
						text.setToolTipText(field.getLabel() + "/" +fieldName);
					}

					g_uiFilterObjects.add(text);
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					// Width hint is 7 pixels per character of field length.
					layoutData.widthHint = field.getLength() * 7;	
					text.setLayoutData(layoutData);

					if(refreshKeyAdapter == null) {
						text.addKeyListener(new MdFilterListViewClosure17(this));
					}
					else {
						text.addKeyListener(refreshKeyAdapter);
					}
				}

				// create extra field
				if(g_hasDatePicker) {
					// The extra cell is counted for every field while g_hasDatePicker is set,
					// whatever widget fills it.
					widgetCount++;
					boolean doCreateFillerLabel = true;

					// check date to create date tool bar
					if(field.canEdit() && "D".equals(fieldType)) {
						// Editable date fields get the toolbar in the extra cell; all other fields
						// get the empty label below.
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
						doCreateFillerLabel = false;
					}

					// create extra field, if no date field to handle
					if(doCreateFillerLabel) {
						Label label2 = new Label(g_scrolledForm.getBody(), SWT.NONE);
						label2.setText("");
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = true;
						layoutData.horizontalAlignment = GridData.END;
						label2.setLayoutData(layoutData);
					}
				}

				// create a end of line, if the row is full
				if(columns == widgetCount) {
					// The row resets only when the count equals the column total exactly, which
					// the fixed cells per field make reliable.
					widgetCount = 0;
				}
			}
		}

		// create a filler, if necessary
		int columnsLeft = 0;
		// A count of 0 means the last row ended exactly, so no fillers are added.
		if(widgetCount > 0) {
			columnsLeft = columns - widgetCount;
		}
		for(int i=0; i<columnsLeft; i++) {
			new Label(g_scrolledForm.getBody(), SWT.NONE);
		}	

		createRefreshButtons(columns, clearRefreshMouseAdapter, refreshMouseAdapter, btnSpanDivide);

	}

	/**
	 * Row-ordered builder driven by g_filterFieldNamesOrder. Each row lists field names,
	 * optionally with a span; known fields get a label and an input with that span, and unknown
	 * names get span empty labels. Each row is then padded with columns minus its counted cells,
	 * and two refresh buttons of columns / 2 each end the grid.
	 */
	protected void createFilterFields2(Composite sectionClient, IModel modelForProposal, boolean hasDatePicker, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int columns) {
		String fieldName; 
		String fieldType;
		String fieldValue;
		Field field;
		int fieldLength;

		// create list for filter fields
		g_uiFilterObjects = new ArrayList<Object>();

		// create a filter area
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		// The caller's columns value becomes the grid's column count directly.
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		layoutData.horizontalAlignment = SWT.FILL;
		g_scrolledForm.setLayoutData(layoutData);
		g_scrolledForm.getBody().setLayoutData(layoutData);

		// Rows follow the map's key iteration order; the row numbers themselves only serve as
		// keys.
		for (Integer rowNr : g_filterFieldNamesOrder.keySet()) {
			List<String> fieldNamesForRow = g_filterFieldNamesOrder.get(rowNr);

			int columnCount = 0;
			for (String fieldNameRow : fieldNamesForRow) {
				// handle optional second parameter
				String[] splitFieldNameForRow = null;
				// Span defaults to 1 when the entry has no semicolon.
				int columnSpan = 1;
				if(fieldNameRow.contains(";")) {
					splitFieldNameForRow = fieldNameRow.split(";");
					fieldNameRow = splitFieldNameForRow[0];
					// For "FNAME;2" the field is FNAME with span 2; a second part that is not a
					// number makes Integer.valueOf throw NumberFormatException.
					columnSpan = Integer.valueOf(splitFieldNameForRow[1]);
				}

				field = g_viewObject.getFields().get(fieldNameRow);
				// Names the view object does not know fill their span with empty labels instead of
				// a field.
				if(field != null) {
					Text text = null;
					Label label = new Label(g_scrolledForm.getBody(), 65);
					label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
					label.setText(field.getLabel());   

					GridData labelLayoutData = new GridData();
					labelLayoutData.grabExcessHorizontalSpace = true;
					labelLayoutData.grabExcessVerticalSpace = false;
					labelLayoutData.horizontalAlignment = SWT.FILL; 
					label.setLayoutData(labelLayoutData);

					// Counts the label; the input adds its span and one more cell follows below,
					// so a known field counts span + 2.
					columnCount++;
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					// The span is applied to the input widget; the date branch also left-aligns it
					// through this layout data.
					layoutData.horizontalSpan = columnSpan;

					fieldName = fieldNameRow;
					fieldType = field.getType();
					fieldValue = field.getValue();
					fieldLength = field.getLength();

					// "0" shows as empty, as elsewhere.
					if("0".equals(fieldValue)) {
						fieldValue = "";
					}
					if("B".equals(fieldType)) {
						// create a button 
						Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
						btn.setSelection(field.getBooleanValue());
						btn.setData("fieldId", fieldName);
						btn.setData("fieldType", fieldType);
						btn.setToolTipText(field.getLabel() + "/" +fieldNameRow);
						btn.setLayoutData(layoutData);

						g_uiFilterObjects.add(btn);
					}
					else if("L".equals(fieldType)) {
						SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
						Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
						ddl.setItems(sid.getDdlValues());
						ddl.select(sid.getIndexWithCode(fieldValue));
						ddl.setData("fieldId", fieldNameRow);
						ddl.setData("selectItemData", sid);
						ddl.setToolTipText(field.getLabel() + "/" +fieldNameRow);
						ddl.setLayoutData(layoutData);

						g_uiFilterObjects.add(ddl);
						if(refreshKeyAdapter == null) {
							ddl.addKeyListener(new MdFilterListViewClosure18(this));
						}
						else {
							ddl.addKeyListener(refreshKeyAdapter);
						}
					}
					else if("D".equals(fieldType)){
						// text don't has any content assist -> Text Object is general
						if(g_currentViewId.equals("com.md.mdcms.views.MdIFSView")) {
							// In the IFS view WidgetFactory builds the date text together with its
							// toolbar; other views create a plain text and add the toolbar after
							// it.
							text = WidgetFactory.createTextWithDateToolbar(g_viewObject, g_scrolledForm, fieldNameRow);
						}
						else {
							text = new Text(g_scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER);
						}

						text.setData("fieldId", fieldNameRow);
						text.setData("fieldType", fieldType);
						text.setTextLimit(10);
						text.setSize(fieldLength * 7, 10);

						if(!"".equals(fieldValue)) {
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
						}
						text.setToolTipText(field.getLabel() + "/" +fieldNameRow);
						text.setText(fieldValue);

						// Dates are left-aligned in their cells rather than stretched.
						layoutData.horizontalAlignment = SWT.LEFT;
						text.setLayoutData(layoutData);

						g_uiFilterObjects.add(text);
						if(refreshKeyAdapter == null) {
							text.addKeyListener(new MdFilterListViewClosure19(this));
						}
						else {
							text.addKeyListener(refreshKeyAdapter);
						}
					}
					else {
						// create a filter text field
						text = new Text(g_scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER);

						String contentAssistFieldName = fieldNameRow;
						boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(
								text, fieldNameRow, contentAssistFieldName, g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null);

						text.setData("fieldType", fieldType);
						text.setData("fieldId", fieldNameRow);
						text.setText(fieldValue);
						// Size uses 4 pixels per character here; the width hint below sets the
						// final width.
						text.setSize(fieldLength * 4, 10);
						text.setTextLimit(field.getLength());

						// set tool tip, if necessary
						if(isContentAssistAvailable) {
							text.setToolTipText(field.getLabel() + "/" + fieldNameRow + "/" + "press CTRL + SPACE for content assist"); 
						}
						else {
							text.setToolTipText(field.getLabel() + "/" +fieldNameRow);
						}
						g_uiFilterObjects.add(text);
						// Long fields are drawn narrower per character: length 30 gives 30 × 4 =
						// 120 pixels, length 10 gives 10 × 7 = 70.
						if(fieldLength > 15) {
							layoutData.widthHint = fieldLength * 4;
						}
						else {
							layoutData.widthHint = fieldLength * 7;							
						}
						layoutData.horizontalSpan = columnSpan;
						text.setLayoutData(layoutData);

						if(refreshKeyAdapter == null) {
							text.addKeyListener(new MdFilterListViewClosure20(this));
						}
						else {
							text.addKeyListener(refreshKeyAdapter);
						}
					}

					// column correction
					columnCount = columnCount + columnSpan;

					// create date toolbar for date fields outside the IFS view (IFS view creates it with the text)
					if("D".equals(fieldType) && ! g_currentViewId.equals("com.md.mdcms.views.MdIFSView")) {
						// Outside the IFS view, date fields get a toolbar created after the text.
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
					}

					// The extra count is added for every known field, date or not.
					columnCount++;

				}
				else {
					// keep place for an unknown field
					for(int i=0; i<columnSpan; i++) {
						// Unknown fields keep their span as empty, left-aligned labels that do not
						// grab space.
						Label fillerLabel = new Label(g_scrolledForm.getBody(), SWT.NONE);
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = false;
						layoutData.horizontalAlignment = GridData.BEGINNING;
						fillerLabel.setLayoutData(layoutData);
						columnCount++;
					}
				}

			} // for fields
			// With 8 columns, entries "FA" and "FB;2" count (1+1+1) + (1+2+1) = 7, so one filler
			// ends the row; a negative result adds none.
			int columnsLeft = columns - columnCount;
			for(int i=0; i<columnsLeft; i++) {
				new Label(g_scrolledForm.getBody(), SWT.NONE);
			}	

		} // for rows

		// - clear and refresh --------------
		Button button = new Button(g_scrolledForm.getBody(), 1);
		button.setText("Clear and refresh");
		button.setImage(refreshImage);
		if(clearRefreshMouseAdapter == null) {
			button.addMouseListener(new MdFilterListViewClosure21(this));
		}
		else {
			button.addMouseListener(clearRefreshMouseAdapter);
		}
		layoutData = new GridData();
		// Each button spans half the columns by integer division: 7 columns give 3 each.
		layoutData.horizontalSpan = columns / 2;
		button.setLayoutData(layoutData);

		// - refresh --------------
		button = new Button(g_scrolledForm.getBody(), 1);
		button.setText("Refresh");
		button.setImage(refreshImage);
		if(refreshMouseAdapter == null) {
			button.addMouseListener(new MdFilterListViewClosure22(this));
		}
		else {
			button.addMouseListener(refreshMouseAdapter);
		}			
		layoutData = new GridData();
		layoutData.horizontalSpan = columns / 2;
		button.setLayoutData(layoutData);

	}

	/**
	 * Row-ordered builder where a span becomes extra empty labels rather than a wider input. Per
	 * row, itemCount counts label and input, plus one date-toolbar or filler cell when
	 * hasDatePicker is set, or span − 1 filler labels otherwise. The row is then padded to the
	 * column total, and the refresh buttons use divisor 3.
	 */
	protected void createFilterFields3(Composite sectionClient, IModel modelForProposal, boolean hasDatePicker, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int columns) {
		String fieldName; 
		String fieldType;
		String fieldValue;
		Field field;
		int fieldLength;

		Label label;
		GridData layoutData;

		// create list for filter fields
		g_uiFilterObjects = new ArrayList<Object>();

		// create a filter area
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		g_scrolledForm.setLayoutData(layoutData);

		// itemCount is reset for each row and is the only count used for padding; columnCount is
		// not used in this builder.
		int itemCount = 0;

		for (Integer rowNr : g_filterFieldNamesOrder.keySet()) {
			List<String> fieldNamesForRow = g_filterFieldNamesOrder.get(rowNr);

			itemCount = 0;
			int columnCount = 0;
			for (String fieldNameRow : fieldNamesForRow) {
				// handle optional second parameter
				String[] splitFieldNameForRow = null;
				int columnSpan = 1;
				// "FNAME;3" gives field FNAME with span 3; a second part that is not a number
				// throws NumberFormatException.
				if(fieldNameRow.contains(";")) {
					splitFieldNameForRow = fieldNameRow.split(";");
					fieldNameRow = splitFieldNameForRow[0];
					columnSpan = Integer.valueOf(splitFieldNameForRow[1]);
				}

				field = g_viewObject.getFields().get(fieldNameRow);
				// Names the view object does not know are skipped without taking any cells.
				if(field != null) {
					// The widget keys use the Field's own id rather than the row entry.
					String fieldName2 = field.getId();

					Text text = null;
					// This and the increment after the label count the label and input cells.
					itemCount++;
					label = new Label(g_scrolledForm.getBody(), 81);
					label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
					label.setText(field.getLabel());
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					layoutData.horizontalAlignment = SWT.FILL;
					label.setLayoutData(layoutData);
					itemCount++;

					fieldType = field.getType();
					fieldValue = field.getValue();
					fieldLength = field.getLength();

					if("0".equals(fieldValue)) {
						fieldValue = "";
					}
					if("B".equals(fieldType)) {
						// create a button 
						Button btn = new Button(g_scrolledForm.getBody(), SWT.CHECK);
						btn.setSelection(field.getBooleanValue());
						btn.setData("fieldId", fieldName2);
						btn.setData("fieldType", fieldType);
						if(MdPlugin.TEST) {
							btn.setToolTipText(fieldName2);
						}

						attachListener(btn, fieldName2);
						g_uiFilterObjects.add(btn);
					}
					else if("L".equals(fieldType)) {
						SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
						Combo ddl = new Combo(g_scrolledForm.getBody(), SWT.BORDER | SWT.DROP_DOWN);
						ddl.setItems(sid.getDdlValues());
						ddl.select(sid.getIndexWithCode(fieldValue));
						ddl.setData("fieldId", fieldName2);
						ddl.setData("selectItemData", sid);
						if(MdPlugin.TEST) {
							ddl.setToolTipText(fieldName2);
						}

						g_uiFilterObjects.add(ddl);
						if(refreshKeyAdapter == null) {
							ddl.addKeyListener(new MdFilterListViewClosure23(this));
						}
						else {
							ddl.addKeyListener(refreshKeyAdapter);
						}
					}
					else if("D".equals(fieldType)){
						// text don't has any content assist -> Text Object is general
						text = new Text(g_scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER | SWT.WRAP);
						// Date text is limited to ten characters, the length the copy back
						// requires before converting.
						text.setData("fieldId", fieldName2);
						if(MdPlugin.TEST) {
							text.setToolTipText(fieldName2);
						}
						text.setData("fieldType", fieldType);
						text.setTextLimit(10);
						text.setSize(fieldLength * 7, 10);

						if(!"".equals(fieldValue)) {
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
						}
						text.setText(fieldValue);

						g_uiFilterObjects.add(text);
						if(refreshKeyAdapter == null) {
							text.addKeyListener(new MdFilterListViewClosure24(this));
						}
						else {
							text.addKeyListener(refreshKeyAdapter);
						}
					}
					else {
						// create a filter text field
						text = new Text(g_scrolledForm.getBody(), SWT.SINGLE | SWT.BORDER | SWT.WRAP);

						// Content assist is attached unconditionally; its result only chooses the
						// tooltip.
						String contentAssistFieldName = fieldName2;
						boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(
								text, fieldName2, contentAssistFieldName, g_viewObject, modelForProposal, null, false , this.getClass().getSimpleName(), null);

						text.setData("fieldType", fieldType);
						text.setData("fieldId", fieldName2);
						text.setText(fieldValue);
						text.setSize(fieldLength * 4, 10);
						text.setTextLimit(field.getLength());

						// set tool tip, if necessary
						if(isContentAssistAvailable) {
							text.setToolTipText(field.getLabel() + "/" + fieldName2 + "/" + "press CTRL + SPACE for content assist"); 
						}
						else {
							text.setToolTipText(field.getLabel() + "/" +fieldName2);
						}

						g_uiFilterObjects.add(text);
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = true;
						// Width hint is 7 pixels per character of field length.
						layoutData.widthHint = field.getLength() * 7;	
						text.setLayoutData(layoutData);

						if(refreshKeyAdapter == null) {
							text.addKeyListener(new MdFilterListViewClosure25(this));
						}
						else {
							text.addKeyListener(refreshKeyAdapter);
						}
					}

					// create extra field
					if(hasDatePicker) {
						// With a date picker each field uses exactly one extra cell, filled by a
						// toolbar for dates and an empty label otherwise; the span is ignored.
						itemCount++;
						if("D".equals(fieldType)) {
							WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
						}
						else {
							Label label2 = new Label(g_scrolledForm.getBody(), SWT.NONE);
							label2.setText("");
							layoutData = new GridData();
							layoutData.grabExcessHorizontalSpace = true;
							layoutData.horizontalAlignment = GridData.END;
							label2.setLayoutData(layoutData);
						}		
					}
					else {
						// Without a date picker, span 3 adds two empty labels after the input, so
						// the field uses 2 + 2 = 4 cells.
						if(columnSpan > 1) {
							for(int i=1; i<columnSpan; i++) {
								itemCount++;
								Label label2 = new Label(g_scrolledForm.getBody(), SWT.NONE);
								label2.setText("");
								layoutData = new GridData();
								layoutData.grabExcessHorizontalSpace = true;
								layoutData.horizontalAlignment = GridData.END;
								label2.setLayoutData(layoutData);
							}
						} 
					}
				}
			}

			// fill the rest of the row
			int fillerCount = columns - itemCount;
			// With 6 columns, entries "FA" and "FB;3" and no date picker count 2 + 4 = 6, so no
			// fillers; a negative result adds none.
			for(int i=0; i<fillerCount; i++) {
				Label label2 = new Label(g_scrolledForm.getBody(), SWT.NONE);
				label2.setText("");
				layoutData = new GridData();
				layoutData.grabExcessHorizontalSpace = true;
				layoutData.horizontalAlignment = GridData.END;
				label2.setLayoutData(layoutData);
			}
		}

		// Divisor 3 gives each refresh button a third of the row: 6 columns give 2 each.
		createRefreshButtons(columns, clearRefreshMouseAdapter, refreshMouseAdapter, 3);

	}

	/**
	 * Row-ordered builder that nests each row in its own six-column composite inside a one-column
	 * form body. The columns argument is used only for padding; unknown names leave empty cells
	 * and the buttons sit in a separate three-column composite at the bottom.
	 */
	protected void createFilterFields4(Composite sectionClient, IModel modelForProposal, boolean hasDatePicker, KeyAdapter refreshKeyAdapter, MouseAdapter clearRefreshMouseAdapter, MouseAdapter refreshMouseAdapter, int columns) {
		String fieldName; 
		String fieldType;
		String fieldValue;
		Field field;
		int fieldLength;

		Label label;
		GridData layoutData;

		// create list for filter fields
		g_uiFilterObjects = new ArrayList<Object>();

		// create a filter area
		g_scrolledForm = g_formToolkit.createScrolledForm(sectionClient);
		GridLayout layout = new GridLayout();
		// One column, so every row composite and the button composite stack vertically.
		layout.numColumns = 1;
		g_scrolledForm.setLayout(layout);
		g_scrolledForm.getBody().setLayout(layout);
		layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = false;
		g_scrolledForm.setLayoutData(layoutData);


		for (Integer rowNr : g_filterFieldNamesOrder.keySet()) {
			List<String> fieldNamesForRow = g_filterFieldNamesOrder.get(rowNr);

			// layout
			int columnCount = 0;
			Composite fieldComp = new Composite(g_scrolledForm.getBody(), SWT.NONE);
			// Each row gets an independent six-column grid, so rows do not align their cells with
			// one another.
			fieldComp.setLayout(new GridLayout(6, false));
			GridData gd = new GridData();
			gd.grabExcessHorizontalSpace = true;
			gd.grabExcessVerticalSpace = false;
			fieldComp.setLayoutData(gd);

			for (String fieldNameRow : fieldNamesForRow) {
				// handle optional second parameter
				String[] splitFieldNameForRow = null;
				int columnSpan = 1;
				if(fieldNameRow.contains(";")) {
					splitFieldNameForRow = fieldNameRow.split(";");
					fieldNameRow = splitFieldNameForRow[0];
					columnSpan = Integer.valueOf(splitFieldNameForRow[1]);
				}

				field = g_viewObject.getFields().get(fieldNameRow);
				if(field != null) {

					Text text = null;
					label = new Label(fieldComp, 81);
					label.setFont(Font.getFontRegistry().get(Font.LABEL_9));
					label.setText(field.getLabel());
					GridData labelLayoutData = new GridData();
					// Labels get a fixed width of 150 pixels so the inputs in different rows start
					// at the same position.
					labelLayoutData.minimumWidth = 150;
					labelLayoutData.widthHint = 150;
					label.setLayoutData(labelLayoutData);

					// Counting follows createFilterFields2: label 1, span, plus one more, so a
					// known field counts span + 2.
					columnCount++;
					layoutData = new GridData();
					layoutData.grabExcessHorizontalSpace = true;
					// The span applies inside the row composite's six-column grid.
					layoutData.horizontalSpan = columnSpan;

					fieldType = field.getType();
					fieldValue = field.getValue();
					fieldLength = field.getLength();

					if("0".equals(fieldValue)) {
						fieldValue = "";
					}
					if("B".equals(fieldType)) {
						// create a button 
						Button btn = new Button(fieldComp, SWT.CHECK);
						btn.setSelection(field.getBooleanValue());
						btn.setData("fieldId", fieldNameRow);
						btn.setData("fieldType", fieldType);
						btn.setToolTipText(field.getLabel() + "/" +fieldNameRow);
						btn.setLayoutData(layoutData);

						g_uiFilterObjects.add(btn);
					}
					else if("L".equals(fieldType)) {
						SelectItemData sid = MdStore.getDdl(g_viewObject.getSessionId(), field);
						Combo ddl = new Combo(fieldComp, SWT.BORDER | SWT.DROP_DOWN);
						ddl.setItems(sid.getDdlValues());
						ddl.select(sid.getIndexWithCode(fieldValue));
						ddl.setData("fieldId", fieldNameRow);
						ddl.setData("selectItemData", sid);
						ddl.setToolTipText(field.getLabel() + "/" +fieldNameRow);
						ddl.setLayoutData(layoutData);

						g_uiFilterObjects.add(ddl);
						if(refreshKeyAdapter == null) {
							ddl.addKeyListener(new MdFilterListViewClosure26(this));
						}
						else {
							ddl.addKeyListener(refreshKeyAdapter);
						}
					}
					else if("D".equals(fieldType)){
						// text don't has any content assist -> Text Object is general
						text = new Text(fieldComp, SWT.SINGLE | SWT.BORDER | SWT.WRAP);

						text.setData("fieldId", fieldNameRow);
						text.setData("fieldType", fieldType);
						text.setTextLimit(10);
						text.setSize(fieldLength * 7, 10);

						if(!"".equals(fieldValue)) {
							fieldValue = DateTimeUtil.convertDateToExtern(fieldValue, g_viewObject.getSessionId());
						}
						text.setToolTipText(field.getLabel() + "/" +fieldNameRow);
						text.setText(fieldValue);

						// Date inputs are placed at the start of their cells.
						layoutData.horizontalAlignment = GridData.BEGINNING;
						text.setLayoutData(layoutData);

						g_uiFilterObjects.add(text);
						if(refreshKeyAdapter == null) {
							text.addKeyListener(new MdFilterListViewClosure27(this));
						}
						else {
							text.addKeyListener(refreshKeyAdapter);
						}
					}
					else {
						// create a filter text field
						text = new Text(fieldComp, SWT.SINGLE | SWT.BORDER | SWT.WRAP);

						String contentAssistFieldName = fieldNameRow;
						boolean isContentAssistAvailable = ContentAssistController.attachContentAssistAdapter(
								text, fieldNameRow, contentAssistFieldName, g_viewObject, modelForProposal, null, false, this.getClass().getSimpleName(), null);

						text.setData("fieldType", fieldType);
						text.setData("fieldId", fieldNameRow);
						text.setText(fieldValue);
						text.setSize(fieldLength * 7, 10);
						text.setTextLimit(field.getLength());

						// set tool tip, if necessary
						if(isContentAssistAvailable) {
							text.setToolTipText(field.getLabel() + "/" + fieldNameRow + "/" + "press CTRL + SPACE for content assist"); 
						}
						else {
							text.setToolTipText(field.getLabel() + "/" +fieldNameRow);
						}

						g_uiFilterObjects.add(text);
						// Width hint is 7 pixels per character of field length, and the span is
						// set again before the layout data is installed.
						layoutData.widthHint = field.getLength() * 7;	
						layoutData.horizontalSpan = columnSpan;
						text.setLayoutData(layoutData);

						if(refreshKeyAdapter == null) {
							text.addKeyListener(new MdFilterListViewClosure28(this));
						}
						else {
							text.addKeyListener(refreshKeyAdapter);
						}
					}

					// column correction
					columnCount = columnCount + columnSpan;

					if("D".equals(fieldType)) {
						// Date fields replace the label's layout data, dropping its fixed
						// 150-pixel width, and then get a date toolbar.
						layoutData = new GridData();
						layoutData.grabExcessHorizontalSpace = false;
						label.setLayoutData(layoutData);
						WidgetFactory.createDateToolbar22(g_viewObject, g_scrolledForm, text);
					}

					columnCount++;

				}
				else {
					// Unknown names keep their span as empty labels in the row composite.
					for(int i=0; i<columnSpan; i++) {
						new Label(fieldComp, SWT.NONE);
						columnCount++;
					}	
				}

			} // for fields
			int columnsLeft = columns - columnCount;
			// Pads the row with columns minus the counted cells; the row composite's grid stays at
			// six columns whatever this count is.
			for(int i=0; i<columnsLeft; i++) {
				new Label(fieldComp, SWT.NONE);
			}	

		} // for rows

		// - button's -----------------
		// layout
		Composite buttonComp = new Composite(g_scrolledForm.getBody(), SWT.NONE);
		// Three columns for the two buttons, so both sit on one line.
		buttonComp.setLayout(new GridLayout(3, false));
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		buttonComp.setLayoutData(gd);

		// - clear and refresh --------------
		Button button = new Button(buttonComp, 1);
		// Buttons here get no layout data and use the default size.
		button.setText("Clear and refresh");
		button.setImage(refreshImage);
		if(clearRefreshMouseAdapter == null) {
			button.addMouseListener(new MdFilterListViewClosure29(this));
		}
		else {
			button.addMouseListener(clearRefreshMouseAdapter);
		}

		// - refresh --------------
		button = new Button(buttonComp, 1);
		button.setText("Refresh");
		button.setImage(refreshImage);
		if(refreshMouseAdapter == null) {
			button.addMouseListener(new MdFilterListViewClosure30(this));
		}
		else {
			button.addMouseListener(refreshMouseAdapter);
		}			

	}

	/**
	 * Lays out the view's parent and the filter form again, forcing a recalculation of child
	 * sizes, so widgets added or hidden by a rebuild are placed.
	 */
	protected void layout() {
		g_parent.layout(true);
		// Setting the minimum size to SWT.DEFAULT in both directions removes any minimum an
		// earlier step set on the shell.
		g_scrolledForm.layout(true);

		// reset minimum size
		g_parent.getShell().setMinimumSize(SWT.DEFAULT, SWT.DEFAULT);

	}
	
	/**
	 * Same display-thread hand-off as the boolean overload, with its own listener object.
	 */
	@Override
	protected void refreshViewWithNewFilter() {
		// in the main thread 
		Display.getDefault().syncExec(new MdFilterListViewClosure31(this));
	}

	/**
	 * Copies every collected widget's value into its Field without the clear-all mode. Unlike the
	 * boolean overload, time fields are stored as typed and combo codes come from getCodeForIndex
	 * on the selected index.
	 */
	@Override
	protected void refreshMoveUIValueToObject() {
		Field field;
		String fieldId;
		String fieldType;
		String fieldValue;
		Text text = null;
		Combo combo = null;
		Button button = null;
		SelectItemData sid;

		// - walk through all filter define objects
		if(g_uiFilterObjects != null ) {
			// Text inputs use "fieldId" and "fieldType" to find the Field and decide on date
			// conversion.
			for( Object obj : g_uiFilterObjects) {
				if(obj instanceof Text) {
					text = (Text) obj;
					fieldId = (String) text.getData("fieldId");
					fieldType = (String) text.getData("fieldType");
					fieldValue = text.getText();

					// move current UI value to the object
					// from extern to intern format
					field = g_viewObject.getFields().get(fieldId);
					// Dates are converted only at exactly 10 characters; anything else is stored
					// as typed.
					if("D".equals(fieldType)){
						if(!"".equals(fieldValue) && fieldValue.length() == 10) {
							fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, g_viewObject.getSessionId());
						}
					}
					field.setValue(fieldValue);
					g_viewObject.getFields().put(fieldId, field);
				}
				else if(obj instanceof Combo) {
					combo = (Combo) obj;
					sid = (SelectItemData) combo.getData("selectItemData");
					fieldId =  (String) combo.getData("fieldId");

					field = g_viewObject.getFields().get(fieldId);
					// The code is looked up through the select data stored on the combo when it
					// was built.
					fieldValue = sid.getCodeForIndex(combo.getSelectionIndex());
					field.setValue(fieldValue);
					g_viewObject.getFields().put(fieldId, field);
				}
				else if(obj instanceof Button) {
					button = (Button) obj;
					fieldId = (String) button.getData("fieldId");
					field = g_viewObject.getFields().get(fieldId);
					field.setValue(String.valueOf(button.getSelection()));
					g_viewObject.getFields().put(fieldId, field);
				}
			}
		}
	}

	@Override
	public Combo getFilterCombo() {
		return g_filterCombo;
	}

	@Override
	public Composite getFilterButtonComposite() {
		return g_filterButtonComposite;
	}

	/**
	 * Static read of the save-dialog flag shared by all instances.
	 */
	static boolean access$0() {
		return g_saveDialogOpen;
	}

	/**
	 * Static write of the save-dialog flag shared by all instances.
	 */
	static void access$1(boolean saveDialogOpen) {
		g_saveDialogOpen = saveDialogOpen;
	}

}
