/*
 * Static helpers for the plugin's SWT/JFace views, dialogs and editors: grid layouts, field
 * ordering and change checks against a function's item descriptions, text splitting and HTML
 * cleaning with jsoup, content assist lookup, tree and table searches, and screenshots. Most
 * helpers read or write IModel values by string field id (MDREQN, FUNCTION, MDPATH and others) and
 * walk SWT Tree and Table items whose data is an IModel or a Field. The only shared state is the
 * sorted-grid cache, which getSortedObjects fills per class name once a call with
 * cleanSortedGridMap true has created it. Some widget helpers run their work on the UI thread
 * through asyncExec or syncExec. Command prompting opens the IBM Toolbox CommandPrompter against
 * the session's AS400 after extending the library list.
 */
package com.md.mdcms;

import com.ibm.as400.access.AS400;
import com.ibm.as400.ui.util.CommandPrompter;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.FileSourceController;
import com.md.mdcms.controller.ViewController;
import com.md.mdcms.dialogs.MdMessageDialog;
import com.md.mdcms.editors.IMdEditorOld;
import com.md.mdcms.editors.provider.StringEditorInput;
import com.md.mdcms.iseries.ISeries;
import com.md.mdcms.model.CAProposal;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.ContinuousIntegrationSettings;
import com.md.mdcms.model.DescriptionText;
import com.md.mdcms.model.ErrorRow;
import com.md.mdcms.model.ExpandModel;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IFSFileObject;
import com.md.mdcms.model.IFileInformation;
import com.md.mdcms.model.IH;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.ItemDescription;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.LocationObject;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.ObjectHistory;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.PendingMdObject;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Programmer;
import com.md.mdcms.model.Project;
import com.md.mdcms.model.RFP;
import com.md.mdcms.model.RemoteObject;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.RequestObject_A;
import com.md.mdcms.model.ReusableObjectScript;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.model.SortedGridObjects;
import com.md.mdcms.model.Spoolfile;
import com.md.mdcms.model.Subtask;
import com.md.mdcms.model.Task;
import com.md.mdcms.model.TreeObject;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.validation.ValidationReturn;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.compare.CompareItem1;
import com.md.mdcms.views.compare.CompareItem2;
import com.md.mdcms.views.compare.ICompareItem;
import com.md.mdcms.views.factory.WidgetFactory;
import com.md.mdcms.views.helper.ContextMenuHelper;
import com.md.mdcms.views.listener.MdContentProposalListener;
import com.md.mdcms.views.listener.MdModelChangeListener;
import com.md.mdcms.views.model.MdTreeViewer;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.model.StaticSelectItem;

import java.awt.AWTException;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.themes.ITheme;
import org.jsoup.Jsoup;
import org.jsoup.examples.HtmlToPlainText;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;
import org.reflections.Reflections;

/**
 * Holds only static helpers; implementing MdConstants brings that interface's constants into scope
 * without qualification. The suppressed warnings cover the raw Class and Model casts used with
 * reflection below.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MdUtil implements MdConstants {

	private static Logger LOG = LogManager.getLogger(MdUtil.class);

	// Maximum number of characters per DescriptionText part in generateDescriptionTextList; it is
	// public and not final, so changing it changes how every later description is split.
	public static int g_defaultMaxLength = 6000;

	// Cache of sorted grid layouts keyed by model class name, shared by every caller of
	// getSortedObjects. It stays null until getSortedObjects runs with cleanSortedGridMap true, so
	// the first call must request a reset or the lookup on the map throws a NullPointerException.
	private static Map<String, SortedGridObjects> g_sortedGridObjectsMap = null;

	// One-column GridLayout whose columns need not be equal in width.
	public static Layout createDefaultParentViewLayout() {
		return createDefaultParentViewLayout(1);
	}

	public static Layout createDefaultParentViewLayout(int numColumns) {

		return new GridLayout(numColumns, false);
	}

	// Same grid as the one above, but with every spacing and margin set to a single pixel, for
	// tightly packed child views.
	public static Layout createDefaultParentViewLayout2(int numColumns) {

		GridLayout gl = new GridLayout();
		gl.numColumns = numColumns;
		gl.makeColumnsEqualWidth = false;
		gl.horizontalSpacing = 1;
		gl.verticalSpacing = 1;
		gl.marginBottom = 1;
		gl.marginHeight = 1;
		gl.marginLeft = 1;
		gl.marginRight = 1;
		gl.marginTop = 1;
		gl.marginWidth = 1;

		return gl;
	}

	// Returns the cached SortedGridObjects for the class being listed, building and caching it on
	// a miss. When tempModelObject is given, its class name is the key and its class drives the
	// sort; otherwise targetClass is used, defaulting to Object. For example, two calls for a Task
	// list share one SortedGridObjects until a later call passes cleanSortedGridMap true, which
	// drops every cached entry.
	public static SortedGridObjects getSortedObjects(String desiredGridId, Container screenContainer, String function,
			Class<?> targetClass, IModel listObject, ITreeObject tempModelObject, boolean cleanSortedGridMap) {

		// Starts a fresh cache; this is also the only place the map is created.
		if (cleanSortedGridMap) {
			g_sortedGridObjectsMap = new HashMap<String, SortedGridObjects>();
		}

		if (targetClass == null) {
			targetClass = new Object().getClass();
		}

		SortedGridObjects sortedGridObjects = null;

		if (tempModelObject != null) {
			sortedGridObjects = g_sortedGridObjectsMap.get(tempModelObject.getClass().getName());

			if (sortedGridObjects == null) {
				// If the list object is of another class than the row's model, a new instance of
				// the row model's class is built so favourites are looked up for that class. If
				// instantiation fails, the error is logged and the original list object is used.
				IModel listObjectToUseForFavourites = listObject;
				if (tempModelObject != null
						&& !listObject.getClass().getName().equals(tempModelObject.getClass().getName())) {
					try {
						listObjectToUseForFavourites = tempModelObject.getClass().newInstance();
					} catch (Exception e) {
						MdLog.logError(LOG, "Exception", e);
					}
				}
				sortedGridObjects = createSortedItemDescriptions(null, screenContainer, function,
						tempModelObject.getClass(), listObjectToUseForFavourites);
				g_sortedGridObjectsMap.put(tempModelObject.getClass().getName(), sortedGridObjects);
			}
		} else {
			sortedGridObjects = g_sortedGridObjectsMap.get(targetClass.getName());
			if (sortedGridObjects == null) {
				sortedGridObjects = createSortedItemDescriptions(null, screenContainer, function, targetClass,
						listObject);
				g_sortedGridObjectsMap.put(targetClass.getName(), sortedGridObjects);
			}
		}
		return sortedGridObjects;
	}

	// Takes the function's item descriptions from MdStore in their stored sort order and lets the
	// screen container re-sort them for the given grid and target class. The call chains on
	// getFunctionDetail's result without a null check, so the function must be known to MdStore.
	public static SortedGridObjects createSortedItemDescriptions(String desiredGridId, Container screenContainer,
			String function, Class<?> targetClass, IModel listObject) {

		List<ItemDescription> sortedItemDescriptions = MdStore.getFunctionDetail(function).getSortedItemDescription();

		return screenContainer.getReSortedItemDescriptions(function, desiredGridId, sortedItemDescriptions, targetClass,
				listObject);
	}

	// Loads the saved favourite options for the function at favouriteLevel and pads them with
	// blank filler items up to the largest count saved for any of the view's favourite functions,
	// so every level shows the same number of option columns. Example: the levels hold 3, 5 and 2
	// saved options and favouriteLevel is 0; the maximum is 5, so FILLER0 and FILLER1 are
	// appended. Returns null when viewObject is null, and an empty list when nothing is saved.
	public static List<Item> getFavouriteOptions(int favouriteLevel, Class<?> targetClass, IModel viewObject) {

		List<Item> favouriteOptions = null;

		if (viewObject != null) {
			int maxFavouriteOptions = 0;

			//
			// Prepare the favourites
			//
			List<String> favouriteFunctions = MdStore.getFavouriteFunctions(viewObject);

			if (favouriteFunctions != null) {
				// favouriteLevel must be a valid index into the view's favourite functions list.
				favouriteOptions = FavouriteHandler.getFavouritesOptionsFromFile(favouriteFunctions.get(favouriteLevel));

				if (favouriteOptions != null) {
					maxFavouriteOptions = favouriteOptions.size();
				}
				for (int i = 0; i < favouriteFunctions.size(); i++) {
					String favouriteFunction = favouriteFunctions.get(i);
					// The current level is already counted through its loaded list, so only the
					// other levels are read by count.
					if (i != favouriteLevel) {
						int favouriteOptionsCount = FavouriteHandler.getFavouritesOptionsFromFileCount(favouriteFunction);
						if (favouriteOptionsCount > maxFavouriteOptions) {
							maxFavouriteOptions = favouriteOptionsCount;
						}
					}
				}
			}
			if (favouriteOptions == null) {
				favouriteOptions = new ArrayList<Item>();
			}

			//
			// if current saved favourites is less than possible max favourites, add
			// fillers to the favourite options.
			//
			if (maxFavouriteOptions > 0) {
				int favouritesDifference = maxFavouriteOptions - favouriteOptions.size();
				if (favouritesDifference > 0) {
					// fill with fillers....
					for (int i = 0; i < favouritesDifference; i++) {
						Item item = new Item();
						item.setFavourite(true);
						// Ids starting with FILLER are what doImageLookup recognises as
						// placeholders, so these options get no image.
						item.setId("FILLER" + i);
						item.setValue(""); // leave it blank
						favouriteOptions.add(item);
					}
					return favouriteOptions;
				}
			}
		}
		return favouriteOptions;
	}

	// Walks up the parent chain and returns the ancestor sitting directly below a node whose class
	// simple name is TreeObject (a subclass with another name does not count). For A under B under
	// such a root, calling with A returns B. Returns null when the node has no parent or no
	// ancestor has that class name.
	public static ITreeObject getTopMostConvenientParent(ITreeObject inTreeObject) {
		ITreeObject parentTreeObject = inTreeObject.getParent();

		if (parentTreeObject != null) {
			if (parentTreeObject.getClass().getSimpleName().equals(TreeObject.class.getSimpleName())) {
				return inTreeObject;
			} else {
				parentTreeObject = MdUtil.getTopMostConvenientParent(parentTreeObject);
			}
		}
		return parentTreeObject;
	}

	public static ITreeObject getTopMostConvenientParentOld2(ITreeObject inTreeObject) {
		ITreeObject treeObject = inTreeObject.getParent();

		if (treeObject != null) {
			ITreeObject nextParentTreeObject = treeObject;
			while (nextParentTreeObject != null
					&& !nextParentTreeObject.getClass().getSimpleName().equals(TreeObject.class.getSimpleName())) {
				treeObject = treeObject.getParent();
				if (treeObject == null) {
					return nextParentTreeObject;
				}
			}
		}
		return treeObject;
	}

	// Like getTopMostConvenientParent, but when the chain ends without a TreeObject-named ancestor
	// it returns the root node itself instead of null; a node without a parent is returned
	// unchanged.
	public static ITreeObject getTopMostParent(ITreeObject inTreeObject) {

		ITreeObject treeObject = inTreeObject.getParent();
		if (treeObject != null) {
			if (treeObject.getClass().getSimpleName().equals(TreeObject.class.getSimpleName())) {
				return inTreeObject;
			} else {
				return getTopMostParent(treeObject);
			}
		} else {
			return inTreeObject;
		}
	}

	// Right-pads input with spaces to outputLength, e.g. "AB" and 5 give "AB   ". Longer input is
	// returned as is because a negative filler count runs the loop zero times; input must not be
	// null.
	public static String getExactLengthString(String input, int outputLength) {

		int fillerLength = outputLength - input.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fillerLength; i++) {
			sb.append(" ");
		}
		return input + sb.toString();
	}

	// Same ordering with no fields forced to be visible.
	public static Field[] getFieldsInSortOrderVisibleFirst(Operation operation) {
		return getFieldsInSortOrderVisibleFirst(operation, null);
	}

	// Builds the detail field list in the order of the function's FLDS grid: first each visible
	// field (or one named in overwriteVisibleToTrueFields) as a copy, then the operation's custom
	// fields, then the hidden fields. Detail fields whose id no FLDS row names are left out. Type,
	// length, decimals and sort sequence come from the matching row's item description and are
	// written onto the SCREEN container's own field before it is copied, so the operation is
	// changed too.
	public static Field[] getFieldsInSortOrderVisibleFirst(Operation operation,
			List<String> overwriteVisibleToTrueFields) {

		// The FUNCTION value in the GLOBAL container picks which function definition supplies the
		// field order.
		String function = operation.getContainer("GLOBAL").getFieldValue("FUNCTION");

		List<Field> detailFields = operation.getContainer("SCREEN").getFields();

		List<Field> customDetailFields = operation.getCustomFieldsAsList();

		List<Row> functionFields = MdStore.getFunctionDetail(function).getOperation().getContainer("SCREEN")
				.getGrid("FLDS").getRows().getRows();

		Vector<Field> orderedFields = new Vector<Field>();
		Vector<Field> notVisibleFields = new Vector<Field>();

		// just fill up field list according to fieldnames in functions item
		// descriptions
		next_field: for (Row row : functionFields) {

			ItemDescription itemDesc = row.getItemDescription();

			String fldnam = itemDesc.getFLDNAM();
			String fldtyp = itemDesc.getFLDTYP();
			int fldlen = itemDesc.getFLDLEN();
			int flddec = itemDesc.getFLDDEC();
			int fldsrt = itemDesc.getFLDSRT();

			// The labelled continue stops at the first detail field whose id matches the row's
			// FLDNAM ignoring case, so a later field with the same id is never used for that row.
			for (Field field : detailFields) {
				if (fldnam.equalsIgnoreCase(field.getId())) {
					if (field.canVisible() || (overwriteVisibleToTrueFields != null && overwriteVisibleToTrueFields.contains(fldnam))) {
						field.setType(fldtyp);
						field.setLength(fldlen);
						field.setDecimals(flddec);
						field.setSortSequence(fldsrt);
						operation.setException(field);

						// Fields of type T get their value turned into the full time form before
						// they are copied.
						if (field.getType().equals("T")) {
							field.setValue(DateTimeUtil.toFullTime(field.getValue()));
						}
						orderedFields.add(new Field(field));
					} else {
						// Hidden fields are kept as the original objects, not copies, and do not
						// receive the attribute updates above.
						notVisibleFields.add(field);
					}
					continue next_field;
				}
			}
		}

		for (Field customField : customDetailFields) {
			orderedFields.add(customField);
		}

		for (Field field : notVisibleFields) {
			orderedFields.add(field);
		}

		Field[] returnFields = new Field[orderedFields.size()];
		orderedFields.copyInto(returnFields);

		return returnFields;
	}

	// Returns a fresh pair of date fields with DATMIN before DATMAX; the LinkedHashMap keeps that
	// insertion order for callers that iterate it.
	public static Map<String, Field> createDateMinMaxFields() {
		Map<String, Field> dateMinMaxFields = new LinkedHashMap<String, Field>();
		Field field = new Field("DATMIN", "Minimum Date", "0", "true", "true", "D", 10);
		dateMinMaxFields.put("DATMIN", field);
		field = new Field("DATMAX", "Maximum Date", "0", "true", "true", "D", 10);
		dateMinMaxFields.put("DATMAX", field);
		return dateMinMaxFields;
	}

	// Returns copies of the fields in the same length and order, each copy's value passed through
	// MdStore.prepareResponseForOutputOnScreen.
	public static Field[] clone2(Field[] fieldsToClone) {
		Field[] clonedFields = new Field[fieldsToClone.length];

		for (int i = 0; i < fieldsToClone.length; i++) {
			clonedFields[i] = new Field(fieldsToClone[i]);

			clonedFields[i].setValue(MdStore.prepareResponseForOutputOnScreen(clonedFields[i].getValue()));
		}
		return clonedFields;
	}

	// Compares the two lists position by position and returns true at the first editable entry,
	// judged by the edit list's editable flag, whose value differs. orderedEditList must be at
	// least as long as orderedList, and edit values must be non-null since equals is called on
	// them. Non-editable positions never count as changes.
	public static boolean listChanged(List<Field> orderedList, List<Field> orderedEditList) {
		for (int i = 0; i < orderedList.size(); i++) {

			if (Boolean.parseBoolean(orderedEditList.get(i).getEditable())) {
				String editValue = orderedEditList.get(i).getValue();
				String originalValue = orderedList.get(i).getValue();

				if (!editValue.equals(originalValue)) {
					return true;
				}
			}
		}
		return false;
	}

	// Array form of listChanged, with the same positional rules.
	public static boolean listChanged1(Field[] orderedFieldArray, Field[] orderedEditFieldArray) {

		for (int i = 0; i < orderedFieldArray.length; i++) {
			if (Boolean.parseBoolean(orderedEditFieldArray[i].getEditable())) {
				if (!orderedEditFieldArray[i].getValue().equals(orderedFieldArray[i].getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	// Matches fields by id instead of position, so the two lists may be in different orders;
	// editability is taken from the original list's canEdit. An original field with no same-id
	// edit field is not counted.
	public static boolean listChangedNew(List<Field> orderedList, List<Field> orderedEditList) {

		for (Field field : orderedList) {
			if (field.canEdit()) {
				for (Field field2 : orderedEditList) {
					if (field.getId().equals(field2.getId())) {
						if (!field.getValue().equals(field2.getValue())) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	// Returns the ids of editable fields whose value changed, comparing positions as in
	// listChanged1. It returns null, not an empty list, both when nothing changed and when
	// orderedFieldArray is null, so callers must check for null.
	public static List<String> listChanged2(Field[] orderedFieldArray, Field[] orderedEditFieldArray) {

		List<String> changedFields = new ArrayList<String>();
		if (orderedFieldArray != null) {
			for (int i = 0; i < orderedFieldArray.length; i++) {
				if (Boolean.parseBoolean(orderedEditFieldArray[i].getEditable())) {
					if (!orderedEditFieldArray[i].getValue().equals(orderedFieldArray[i].getValue())) {
						changedFields.add(orderedFieldArray[i].getId());
					}
				}
			}
		}
		if (changedFields.isEmpty()) {
			changedFields = null;
		}
		return changedFields;
	}

	// True when any original value differs from the current value of the same-keyed field. A key
	// missing from objectFields throws inside the try, is logged and then skipped, as is any field
	// whose current value is null.
	public static boolean valuesChanged(Map<String, String> originialValues, Map<String, Field> objectFields) {

		if (originialValues != null) {
			for (String key : originialValues.keySet()) {
				String originalValue = originialValues.get(key);
				String dialogFieldValue = null;
				try {
					dialogFieldValue = objectFields.get(key).getValue();
				} catch (Exception e) {
					MdLog.logError(LOG, "!!! CHECK some field screwup !!!!!!", e);
				}

				if (dialogFieldValue != null) {
					if (!originalValue.equals(dialogFieldValue)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// Lists the keys whose current field value differs from the original. The password key is
	// treated apart: a blank new value means the password was left as is, and its values are
	// masked in the log. Every key in originialValues must exist in objectFields, since the lookup
	// is not guarded here. Example: originals host=A and password=x, with fields host=B and
	// password blank, give [host].
	public static List<String> getChangedFieldIds(Map<String, String> originialValues, Map<String, Field> objectFields) {

		List<String> changedFieldIds = new ArrayList<String>();

		if (originialValues != null) {
			for (String key : originialValues.keySet()) {
				String originalValue = originialValues.get(key);
				String dialogFieldValue = objectFields.get(key).getValue();

				MdLog.logInfo(LOG, "");
				MdLog.logInfo(LOG, "Compare values <<<<<<<<<<<<==========");
				MdLog.logInfo(LOG, "key:            " + key);
				MdLog.logInfo(LOG, "Original value: " + (key.equals("password") ? "********" : originalValue));
				MdLog.logInfo(LOG, "Dialog   value: " + (key.equals("password") ? "********" : dialogFieldValue));
				MdLog.logInfo(LOG, "Compare values >>>>>>>>>>>>==========");
				MdLog.logInfo(LOG, "");

				if (key.equals("password")) {
					if (!dialogFieldValue.trim().equals("")) {
						if (!originalValue.equals(dialogFieldValue)) {
							MdLog.logInfo(LOG, "DIRTY");
							MdLog.logInfo(LOG, "New Password set >>>>>>>>>>>>  DIRTY");
							changedFieldIds.add(key);
						}
					}
				} else {
					if (!originalValue.equals(objectFields.get(key).getValue())) {
						MdLog.logInfo(LOG, "DIRTY");
						MdLog.logInfo(LOG, "Compare values >>>>>>>>>>>>  DIRTY");
						changedFieldIds.add(key);
					}
				}
			}
		}
		return changedFieldIds;
	}

	// Same comparison as getChangedFieldIds, but returns true at the first difference instead of
	// collecting keys.
	public static boolean valuesChangedRepository(Map<String, String> originialValues, Map<String, Field> objectFields) {

		if (originialValues != null) {
			for (String key : originialValues.keySet()) {
				String originalValue = originialValues.get(key);
				String dialogFieldValue = objectFields.get(key).getValue();

				MdLog.logInfo(LOG, "");
				MdLog.logInfo(LOG, "Compare values <<<<<<<<<<<<==========");
				MdLog.logInfo(LOG, "key:            " + key);
				MdLog.logInfo(LOG, "Original value: " + (key.equals("password") ? "********" : originalValue));
				MdLog.logInfo(LOG, "Dialog   value: " + (key.equals("password") ? "********" : dialogFieldValue));
				MdLog.logInfo(LOG, "Compare values >>>>>>>>>>>>==========");
				MdLog.logInfo(LOG, "");

				if (key.equals("password")) {
					if (!dialogFieldValue.trim().equals("")) {
						if (!originalValue.equals(dialogFieldValue)) {
							MdLog.logInfo(LOG, "DIRTY");
							MdLog.logInfo(LOG, "New Password set >>>>>>>>>>>>  DIRTY");
							return true;
						}
					}
				} else {
					if (!originalValue.equals(objectFields.get(key).getValue())) {
						MdLog.logInfo(LOG, "DIRTY");
						MdLog.logInfo(LOG, "Compare values >>>>>>>>>>>>  DIRTY");
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	// Copies the list into a HashSet, so items equal by Item.equals collapse into one and the list
	// order is lost.
	public static Set<Item> extractToItemVector(List<Item> itemsList) {

		Set<Item> itemVector = new HashSet<Item>();
		Iterator<Item> itemIt = itemsList.iterator();
		while (itemIt.hasNext()) {
			Item item = itemIt.next();
			itemVector.add(item);
		}
		return itemVector;
	}

	// Wraps each field as an Item in a new row numbered rowNr, in the collection's iteration
	// order.
	public static Row getFieldsAsRow1(Collection<Field> fields, int rowNr) {
		Row row = new Row(rowNr);
		for (Field field : fields) {
			Item item = new Item(field);
			row.add(item);
		}
		return row;
	}

	// Splits text into rows of at most lineLength characters, each holding an editable value item
	// and a hidden break item that is true where the line ended on a newline or at the end of the
	// text. With rowLength -1, rows are made until the text is used up; with rowLength 1 or more,
	// exactly that many rows are made, padded with empty rows. Example: "abcdefgh" with lineLength
	// 5 and rowLength -1 gives "abcde" (false) and "fgh" (true); with rowLength 3 a third empty
	// row (true) follows.
	public static List<Row> injectText(String text, String valueFieldName, String breakFieldName, int lineLength, int rowLength) {

		List<Row> textRows = new ArrayList<Row>();

		String availableText = text;

		int restlength = availableText.length();
		String currentText = "";

		int newlinePosition = 0;
		boolean hasNewline = false;
		Item lineItem = new Item();
		Item breakItem = new Item();

		int rowCounter = 1;
		do {
			if (restlength > (lineLength - 1)) {
				currentText = availableText.substring(0, lineLength);
			} else if (restlength == 0) {
				currentText = "";
			} else {
				currentText = availableText.substring(0, availableText.length());
			}

			// A newline inside the window ends the line there; the newline itself is consumed and
			// the break item becomes true. Example: ab\ncd with lineLength 5 gives "ab" and then
			// "cd".
			if (currentText.contains("\n")) {
				hasNewline = true;
				newlinePosition = currentText.indexOf("\n");
				currentText = availableText.substring(0, newlinePosition);
				availableText = availableText.substring(newlinePosition + 1);
			} else {
				hasNewline = false;
				if (availableText.length() > (lineLength - 1)) {
					availableText = availableText.substring(lineLength);
				} else {
					// The last piece of the text always counts as a line end.
					availableText = "";
					hasNewline = true;
				}
			}
			// When the line ends with a space, another space is put at the start of the remaining
			// text, so the next line begins with a space.
			if (currentText.endsWith(" ")) {
				availableText = " " + availableText;
			}
			// When a line exactly fills lineLength and the rest starts with \r, the next two
			// characters (a \r\n pair) are skipped and the line counts as ended by a break.
			if (currentText.length() == lineLength && availableText.startsWith("\r")) {
				hasNewline = true;
				availableText = availableText.substring(2);
			}

			try {
				Row row = new Row();
				row.setNr(rowCounter);

				lineItem = new Item();
				lineItem.setId(valueFieldName);
				lineItem.setEditable("true");
				lineItem.setValue(currentText);
				row.add(lineItem);

				breakItem = new Item();
				breakItem.setId(breakFieldName);
				breakItem.setValue(String.valueOf(hasNewline));
				breakItem.setVisible("false");
				breakItem.setEditable("false");

				row.add(breakItem);
				textRows.add(row);
			} catch (Exception e) {
				MdLog.logError(e);
			}

			restlength = availableText.length();
			rowCounter++;
		}
		while (rowCounter < rowLength + 1 || (rowLength == -1 && restlength > 0));
		return textRows;
	}

	// Splits text into Key entries named valueFieldName, each holding at most rowTextLength
	// characters, with no newline handling. Example: "abcdefg" with 3 gives abc, def and g. Empty
	// text still yields one Key with an empty value, since the loop body runs once before the
	// check.
	public static List<Key> injectText(String text, String valueFieldName, int rowTextLength) {
		List<Key> mdlineKeys = new ArrayList<Key>();

		String availableText = text;

		int restlength = availableText.length();
		String currentText = "";
		Item lineItem = new Item();

		do {
			if (restlength > (rowTextLength - 1)) {
				currentText = availableText.substring(0, rowTextLength);
			} else if (restlength == 0) {
				currentText = "";
			} else {
				currentText = availableText.substring(0, availableText.length());
			}
			availableText = availableText.substring(currentText.length());
			try {
				Key mdlineKey = new Key(valueFieldName, currentText);
				mdlineKeys.add(mdlineKey);
			} catch (Exception e) {
				MdLog.logError(e);
			}

			restlength = availableText.length();
		}
		while (restlength > 0);
		return mdlineKeys;
	}

	// Splits the trimmed text into parts of at most g_defaultMaxLength (6000) characters. Each
	// part keeps an HTML form with apostrophes written as &#39; and a plain-text form. Empty input
	// still gives one empty entry.
	public static List<DescriptionText> generateDescriptionTextList(String richTextValue) {

		String workTextValue = richTextValue.trim();

		List<DescriptionText> descriptionTexts = new ArrayList<DescriptionText>();
		String partString = null;

		while (workTextValue.length() > 0) {
			DescriptionText descriptionText = new DescriptionText();
			partString = null;
			if (workTextValue.length() > MdUtil.g_defaultMaxLength) {
				partString = workTextValue.substring(0, MdUtil.g_defaultMaxLength);
			} else {
				partString = workTextValue;
			}
			workTextValue = workTextValue.substring(partString.length());

			// The plain form is made from the part before apostrophe escaping, so only the rich
			// form carries the entity.
			String partStringRt = partString.replace("'", "&#39;");
			descriptionText.setRtlineOrig(partStringRt);

			descriptionText.setMdlineOrig(MdUtil.cleanText(partString));
			descriptionTexts.add(descriptionText);
		}

		if (descriptionTexts.isEmpty() || descriptionTexts.size() == 0) {
			DescriptionText descriptionText = new DescriptionText();
			descriptionText.setMdlineOrig("");
			descriptionText.setRtlineOrig("");
			descriptionTexts.add(descriptionText);
		}

		return descriptionTexts;
	}

	// Converts HTML to plain text while keeping line structure. A two-character text marker
	// (backslash and n) is put before every br and p element, the document is serialised, each
	// marker is turned into a real newline, and Jsoup.clean with an empty whitelist strips all
	// remaining tags. Null input gives an empty string.
	public static String cleanTextPreserveNewlines(String htmlText) {
		String cleanText = "";
		if (htmlText != null) {
			Document document = Jsoup.parse(htmlText);

			Document.OutputSettings outputSettings = new Document.OutputSettings();
			// Pretty printing is off so jsoup adds no indentation or line breaks of its own next
			// to the marker-made newlines.
			outputSettings.prettyPrint(false);
			document.outputSettings(outputSettings);
			// A text marker is inserted here rather than a newline; the replaceAll after
			// serialising turns each marker into a newline.
			document.select("br").before("\\n");
			document.select("p").before("\\n");
			String str = document.html();
			cleanText = str.replaceAll("\\\\n", "\n");
			cleanText = Jsoup.clean(cleanText, "", Whitelist.none(), outputSettings);
			MdLog.logDebug(LOG, "html: " + htmlText);
			MdLog.logDebug(LOG, "clean: " + cleanText);
		}
		return cleanText;
	}

	// Removes line breaks and hidden spans (display:none), and drops empty paragraphs (&nbsp;
	// only). Returns only the body's inner HTML. The input must not be null.
	public static String cleanTextRt(String htmlText) {
		String cleanText = null;
		MdLog.logDebug(LOG, "cleanTextRt IN: " + htmlText);
		cleanText = htmlText.replace("\n", "");
		cleanText = cleanText.replace("\r", "");
		Document document = Jsoup.parse(cleanText);
		document.select("span[style*=display:none]").remove();
		htmlText = document.body().html();
		String body = htmlText;
		// Only paragraphs serialised as exactly this text are removed; a paragraph with attributes
		// or extra spaces around the entity stays.
		body = body.replace("<p>&nbsp;</p>", "");
		cleanText = body;
		MdLog.logDebug(LOG, "return cleanText OUT: " + cleanText);
		return cleanText;
	}

	// Turns HTML into plain text with jsoup's HtmlToPlainText formatter after removing spans
	// hidden with display:none, and drops one leading newline if present. Null input gives an
	// empty string.
	public static String cleanText(String htmlText) {
		String cleanText = "";
		if (htmlText != null) {
			Document document = Jsoup.parse(htmlText);
			document.select("span[style*=display:none]").remove();
			cleanText = new HtmlToPlainText().getPlainText(document);
			if (cleanText.startsWith("\n")) {
				cleanText = cleanText.substring(1);
			}
			MdLog.logDebug(LOG, "cleanText: " + cleanText);
		}
		return cleanText;
	}

	// Maps fields by id in list order. A later field with an id already present replaces the
	// earlier value but keeps the earlier position, as LinkedHashMap does on re-insertion.
	public static LinkedHashMap<String, Field> getAsFieldsMap(List<Field> singleFields) {
		LinkedHashMap<String, Field> singleFieldsMap = new LinkedHashMap<String, Field>();

		Iterator<Field> iterator = singleFields.iterator();
		while (iterator.hasNext()) {
			Field field = iterator.next();
			singleFieldsMap.put(field.getId(), field);
		}
		return singleFieldsMap;
	}

	// Copies every field whose isCustom is false into a new list, keeping their order.
	public static List<Field> asList(Field[] orderedEditList) {
		List<Field> fields = new ArrayList<Field>();

		for (int i = 0; i < orderedEditList.length; i++) {
			if (!orderedEditList[i].isCustom()) {
				fields.add(new Field(orderedEditList[i]));
			}
		}
		return fields;
	}

	// Treats null, empty, a value starting with a blank, or exactly "0" as empty; for example "
	// 12" counts as empty but "00" does not.
	public static boolean isEmptyStringField(String value) {
		if (value == null || value.length() <= 0 || value.startsWith(" ") || "0".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	// Uses the same rules as isEmptyStringField.
	public static boolean isEmptyNumberField(String value) {
		if (value == null || value.length() <= 0 || value.startsWith(" ") || "0".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	// True as soon as any child compares equal to the file information; an empty array gives
	// false.
	public static boolean checkDuplicateFileInformation(TreeObject[] children, IFileInformation fileInformation) {

		for (TreeObject child : children) {
			if (fileInformation.compareEqual(child)) {
				return true;
			}
		}
		return false;
	}

	// Creates a new object of the model's own class through its no-argument constructor and
	// carries over only the session id. Returns null when the class cannot be instantiated.
	public static IModel getNewInstance(IModel modelObject) {

		IModel model = null;
		try {
			model = modelObject.getClass().newInstance();
			model.setSessionId(modelObject.getSessionId());
		} catch (InstantiationException e) {
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		}
		return model;
	}

	// Saves and unlocks the object identified by its MDREQN field through a new
	// ConnectionController on the object's session.
	public static void saveAndReleaseLock(IModel object) {
		new ConnectionController().saveAndReleaseLock(object.getSessionId(), object.getFieldValue("MDREQN"));
	}

	// Unlocks the MDREQN-identified object; any failure is ignored, so callers can release without
	// handling errors.
	public static void releaseLock(IModel object) {
		try {
			new ConnectionController().releaseLock(object.getSessionId(), object.getFieldValue("MDREQN"));
		} catch (Exception e) {
			;
		}
	}

	// Clears the error state of every field, then marks only the fields whose id equals the
	// validation's id with its message.
	public static void attachError(ValidationReturn validationReturn, Field[] orderedEditFieldArray) {

		String fieldId = null;
		try {
			for (int i = 0; i < orderedEditFieldArray.length; i++) {
				Field editField = orderedEditFieldArray[i];
				editField.setExceptionText(null);
				editField.setHasError(false);
				if (editField.getId().equals(validationReturn.getId())) {
					editField.setExceptionText(validationReturn.getValidationMessage());
					editField.setHasError(true);
				}
			}
		} catch (Exception e) {
			MdLog.logWarning("fieldId: " + fieldId, e);
		}
	}

	public static String removePasswords(String xmlRequestString) {
		String returnString = xmlRequestString;
		int passwordPos = xmlRequestString.indexOf("password");

		return returnString;
	}

	// Copies related values from the chosen proposal model onto the control as widget data.
	// OTHER_CONTENT_TO_SET maps a field name to further field names; for the entry matching the
	// control's fieldName data (ignoring case), each named value is stored under its own name.
	// moveOtherContentToModel later reads those same data keys back from a Text.
	public static void setOtherContent(IModel proposalModel, Control control) {

		Map<String, List<String>> otherContentToSet = proposalModel.getOTHER_CONTENT_TO_SET();

		if (otherContentToSet != null) {

			String controlFieldName = (String) control.getData("fieldName");

			Set<String> keys = otherContentToSet.keySet();
			for (String key : keys) {

				if (key.equalsIgnoreCase(controlFieldName)) {
					List<String> fieldNamesToSet = otherContentToSet.get(key);

					for (String fieldNameToSet : fieldNamesToSet) {
						control.setData(fieldNameToSet, proposalModel.getFieldValue(fieldNameToSet));
					}
				}
			}
		}
	}

	// Reverse of setOtherContent: for the Text's model and fieldName data, collects each related
	// value stored on the widget into a map. A Text without model data gives an empty map; any
	// failure is logged and the entries collected so far are returned.
	public static Map<String, String> moveOtherContentToModel(Text text) {
		Map<String, String> otherContentToModel = new HashMap<String, String>();

		try {

			IModel model = (IModel) text.getData("model");
			if (model != null) {
				Map<String, List<String>> otherContentToSet = model.getOTHER_CONTENT_TO_SET();

				if (otherContentToSet != null) {
					String controlFieldName = (String) text.getData("fieldName");

					Set<String> keys = otherContentToSet.keySet();
					for (String key : keys) {

						if (key.equalsIgnoreCase(controlFieldName)) {
							List<String> fieldNamesToSet = otherContentToSet.get(key);

							for (String fieldNameToSet : fieldNamesToSet) {
								otherContentToModel.put(fieldNameToSet, (String) text.getData(fieldNameToSet));
							}
						}
					}
				}
			}
			return otherContentToModel;
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			return otherContentToModel;
		}
	}

	// Fills model.getList() with one new model per row of the response's grid, each holding that
	// row's items ordered by the function's sorted item descriptions, and sets the model's
	// headers. The list is appended to, not cleared; an error part way through is logged and
	// leaves the rows already added.
	public static void fillGridAsListInModel(IModel model, String desiredGridId) {
		try {
			Operation operation = model.getResponseOperation();
			Container container = operation.getContainer("SCREEN");

			String function = model.getDETAIL_FUNCTION();

			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(desiredGridId, container, function,
					null, model);

			model.setHeaders(sortedGridObjects.getSortedHeaders());
			Grid grid = container.getGrid(desiredGridId);
			List<Row> rows = grid.getRows().getRows();
			IModel tempModel = null;
			for (Row row : rows) {
				tempModel = model.getClass().newInstance();
				tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
				model.getList().add(tempModel);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	public static String getMethodName(int traceBackLevels) {
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		int i = 0;
		for (StackTraceElement stackTraceElement : stacktrace) {
			MdLog.logDebug(LOG, "Element: " + i);
			MdLog.logDebug(LOG, stackTraceElement.getClassName());
			MdLog.logDebug(LOG, stackTraceElement.getFileName());
			MdLog.logDebug(LOG, "" + stackTraceElement.getLineNumber());
			MdLog.logDebug(LOG, stackTraceElement.getMethodName());
			MdLog.logDebug(LOG, stackTraceElement.getClass().getName());
			i++;
		}

		StackTraceElement e = stacktrace[1];// coz 0th will be getStackTrace so 1st
		return e.getMethodName();
	}

	// True for a java.io.File or an Eclipse project, folder or file resource; anything else,
	// including null, gives false.
	public static boolean checkIfWorkspace(Object object) {
		if (object instanceof File) {
			return true;
		}
		if (object instanceof IProject) {
			return true;
		}
		if (object instanceof IFolder) {
			return true;
		}
		if (object instanceof IFile) {
			return true;
		}
		if (object instanceof File) {
			return true;
		}
		return false;
	}

	public static void resizeTableColumns(final TableViewer tableViewer) {
		resizeTableColumns(tableViewer, null);
	}

	// Packs table columns to their content on the UI thread through asyncExec, so the call may
	// come from any thread. With columnIdsToUpdate null every column is packed; otherwise only
	// columns whose fieldName data is in the list are packed, and columns without that data are
	// skipped.
	public static void resizeTableColumns(final TableViewer tableViewer, final List<String> columnIdsToUpdate) {
		if (tableViewer != null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// the table may be closed before the packing runs (a dialog or editor closed at once)
					if (tableViewer.getTable().isDisposed()) {
						return;
					}
					TableColumn[] tableColumns = tableViewer.getTable().getColumns();

					for (TableColumn tableColumn : tableColumns) {
						if (columnIdsToUpdate != null) {
							if (tableColumn.getData("fieldName") != null) {
								String columnId = (String) tableColumn.getData("fieldName");
								if (columnIdsToUpdate.contains(columnId)) {
									tableColumn.pack();
								}
							}
						} else {
							tableColumn.pack();
						}
					}
				}
			});
		}
	}

	// Packs every tree column to its content on the UI thread through asyncExec.
	public static void resizeTreeColumns(final TreeViewer treeViewer) {
		if (treeViewer != null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					TreeColumn[] treeColumns = treeViewer.getTree().getColumns();

					for (TreeColumn treeColumn : treeColumns) {
						treeColumn.pack();
					}
				}
			});
		}
	}

	// Returns the value of the first item whose id equals functionId, or null when the list is
	// null or has no match.
	public static String getItemValue(List<Item> optionlistItems, String functionId) {
		if (optionlistItems != null) {
			for (Item optionItem : optionlistItems) {
				if (optionItem.getId().equals(functionId)) {
					return optionItem.getValue();
				}
			}
		}
		return null;
	}

	// Seeds default favourites for three list functions, writing each only when nothing is saved
	// for it yet, so a user's own choice is not overwritten here.
	public static void initializeFavourites() {
		String function = "C.OBJ.LST";
		List<Item> favouriteOptions = FavouriteHandler.getFavouritesOptionsFromFile(function);
		if (favouriteOptions == null) {
			favouriteOptions = new ArrayList<Item>();
			favouriteOptions.add(Item.VIEW_ITEM);
			favouriteOptions.add(Item.EDIT_ITEM);
			FavouriteHandler.saveFavourites(function, favouriteOptions);
		}
		function = "C.HSTO.LST";
		favouriteOptions = FavouriteHandler.getFavouritesOptionsFromFile(function);
		if (favouriteOptions == null) {
			favouriteOptions = new ArrayList<Item>();
			favouriteOptions.add(Item.ARC_ITEM);
			FavouriteHandler.saveFavourites(function, favouriteOptions);
		}
		function = "X.SRCS.LST";
		favouriteOptions = FavouriteHandler.getFavouritesOptionsFromFile(function);
		if (favouriteOptions == null) {
			favouriteOptions = new ArrayList<Item>();
			favouriteOptions.add(Item.VIEW_ITEM);
			favouriteOptions.add(Item.COMP_ITEM);
			FavouriteHandler.saveFavourites(function, favouriteOptions);
		}
	}

	public static void doRowRefresh(Object selectedTreeItems, String listViewId, String listViewSecondaryId) {
		doRowRefresh(selectedTreeItems, listViewId, listViewSecondaryId, null);
	}

	// Refreshes rows in a list view after an action on tree items. The first selected item's model
	// type and the view id decide: a known view refreshes only the selected rows through
	// refreshSpecial, and only when the selection type fits it (objects fit every known view,
	// projects only the project view, and so on). Any other view id gets a full refresh.
	// objectsToProcess, when given, limits the rows to those isObjectToProcess accepts.
	public static void doRowRefresh(Object selectedTreeItems, String listViewId, String listViewSecondaryId,
			List<IModel> objectsToProcess) {

		boolean isObject = false;
		boolean isProject = false;
		boolean isRFP = false;
		boolean isTask = false;
		boolean isSubtask = false;

		boolean isObjectView = false;
		boolean isProjectView = false;
		boolean isRFPView = false;
		boolean isTaskView = false;
		boolean isSubtaskView = false;

		boolean itemDisposed = false;
		boolean doRefreshView = false;
		IMdView listView = null;

		IModel firstSelectedObjectModel = null;
		List<IModel> selectedObjectModels = new ArrayList<IModel>();

		TreeItem firstSelectedTreeItem = null;
		TreeItem[] currentSelectedTreeItems = null;
		try {
			if (selectedTreeItems != null) {
				// The selection arrives as Object and must be a TreeItem array; a failure while
				// reading it is logged at debug level, and if no model was collected no refresh
				// happens.
				currentSelectedTreeItems = (TreeItem[]) selectedTreeItems;
				firstSelectedTreeItem = currentSelectedTreeItems[0];
				if (firstSelectedTreeItem.isDisposed()) {
					itemDisposed = true;
				}
				firstSelectedObjectModel = (IModel) firstSelectedTreeItem.getData();
				if (firstSelectedObjectModel instanceof MdObject) {
					isObject = true;
				} else if (firstSelectedObjectModel instanceof Project) {
					isProject = true;
				} else if (firstSelectedObjectModel instanceof RFP) {
					isRFP = true;
				} else if (firstSelectedObjectModel instanceof Task) {
					isTask = true;
				} else if (firstSelectedObjectModel instanceof Subtask) {
					isSubtask = true;
				}

				if (objectsToProcess != null) {
					for (TreeItem treeItem : currentSelectedTreeItems) {
						if (isObjectToProcess(objectsToProcess, treeItem)) {
							selectedObjectModels.add((IModel) treeItem.getData());
						}
					}
				} else {
					for (TreeItem treeItem : currentSelectedTreeItems) {
						selectedObjectModels.add((IModel) treeItem.getData());
					}
				}
			}
		} catch (Exception e) {
			MdLog.logDebug(LOG, "selectedTreeItem issue: " + e.getLocalizedMessage());
		}

		if (!selectedObjectModels.isEmpty() || selectedObjectModels.size() > 0) {
			if (listViewId.equals("com.md.mdcms.views.MdObjectView")) {
				isObjectView = true;
				if (isObject) {
					doRefreshView = true;
				}
			} else if (listViewId.equals("com.md.mdcms.views.MdProjectView")) {
				isProjectView = true;
				if (isObject || isProject) {
					doRefreshView = true;
				}
			} else if (listViewId.equals("com.md.mdcms.views.MdRFPView")) {
				isRFPView = true;
				if (isObject || isRFP) {
					doRefreshView = true;
				}
			} else if (listViewId.equals("com.md.mdcms.views.MdTaskView")) {
				isTaskView = true;
				if (isObject || isTask) {
					doRefreshView = true;
				}
			} else if (listViewId.equals("com.md.mdcms.views.MdSubtaskView")) {
				isSubtaskView = true;
				if (isObject || isSubtask) {
					doRefreshView = true;
				}
			}

			if (isObjectView || isProjectView || isRFPView || isTaskView || isSubtaskView) {
				if (!itemDisposed) {
					if (isObject || doRefreshView) {
						listView = ViewController.findView(listViewId, listViewSecondaryId);
						if (listView != null) {
							listView.refreshSpecial(currentSelectedTreeItems, selectedObjectModels);
						}
					} else if (isObject && isRFPView) {
						listView = ViewController.findView(listViewId, listViewSecondaryId);
						if (listView != null) {
							List<IModel> rfps = new ArrayList<IModel>();
							for (IModel iModel : selectedObjectModels) {
								ITreeObject treeObject = (ITreeObject) iModel;
								rfps.add(treeObject.getParent());
							}
							listView.refreshSpecial(currentSelectedTreeItems, rfps);
						}
					}
				}
			} else {
				listView = ViewController.findView(listViewId, listViewSecondaryId);
				if (listView != null) {
					listView.refresh();
				}
			}
		}
	}

	// Accepts a tree item when some object in the list has the same MDREQN value and its REFRESH
	// field is true; every object in the list must have an MDREQN value.
	private static boolean isObjectToProcess(List<IModel> objectsToProcess, TreeItem treeItem) {
		IModel treeObject = (IModel) treeItem.getData();

		for (IModel objectToProcess : objectsToProcess) {
			if (objectToProcess.getFieldValue("MDREQN").equals(treeObject.getFieldValue("MDREQN"))) {
				if (objectToProcess.isFieldValue("REFRESH")) {
					return true;
				}
			}
		}
		return false;
	}

	// Debug aid active only in TEST mode: logs the contributors and every configuration attribute
	// of the popupMenus extension point.
	public static void showExtensions() {
		if (MdPlugin.TEST) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint point = registry.getExtensionPoint("org.eclipse.ui.popupMenus");
			IContributor contributor = point.getContributor();

			MdLog.logDebug(LOG, "Contributor: " + contributor.getName());
			IExtension[] extensions = point.getExtensions();
			for (IExtension extension : extensions) {
				contributor = extension.getContributor();
				MdLog.logDebug(LOG, "Contributor: " + contributor.getName());
			}

			if (point != null) {
				IConfigurationElement[] configurationElements = point.getConfigurationElements();
				for (IConfigurationElement iConfigurationElement : configurationElements) {
					MdLog.logDebug(LOG, "Name: " + iConfigurationElement.getName());
					for (String attName : iConfigurationElement.getAttributeNames()) {
						MdLog.logDebug(LOG,
								"attName: " + attName + " / val: " + iConfigurationElement.getAttribute(attName));
						if (iConfigurationElement.getAttribute(attName).contains("xanalysis")) {
							MdLog.logDebug(LOG, "STOP");
						}
					}
				}
			}
			MdLog.logDebug(LOG, "end extensions");
		}
	}

	/**
	 * @param timeStart The start time
	 * @param text      The text to show along
	 * @return System.currentTimeMillis() for the next start time
	 */
	public static long showTime(Logger LOG, long timeStart, String text) {
		// Logging is skipped unless LOG_INFO is set, but a fresh timestamp is returned either way,
		// so callers can chain t = showTime(LOG, t, "step") to time each step from the one before.
		if (MdPlugin.LOG_INFO) {
			long timeSplit = System.currentTimeMillis();
			MdLog.logInfo("====================== TIME ==============================");
			MdLog.logInfo(LOG, text + ": " + (timeSplit - timeStart) + " milliseconds");
			MdLog.logInfo("====================== TIME ==============================");
		}
		return System.currentTimeMillis();
	}

	// Looks up the part name registered for the view id and otherwise uses the text after the last
	// dot, e.g. com.md.mdcms.views.MdTaskView gives MdTaskView. A null or blank id without a
	// mapping gives null; an exception gives the word View.
	public static String getViewName(String listViewId) {
		try {
			String viewPartName = MdStore.getViewIdToPartNameMap().get(listViewId);
			if (viewPartName == null) {
				if (listViewId != null && !listViewId.trim().equals("")) {
					viewPartName = listViewId.substring(listViewId.lastIndexOf(".") + 1, listViewId.length());
				}
			}
			return viewPartName;
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			return "View";
		}
	}

	// COMPARE_ITEM_VERSION 1 selects CompareItem1; any other value gives CompareItem2.
	public static ICompareItem createCompareItem() {
		if (MdPlugin.COMPARE_ITEM_VERSION == 1) {
			return new CompareItem1();
		}
		return new CompareItem2(); // default
	}

	// Checks whether MdPlugin.OS contains the substring win; the match is case-sensitive.
	public static boolean isWindows() {
		if (MdPlugin.OS.indexOf("win") >= 0) {
			return true;
		}
		return false;
	}

	// Only logs which OS family MdPlugin.OS matches, testing win, mac, the Unix names and sunos in
	// that order.
	public static void detectOs() {
		if ((MdPlugin.OS.indexOf("win") >= 0)) {
			MdLog.logDebug(LOG, "This is windows");

		} else if ((MdPlugin.OS.indexOf("mac") >= 0)) {
			MdLog.logDebug(LOG, "This is Mac");

		} else if ((MdPlugin.OS.indexOf("nix") >= 0) || (MdPlugin.OS.indexOf("nux") >= 0)
				|| (MdPlugin.OS.indexOf("aix") >= 0)) {
			MdLog.logDebug(LOG, "This is Unix or Linux");

		} else if ((MdPlugin.OS.indexOf("sunos") >= 0)) {
			MdLog.logDebug(LOG, "This is Solaris");

		} else {
			MdLog.logDebug(LOG, "This OS is not supported");

		}
	}

	// In TEST mode logs the display's bounds, client area, depth and DPI; it also switches device
	// warnings on as a side effect.
	public static void showDeviceData(Display display) {
		Device device = display;
		if (MdPlugin.TEST) {
			MdLog.logDebug(LOG, "getBounds(): " + device.getBounds());
			MdLog.logDebug(LOG, "getClientArea(): " + device.getClientArea());
			MdLog.logDebug(LOG, "getDepth(): " + device.getDepth());
			MdLog.logDebug(LOG, "getDPI(): " + device.getDPI());
			device.setWarnings(true);
			MdLog.logDebug(LOG, "Warnings supported: " + device.getWarnings());
		}
	}

	// In TEST mode logs every colour and font key of the current workbench theme.
	public static void showTheme() {
		if (MdPlugin.TEST) {
			ITheme theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
			MdLog.logDebug(LOG, "Theme id: " + theme.getId());
			MdLog.logDebug(LOG, "Label: " + theme.getLabel());

			ColorRegistry colorRegistry = theme.getColorRegistry();
			FontRegistry fontRegistry = theme.getFontRegistry();

			StringBuffer sb = new StringBuffer();
			sb.append("Colors: ");
			sb.append(colorRegistry.getKeySet().size());
			sb.append("\n");
			for (String key : colorRegistry.getKeySet()) {
				Color color = colorRegistry.get(key);
				sb.append("key: ");
				sb.append(key);
				sb.append("color: ");
				sb.append(color);
				sb.append("\n");
			}
			MdLog.logDebug(LOG, sb.toString());

			sb = new StringBuffer();
			sb.append("Fonts: ");
			sb.append(fontRegistry.getKeySet().size());
			sb.append("\n");
			for (String key : fontRegistry.getKeySet()) {
				org.eclipse.swt.graphics.Font font = fontRegistry.get(key);
				sb.append("key: ");
				sb.append(key);
				sb.append("color: ");
				sb.append(font);
				sb.append("\n");
			}
			MdLog.logDebug(LOG, sb.toString());
		}
	}

	// Logs the id and label of each action contribution in the menu; other kinds of contribution
	// are skipped.
	public static void showActions(IMenuManager manager) {
		IContributionItem[] items = manager.getItems();
		IContributionItem item = null;
		for (int i = 0; i < items.length; i++) {
			item = items[i];
			if (item instanceof ActionContributionItem) {
				MdLog.logDebug(LOG, "=====>>>> Action enablement <<<<<======");
				MdLog.logDebug(LOG, "Action: " + item.getId());
				MdLog.logDebug(LOG, " " + ((Action) ((ActionContributionItem) item).getAction()).getText());
				MdLog.logDebug(LOG, "=====>>>> Action enablement <<<<<======");
			}
		}
	}

	// Builds a follow-up request that carries only the input's GLOBAL container fields and asks
	// for the next page with request code PAGEDOWN.
	public static Operation createWorkingOperation(Operation inOperation) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.setFields(inOperation.getContainer("GLOBAL").getFields());
		operation.add(container);
		operation.setRequestCode("PAGEDOWN");
		return operation;
	}

	public static String getSWTEventName(Event e) {
		if (e.type == SWT.ARROW_DOWN) { // 16777218
			return "SWT.ARROW_DOWN";
		} else if (e.type == SWT.ARROW_UP) { // 16777217
			return "SWT.ARROW_UP";
		} else if (e.type == SWT.CTRL) { // 262144
			return "SWT.CTRL";
		} else if (e.type == SWT.END) { // 16777224
			return "SWT.END";
		} else if (e.type == SWT.FocusIn) { // 15
			return "SWT.FocusIn";
		} else if (e.type == SWT.FocusOut) { // 16
			return "SWT.FocusOut";
		} else if (e.type == SWT.HOME) { // 16777223
			return "SWT.HOME";
		} else if (e.type == SWT.KeyDown) { // 1
			return "SWT.KeyDown";
		} else if (e.type == SWT.KeyUp) { // 2
			return "SWT.KeyUp";
		} else if (e.type == SWT.Modify) { // 24
			return "SWT.Modify";
		} else if (e.type == SWT.MouseDoubleClick) { // 8
			return "SWT.MouseDoubleClick";
		} else if (e.type == SWT.MouseDown) { // 3
			return "SWT.MouseDown";
		} else if (e.type == SWT.MouseHover) { // 32
			return "SWT.MouseHover";
		} else if (e.type == SWT.MouseUp) { // 4
			return "SWT.MouseUp";
		} else if (e.type == SWT.MouseVerticalWheel) { // 37
			return "SWT.MouseVerticalWheel";
		} else if (e.type == SWT.MouseWheel) { // 37
			return "SWT.MouseWheel";
		} else if (e.type == SWT.PAGE_DOWN) { // 16777222
			return "SWT.PAGE_DOWN";
		} else if (e.type == SWT.PAGE_UP) { // 16777221
			return "SWT.PAGE_UP";
		} else if (e.type == SWT.SELECTED) { // 2
			return "SWT.SELECTED";
		} else if (e.type == SWT.Selection) { // 13
			return "SWT.Selection";
		} else if (e.type == SWT.TAB) { // 9
			return "SWT.TAB";
		} else if (e.type == SWT.Traverse) { // 31
			return "SWT.Traverse";
		} else {
			return "Event not yet defined";
		}
	}

	// Formats an int as lowercase hex in brackets, e.g. 255 gives [0xff] and -1 gives
	// [0xffffffff].
	public static String toHex(int i) {
		return new StringBuilder("[0x").append(Integer.toHexString(i)).append(']').toString();
	}

	// Trims and collapses runs of slashes, e.g. "a//b///c " gives "a/b/c".
	public static String cleanupMultiSlash(String path) {
		return path.trim().replaceAll("/+", "/");
	}

	// Trims and turns every forward slash into a backslash.
	public static String cleanupBackslash(String path) {
		return path.trim().replace("/", "\\");
	}

	// Trims and removes every character that is not a letter, digit or underscore, e.g.
	// my-file.txt gives myfiletxt.
	public static String cleanupWhitespacesBlanks(String path) {
		return path.trim().replaceAll("\\W", "");
	}

	// Logs a labelled rectangle's position and size at debug level.
	public static void showRectancleSize(Logger LOG, String figure, int x, int y, int width, int height) {
		StringBuffer sb = new StringBuffer();
		sb.append(figure);
		sb.append("\n");
		sb.append("x: ");
		sb.append(x);
		sb.append(" y: ");
		sb.append(y);
		sb.append(" width: ");
		sb.append(width);
		sb.append(" height: ");
		sb.append(height);

		MdLog.logDebug(LOG, sb.toString());
	}

	// Builds a visibility map from fields whose id ends in VIS: every VIS in the id is removed to
	// get the column id, and the value is parsed as a boolean, e.g. MDOBJNVIS=true gives MDOBJN
	// mapped to true. Any value other than true, ignoring case, gives false.
	public static Map<String, Boolean> getGridFieldVisibilityMap(IModel listObject) {
		Map<String, Boolean> gridFieldVisibilityMap = new HashMap<String, Boolean>();
		for (String key : listObject.getFields().keySet()) {
			if (key.endsWith("VIS")) {
				gridFieldVisibilityMap.put(key.replace("VIS", ""), Boolean.parseBoolean(listObject.getFieldValue(key)));
			}
		}

		return gridFieldVisibilityMap;
	}

	// Translates a column name chosen on a top-level row into the matching column of a child row.
	// The name's position is found in the top-most parent's fields (an OPTION_ id ending with the
	// name, or the bare name), and the child's field at the same position gives the answer,
	// without its OPTION_ prefix and with the class simple name appended when the code is in
	// INTERFEERING_REQUEST_CODES. A match at position 0, no match, or a child with too few fields
	// returns the name unchanged.
	public static String ifChildFindSelectedChildColName(IModel selectedObject, String currentSelectedColumnName) {

		String selectedColumnName = currentSelectedColumnName;
		IModel parent = null;

		if (selectedObject instanceof ITreeObject) {
			parent = MdUtil.getTopMostParent((ITreeObject) selectedObject);
		}

		if (parent != null) { // child or object instance model
			int fieldIndex = -1;
			List<Field> fields = parent.getFieldList();
			for (int i = 0; i < fields.size(); i++) {
				String id = fields.get(i).getId();
				if (id.startsWith("OPTION_") && id.endsWith(currentSelectedColumnName)) {
					fieldIndex = i;
					break;
				} else if (id.equals(currentSelectedColumnName)) {
					fieldIndex = i;
					break;
				}
			}

			if (fieldIndex > 0) {
				List<Field> fieldList = selectedObject.getFieldList();
				if (fieldList != null && !fieldList.isEmpty() && fieldList.size() > fieldIndex) {
					selectedColumnName = selectedObject.getFieldList().get(fieldIndex).getId();
					selectedColumnName = selectedColumnName.replace("OPTION_", "");

					if (MdStore.INTERFEERING_REQUEST_CODES.contains(selectedColumnName)) {
						selectedColumnName = selectedColumnName + selectedObject.getClass().getSimpleName();
					}
					return selectedColumnName;
				}
			}
			return selectedColumnName;
		} else {
			return selectedColumnName;
		}
	}

	// Returns the text of the first Text widget found under one of MdStore.commandPrompterFields;
	// the map must hold at least one of them.
	public static String getCommandPrompterText(Map<String, Object> uiObjects) {

		Text commandPrompterText = null;
		for (String fieldName : MdStore.commandPrompterFields) {
			commandPrompterText = (Text) uiObjects.get(fieldName);
			if (commandPrompterText != null) {
				break;
			}
		}
		return commandPrompterText.getText();
	}

	// Finds the command Text the same way and sets its text through syncExec, so the caller waits
	// until the UI thread has applied it.
	public static void setCommandPrompterText(Map<String, Object> g_objects, String cmdOutString) {
		Text commandPrompterText = null;
		for (String fieldName : MdStore.commandPrompterFields) {
			commandPrompterText = (Text) g_objects.get(fieldName);
			if (commandPrompterText != null) {
				break;
			}
		}

		final Text cpt = commandPrompterText;
		cpt.getDisplay().syncExec(new Runnable() {
			public void run() {
				cpt.setText(cmdOutString);
			}
		});
	}

	// Returns the first content assist connection entry that contains fieldName as a substring, or
	// null.
	public static String checkContentAssistConnection(String fieldName, IModel modelForProposal) {
		List<String> cac = modelForProposal.getContentAssistConnection();
		if (cac != null && !cac.isEmpty()) {
			for (String connString : cac) {
				if (connString.contains(fieldName)) {
					return connString;
				}
			}
		}
		return null;
	}

	// Turns result rows into proposal models: each row's items become the fields of a new instance
	// of objectForProposal's class, which is wrapped by a second new instance through setModel and
	// given the typed start text, the session id and, when it differs from LIST_FUNCTION, the
	// function used. Null or empty rows give null, and a failure building any wrapper makes the
	// whole result null. Field order follows the row's item HashMap iteration.
	public static List<IModel> getContentAssistProposalRows(List<Row> allRows, IModel modelObject, IModel objectForProposal, String contentAssistStart, String function) {
		List<IModel> models = null;
		LinkedHashMap<String, Field> fieldMap;
		IModel mo;
		IModel currentModel = null;

		if (allRows == null || allRows.isEmpty()) {
			models = null;
		} else {
			models = new ArrayList<IModel>();
			try {
				for (Row row : allRows) {
					HashMap<String, Item> items = row.getItemMap();
					try {
						currentModel = objectForProposal.getClass().newInstance();
					} catch (Exception e) {
						MdLog.logError(objectForProposal.toString(), e);
					}
					fieldMap = new LinkedHashMap<String, Field>();
					Collection<Item> itemsList = items.values();
					for (Item item : itemsList) {
						fieldMap.put(item.getId(), item.asField());
					}
					currentModel.setFields(fieldMap);

					try {
						mo = (Model) objectForProposal.getClass().newInstance();
						mo.setModel(currentModel);
						mo.setContentAssistStart(contentAssistStart);
						if (mo.getLIST_FUNCTION() == null || !mo.getLIST_FUNCTION().equals(function)) {
							mo.setUsedFunction(function);
						}
						mo.setSessionId(modelObject.getSessionId());
						models.add(mo);
					} catch (Exception e) {
						MdLog.logError(objectForProposal.toString(), e);
						return null;
					}
				}
			} catch (Exception e) {
				models = null;
			}
		}
		return models;
	}

	// True for a key event of the backspace key, with or without modifiers.
	public static boolean isSWTEventBackspace(Event event) {
		return event.keyCode == SWT.BS;
	}

	// Content assist is off for FOBJN in the reusable object script filter model, and for ILRSVR
	// unless MDOBJT is *REMOTE; MDOBJT must be set when fieldName is ILRSVR. Every other field is
	// eligible.
	public static boolean isContentAssistEligible(String fieldName, IModel modelObject) {
		if (fieldName.equals("FOBJN")) {
			if (modelObject.getClass().getName().equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) {
				return false;
			}
		}
		if (fieldName.equals("ILRSVR")) {
			if (!modelObject.getFieldValue("MDOBJT").equals("*REMOTE")) {
				return false;
			}
		}
		return true;
	}

	// Decides which model class and type, as a "Class;type" string from MdStore.lookupList, feeds
	// content assist for a field, or null for none. Some fields are first renamed for lookup
	// (FOBJA in the filter model, MDOBJA for request dialogs, MDPATH and MDOBJN for reusable
	// object scripts); then the UI suppression map may veto; then lookups run: name plus For plus
	// uiClassName, type P, MDOBJA for continuous integration settings, and finally the plain name.
	public static String getContentAssistModelString(String fieldId, IModel modelObject, String uiClassName, String fieldType, IModel objectForProposal, boolean isDialog) {
		String contentAssistModelString = null;
		// For repositories with a hidden password field, the connection fields get a browse button
		// and CAProposal with type U, skipping every other rule.
		if (modelObject instanceof Repository) {
			if (!modelObject.getFieldsField("password").canVisible()) {
				if (fieldId.equals("host") || fieldId.equals("userId") || fieldId.equals("aspGroup")
						|| fieldId.equals("proxyServer")) {
					modelObject.getFieldsField(fieldId).setBrowse("true");
					contentAssistModelString = CAProposal.class.getSimpleName() + ";" + "U";
					return contentAssistModelString;
				}
			}
		}
		if (fieldId.equals("FOBJN")) {
			if (modelObject.getClass().getName().equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) {
				return null;
			}
		}
		if (fieldId.equals("ILRSVR")) {
			if (modelObject.getFieldValue("MDOBJT") != null && !modelObject.getFieldValue("MDOBJT").equals("*REMOTE")) {
				return null;
			}
		}

		String contentAssistFieldName = fieldId;
		if (fieldId.equals("FOBJA")) {
			if (modelObject.getClass().getName()
					.equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) {
				contentAssistFieldName = "MDOBJAForRequestDialog";
			}
		}

		if (fieldId.equals("MDOBJA")) {
			if (modelObject instanceof ReusableObjectScript) {
				contentAssistFieldName = fieldId + "ForRequestDialog"; // handles the lookup of different ca models
			} else if (modelObject instanceof RequestObject_A) {
				contentAssistFieldName = fieldId + "ForRequestDialog"; // handles the lookup of different ca models
			}
		}
		if (fieldId.equals("MDPATH") || fieldId.equals("MDOBJN")) {
			if (modelObject instanceof ReusableObjectScript) {
				contentAssistFieldName = fieldId + "ForReusableObjectScript";
			}
		}
		// then we have to check if we have to supress it on the current view using a supression map.
		if (uiClassName != null) {
			List<String> uiNames = MdStore.supressContentAssistForUI.get(fieldId);
			if (uiNames != null) {
				// we have info to check
				for (String uic : uiNames) {
					if (uic.equals(uiClassName)) {
						return null;
					}
				}
			}
		}
		Set<List<String>> caMappingKeyList = MdStore.lookupList.keySet();

		if (uiClassName != null) {
			// Each lookupList key is a list of names, so one mapping can serve several fields;
			// here the UI-specific name, such as MDOBJA followed by For and the UI class name, is
			// tried first.
			String uiKey = contentAssistFieldName + "For" + uiClassName;
			for (List<String> caMappingKey : caMappingKeyList) {
				if (caMappingKey.contains(uiKey)) {
					contentAssistModelString = MdStore.lookupList.get(caMappingKey);
					break;
				}
			}
		}
		// A field of type P maps to the programmer proposal, replacing any UI-specific match found
		// above.
		if (fieldType != null) {
			if (fieldType.equals("P")) {
				contentAssistModelString = Programmer.class.getSimpleName() + ";" + "U";
			}
		}

		if (objectForProposal != null && objectForProposal instanceof ContinuousIntegrationSettings) {
			if (fieldId.equals("MDOBJA")) {
				contentAssistModelString = RemoteObject.class.getSimpleName() + ";" + "U";
			}
		}

		// The plain name is only tried when no earlier rule produced a mapping.
		if (contentAssistModelString == null) {
			for (List<String> caMappingKey : caMappingKeyList) {
				if (caMappingKey.contains(contentAssistFieldName)) {
					contentAssistModelString = MdStore.lookupList.get(caMappingKey);
					break;
				}
			}
		}
		if (contentAssistModelString != null) {
			IModel contentAssistModel = null;
			// Example: Programmer;U splits into class Programmer, loaded as MdPlugin.PLUGIN_ID
			// plus .model.Programmer, and type U.
			String[] contentAssistModelStringSplit = contentAssistModelString.split(";");
			String type = contentAssistModelStringSplit[1];
			try {
				contentAssistModel = (Model) Class
						.forName(MdPlugin.PLUGIN_ID + ".model." + contentAssistModelStringSplit[0]).newInstance();
				contentAssistModel.setSessionId(modelObject.getSessionId());
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			// Unless the model has its own content assist or the type is UD, a proposal of the
			// model's own class is dropped: always in dialogs, and outside dialogs only when the
			// type does not start with U.
			boolean hasContentAssist = modelObject.hasContentAssist();
			if (!hasContentAssist) {
				if (!type.equals("UD")) {
					if (isDialog) {
						if (modelObject.getClass().equals(contentAssistModel.getClass())) {
							contentAssistModelString = null;
						}
					} else {
						if (!type.startsWith("U") && modelObject.getClass().equals(contentAssistModel.getClass())) {
							contentAssistModelString = null;
						}
					}
				}
			}
		}
		return contentAssistModelString;
	}

	// Editor variant: builds a proposal model copied from the editor's model, adds the editor's
	// current Field[] input when present, and attaches a model change listener for modify and
	// focus events to the text whatever the outcome. It then finds the mapping (type P first, else
	// the plain field name, where the last matching key list wins because the loop does not
	// break), registers the proposal key listener, stores the type as catype data on the text, and
	// applies the same own-class rule as the other overload.
	public static String getContentAssistModelString(Text text, Field field, IMdEditorOld editor, boolean dialog) {

		String contentAssistModelString = null;
		Integer sessionId = null;

		IModel editorModel = editor.getViewObject();
		IModel modelForProposal = null;
		try {
			modelForProposal = editorModel.getClass().newInstance();
			modelForProposal.setModel(editorModel);

			if (editor != null) {
				IMdEditorOld editorOld = editor;
				TableViewer tableViewer = editorOld.getTableViewer();
				if (tableViewer != null) {
					Object editorInput = editorOld.getTableViewer().getInput();
					if (editorInput != null) {
						if (editorInput instanceof Field[]) {
							Field[] editorInputFields = (Field[]) editorInput;

							modelForProposal.setEditorFields(editorInputFields);
						}
					}
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(LOG, e);
		} catch (IllegalAccessException e) {
			MdLog.logError(LOG, e);
		}

		sessionId = editorModel.getSessionId();

		MdModelChangeListener modelChangeListener = new MdModelChangeListener(modelForProposal);
		text.addModifyListener(modelChangeListener);
		text.addFocusListener(modelChangeListener);

		String fieldName = field.getId();
		if (field.getType().equals("P")) {
			contentAssistModelString = Programmer.class.getSimpleName() + ";" + "U";
		}
		if (contentAssistModelString == null) {
			Set<List<String>> keyList = MdStore.lookupList.keySet();
			for (List<String> list : keyList) {
				if (list.contains(fieldName)) {
					contentAssistModelString = MdStore.lookupList.get(list);
				}
			}
		}
		if (contentAssistModelString != null) {
			MdContentProposalListener mdContentProposalListener = new MdContentProposalListener();
			KeyStroke keyStroke = null;

			try {
				keyStroke = KeyStroke.getInstance("Ctrl+Space");
			} catch (ParseException e) {
				MdLog.logError("Ctrl+Space keystroke error", e);
				keyStroke = KeyStroke.getInstance(SWT.CTRL);
			}
			mdContentProposalListener.setModelForProposal(modelForProposal);

			String[] contentAssistModelStringSplit = contentAssistModelString.split(";");
			IModel contentAssistModel = null;
			try {
				contentAssistModel = (Model) Class
						.forName(MdPlugin.PLUGIN_ID + ".model." + contentAssistModelStringSplit[0]).newInstance();
				contentAssistModel.setSessionId(sessionId);
			} catch (Exception e) {
				MdLog.logError(e);
			}
			String type = contentAssistModelStringSplit[1];
			text.setData("catype", type);
			text.addKeyListener(mdContentProposalListener);
			if (!type.equals("UD")) {
				if (dialog) {
					if (editorModel.getClass().equals(contentAssistModel.getClass())) {
						contentAssistModelString = null;
					}
				} else {
					if (!type.startsWith("U") && editorModel.getClass().equals(contentAssistModel.getClass())) {
						contentAssistModelString = null;
					}
				}
			}
		}
		return contentAssistModelString;
	}

	public static IModel createIFSFileObject(IModel selectedObject, String fullFilePathName) {
		return createIFSFileObject(selectedObject, fullFilePathName, null, null, null);
	}

	// Builds an IFSFileObject copied from the selected object, with MDPATH and MDOBJN set. With
	// fullFilePathName the named field's path is split, e.g. /home/src/a.txt gives MDPATH
	// /home/src and MDOBJN a.txt; otherwise MDPATH is the prefix field's value followed directly
	// by the path field's value, with no separator added.
	public static IModel createIFSFileObject(IModel selectedObject, String fullFilePathName, String pathPrefixName,
			String pathName, String fileNameName) {
		IModel ifsFileObject = (IModel) new IFSFileObject();
		ifsFileObject.setModel(selectedObject);
		if (fullFilePathName != null) {
			String fullFilePath = selectedObject.getFieldValue(fullFilePathName);
			String fullFilePathNoEndSeparator = FilenameUtils.getFullPathNoEndSeparator(fullFilePath);
			String fileName = FilenameUtils.getName(fullFilePath);

			ifsFileObject.putField(new Field("MDPATH", fullFilePathNoEndSeparator));
			ifsFileObject.putField(new Field("MDOBJN", fileName));
		} else {
			ifsFileObject.putField(
					new Field("MDPATH", selectedObject.getFieldValue(pathPrefixName).concat(selectedObject.getFieldValue(
							pathName))));
			ifsFileObject.putField(new Field("MDOBJN", selectedObject.getFieldValue(fileNameName)));
		}

		return ifsFileObject;
	}

	// True when every model's field equals the value; an empty list gives true. Each model must
	// have a non-null value for the field.
	public static boolean allValueFromObjectCheckTrue(List<IModel> selectedObjectsInView, String fieldNameToCheck,
			String fieldValueToCheck) {
		for (IModel modelObject : selectedObjectsInView) {
			if (!modelObject.getFieldValue(fieldNameToCheck).equals(fieldValueToCheck)) {
				return false;
			}
		}
		return true;
	}

	// True when any model's field equals the value; an empty list gives false. Each model checked
	// must have a non-null value for the field.
	public static boolean oneValueFromObjectCheckTrue(List<IModel> selectedObjectsInView, String fieldNameToCheck,
			String fieldValueToCheck) {
		for (IModel modelObject : selectedObjectsInView) {
			if (modelObject.getFieldValue(fieldNameToCheck).equals(fieldValueToCheck)) {
				return true;
			}
		}
		return false;
	}

	// True when any field whose id starts with F is both editable and visible.
	public static boolean hasFilterFields(IModel modelObject, String listViewId) {

		boolean modelHasFilterFields = false;
		for (Field field : modelObject.getFieldCollection()) {
			if (field.getId().startsWith("F")) {
				if (Boolean.valueOf(field.getEditable())) {
					if (Boolean.valueOf(field.getVisible())) {
						modelHasFilterFields = true;
						break;
					}
				}
			}
		}
		return modelHasFilterFields;
	}

	// Opens the IBM Toolbox command prompter on the work object's session and returns the prompted
	// command, or null on cancel or error. When cmdInString is null it is read from the UI's
	// command field, and the result is written back there. The session must be registered in
	// ConnectionController, and the library list is extended for the work object before prompting.
	public static String doCommandPrompterRoutine(IModel workObject, Map<String, Object> uiObjects,
			String cmdInString) {

		MdLog.logInfo("doCommandPrompterRoutine start");
		MdLog.logInfo(LOG, "workObject: " + workObject + " / uiObjects: " + uiObjects + " / cmdInString: " + cmdInString);

		if (cmdInString == null) {
			if (uiObjects != null) {
				cmdInString = MdUtil.getCommandPrompterText(uiObjects);
				if (cmdInString == null) {
					cmdInString = "";
				}
			}
		}

		MdLog.logInfo("command input string: " + cmdInString);

		int sessionId = workObject.getSessionId();
		ISeries iSeries = ConnectionController.getRepositoriesWithSession().get(sessionId)
				.getiSeriesSession();
		AS400 as400 = iSeries.getAs400();

		ConnectionController.addToLibraryList(workObject, iSeries);

		try {
			// CommandPrompter is a Swing dialog that takes a JFrame owner; the frame serves only
			// as that parent and is not made visible here.
			JFrame frame = new JFrame();
			frame.getContentPane().setLayout(new java.awt.FlowLayout());
			//
			// Show Command Prompter
			//
			CommandPrompter cp = new CommandPrompter(frame, as400, cmdInString);
			MdLog.logInfo(LOG, "about to open command prompter!!!!" + cp);
			int status = cp.showDialog(); // 0 = OK, 1 = CANCEL
			MdLog.logDebug(LOG, "commandPrompter.status: " + status + " / 0 = OK, 1 = CANCEL");

			if (status == 0) {
				String cmdOutString = cp.getCommandString();
				MdLog.logInfo("Command out string: " + cmdOutString);
				if (cmdOutString != null) {
					if (uiObjects != null) {
						MdUtil.setCommandPrompterText(uiObjects, cmdOutString);
					}
					MdLog.logInfo("doCommandPrompterRoutine end - return " + cmdOutString);
					return cmdOutString;
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "Error within the " + "doCommandPrompterRoutine", e);
		}
		MdLog.logInfo("doCommandPrompterRoutine end - return null");
		return null;
	}

	// Same prompt without UI write-back, for a given session id; exceptions from the session
	// lookup or the prompter reach the caller.
	public static String showCommandPrompter10(IModel workObject, Integer sessionId, String cmdInString) {

		ISeries iSeries = ConnectionController.getRepositoriesWithSession().get(sessionId)
				.getiSeriesSession();
		AS400 as400 = ConnectionController.getRepositoriesWithSession().get(sessionId)
				.getiSeriesSession().getAs400();
		ConnectionController.addToLibraryList(workObject, iSeries);
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new java.awt.FlowLayout());
		MdLog.logInfo("commandInput: " + cmdInString);
		CommandPrompter cp = new CommandPrompter(frame, as400, cmdInString);
		if (cp.showDialog() == 0) {
			String cmdOutString = cp.getCommandString();
			MdLog.logInfo("Command string: " + cmdOutString);
			return cmdOutString;
		}
		return null;
	}

	// As above, taking the session from the work object.
	public static String showCommandPrompter10(IModel workObject, String cmdInString) {

		ISeries iSeries = ConnectionController.getRepositoriesWithSession().get(workObject.getSessionId())
				.getiSeriesSession();
		AS400 system = ConnectionController.getRepositoriesWithSession().get(workObject.getSessionId())
				.getiSeriesSession().getAs400();
		MdLog.logInfo("commandInput: " + cmdInString);

		ConnectionController.addToLibraryList(workObject, iSeries);
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new java.awt.FlowLayout());
		CommandPrompter cp = new CommandPrompter(frame, system, cmdInString);
		int status = cp.showDialog();
		MdLog.logDebug(LOG, "cp.status: " + status);
		if (status == 0) {
			String cmdOutString = cp.getCommandString();
			MdLog.logInfo("Command string: " + cmdOutString);
			return cmdOutString;
		}
		return null;
	}

	// Adds the library at the front of the session's library list with ADDLIBLE, or removes it
	// with RMVLIBLE, and returns true whatever the command call reports.
	private static boolean addRemoveLibraryToLibraryList(String library, Integer sessionId, boolean isAdd) {
		String commandString = null;
		ISeries iSeries = ConnectionController.getRepositoriesWithSession().get(sessionId)
				.getiSeriesSession();
		ConnectionController.getRepository(sessionId).getEnvironment();
		if (isAdd) {
			commandString = "ADDLIBLE LIB(" + library + ") POSITION(*FIRST)";
		} else {
			commandString = "RMVLIBLE LIB(" + library + ")";
		}
		if (!iSeries.doCommandCall(commandString)) {
			MdLog.logDebug(LOG, "!iSeries.doCommandCall(" + commandString + ") is ok");
		}
		return true;
	}

	// Delegates with fixed default date bounds for DateTimeUtil.checkValid.
	public static List<List<IModel>> createFileListsToShowInTables(ITreeObject viewObject, boolean isCommitDialog) {
		return createFileListsToShowInTables(viewObject, isCommitDialog, 10010101, 99991231);
	}

	// Sorts the children into three lists in a fixed order: normal, ignored (IGNORE) and too long
	// (FILNTL), keeping only those DateTimeUtil.checkValid accepts for the date range. FILNTL
	// takes precedence over IGNORE when both are set, and in the commit dialog folders are left
	// out of the normal list only.
	public static List<List<IModel>> createFileListsToShowInTables(ITreeObject viewObject, boolean isCommitDialog,
			int dateFrom, int dateTo) {
		// get the commitable model objects
		IModel[] mos = viewObject.getChildren();
		List<IModel> normalFiles = new ArrayList<IModel>();
		List<IModel> ignoredFiles = new ArrayList<IModel>();
		List<IModel> tooLongFiles = new ArrayList<IModel>();
		for (IModel mo : mos) {
			if (mo.isFieldValue("FILNTL")) {
				if (DateTimeUtil.checkValid(mo, dateFrom, dateTo)) {
					tooLongFiles.add(mo);
				}
			} else if (mo.isFieldValue("IGNORE")) {
				if (DateTimeUtil.checkValid(mo, dateFrom, dateTo)) {
					ignoredFiles.add(mo);
				}
			} else {
				if (isCommitDialog) {
					if (!mo.isFolder()) {
						if (DateTimeUtil.checkValid(mo, dateFrom, dateTo)) {
							normalFiles.add(mo);
						}
					}
				} else {
					if (DateTimeUtil.checkValid(mo, dateFrom, dateTo)) {
						normalFiles.add(mo);
					}
				}
			}
		}

		List<List<IModel>> objectListList = new ArrayList<List<IModel>>();
		objectListList.add(normalFiles);
		objectListList.add(ignoredFiles);
		objectListList.add(tooLongFiles);
		return objectListList;
	}

	// Merges two key lists: all of the first, then each key of the second whose id is not in the
	// first and whose value is not empty. Example: [A=1] and [A=2, B=, C=3] give [A=1, C=3]. Ids
	// are only checked against the first list, so repeated ids within the second list are all
	// added.
	public static List<Key> mergeKeylists(List<Key> keylist, List<Key> keylist2) {
		List<Key> totalKeyList = new ArrayList<Key>();
		totalKeyList.addAll(keylist);

		// add now any key from keylist2 that is different.
		for (Key key : keylist2) {
			String id = key.getId();
			String value = key.getValue();
			boolean idExists = false;

			for (Key key2 : keylist) {
				String id2 = key2.getId();
				String value2 = key2.getValue();

				if (id.equals(id2)) {
					idExists = true;
				}
			}
			if (!idExists && !value.equals("")) {
				totalKeyList.add(key);
			}
		}
		return totalKeyList;
	}

	// Finds the table row whose Field data has the given id; every row's data must be a Field.
	public static TableItem getErrorItem(TableViewer g_tableViewer, String firstErrorFieldId) {
		for (TableItem tableItem : g_tableViewer.getTable().getItems()) {
			Field field = (Field) tableItem.getData();
			if (field.getId().equals(firstErrorFieldId)) {
				return tableItem;
			}
		}
		return null;
	}

	// Returns a new image from the plugin's image descriptor, or null on any failure; the caller
	// owns the image and must dispose it.
	public static Image createImage(String imagePath) {
		try {
			ImageDescriptor descriptor = MdPlugin.getImageDescriptor(imagePath);
			return descriptor.createImage();
		} catch (Exception e) {
			return null;
		}
	}

	// Builds combo choices from one column of the rows, using each value as both key and label, so
	// repeated values appear once.
	public static SelectItemData createSelectItemData(Rows rows, String itemFieldName) {
		SelectItemData sid = new SelectItemData();
		Map<String, SelectItem> selectItems = new HashMap<String, SelectItem>();

		List<Row> rowsList = rows.getRows();
		for (Row row : rowsList) {
			String itemValue = row.getItemValue(itemFieldName);
			selectItems.put(itemValue, new SelectItem(itemValue, itemValue));
		}
		sid.setSelectItems(selectItems);
		return sid;
	}

	// Reads a Text widget's content, converting D and T typed values to the internal date or time
	// form for the session.
	public static String getFieldValueText(Object object, Integer sessionId, String fieldType, int fieldLength) {
		Text text = (Text) object;
		String fieldValue = text.getText();
		if ("D".equals(fieldType)) {
			fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, sessionId);
		} else if ("T".equals(fieldType)) {
			fieldValue = DateTimeUtil.convertTimeToIntern(fieldValue, fieldLength, sessionId);
		}
		return fieldValue;
	}

	// Creates a shell on the default display placed at the stored BASIC dialog position; if
	// creating it fails, the active shell is used and moved instead.
	public static Shell getShellWithLocation() {
		Point dialogLocation = MdStore.getDialogPositions().get("BASIC");
		Shell shell = null;
		try {
			shell = new Shell(Display.getDefault());
		} catch (Exception e) {
			shell = Display.getDefault().getActiveShell();
		}
		if (dialogLocation != null) {
			shell.setLocation(dialogLocation);
		}
		return shell;
	}

	// Shows the response's highest-severity icon on the decoration of each Text named as an error
	// field and focuses it, so the last such Text ends up with focus. Other widget types, such as
	// combos, are skipped.
	public static void attachError(Operation responseOperation, HashMap<String, Object> uiObjects) {
		try {
			List<String> errorFieldIds = responseOperation.getErrorFieldIds();
			if (errorFieldIds != null) {
				for (String errorFieldId : errorFieldIds) {
					Object object = uiObjects.get(errorFieldId);
					if (object != null) {
						if (object instanceof Text) { // does not work for combos
							Text text = (Text) object;
							MdUtil.activateDecoration(text, responseOperation.getHighestSeverity());
							text.setFocus();
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	// Expects the decoration stored as decoration data on the Text; failures are logged.
	private static void activateDecoration(Text text, int highestSeverity) {
		try {
			ControlDecoration controlDecoration = (ControlDecoration) text.getData("decoration");
			controlDecoration.setImage(WidgetFactory.getImage(highestSeverity));
			controlDecoration.show();
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	// Hides and clears the decoration on every Text in the map; Texts without a decoration are
	// skipped.
	public static void cleanError(HashMap<String, Object> uiObjects) {
		try {
			if (uiObjects != null) {
				Collection<Object> objects = uiObjects.values();
				for (Object object : objects) {
					if (object instanceof Text) { // does not work for combos
						Text text = (Text) object;

						ControlDecoration controlDecoration = ((ControlDecoration) text.getData("decoration"));
						if (controlDecoration != null) {
							controlDecoration.hide();
							controlDecoration.setImage(null);
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	public static boolean checkIconHeader(String id) {
		if (MdStore.SPECIAL_HEADER_ICONS.contains(id)) {
			return true;
		}
		return false;
	}

	// Every id not listed in NO_SORT_IDS is sortable.
	public static boolean canSort(String id) {
		if (!MdStore.NO_SORT_IDS.contains(id)) {
			return true;
		}
		return false;
	}

	// Copies each source value into the target, for the target's own field ids, when the value
	// differs, skipping null source values. It then clears and recomputes the target's disabled
	// context menu actions for the view.
	public static void refreshListObject(String listViewId, IModel targetObject, ITreeObject sourceObject) {

		for (Field field : targetObject.getFieldCollection()) {
			String id = field.getId();
			if (id != null) {
				String targetValue = targetObject.getFieldValue(id);
				String sourceValue = sourceObject.getFieldValue(id);

				if (sourceValue != null) {
					if (targetValue == null) {
						MdLog.logDebug(LOG, "refreshListObject: id: " + id + " with value: " + sourceValue);
						targetObject.setFieldValue(id, sourceValue);
					} else if (!targetValue.equals(sourceValue)) {
						MdLog.logDebug(LOG, "refreshListObject: id: " + id + " with value: " + sourceValue);
						targetObject.setFieldValue(id, sourceValue);
					}
				}
			}
		}
		targetObject.getDisabledActionIds().clear();
		ContextMenuHelper.setDisabledActionIds(listViewId, targetObject);
	}

	// Replaces the target's children with the list object's children.
	public static void refreshChildrenOfObject(String listViewId, ITreeObject objectToRefreshChildren,
			ITreeObject listObject) {
		objectToRefreshChildren.clearChildren();
		objectToRefreshChildren.setChildren(listObject.getChildren());
	}

	public static void addObjectToTree(MdTreeViewer treeViewer, ITreeObject listObject) {
		// get a tree item
		TreeItem[] treeItems = treeViewer.getTree().getItems();

		for (TreeItem treeItem : treeItems) {
			Object object = treeItem.getData();
			if (object != null) {
				if (object instanceof IModel) {
					IModel model = (IModel) object;
				}
			}
		}
	}

	// Reads the field from the last model in the selection, or null for none.
	public static String getValueOfLastSelected(String fieldName, List<IModel> selectedObjectsInView) {

		if (selectedObjectsInView != null && !selectedObjectsInView.isEmpty()) {
			return selectedObjectsInView.get(selectedObjectsInView.size() - 1).getFieldValue(fieldName);
		}
		return null;
	}

	// Collects the field value of every selected model in order; returns null for a null or empty
	// selection.
	public static List<String> getValuesOfLastSelected(String fieldName, List<IModel> selectedObjectsInView) {
		List<String> valuesOfSelected = new ArrayList<String>();
		if (selectedObjectsInView != null && !selectedObjectsInView.isEmpty()) {
			for (IModel selectedObject : selectedObjectsInView) {
				valuesOfSelected.add(selectedObject.getFieldValue(fieldName));
			}
			return valuesOfSelected;
		}
		return null;
	}

	// Depth-first search of the whole item tree for items equal to the selected item; the result
	// may be empty.
	public static List<TreeItem> findTreeItems(TreeItem[] treeItemsArrayIn, TreeItem currentSelectedTreeItem) {

		List<TreeItem> collectedTreeItems = new ArrayList<TreeItem>();
		for (TreeItem treeItem : treeItemsArrayIn) {
			if (treeItem.equals(currentSelectedTreeItem)) {
				MdLog.logDebug(LOG, "found treeItem: " + treeItem.getData());
				collectedTreeItems.add(treeItem);
			}
			if (treeItem.getItemCount() > 0) {
				collectedTreeItems.addAll(findTreeItems(treeItem.getItems(), currentSelectedTreeItem));
			}
		}
		return collectedTreeItems;
	}

	// Only the top-level items are searched for the repository.
	public static TreeItem findTreeItem(Tree tree, Repository repositoryIn) {

		TreeItem[] treeItems = tree.getItems();
		for (TreeItem treeItem : treeItems) {
			if (treeItem.getData() instanceof Repository) {
				Repository repository = (Repository) treeItem.getData();
				if (repositoryIn.equals(repository)) {
					return treeItem;
				}
			}
		}
		return null;
	}

	// Depth-first search by MDREQN, checking an item before its children; it only descends into
	// items whose data is an IModel.
	public static TreeItem findTreeItem(TreeItem[] treeItems, String mdreqnValue) {

		for (TreeItem treeItem : treeItems) {
			if (treeItem.getData() != null) {
				if (treeItem.getData() instanceof IModel) {
					IModel treeItemModel = (IModel) treeItem.getData();
					String treeItemMdreqnValue = treeItemModel.getFieldValue("MDREQN");
					if (treeItemMdreqnValue != null) {
						if (treeItemMdreqnValue.equals(mdreqnValue)) {
							return treeItem;
						}
					}
					if (treeItem.getItems() != null) {
						TreeItem treeItemToReturn = findTreeItem(treeItem.getItems(), mdreqnValue);
						if (treeItemToReturn != null) {
							return treeItemToReturn;
						}
					}
				}
			}
		}
		return null;
	}

	// Searches the tree for items whose searchId value matches: wholeWord compares the whole
	// value, otherwise a substring is enough, and caseSensitive picks exact or lower-cased
	// comparison. Example: value ABCDEF with search cd, wholeWord false and caseSensitive false
	// matches. Returns null instead of an empty array when nothing matches or an error occurs.
	public static TreeItem[] findTreeItems(TreeItem[] treeViewerItems, String searchId, String searchValue,
			boolean caseSensitive, boolean wholeWord) {
		try {
			List<TreeItem> treeItemList = new ArrayList<TreeItem>();
			for (TreeItem treeItem : treeViewerItems) {
				IModel treeItemModel = (IModel) treeItem.getData();

				if (treeItemModel != null) {
					String treeItemFieldValue = treeItemModel.getFieldValue(searchId);

					if (treeItemFieldValue != null) {
						if ((wholeWord && caseSensitive && treeItemFieldValue.equals(searchValue)) ||
								(wholeWord && !caseSensitive && treeItemFieldValue.equalsIgnoreCase(searchValue)) ||
								(!wholeWord && caseSensitive && treeItemFieldValue.contains(searchValue)) ||
								(!wholeWord && !caseSensitive
										&& treeItemFieldValue.toLowerCase().contains(searchValue.toLowerCase()))) {
							treeItemList.add(treeItem);
						}
					}
					// Children of every top-level model item are searched, whether or not the item
					// itself matched.
					if (treeItem.getItems() != null) {
						treeItemList
								.addAll(findTreeItems(treeItem, searchId, searchValue, caseSensitive, wholeWord));
					}
				}
			}
			if (!treeItemList.isEmpty()) {
				TreeItem[] treeItemsToReturn = new TreeItem[treeItemList.size()];
				treeItemList.toArray(treeItemsToReturn);
				return treeItemsToReturn;
			}
			return null;
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			return null;
		}
	}

	// Below the top level, a matching item's children are not searched, and neither are the
	// children of items with no value for searchId; only non-matching items are descended into.
	private static List<TreeItem> findTreeItems(TreeItem treeItemIn, String searchId, String searchValue,
			boolean caseSensitive, boolean wholeWord) {

		List<TreeItem> treeItemList = new ArrayList<TreeItem>();

		for (TreeItem treeItem : treeItemIn.getItems()) {
			IModel treeItemModel = (IModel) treeItem.getData();

			if (treeItemModel != null) {
				String treeItemFieldValue = treeItemModel.getFieldValue(searchId);

				if (treeItemFieldValue != null) {
					if ((wholeWord && caseSensitive && treeItemFieldValue.equals(searchValue)) ||
							(wholeWord && !caseSensitive && treeItemFieldValue.equalsIgnoreCase(searchValue)) ||
							(!wholeWord && caseSensitive && treeItemFieldValue.contains(searchValue)) ||
							(!wholeWord && !caseSensitive
									&& treeItemFieldValue.toLowerCase().contains(searchValue.toLowerCase()))) {
						treeItemList.add(treeItem);
					} else {
						if (treeItem.getItems() != null) {
							treeItemList
									.addAll(findTreeItems(treeItem, searchId, searchValue, caseSensitive, wholeWord));
						}
					}
				}
			}
		}
		return treeItemList;
	}

	// Searches for items whose searchId value equals any of searchValues. valueCount starts at the
	// number of values and drops with each match; once it reaches zero the value loop stops early
	// and the helper no longer descends. Items without a value for searchId are still descended
	// into.
	public static TreeItem[] findTreeItems(TreeItem[] treeItems, String searchId, List<String> searchValues) {

		try {
			List<TreeItem> treeItemList = new ArrayList<TreeItem>();
			int valueCount = searchValues.size();
			for (TreeItem treeItem : treeItems) {
				IModel treeItemModel = (IModel) treeItem.getData();

				if (treeItemModel != null) {
					String treeItemFieldValue = treeItemModel.getFieldValue(searchId);
					if (treeItemFieldValue != null) {

						boolean searchChildren = false;
						for (String fieldValue : searchValues) {
							if (treeItemFieldValue.equals(fieldValue)) {
								treeItemList.add(treeItem);
								valueCount--;
							} else {
								searchChildren = true;
							}
							if (valueCount <= 0) {
								break;
							}
						}
						if (searchChildren && treeItem.getItems() != null) {
							treeItemList.addAll(findTreeItems(valueCount, treeItem, searchId, searchValues));
						}
					} else {
						if (treeItem.getItems() != null) {
							treeItemList.addAll(findTreeItems(valueCount, treeItem, searchId, searchValues));
						}
					}
				}
			}
			if (!treeItemList.isEmpty()) {
				TreeItem[] treeItemsToReturn = new TreeItem[treeItemList.size()];
				treeItemList.toArray(treeItemsToReturn);
				return treeItemsToReturn;
			}
			return null;
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			return null;
		}
	}

	// The count is passed by value, so matches found in a subtree do not lower the count seen by
	// the caller's loop.
	private static List<TreeItem> findTreeItems(int valueCount, TreeItem treeItemIn, String searchId,
			List<String> searchValues) {

		List<TreeItem> treeItemList = new ArrayList<TreeItem>();
		if (valueCount > 0) {
			for (TreeItem treeItem : treeItemIn.getItems()) {
				IModel treeItemModel = (IModel) treeItem.getData();

				if (treeItemModel != null) {
					String treeItemFieldValue = treeItemModel.getFieldValue(searchId);
					if (treeItemFieldValue != null) {
						boolean searchChildren = false;
						for (String fieldValue : searchValues) {
							if (treeItemFieldValue.equals(fieldValue)) {
								treeItemList.add(treeItem);
								valueCount--;
							} else {
								searchChildren = true;
							}
							if (valueCount <= 0) {
								break;
							}
						}
						if (searchChildren && treeItem.getItems() != null) {
							treeItemList.addAll(findTreeItems(valueCount, treeItem, searchId, searchValues));
						}
					} else {
						if (treeItem.getItems() != null) {
							treeItemList.addAll(findTreeItems(valueCount, treeItem, searchId, searchValues));
						}
					}
				}
			}
		}
		return treeItemList;
	}

	// Looks only at top-level items; each item's model must have a non-null value for fieldId.
	public static TreeItem findTreeItem(MdTreeViewer treeViewer, String fieldId, String fieldValue) {
		// get a tree item
		TreeItem[] treeItems = treeViewer.getTree().getItems();

		for (TreeItem treeItem : treeItems) {
			Object object = treeItem.getData();
			if (object != null) {
				if (object instanceof IModel) {
					IModel modelObject = (IModel) object;
					String objectFieldValue = modelObject.getFieldValue(fieldId);
					if (objectFieldValue.equals(fieldValue)) {
						return treeItem;
					}
				}
			}
		}
		return null;
	}

	// Prepares a child so a later load can send requestOperation: it records the function, the
	// target class name, the expand model, and the parent's session and request codes.
	public static void populate(ITreeObject childObject, Operation requestOperation, String function,
			Class<?> targetClass, ExpandModel expandModel, ITreeObject targetObject) {
		childObject.setNextOutOperation(requestOperation);
		childObject.setFieldValue("FUNCTION", function);
		childObject.setFieldValue("TARGET_CLASS_NAME", targetClass.getName());
		childObject.setExpandModel(expandModel);
		childObject.setSessionId(targetObject.getSessionId());
		childObject.setRequestCodes(targetObject.getRequestCodes());
	}

	// For MdObject targets picks the concrete class: PendingMdObject when there is no row,
	// IHObject when the row's MDINTS is 05, otherwise MdObject. Other targets are instantiated
	// through their no-argument constructor.
	public static ITreeObject createTempObject(Row row, Class<?> targetClass)
			throws IllegalAccessException, InstantiationException {
		ITreeObject tempModelObject = null;

		if (targetClass.equals(MdObject.class)) {
			if (row != null) {
				String mdintsValue = row.getItemValue("MDINTS");
				if (mdintsValue != null && mdintsValue.equals("05")) {
					tempModelObject = new IHObject();
				} else {
					tempModelObject = new MdObject();
				}
			} else {
				tempModelObject = new PendingMdObject();
			}
		} else {
			tempModelObject = (ITreeObject) targetClass.newInstance();
		}
		return tempModelObject;
	}

	// Creates a work object of the given class, or of the source's own class when none is given,
	// copies the source model into it and then puts in the fields of the source's trigger object.
	// Returns null if instantiation fails.
	public static IModel createWorkObject(IModel objectToTransfer, Class objectClassToCreate) {
		IModel workObject = null;
		try {
			if (objectClassToCreate != null) {
				workObject = (IModel) objectClassToCreate.newInstance();
			} else {
				workObject = objectToTransfer.getClass().newInstance();
			}
			workObject.setModel(objectToTransfer);
			workObject.putFieldsFrom(objectToTransfer.getTriggerObject());
		} catch (InstantiationException | IllegalAccessException e) {
			MdLog.logError(LOG, e);
		}
		return workObject;
	}

	// New empty instance of the object's class; no fields are copied.
	public static IModel createWorkObject(Object objectToCreate) {
		try {
			return (IModel) objectToCreate.getClass().newInstance();
		} catch (IllegalAccessException | InstantiationException e) {
			MdLog.logError(LOG, e);
			return null;
		}
	}

	// Removes every Modify listener from the combo that fired the event, so later changes to it
	// trigger no modify handling.
	public static void removeListeners(ModifyEvent event) {
		Combo combo = (Combo) event.getSource();
		Listener[] listeners = combo.getListeners(SWT.Modify);
		for (Listener listener : listeners) {
			combo.removeListener(SWT.Modify, listener);
		}
	}

	// Saves the field's current value under name_SAVE, when the field exists, and sets a temporary
	// value for content assist. switchBackAfterCA undoes it: e.g. MDOBJN=ABC becomes
	// MDOBJN_SAVE=ABC with MDOBJN=X, and switching back restores ABC.
	public static void prepareForCA(IModel modelObject, String fieldName, String fieldValueToSet) {
		if (modelObject.getFieldsField(fieldName) != null) {
			modelObject.setFieldValue(fieldName + "_SAVE", modelObject.getFieldValue(fieldName));
		}
		modelObject.setFieldValue(fieldName, fieldValueToSet);
	}

	// Restores the saved value, or removes the field when nothing was saved because it did not
	// exist before, then drops the _SAVE field.
	public static void switchBackAfterCA(IModel modelObject, String fieldName) {
		if (modelObject.getFieldsField(fieldName + "_SAVE") != null) {
			modelObject.setFieldValue(fieldName, modelObject.getFieldValue(fieldName + "_SAVE"));
		} else {
			modelObject.removeField(fieldName);
		}
		modelObject.removeField(fieldName + "_SAVE");
	}

	// Casts each element; a non-IModel element throws ClassCastException.
	public static List<IModel> convertObjectsToModels(List<Object> selectedObjects) {
		List<IModel> modelObjectList = new ArrayList<IModel>();
		for (Object object : selectedObjects) {
			modelObjectList.add((IModel) object);
		}
		return modelObjectList;
	}

	// Returns the position of the field with the id in the map's value iteration order; an absent
	// id also gives 0, the same as the first column.
	public static int getColumnIndex(Map<Integer, Field> columnIndexToNameMap, String idToFind) {
		int counter = 0;
		for (Field field : columnIndexToNameMap.values()) {
			if (field.getId().equals(idToFind)) {
				return counter;
			}
			counter++;
		}
		return 0;
	}

	// Instantiates a model class by name, adding the com.md.mdcms.model package when missing, e.g.
	// Task gives com.md.mdcms.model.Task; returns null on failure.
	public static IModel createWorkObject(String formerClass) {
		if (!formerClass.startsWith("com.md.mdcms.model.")) {
			formerClass = "com.md.mdcms.model." + formerClass;
		}
		try {
			return (IModel) Class.forName(formerClass).newInstance();
		} catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
			MdLog.logError(LOG, e);
			return null;
		}
	}

	// Saves a JPEG of an area the size of the active part's shell, taken at the screen origin, to
	// the capture folder as date-time_comp_img.jpg. It runs only when the takeScreenshots
	// preference or WRITE_XML is on; AWT and IO failures are logged at info level and any other
	// failure is dropped silently.
	public static void takeScreenshotComp(String dateIntern, String timeIntern) {
		try {
			// take only screenshots with preference set
			if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
				IWorkbenchPage page = ViewController.getPage();
				if (page != null) {
					IWorkbenchPart part = page.getActivePart();
					IWorkbenchPartSite site = part.getSite();
					Rectangle rectangleSWT = site.getShell().getBounds();
					java.awt.Rectangle rectangleAWT = new java.awt.Rectangle(rectangleSWT.width, rectangleSWT.height);
					try {
						BufferedImage image = new Robot().createScreenCapture(rectangleAWT);
						File imageFile = FileUtils.getFile(MdPlugin.MDCMS_FOLDER_PATH_CAPTURE + File.separatorChar
								+ dateIntern + "-" + timeIntern + "_comp_img.jpg");
						// mkdirs returns true only when it created directories, so this is logged
						// only when the folder did not exist yet.
						if (imageFile.getParentFile().mkdirs()) {
							MdLog.logDebug(LOG, "dirs created for imageFile: " + imageFile.getAbsolutePath());
						}
						imageFile.createNewFile();
						ImageIO.write(image, "jpg", imageFile);
					} catch (AWTException e) {
						MdLog.logInfo(LOG, e);
					} catch (IOException e) {
						MdLog.logInfo(LOG, e);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// Same capture of the default screen size, saved as date-time_img.jpg.
	public static void takeScreenshot(String dateIntern, String timeIntern) {
		try {
			// take only screenshots with preference set
			if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
				java.awt.Rectangle screenRectangle = new java.awt.Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
				try {
					BufferedImage image = new Robot().createScreenCapture(screenRectangle);
					File imageFile = FileUtils.getFile(MdPlugin.MDCMS_FOLDER_PATH_CAPTURE + File.separatorChar
							+ dateIntern + "-" + timeIntern + "_img.jpg");
					if (imageFile.getParentFile().mkdirs()) {
						MdLog.logDebug(LOG, "dirs created for imageFile: " + imageFile.getAbsolutePath());
					}
					imageFile.createNewFile();
					ImageIO.write(image, "jpg", imageFile);
				} catch (AWTException e) {
					MdLog.logInfo(LOG, e);
				} catch (IOException e) {
					MdLog.logInfo(LOG, e);
				}
			}
		} catch (Exception e) {
		}
	}

	// Captures one strip spanning all screens side by side: widths are summed and the tallest
	// height is used, e.g. 1920x1080 and 1280x1024 give 3200x1080 starting at 0,0. Saved as
	// date-time_full_img.jpg.
	public static void takeScreenshotMulti(String dateIntern, String timeIntern) {
		try {
			// take only screenshots with preference set
			if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				GraphicsDevice[] screens = ge.getScreenDevices();

				java.awt.Rectangle allScreenBounds = new java.awt.Rectangle();
				for (GraphicsDevice screen : screens) {
					java.awt.Rectangle screenBounds = screen.getDefaultConfiguration().getBounds();

					allScreenBounds.width += screenBounds.width;
					allScreenBounds.height = Math.max(allScreenBounds.height, screenBounds.height);
				}
				try {
					BufferedImage image = new Robot().createScreenCapture(allScreenBounds);
					File imageFile = FileUtils.getFile(MdPlugin.MDCMS_FOLDER_PATH_CAPTURE + File.separatorChar
							+ dateIntern + "-" + timeIntern + "_full_img.jpg");
					imageFile.getParentFile().mkdirs();
					imageFile.createNewFile();
					ImageIO.write(image, "jpg", imageFile);
				} catch (AWTException e) {
					MdLog.logInfo(LOG, e);
				} catch (IOException e) {
					MdLog.logInfo(LOG, e);
				}
			}
		} catch (Exception e) {
		}
	}

	// Opens the URL in the workbench's external browser and returns true. A malformed URL shows a
	// message dialog, with its own text for an empty string, and returns false, as does a failure
	// to get the browser.
	public static boolean openWebBrowser(String urlString) {
		try {
			URL url = new URL(urlString);
			IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
			browser.openURL(url);
		} catch (PartInitException e) {
			MdLog.logError(LOG, e);
			return false;
		} catch (MalformedURLException e) {
			MdLog.logError(LOG, e);
			StringBuffer sbTitle = new StringBuffer();
			StringBuffer sbText = new StringBuffer();
			sbTitle.append("Url problem: ");
			if (urlString.equals("")) {
				sbTitle.append("no url provided");
				sbText.append("The url is empty. Please provide a valid url in the default value field.");
			} else {
				sbTitle.append(e.getLocalizedMessage());
				sbText.append("The url: '");
				sbText.append(urlString);
				sbText.append("' can't be opened.");
				sbText.append("\r");
				sbText.append("\r");
				sbText.append(e.getLocalizedMessage());
			}
			new MdMessageDialog(30, sbTitle.toString(), sbText.toString());
			return false;
		}
		return true;
	}

	// Loads the spool file's detail through the VIEW request, reads the IFS file named by its
	// MDPATH and opens it read-only in a new editor tab titled with that path; nothing opens when
	// the file content is null.
	public static void showSpoolfile(IModel modelObject) throws InstantiationException, IllegalAccessException {

		Spoolfile model = new Spoolfile();
		//
		// Show the IFS file that is linked to the spool file
		//
		model.putFieldsFrom(modelObject);
		model.setSessionId(modelObject.getSessionId());
		IModel detailObject = DetailDataController.getDetailObject(model, "VIEW");

		String fileContent = MdFileUtil.readIfsFile(detailObject, "MDPATH");
		if (fileContent != null) {
			StringEditorInput sei = new StringEditorInput(fileContent);
			sei.setEditable(false);
			sei.setName(detailObject.getFieldValue("MDPATH"));
			sei.setToolTipText(detailObject.getFieldValue("MDPATH"));
			sei.setSessionId(detailObject.getSessionId());
			sei.setOpenInNewTab(true);
			FileSourceController.openEditor(sei, detailObject.getFieldValue("MDPATH"));
		}
	}

	// Wraps an RFP whose MHINTS is 05 as an IH, and an MdObject whose MDINTS is 05 as an
	// ObjectHistory, copying its model; anything else is returned unchanged. The checked field
	// must be non-null.
	public static ITreeObject specialListLoadHandlingFunctionality(ITreeObject treeObject) {
		if (treeObject instanceof RFP) {
			if (treeObject.getFieldValue("MHINTS").equals("05")) {
				IH tempModel2 = new IH();
				tempModel2.setModel(treeObject);
				return tempModel2;
			}
		} else if (treeObject instanceof MdObject) {
			if (treeObject.getFieldValue("MDINTS").equals("05")) {
				ObjectHistory tempModel2 = new ObjectHistory();
				tempModel2.setModel(treeObject);
				return tempModel2;
			}
		}

		return treeObject;
	}

	// Replaces every occurrence of Objects in the value with Sources, e.g. Pending Objects becomes
	// Pending Sources; null fields and values are left alone.
	public static void transformObjectsToSource(Field field) {
		if (field != null) {
			if (field.getValue() != null) {
				field.setValue(field.getValue().replace("Objects", "Sources"));
			}
		}
	}

	// True for ids containing both parentheses, the form getRowNrFromErrorField parses, such as
	// FLD(3).
	public static boolean isInList(String fieldId) {
		if (fieldId.contains("(")) {
			if (fieldId.contains(")")) {
				return true;
			}
		}
		return false;
	}

	// Splits an id like MDOBJN(3) into field MDOBJN and row 3; a non-numeric row throws
	// NumberFormatException.
	public static ErrorRow getRowNrFromErrorField(String fieldId) {
		String fieldCountString = fieldId.substring(fieldId.indexOf("(") + 1, fieldId.indexOf(")"));
		int rowNr = Integer.valueOf(fieldCountString);
		String fieldid = fieldId.substring(0, fieldId.indexOf("("));

		return new ErrorRow(fieldid, rowNr);
	}

	// Scans the com.md.mdcms.model package with Reflections for a class whose public LIST_FUNCTION
	// string equals functionIn and returns the first one found, or null. Classes without the field
	// are logged at debug level and skipped. A new scan runs on every call.
	public static Class<?> getClassForFunction(String functionIn) {
		Reflections reflections = new Reflections("com.md.mdcms.model");

		Set<Class<? extends Object>> allClasses = reflections.getSubTypesOf(java.lang.Object.class);

		Class<?> foundClass = null;

		for (Class<? extends Object> modelClass : allClasses) {
			try {
				java.lang.reflect.Field field = modelClass.getField("LIST_FUNCTION");
				if (field != null) {
					if (field.get(null) != null) {
						Object modelClassFunction = field.get(null);
						if (modelClassFunction instanceof String) {
							String modelClassFunctionString = (String) modelClassFunction;
							if (modelClassFunctionString.equals(functionIn)) {
								foundClass = modelClass;
								break;
							}
						}
					}
				}
			} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
				MdLog.logDebug(LOG, e.getLocalizedMessage());
			}
		}

		return foundClass;
	}

	public static String getUrlFromText(String text) {
		String url = null;
		if (text.contains("http://")) {
			int startIndex = text.indexOf("http://");
			int endIndex = text.length();
			url = text.substring(startIndex, endIndex);
		} else if (text.contains("https://")) {
			int startIndex = text.indexOf("https://");
			int endIndex = text.length();
			url = text.substring(startIndex, endIndex);
		}
		if (url != null) {
			MdLog.logDebug(LOG, "Url: " + url);
			int indexOfSpace = url.indexOf(" ");
			if (indexOfSpace > 0) {
				url = url.substring(0, indexOfSpace);
			}
		}
		return url;
	}

	// Returns the link's start index and urlLength as a two-element array, with start 0 when no
	// link is found.
	public static int[] getUrlRange(String text, int urlLength) {
		int startIndex = 0;
		if (text.contains("http://")) {
			startIndex = text.indexOf("http://");
		} else if (text.contains("https://")) {
			startIndex = text.indexOf("https://");
		}
		return new int[] { startIndex, urlLength };
	}

	// Hover handling for links in the ENTMSG column of rows with an ENTLNK value: the link's pixel
	// span is estimated from the last underlined style range, each character counted as
	// LETTER_WEIGHT pixels. Example: text x 10, range start 5 and length 4 with weight 7 give 45
	// to 73. Inside that span the cursor becomes a hand and the URL is returned; elsewhere over a
	// cell the arrow cursor is restored and null is returned.
	public static String handleCellLink(TreeViewer treeViewer, Point point) {

		boolean resetCursor = true;
		ViewerCell cell = treeViewer.getCell(point);
		if (cell != null) {
			IModel modelObject = (IModel) cell.getElement();
			if (modelObject != null) {
				String urlString = modelObject.getFieldValue("ENTLNK");
				if (urlString != null && !urlString.equals("")) {
					int index = cell.getColumnIndex();
					Field field = modelObject.getField(index);
					if (field != null) {
						String fieldId = field.getId();
						if (fieldId != null && fieldId.equals("ENTMSG")) {
							Rectangle rectangle = cell.getTextBounds();
							StyleRange[] styleRanges = cell.getStyleRanges();
							int start = 0;
							int length = 0;
							for (StyleRange styleRange : styleRanges) {
								if (styleRange.underline) {
									start = styleRange.start;
									length = styleRange.length;
								}
							}
							int linkStart = (int) (rectangle.x + start * MdPlugin.LETTER_WEIGHT);
							int linkEnd = (int) (linkStart + length * MdPlugin.LETTER_WEIGHT);
							Cursor cursor = cell.getControl().getCursor();
							if (point.x > linkStart && point.x < linkEnd) {

								Cursor cursor1 = Display.getDefault().getSystemCursor(SWT.CURSOR_HAND);
								cell.getControl().setCursor(cursor1);
								resetCursor = false;
								return urlString;

							}
						}
					}
				}
			}
		}

		if (resetCursor) {
			if (cell != null) {
				Cursor cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
				cell.getControl().setCursor(cursor);
			}
		}
		return null;
	}

	// Same hit test as handleCellLink for a click, returning the URL without changing the cursor.
	public static String handleCellLinkClick(TreeViewer treeViewer, Point point) {

		ViewerCell cell = treeViewer.getCell(point);
		if (cell != null) {
			IModel modelObject = (IModel) cell.getElement();
			if (modelObject != null) {
				String urlString = modelObject.getFieldValue("ENTLNK");
				if (urlString != null && !urlString.equals("")) {
					int index = cell.getColumnIndex();
					Field field = modelObject.getField(index);
					if (field != null) {
						String fieldId = field.getId();
						if (fieldId != null && fieldId.equals("ENTMSG")) {
							Rectangle rectangle = cell.getTextBounds();
							StyleRange[] styleRanges = cell.getStyleRanges();
							int start = 0;
							int length = 0;
							for (StyleRange styleRange : styleRanges) {
								if (styleRange.underline) {
									start = styleRange.start;
									length = styleRange.length;
								}
							}
							int linkStart = (int) (rectangle.x + start * MdPlugin.LETTER_WEIGHT);
							int linkEnd = (int) (linkStart + length * MdPlugin.LETTER_WEIGHT);
							Cursor cursor = cell.getControl().getCursor();
							if (point.x > linkStart && point.x < linkEnd) {
								return urlString;
							}
						}
					}
				}
			}
		}
		return null;
	}

	public static boolean isNotNullOrEmpty(String value) {
		if (value != null && !value.equals("")) {
			return true;
		}
		return false;
	}

	public static boolean isNotNullOrEmpty(Map<?, ?> map) {
		if (map != null && !map.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNullOrEmpty(String value) {
		if (value != null && !value.equals("")) {
			return false;
		}
		return true;
	}

	public static boolean isNullOrEmpty(Map<?, ?> map) {
		if (map != null && !map.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	// "0" also counts as empty, but "00" does not.
	public static boolean isNullOrEmptyOrZero(String value) {
		if (value != null && !value.equals("") && !value.equals("0")) {
			return false;
		}
		return true;
	}

	public static boolean isNotNullOrEmpty(List<?> list) {
		if (list != null && !list.isEmpty()) {
			return true;
		}
		return false;
	}

	public static boolean isNullOrEmpty(List<?> list) {
		if (list != null && !list.isEmpty()) {
			return false;
		}
		return true;
	}

	public static IModel getFirstSelectedObject(List<IModel> selectedObjectsInView) {
		if (selectedObjectsInView != null && !selectedObjectsInView.isEmpty()) {
			return selectedObjectsInView.get(0);
		}
		return null;
	}

	// False for models whose class simple name ends with Header.
	public static boolean objectNotHeader(IModel modelObject) {
		if (modelObject.getClass().getSimpleName().endsWith("Header")) {
			return false;
		}
		return true;
	}

	// Removes and returns every listener of the type, so the caller can put them back later with
	// addListeners.
	public static Listener[] removeListeners(Control control, int eventType) {
		Listener[] listeners = control.getListeners(eventType);
		for (Listener listener : listeners) {
			control.removeListener(eventType, listener);
		}
		return listeners;
	}

	public static void addListeners(Control control, int eventType, Listener[] listeners) {
		addListeners(control, eventType, listeners, false);
	}

	// With checkIfExists, the listeners are added only when the control has none of that type;
	// without it they are always added, so adding twice registers them twice.
	public static void addListeners(Control control, int eventType, Listener[] listeners, boolean checkIfExists) {
		Listener[] existingListeners = control.getListeners(eventType);
		if (existingListeners == null || existingListeners.length <= 0 || !checkIfExists) {
			for (Listener listener : listeners) {
				control.addListener(eventType, listener);
			}
		}
	}

	// True when the field's label ends with an asterisk; the field must exist and have a label.
	public static boolean checkLabelForStarGenStar(IModel modelObject, String fieldId) {
		Field field = modelObject.getFieldsField(fieldId);
		String label = field.getLabel();
		if (label.endsWith("*")) {
			return true;
		}
		return false;
	}

	// For such fields cuts the value at the first asterisk, e.g. ABC* becomes ABC and A*B becomes
	// A; any error is ignored.
	public static void transformValueForStarGenStarLabel(IModel modelObject, String fieldId) {

		try {
			if (MdUtil.checkLabelForStarGenStar(modelObject, fieldId)) {
				Field field = modelObject.getFieldsField(fieldId);
				String value = field.getValue();
				String newValue = value;
				int index = newValue.indexOf("*");
				if (index > -1) {
					newValue = newValue.substring(0, index);
				}
				modelObject.setFieldValue(fieldId, newValue);
			}
		} catch (Exception e) {
			;
		}
	}

	// 25 pixels per row plus 25, capped at 500, and 100 for an empty list: 3 rows give 100 and 30
	// rows give 500.
	public static int getTableHeightHint(List<IModel> list) {
		int heightHint = 100;
		if (list != null && !list.isEmpty()) {
			int size = list.size();
			heightHint = 25 * size + 25;
			if (heightHint > 500) {
				heightHint = 500;
			}
		}
		return heightHint;
	}

	// Drops the first character of keyIn and sets valueIn on every key whose id ends with the
	// rest, e.g. keyIn XOBJN updates both MDOBJN and FOBJN.
	public static void updateKeyContainerValueWith(Container keyContainer, String keyIn, String valueIn) {
		String keyEndName = keyIn.substring(1, keyIn.length());

		List<Key> keyList = keyContainer.getKeys();
		if (isNotNullOrEmpty(keyList)) {
			for (Key key : keyList) {
				if (key.getId().endsWith(keyEndName)) {
					key.setValue(valueIn);
				}
			}
		}
	}

	/**
	 * returns an integer id between 0 (inclusive) and length (exclusive).
	 * 
	 * @param length
	 * @return
	 */
	public static String getRandomId(int length) {
		// Math.random stays below 1, so the result is at most length - 1; length 0 gives "0".
		int randomInt = (int) (Math.random() * length);
		return String.valueOf(randomInt);
	}

	// Header ids in the map's iteration order.
	public static List<String> createHeaders(Map<String, Item> headers) {
		List<String> headerIds = new ArrayList<String>();
		for (Item item : headers.values()) {
			headerIds.add(item.getId());
		}
		return headerIds;
	}

	// layer times factor spaces, e.g. layer 2 and factor 3 give six spaces.
	public static String getString(int layer, int factor) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < layer; i++) {
			for (int j = 0; j < factor; j++) {
				sb.append(" ");
			}
		}
		return sb.toString();
	}

	public static void showActionlist(Map<String, Object> actionlist) {
		try {
			for (String key : actionlist.keySet()) {
				Object object = actionlist.get(key);
				if (object != null) {
					if (object instanceof IAction) {
						IAction action = (IAction) object;
					} else {
						MdLog.logDebug(LOG, "Is not Action, is: " + object.getClass().getName());
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	// Returns a new array with the selected object appended; the input array is not changed.
	public static Object[] addToExpandedElements(Object[] expandedElements, IModel currentSelectedObject) {

		List<Object> expandedObjects = new ArrayList<Object>();
		for (Object object : expandedElements) {
			expandedObjects.add(object);
		}
		expandedObjects.add(currentSelectedObject);

		Object[] newExpandedElements = new Object[expandedObjects.size()];
		expandedObjects.toArray(newExpandedElements);

		return newExpandedElements;
	}

	// Copy of the same class with the model copied in and a fresh random UUID so it can be told
	// apart from the original; null if instantiation fails.
	public static ITreeObject createObjectCopy(ITreeObject to) {
		try {
			ITreeObject toCopy = to.getClass().newInstance();
			toCopy.setModel(to);
			toCopy.setUuid(UUID.randomUUID());

			return toCopy;
		} catch (IllegalAccessException | InstantiationException e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}

	// True when any favourite function's option list has an item with the action id; every
	// favourite function must have a list in the map.
	public static boolean actionIdIsInOptionList(String actionId, List<String> favouriteFunctions,
			Map<String, List<Item>> g_optionlistItemsMap) {

		for (String favouriteFunction : favouriteFunctions) {
			List<Item> optionListItemsMap = g_optionlistItemsMap.get(favouriteFunction);
			for (Item item : optionListItemsMap) {
				if (item.getId().equals(actionId)) {
					return true;
				}
			}
		}
		return false;
	}

	// The first field with that id and a non-null value decides, parsed as a boolean; fields with
	// a null value are skipped and false is the default.
	public static boolean isFieldValue(List<Field> fieldList, String fieldId) {

		for (Field field : fieldList) {
			if (field.getId().equals(fieldId)) {
				if (field.getValue() != null) {
					return Boolean.valueOf(field.getValue());
				}
			}
		}
		return false;
	}

	// Array form with the same rules.
	public static boolean isFieldValue(Field[] fieldArray, String fieldId) {

		for (Field field : fieldArray) {
			if (field.getId().equals(fieldId)) {
				if (field.getValue() != null) {
					return Boolean.valueOf(field.getValue());
				}
			}
		}
		return false;
	}

	// First non-null value of a field with that id, or null.
	public static String getFieldValue(List<Field> fieldList, String fieldId) {

		for (Field field : fieldList) {
			if (field.getId().equals(fieldId)) {
				if (field.getValue() != null) {
					return field.getValue();
				}
			}
		}
		return null;
	}

	// Copies widget values into the model's editable fields: Text content (converted for D and T
	// types), the combo selection's code (boolean codes for B; for L the select item code, or
	// empty when nothing is selected), or a check button's state as true or false. A repository's
	// password field goes to setPassword instead. Every editable field has its error flag cleared
	// and its value set, to null when no supported widget is found for it.
	public static void fillModelFields(HashMap<String, Object> objects, IModel model) {
		Collection<Field> fields = model.getFields().values();
		for (Field field : fields) {
			if (field.canEdit()) {
				String fieldName = field.getId();
				int fieldLength = field.getLength();
				String fieldType = field.getType();
				String value = null;
				Object object = objects.get(fieldName);
				if (object instanceof Text) {
					Text text = (Text) object;
					value = text.getText();
					if ("D".equals(fieldType)) {
						value = DateTimeUtil.convertDateToIntern(value, model.getSessionId());
					} else if ("T".equals(fieldType)) {
						value = DateTimeUtil.convertTimeToIntern(value, fieldLength, model.getSessionId());
					}
				} else if (object instanceof Combo) {
					Combo combo = (Combo) object;
					SelectItemData sid = (SelectItemData) combo.getData("selectItemData");
					int index = combo.getSelectionIndex();
					if ("B".equals(fieldType)) {
						value = StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
					} else if ("L".equals(field.getType())) {
						if (index == -1) {
							value = "";
						} else {
							value = sid.getCodeForIndex(index);
						}
					}
				} else if (object instanceof Button) {
					Button button = (Button) object;
					boolean marked = button.getSelection();
					value = String.valueOf(marked);
				}
				field.setHasError(false);
				if (model instanceof Repository) {
					if (field.isPassword()) {
						((Repository) model).setPassword(value);
					} else {
						field.setValue(value);
					}
				} else {
					field.setValue(value);
				}
			}
		}
	}

	// Right-aligns input in a field of length characters by padding on the left, e.g. AB and 5
	// give "   AB"; longer input is kept whole.
	public static String padRight(String input, int length) {
		return String.format("%" + length + "s", input);
	}

	// Left-aligns input by padding on the right, e.g. AB and 5 give "AB   ".
	public static String padLeft(String input, int length) {
		return String.format("%-" + length + "s", input);
	}

	// True when any child's first child is a loaded object rather than a PendingObject
	// placeholder.
	public static boolean hasValidChildren(IModel parentObject) {
		if (parentObject instanceof ITreeObject) {
			for (ITreeObject child : ((ITreeObject) parentObject).getChildren()) {
				if (child.hasChildren()) {
					if (!(child.getChildren()[0] instanceof PendingObject)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// True when any child's first child is still a PendingObject placeholder.
	public static boolean hasUnexpandedParents(IModel parentObject) {
		if (parentObject instanceof ITreeObject) {
			for (ITreeObject child : ((ITreeObject) parentObject).getChildren()) {
				if (child.hasChildren()) {
					if ((child.getChildren()[0] instanceof PendingObject)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// Returns the image key for a column: non-option ids give true; options give false when they
	// are fillers, disabled for the selected object, EXCEL on an object without children, or on
	// any error; ADD on an MdObject uses ADDOBJ; otherwise the action id. getImageDescriptor turns
	// these keys into descriptors.
	public static String doImageLookup(IModel selectedObject, String id) {
		if (id.startsWith("OPTION_")) {
			String actionId = id.replace("OPTION_", "");
			if (actionId.startsWith("FILLER")) {
				return "false";
			}
			try {
				if (selectedObject == null) {
					return actionId;
				} else {
					if (ContextMenuHelper.isActionDisabled(selectedObject, actionId)) {
						return "false";
					} else {
						if (selectedObject instanceof MdObject) {
							if (actionId.equals("ADD")) {
								return "ADDOBJ";
							}
						}
						if (actionId.equals("EXCEL")) {
							if (selectedObject instanceof ITreeObject) {
								if (((ITreeObject) selectedObject).hasChildren()) {
									return actionId;
								} else {
									return "false";
								}
							}
						}
						return actionId;
					}
				}
			} catch (Exception e) {
				return "false";
			}
		}
		return "true";
	}

	public static ImageDescriptor getImageDescriptor(String imageName, String id, Field field) {
		return getImageDescriptor(imageName, id, field, null);
	}

	public static ImageDescriptor getImageDescriptor(String imageName, String id, Item item) {
		return getImageDescriptor(imageName, id, null, item);
	}

	// Resolves the key from doImageLookup: true and false give no descriptor; other keys load
	// icons/ plus the lower-cased key plus .gif, falling back to the field's image or the item's
	// icon when that is missing.
	public static ImageDescriptor getImageDescriptor(String imageName, String id, Field field, Item item) {
		ImageDescriptor descriptor = null;
		if (imageName.equals("true")) {
			imageName = id;
		} else if (imageName.equals("false")) {

		} else {
			imageName = imageName.toLowerCase();
			descriptor = MdPlugin.getImageDescriptor("icons/" + imageName + ".gif");
			if (descriptor == null) {
				MdLog.logInfo(LOG, "image for requestcode: " + imageName + " not found!");
				String outImage = (field != null) ? field.getImage() : item.getIcon();
				descriptor = MdPlugin.getImageDescriptor("icons/" + outImage);
				if (descriptor == null) {
					MdLog.logInfo(LOG, "image for image: " + outImage + " not found!");
				}
			}
		}
		return descriptor;
	}

	public static Item getHeaderItem(Operation responseOperation, String itemId) {
		Item returnItem = new Item(itemId, itemId);
		try {
			returnItem = responseOperation.getHeaderItems().get("ERRMSG");
		} catch (Exception e) {
			;
		}
		return returnItem;
	}

	// Value of the first key with the id, or null.
	public static String getKeyValue(List<Key> keys, String id) {
		for (Key key : keys) {
			if (key.getId().equals(id)) {
				return key.getValue();
			}
		}
		return null;
	}

	// Disposes every child control depth-first, children before their composite, and removes each
	// from uiObjects by its fieldId or fieldName data. The composite passed in is not disposed.
	public static void disposeWidgets(Composite compositeIn, Map<String, Object> uiObjects) {
		MdLog.logDebug(LOG, "disposeWidgets entered");

		Control[] controls = compositeIn.getChildren();
		if (controls != null && controls.length > 0) {
			for (Control control : controls) {
				if (control instanceof Composite) {
					Composite composite = (Composite) control;
					if (composite.getChildren() != null && composite.getChildren().length > 0) {
						MdUtil.disposeWidgets(composite, uiObjects);
					}
				}
				String fieldId = null;
				try {
					fieldId = (String) control.getData("fieldId");
					if (fieldId == null) {
						fieldId = (String) control.getData("fieldName");
					}
				} catch (Exception e) {
					MdLog.logDebug(LOG, "Control: " + control + " fieldId: " + fieldId);
				}
				MdLog.logDebug(LOG, "dispose field: " + fieldId);
				control.dispose();
				uiObjects.remove(fieldId);
			}
		}
		MdLog.logDebug(LOG, "disposeWidgets exit");
	}

	// Collects the matching items first and removes them afterwards, because removing from the set
	// while iterating it could throw ConcurrentModificationException.
	public static void removeRequestCode(IModel modelObject, String requestCodeToRemove) {
		Set<Item> requestCodeList = modelObject.getRequestCodes();

		List<Item> itemsToRemove = new ArrayList<Item>();
		for (Item item : requestCodeList) {
			if (item.getId().equals(requestCodeToRemove)) {
				itemsToRemove.add(item);
			}
		}
		for (Item item : itemsToRemove) {
			modelObject.getRequestCodes().remove(item);
		}
	}

	// Cuts the caption just after the word Webhooks (8 characters), e.g. Webhooks of repository
	// gives Webhooks.
	public static String constructPartName(IModel viewObject) {
		if (viewObject != null) {
			String caption = viewObject.getCaption();
			if (caption != null) {
				int index = caption.indexOf("Webhooks");
				return caption.substring(0, index + 8);
			}
		}
		return null;
	}

	// Takes the list view id of the source model (or of the first element of a source list, or
	// that element's text when it is not a model), and falls back to the stored source location
	// when none is found or an error occurs.
	public static String determineLocation(LocationObject locationObject) {
		Object sourceLocationObject = locationObject.getSourceLocationObject();
		String location = null;
		try {
			if (sourceLocationObject instanceof List) {
				List<?> sourceLocationList = (List<?>) sourceLocationObject;
				if (sourceLocationList.size() > 0) {
					if (sourceLocationList.get(0) instanceof IModel) {
						IModel modelObject = (IModel) sourceLocationList.get(0);
						location = modelObject.getListViewId();
					} else if (sourceLocationList.get(0) instanceof Object) {
						location = sourceLocationList.get(0).toString();
					}
				}
			} else if (sourceLocationObject instanceof IModel) {
				IModel modelObject = (IModel) sourceLocationObject;
				location = modelObject.getListViewId();
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		if (location == null) {
			location = locationObject.getSourceLocation();
		}
		return location;
	}

	// Compares only the fields of the first model against the second: values match when both are
	// null or equal strings, so fields present only in rwoIn are ignored.
	public static boolean checkModelsEqual(IModel rwo, IModel rwoIn) {

		List<Field> fieldListOne = rwo.getFieldList();

		for (Field field : fieldListOne) {

			String fieldValueOne = field.getValue();
			String fieldValueTwo = rwoIn.getFieldValue(field.getId());

			if (fieldValueOne == null) {
				if (fieldValueTwo == null) {

				} else {
					return false;
				}
			} else {
				if (fieldValueTwo == null) {
					return false;
				} else {
					if (!fieldValueOne.equals(fieldValueTwo)) {
						return false;
					}
				}
			}
		}

		return true;
	}

}
