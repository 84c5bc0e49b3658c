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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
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
import org.reflections.scanners.Scanner;

public class MdUtil implements MdConstants {
	private static Logger LOG = LogManager.getLogger(MdUtil.class);

	/**
	 * Chunk size in characters used by generateDescriptionTextList; it is public and mutable, so a
	 * change affects every later call in the JVM.
	 */
	public static int g_defaultMaxLength = 6000;
	/**
	 * Cache of sorted grid descriptions, keyed by the fully qualified name of the model class they
	 * were built for. It stays null until getSortedObjects is called with cleanSortedGridMap set
	 * to true.
	 */
	private static Map<String, SortedGridObjects> g_sortedGridObjectsMap = null;

	//GridLayout
	public static Layout createDefaultParentViewLayout() {
		// Single-column form of the layout below.
		return createDefaultParentViewLayout(1);
	}

	public static Layout createDefaultParentViewLayout(int numColumns) {
		// The false argument lets columns take different widths; margins and spacing keep SWT's
		// GridLayout defaults.
		GridLayout gl = new GridLayout(numColumns, false);
		return gl;
	}

	/**
	 * Same layout idea, but every margin and spacing value is cut to 1 pixel so that controls sit
	 * densely next to each other.
	 */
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
	
	/**
	 * Import attention: both objects - listObject and tempModelObject must be class compatible
	 * otherwise use of the Visibilities won't work !!!!
	 */
	public static SortedGridObjects getSortedObjects(String desiredGridId, Container screenContainer, String function,
			Class<?> targetClass, IModel listObject, ITreeObject tempModelObject, boolean cleanSortedGridMap) {
		// Passing true throws away every cached entry. Because the map starts as null, the lookups
		// below only work after at least one call with true.
		if (cleanSortedGridMap) {
			g_sortedGridObjectsMap = new HashMap<String, SortedGridObjects>();
		}
		// A null target class is replaced by Object, so that getName() below works and the result
		// is cached under "java.lang.Object".
		if (targetClass==null) {
			targetClass = new Object().getClass();
		}
		SortedGridObjects sortedGridObjects = null;
		// When a temporary tree object is given, its class, not targetClass, keys the cache and
		// drives the sort.
		if (tempModelObject != null) {
			sortedGridObjects = g_sortedGridObjectsMap.get(tempModelObject.getClass().getName());
			if (sortedGridObjects == null) {
				IModel listObjectToUseForFavourites = listObject;
				// When the list object and the temporary object have different classes, a fresh
				// instance of the temporary object's class is used for the favourites, following
				// the class-compatibility rule in the Javadoc. If instantiation fails, the error
				// is logged and the original listObject is used.
				if (tempModelObject != null && !listObject.getClass().getName().equals(tempModelObject.getClass().getName())) {
					try {
						listObjectToUseForFavourites = (IModel)tempModelObject.getClass().newInstance();
					}
					catch (Exception e) {
						MdLog.logError(LOG, "Exception", e); 
					} 
				}
				// The grid id is passed as null here. The first result computed for a class is
				// then reused for every later call, whatever function or container is passed,
				// until the cache is cleared.
				sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, tempModelObject.getClass(), listObjectToUseForFavourites);
				g_sortedGridObjectsMap.put(tempModelObject.getClass().getName(), sortedGridObjects);
			}
		}
		else {
			// Without a temporary object, the cache key and the sort class are both targetClass.
			sortedGridObjects = g_sortedGridObjectsMap.get(targetClass.getName());
			if (sortedGridObjects == null) {
				sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, targetClass, listObject);
				g_sortedGridObjectsMap.put(targetClass.getName(), sortedGridObjects);
			}
		}
		return sortedGridObjects;
	}


	public static SortedGridObjects createSortedItemDescriptions(String desiredGridId, Container screenContainer, String function, Class<?> targetClass, IModel listObject) {
		// Takes the function's sorted item descriptions from MdStore and lets the screen container
		// re-sort them for the given grid, class and list object.
		List<ItemDescription> sortedItemDescriptions = MdStore.getFunctionDetail(function).getSortedItemDescription();
		return screenContainer.getReSortedItemDescriptions(function, desiredGridId, sortedItemDescriptions, targetClass, listObject);
	}

	/**
	 * Returns the favourite options of one favourite level, padded with placeholder items so that
	 * every level shows as many entries as the largest level. For example, if level 0 has 2 saved
	 * options and level 1 has 5, asking for level 0 gives the 2 options plus 3 fillers. Returns
	 * null when viewObject is null.
	 */
	public static List<Item> getFavouriteOptions(int favouriteLevel, Class<?> targetClass, IModel viewObject) {
		List<Item> favouriteOptions = null;
		if (viewObject != null) {
			int maxFavouriteOptions = 0;
			
			List<String> favouriteFunctions = MdStore.getFavouriteFunctions(viewObject);
			if (favouriteFunctions != null) {
				// favouriteLevel is used as an index into the list of favourite functions, so it
				// must lie within that list's size.
				favouriteOptions = FavouriteHandler.getFavouritesOptionsFromFile(favouriteFunctions.get(favouriteLevel));
				if (favouriteOptions != null) {
					maxFavouriteOptions = favouriteOptions.size();
				}
				// Other levels are only counted, not loaded, to find the largest option count.
				for (int i = 0; i < favouriteFunctions.size(); i++) {
					String favouriteFunction = favouriteFunctions.get(i);
		
					if (i != favouriteLevel) {
						int favouriteOptionsCount = FavouriteHandler.getFavouritesOptionsFromFileCount(favouriteFunction);			
						if (favouriteOptionsCount > maxFavouriteOptions) {
							maxFavouriteOptions = favouriteOptionsCount;
						}
					}
				}
				
			}
			// From here on the result is never null while viewObject is non-null, even when no
			// favourites exist.
			if (favouriteOptions == null) {
				favouriteOptions = new ArrayList<Item>();
			}
			if (maxFavouriteOptions > 0) {
				int favouritesDifference = maxFavouriteOptions - favouriteOptions.size();
				
				if (favouritesDifference > 0) {
					//fill up with placeholder items up to the largest favourite count
					for (int i = 0; i < favouritesDifference; i++) {
						Item item = new Item();
						item.setFavourite(true);
						// Filler ids are FILLER0, FILLER1, and so on. doImageLookup recognises
						// this prefix after stripping "OPTION_" and shows no image for these
						// entries.
						item.setId("FILLER" + i); 
						item.setValue("");
						favouriteOptions.add(item);
					}
				}
			}
		}

		return favouriteOptions;
	}

	/**
	 * Climbs parents until it reaches a node whose parent's simple class name is TreeObject, and
	 * returns that node. With A under B under a TreeObject root, a call on A gets B. The test
	 * compares simple names, so subclasses of TreeObject do not stop the climb. A node without a
	 * parent, or a chain that never meets TreeObject, yields null.
	 */
	public static ITreeObject getTopMostConvenientParent(ITreeObject inTreeObject) {
		ITreeObject parentTreeObject = inTreeObject.getParent();
		if (parentTreeObject != null) {
			if (parentTreeObject.getClass().getSimpleName().equals(TreeObject.class.getSimpleName())) {
				return inTreeObject;
			}
			else {
				parentTreeObject = getTopMostConvenientParent(parentTreeObject);
				return parentTreeObject;
			}
		}
		return parentTreeObject;
	}

	public static ITreeObject getTopMostConvenientParentOld2(ITreeObject inTreeObject) {		
		ITreeObject treeObject = inTreeObject.getParent();
		if (treeObject != null) {
			ITreeObject nextParentTreeObject = treeObject;
			while (nextParentTreeObject != null && !nextParentTreeObject.getClass().getSimpleName().equals(TreeObject.class.getSimpleName())) {
				if ((treeObject = treeObject.getParent()) == null) {
					return nextParentTreeObject;
				} 
			}
		}
		return treeObject;		
	}

	/**
	 * Same climb as getTopMostConvenientParent, but a node without a parent returns itself instead
	 * of null. This is the form used by ifChildFindSelectedChildColName to find the row holding
	 * the option columns.
	 */
	public static ITreeObject getTopMostParent(ITreeObject inTreeObject) {
		ITreeObject treeObject = inTreeObject.getParent();
		if (treeObject != null) {
			if (treeObject.getClass().getSimpleName().equals(TreeObject.class.getSimpleName())) {
				return inTreeObject;
			}
			else {
				return getTopMostParent(treeObject);
			}
		}
		else {
			return inTreeObject;
		}
	}

	/**
	 * Pads input with trailing spaces up to outputLength, so ("AB", 5) gives "AB   ". Longer input
	 * is returned unchanged, not cut, because the filler loop then does not run.
	 */
	public static String getExactLengthString(String input, int outputLength) {
		String output = null;
		int fillerLength = outputLength - input.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fillerLength; i++) {
			sb.append(" ");
		}
		output = input + sb.toString();
		return output;
	}

	public static Field[] getFieldsInSortOrderVisibleFirst(Operation operation) {
		// Overload with no fields forced to visible.
		return getFieldsInSortOrderVisibleFirst(operation, null);
	}

	/**
	 * Builds the edit-dialog field array in the order of the function's FLDS grid from MdStore.
	 * Visible fields come first in that order, then the operation's custom fields, then the hidden
	 * fields. Detail fields that have no FLDS row are left out of the result.
	 */
	public static Field[] getFieldsInSortOrderVisibleFirst(Operation operation, List<String> overwriteVisibleToTrueFields) {
		// The function id is taken from the GLOBAL container, and its stored definition supplies
		// the field metadata.
		String function = operation.getContainer("GLOBAL").getFieldValue("FUNCTION");
		List<Field> detailFields = operation.getContainer("SCREEN").getFields();
		List<Field> customDetailFields = operation.getCustomFieldsAsList();
		List<Row> functionFields = MdStore.getFunctionDetail(function).getOperation().getContainer("SCREEN").getGrid("FLDS").getRows().getRows();
		Vector<Field> orderedFields = new Vector<Field>();
		Vector<Field> notVisibleFields = new Vector<Field>();
		for (Row row:functionFields) {
			ItemDescription itemDesc = row.getItemDescription();
			String fldnam = itemDesc.getFLDNAM();
			String fldtyp = itemDesc.getFLDTYP();
			int fldlen = itemDesc.getFLDLEN();
			int flddec = itemDesc.getFLDDEC();
			int fldsrt = itemDesc.getFLDSRT();
			for (Field field:detailFields) {
				// Names are matched without regard to case. The break makes only the first detail
				// field with a given id count.
				if (fldnam.equalsIgnoreCase(field.getId())) {
					//Special for super users!!! : add non visible fields to model when the editTable dialog is opened
					if (!field.canVisible() && (overwriteVisibleToTrueFields==null || !overwriteVisibleToTrueFields.contains(fldnam))) {
						notVisibleFields.add(field); //Hide non visible fields
					}
					else {
						// These setters change the operation's own Field objects, so the metadata
						// also sticks to the operation, not just to the returned copies.
						field.setType(fldtyp);
						field.setLength(fldlen);
						field.setDecimals(flddec);
						field.setSortSequence(fldsrt);
						operation.setException(field);
						// Values of type "T" are expanded with DateTimeUtil.toFullTime before the
						// copy is made.
						if (field.getType().equals("T")) {
							field.setValue(DateTimeUtil.toFullTime(field.getValue()));
						}
						// Visible fields are added as copies, while custom and hidden fields below
						// are added as the original objects.
						orderedFields.add(new Field(field));						
					}
					break;
				}
			}
		}
		//////////////////
		///   CUSTOM   ///
		//////////////////
		orderedFields.addAll(customDetailFields);		
		//////////////////
		///NOT VISIBLE ///
		//////////////////
		orderedFields.addAll(notVisibleFields);
		Field[] returnFields = new Field[orderedFields.size()];
		orderedFields.copyInto(returnFields);
		return returnFields;
	}

	public static Map<String, Field> createDateMinMaxFields() {
		// A LinkedHashMap keeps DATMIN before DATMAX when callers iterate the result.
		Map<String, Field> dateMinMaxFields = new LinkedHashMap<String, Field>();
		Field field = new Field("DATMIN", "Minimum Date", "0", "true", "true", "D", 10);
		dateMinMaxFields.put("DATMIN", field);
		field = new Field("DATMAX", "Maximum Date", "0", "true", "true", "D", 10);
		dateMinMaxFields.put("DATMAX", field);			
		return dateMinMaxFields;
	}

	/**
	 * Builds new Field objects through the copy constructor and passes each value through
	 * MdStore.prepareResponseForOutputOnScreen for display.
	 */
	public static Field[] clone2(Field[] fieldsToClone) {
		Field[] clonedFields = new Field[fieldsToClone.length];
		for (int i=0; i<fieldsToClone.length; i++) {
			clonedFields[i] = new Field(fieldsToClone[i]);
			clonedFields[i].setValue(MdStore.prepareResponseForOutputOnScreen(clonedFields[i].getValue()));
		}
		return clonedFields;
	}

	/**
	 * Compares the lists position by position and looks only at entries whose edit-side editable
	 * attribute parses as true. Both lists must hold the same fields in the same order, and the
	 * edit list must be at least as long as the original list.
	 */
	public static boolean listChanged(List<Field> orderedList, List<Field> orderedEditList) {
		for (int i=0; i<orderedList.size(); i++) {
			if (Boolean.parseBoolean(orderedEditList.get(i).getEditable())) {
				if (!orderedEditList.get(i).getValue().equals(orderedList.get(i).getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Array form of listChanged with the same position-based rule.
	 */
	public static boolean listChanged1(Field[] orderedFieldArray, Field[] orderedEditFieldArray) {
		for (int i=0; i<orderedFieldArray.length; i++) {
			if (Boolean.parseBoolean(orderedEditFieldArray[i].getEditable())) {
				if (!orderedEditFieldArray[i].getValue().equals(orderedFieldArray[i].getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches fields by id instead of by position, so the two lists may be ordered differently.
	 * Only fields whose original copy canEdit are checked, and each field is compared against
	 * every edit entry with the same id.
	 */
	public static boolean listChangedNew(List<Field> orderedList, List<Field> orderedEditList) {
		for (Field field:orderedList) {
			if (field.canEdit()) {
				for (Field otherField:orderedEditList) {
					if (field.getId().equals(otherField.getId())) {
						if (!field.getValue().equals(otherField.getValue())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the ids of changed editable fields using the same positional rule as listChanged1.
	 * It returns null, not an empty list, when nothing changed or when the original array is null.
	 */
	public static List<String> listChanged2(Field[] orderedFieldArray, Field[] orderedEditFieldArray) {
		List<String> changedFields = new ArrayList<String>();

		if (orderedFieldArray != null) {
			for (int i=0; i<orderedFieldArray.length; i++) {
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


	/**
	 * Compares custom select dialogs fields between original field values list
	 * and new fields list. In case a field value was changed the method returns immediately a
	 * true value as we found field value changes.
	 * 
	 * @param originialValues List of original values
	 * @param objectFields List of new field values
	 * @return booelean value "true" if field value change was detected
	 */
	public static boolean valuesChanged(Map<String, String> originialValues, Map<String, Field> objectFields) {
		// Only keys of originialValues are checked, so extra entries in objectFields never count
		// as changes. A key missing from objectFields raises an exception that is caught and
		// logged; its value then stays null and the key is treated as unchanged.
		if (originialValues != null) {
			for (String key:originialValues.keySet()) {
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
				} // no else as in this case wanted to step out
			}
		}
		return false;
	}

	/**
	 * Returns every changed key instead of stopping at the first. A key missing from objectFields
	 * is not guarded here. The result is an empty list, never null, when there is no change or no
	 * originals.
	 */
	public static List<String> getChangedFieldIds(Map<String, String> originialValues, Map<String, Field> objectFields) {
		List<String> changedFieldIds = new ArrayList<String>();

		if (originialValues != null) {
			for (String key:originialValues.keySet()) {
				String originalValue = originialValues.get(key);
				String dialogFieldValue = objectFields.get(key).getValue();
				MdLog.logInfo(LOG, "");
				MdLog.logInfo(LOG, "Compare values <<<<<<<<<<<<==========");
				MdLog.logInfo(LOG, "key:            " + key);
				// Password values are masked in the log output.
				MdLog.logInfo(LOG, "Original value: " + (key.equals("password") ? "********" : originalValue));
				MdLog.logInfo(LOG, "Dialog   value: " + (key.equals("password") ? "********" : dialogFieldValue));
				MdLog.logInfo(LOG, "Compare values >>>>>>>>>>>>==========");
				MdLog.logInfo(LOG, "");

				// A password counts as changed only when the dialog value is not blank after
				// trimming and differs from the original. A blank entry means the user did not
				// type it again, so it is ignored.
				if (key.equals("password")) {
					if (!dialogFieldValue.trim().equals("")) {
						if (!originalValue.equals(dialogFieldValue)) {
							MdLog.logInfo(LOG, "DIRTY");
							MdLog.logInfo(LOG, "New Password set >>>>>>>>>>>>  DIRTY");
							changedFieldIds.add(key);
						}						
					}
					else {
						//ignore password as the user has not entered it revalidate
					}
				}
				else {
					// For other keys, any exact string difference marks the key as changed.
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

	/**
	 * Compares custom select dialogs fields between original field values list
	 * and new fields list. In case a field value was changed the method returns immediately a
	 * true value as we found field value changes.
	 * 
	 * @param originialValues List of original values
	 * @param objectFields List of new field values
	 * @return booelean value "true" if field value change was detected
	 */
	public static boolean valuesChangedRepository(Map<String, String> originialValues, Map<String, Field> objectFields) {
		// Applies the same password and value rules as getChangedFieldIds, but returns true at the
		// first difference instead of collecting ids.
		if (originialValues != null) {
			for (String key:originialValues.keySet()) {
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
					else {
						//ignore password as the user has not entered it revalidate
					}
				}
				else {
					if (!originalValue.equals(objectFields.get(key).getValue())) {
						MdLog.logInfo(LOG, "DIRTY");
						MdLog.logInfo(LOG, "Compare values >>>>>>>>>>>>  DIRTY");
						return true;
					}					
				}
				
			}
		}
		return false;
	}

	/**
	 * Copies the items into a HashSet: items that are equal by Item.equals collapse into one, and
	 * the list order is lost.
	 */
	public static Set<Item> extractToItemVector(List<Item> itemsList) {
		Set<Item> itemVector = new HashSet<Item>();
		Iterator<Item> itemIt = itemsList.iterator();
		while(itemIt.hasNext()) {
			Item item = itemIt.next();
			itemVector.add(item);
		}
		return itemVector;
	}


	/**
	 * Builds one row with the given number, holding one Item per field in the collection's
	 * iteration order.
	 */
	public static Row getFieldsAsRow1(Collection<Field> fields, int rowNr) {
		Row row = new Row(rowNr);
		for (Field field:fields) {
			Item item = new Item(field);
			row.add(item);
		}
		return row;
	}

	/**
	 * Splits text into display rows of at most lineLength characters, breaking early at the first
	 * newline. Each row holds an editable value item plus a hidden item whose value is "true" when
	 * the line ended at a newline or at the end of the text. A positive rowLength gives exactly
	 * that many rows, padding with empty ones; -1 keeps producing rows while text remains.
	 */
	public static List<Row> injectText(String text, String valueFieldName, String breakFieldName, int lineLength, int rowLength) {
		List<Row> textRows = new ArrayList<Row>();

		String currentText = "";
		String availableText = text;
		int restlength = availableText.length();
		int newlinePosition;
		boolean hasNewline = false;

		Item lineItem = new Item();
		Item breakItem = new Item();
		int rowCounter = 1;
		do {
			// If at least lineLength characters remain, a full line is cut; otherwise the rest of
			// the text is taken.
			if (restlength > lineLength - 1) { //string is longer than the length of the current line							
				currentText = availableText.substring(0, lineLength);
			}
			else if (restlength == 0) {
				currentText = "";
			}
			else { //string has reached end of text			
				currentText = availableText.substring(0, availableText.length());
			}
			// For "ab\ncd" with lineLength 10, the chunk contains a newline at index 2, so the row
			// becomes "ab" with a break of true and the next pass starts at "cd".
			if (currentText.contains("\n")) {
				hasNewline = true;
				newlinePosition = currentText.indexOf("\n");
				currentText = availableText.substring(0, newlinePosition);
				availableText = availableText.substring(newlinePosition+1, availableText.length());
			}
			else {
				hasNewline = false;
				// With no newline, the consumed characters are dropped from the remaining text.
				// When the remaining text fits on one line, it is emptied and the row is marked as
				// a break.
				if (availableText.length() > lineLength - 1) { //has more text
					availableText = availableText.substring(lineLength); 
				} 
				else {
					availableText = "";
					hasNewline = true;
				}
			}
			// A line that ends in a space puts one space back at the front of the remaining text.
			if (currentText.endsWith(" ")) {
				availableText = " " + availableText;
			}
			// A full line followed by "\r" skips two characters, the carriage return and the
			// expected line feed, and marks the row as ending at a break.
			if (currentText.length() == lineLength) {			
				if (availableText.startsWith("\r")) {
					hasNewline = true;
					availableText = availableText.substring(2);
				}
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
				// The break flag is stored as the string "true" or "false".
				breakItem.setValue(String.valueOf(hasNewline));
				breakItem.setVisible("false");
				breakItem.setEditable("false");
				row.add(breakItem);
				textRows.add(row);
			} catch (Exception e) {
				MdLog.logError(e);
			}
			restlength = availableText.length(); // length to output
			rowCounter++;
		} while(rowCounter < rowLength + 1 || (rowLength==-1 && restlength>0));

		return textRows;
	}

	/**
	 * Takes the input value and splits it if longer than rowTextLength into Key objects.
	 * 
	 * @param text Object value to be injected into Key objects
	 * @param valueFieldName name of the object
	 * @param rowTextLength max objeczt value length
	 * @return a list of Key objects of injected objects
	 */
	@SuppressWarnings("unused")
	public static List<Key> injectText(String text, String valueFieldName, int rowTextLength) {
		List<Key> mdlineKeys = new ArrayList<Key>();
		Key mdlineKey= null;

		String currentText = "";
		String availableText = text;
		int restlength = availableText.length();
		Item lineItem = new Item();
		do {
			if (restlength > rowTextLength - 1) { //string is longer than the length of the current line							
				currentText = availableText.substring(0, rowTextLength);
			}
			else if (restlength == 0) {
				currentText = "";
			}
			else { //string has reached end of text			
				currentText = availableText.substring(0, availableText.length());
			}

			// The emitted chunk is removed from the front before the remaining length is measured
			// again.
			availableText = availableText.substring(currentText.length()); //strip first characters

			try {
				mdlineKey = new Key(valueFieldName, currentText);
				mdlineKeys.add(mdlineKey);
			} catch (Exception e) {
				MdLog.logError(e);
			}
			restlength = availableText.length(); // length to output
		} while(restlength > 0);

		return mdlineKeys;
	}

	/**
	 * Trims the rich text and splits it into chunks of g_defaultMaxLength characters. With the
	 * default of 6000, a 13000-character text gives chunks of 6000, 6000 and 1000. Each chunk is
	 * stored twice: as HTML with apostrophes escaped, and as plain text produced by cleanText.
	 */
	public static List<DescriptionText> generateDescriptionTextList(String richTextValue) {
		String workTextValue = richTextValue.trim();
		List<DescriptionText> descriptionTexts = new ArrayList<DescriptionText>();
		while (workTextValue.length() > 0) {
			DescriptionText descriptionText = new DescriptionText();
			String partString = null;
			if (workTextValue.length() > g_defaultMaxLength) {
				partString = workTextValue.substring(0, g_defaultMaxLength);
			} else {
				partString = workTextValue;
			}
			workTextValue = workTextValue.substring(partString.length());
			// Apostrophes become the HTML entity &#39; in the rich-text copy only; the plain-text
			// copy is cleaned from the unescaped chunk.
			String partStringRt = partString.replace("'", "&#39;");
			descriptionText.setRtlineOrig(partStringRt);
			descriptionText.setMdlineOrig(cleanText(partString));
			descriptionTexts.add(descriptionText);
		}
		// Empty or blank input still yields one DescriptionText with empty values on both sides,
		// so callers always receive at least one element.
		if (descriptionTexts.isEmpty() || descriptionTexts.size() == 0) {
			DescriptionText descriptionText = new DescriptionText();
			descriptionText.setMdlineOrig("");
			descriptionText.setRtlineOrig("");
			descriptionTexts.add(descriptionText);
		}
		return descriptionTexts;
	}

	/**
	 * Turns HTML into plain text while keeping line breaks. A literal backslash-n marker is
	 * inserted before each br and p element, the document is serialised without pretty printing,
	 * the markers become real newlines, and Jsoup.clean with Whitelist.none then strips all tags.
	 * The markers are needed because clean removes the br and p elements themselves. Null input
	 * gives an empty string.
	 */
	public static String cleanTextPreserveNewlines(String htmlText) {
	    String cleanText = "";
	    if (htmlText != null) {
	        Document document = Jsoup.parse(htmlText);
	        
	        Document.OutputSettings outputSettings = new Document.OutputSettings();
	        outputSettings.prettyPrint(false); // Disable pretty printing to preserve newlines

	        document.outputSettings(outputSettings);
	        
	        document.select("br").before("\\n");
	        document.select("p").before("\\n");
	        // The regex "\\\\n" matches the two-character sequence backslash followed by n, which
	        // is the marker inserted above.
	        cleanText = document.html().replaceAll("\\\\n", "\n");
	        cleanText = Jsoup.clean(cleanText, "", Whitelist.none(), outputSettings);
	        MdLog.logDebug(LOG, "html: " + htmlText);
	        MdLog.logDebug(LOG, "clean: " + cleanText);
	    }
	    return cleanText;
	}
	
	/**
	 * Produces plain text through Jsoup's HtmlToPlainText after removing spans whose style
	 * attribute contains the text "display:none" as a substring. One leading newline from the
	 * formatter is dropped. Null input gives an empty string.
	 */
	public static String cleanText(String htmlText) {
		String cleanText = "";
		if (htmlText != null) {
			Document document = Jsoup.parse(htmlText);
			document.select("span[style*=display:none]").remove();
			HtmlToPlainText formatter = new HtmlToPlainText();
			cleanText = formatter.getPlainText(document);
			if (cleanText.startsWith("\n")) {
				cleanText = cleanText.substring(1);
			}
			MdLog.logDebug(LOG, "cleanText: " + cleanText);
		}
		return cleanText;
	}

	/**
	 * Returns the cleaned HTML body instead of plain text. CR and LF are removed before parsing,
	 * hidden spans are dropped, and empty "<p>&nbsp;</p>" paragraphs are deleted. The input must
	 * not be null, since replace is called on it before any check.
	 */
	public static String cleanTextRt(String htmlText) {
		String cleanText = null;
		MdLog.logDebug(LOG, "cleanTextRt IN: " + htmlText);
		cleanText = htmlText.replace("\n", "");
		cleanText = cleanText.replace("\r", "");
		Document document = Jsoup.parse(cleanText);
		document.select("span[style*=display:none]").remove();
		String body = document.body().html();
		body = body.replace("<p>&nbsp;</p>", "");
		cleanText = body;
		MdLog.logDebug(LOG, "return cleanText OUT: " + cleanText);
		return cleanText;
	}

	/**
	 * Keys the fields by id in list order. If an id appears twice, the later field replaces the
	 * value but keeps the position of the first entry, as LinkedHashMap does.
	 */
	public static LinkedHashMap<String, Field> getAsFieldsMap(List<Field> singleFields) {
		LinkedHashMap<String,Field> singleFieldsMap = new LinkedHashMap<String,Field>();
		Iterator<Field> iterator = singleFields.iterator();
		while(iterator.hasNext()) {
			Field field = iterator.next();
			singleFieldsMap.put(field.getId(), field);
		}
		return singleFieldsMap;
	}

	/**
	 * Copies only non-custom fields, which removes the custom fields that
	 * getFieldsInSortOrderVisibleFirst appended.
	 */
	public static List<Field> asList(Field[] orderedEditList) {
		List<Field> fields = new ArrayList<Field>();
		for (int i=0; i<orderedEditList.length; i++) {
			if (!orderedEditList[i].isCustom()) {
				fields.add(new Field(orderedEditList[i]));				
			}
		}
		return fields;
	}

	/**
	 * Treats null, "", any value starting with a blank, and exactly "0" as empty; " A" is empty
	 * while "A " is not.
	 */
	public static boolean isEmptyStringField(String value) {
		if (value==null || value.length()<=0 || value.startsWith(" ") || "0".equals(value)) {
			return true;
		}
		return false;
	}

	/**
	 * Applies exactly the same rules as isEmptyStringField.
	 */
	public static boolean isEmptyNumberField(String value) {
		if (value==null || value.length()<=0 || value.startsWith(" ") || "0".equals(value)) {
			return true;
		}
		return false;
	}


	/**
	 * Returns true as soon as any child compares equal to fileInformation; an empty array gives
	 * false.
	 */
	public static boolean checkDuplicateFileInformation(TreeObject[] children, IFileInformation fileInformation) {
		for (TreeObject child:children) {
			if (fileInformation.compareEqual(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates a new object of the same class through its no-argument constructor and copies only
	 * the session id. Returns null if reflection fails.
	 */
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

	/**
	 * Uses the object's session id and its MDREQN field value to save the object and release its
	 * lock through ConnectionController.
	 */
	public static void saveAndReleaseLock(IModel object) { 
		ConnectionController controller = new ConnectionController();
		controller.saveAndReleaseLock(object.getSessionId(), object.getFieldValue("MDREQN"));
	}

	/**
	 * Same call pattern as saveAndReleaseLock, but only releases the lock; any exception is
	 * discarded without logging.
	 */
	public static void releaseLock(IModel object) { 
		try {
			ConnectionController controller = new ConnectionController();
			controller.releaseLock(object.getSessionId(), object.getFieldValue("MDREQN"));
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the error state of every field first, then marks only the field whose id equals the
	 * validation id. Because of this order, an earlier error does not stay visible once a new
	 * validation result arrives.
	 */
	public static void attachError(ValidationReturn validationReturn, Field[] orderedEditFieldArray) {
		String fieldId = null;
		try {
			for (int i=0; i<orderedEditFieldArray.length; i++) { 
				Field editField = orderedEditFieldArray[i];
				editField.setExceptionText(null);
				editField.setHasError(false);
				if (editField.getId().equals(validationReturn.getId())) {
					editField.setExceptionText(validationReturn.getValidationMessage());
					editField.setHasError(true);
				}
			}	
		}
		catch (Exception e) {
			MdLog.logWarning("fieldId: " + fieldId, e);
		}
	}

	public static String removePasswords(String xmlRequestString) {
		String returnString = xmlRequestString;
		returnString.indexOf("password");
		return returnString;
	}

	/**
	 * For the control's "fieldName" data entry, finds the dependent field names registered in the
	 * model's OTHER_CONTENT_TO_SET (keys are matched without regard to case). It then stores each
	 * dependent value as control data under that field's name. moveOtherContentToModel reads these
	 * values back.
	 */
	public static void setOtherContent(IModel proposalModel, Control control) {
		Map<String,List<String>> otherContentToSet = proposalModel.getOTHER_CONTENT_TO_SET();
		if (otherContentToSet != null) {
			String controlFieldName = (String)control.getData("fieldName");
			Set<String> keys = otherContentToSet.keySet();
			for (String key: keys) {
				if (key.equalsIgnoreCase(controlFieldName)) {
					List<String> fieldNamesToSet = otherContentToSet.get(key);
					for (String fieldNameToSet:fieldNamesToSet) {
						control.setData(fieldNameToSet, proposalModel.getFieldValue(fieldNameToSet));
					}
				}
			}
		}
	}

	/**
	 * Reverse of setOtherContent: reads the model stored under the Text's "model" data and returns
	 * the dependent values kept on the Text, keyed by field name. Returns an empty map when there
	 * is no model, no mapping or an error.
	 */
	public static Map<String, String> moveOtherContentToModel(Text text) {
		Map<String, String> otherContentToModel = new HashMap<String, String>();
		try {
			IModel model = (IModel)text.getData("model");
			if (model!=null) {
				Map<String,List<String>> otherContentToSet = model.getOTHER_CONTENT_TO_SET();
				if (otherContentToSet != null) {
					String controlFieldName = (String)text.getData("fieldName");
					Set<String> keys = otherContentToSet.keySet();
					for (String key: keys) {
						if (key.equalsIgnoreCase(controlFieldName)) {
							List<String> fieldNamesToSet = otherContentToSet.get(key);
							for (String fieldNameToSet:fieldNamesToSet) {
								otherContentToModel.put(fieldNameToSet, (String)text.getData(fieldNameToSet));
							}
						}
					}
				}		
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return otherContentToModel;
	}

	/**
	 * Sets the model's headers from the sorted descriptions of the chosen grid. Then, for each
	 * grid row, it creates a new instance of the model's class, fills it from the row's sorted
	 * items and appends it to model.getList(). An exception is logged and leaves the list filled
	 * only up to the failing row.
	 */
	public static void fillGridAsListInModel(IModel model, String desiredGridId) {
		//Fill Labels
		try {
			Operation operation = model.getResponseOperation();
			Container container = operation.getContainer("SCREEN");
			String function = model.getDETAIL_FUNCTION();
			SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(desiredGridId, container, function, null, model);
			model.setHeaders(sortedGridObjects.getSortedHeaders());
			//Fill values
			Grid grid = container.getGrid(desiredGridId);
			List<Row> rows = grid.getRows().getRows();
			IModel tempModel = null;
			for (Row row: rows) {
				tempModel = model.getClass().newInstance();
				tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects));
				model.getList().add(tempModel);
			}
		} 
		catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	public static String getMethodName(int traceBackLevels) {
		final StackTraceElement[] stacktrace =
				Thread.currentThread().getStackTrace();
		int i = 0;
		for (StackTraceElement e: stacktrace) {
			MdLog.logDebug(LOG, "Element: " + i);
			MdLog.logDebug(LOG, e.getClassName());
			MdLog.logDebug(LOG, e.getFileName());
			MdLog.logDebug(LOG, e.getLineNumber() + "");
			MdLog.logDebug(LOG, e.getMethodName());
			MdLog.logDebug(LOG, e.getClass().getName());
			i++;
		}
		
		StackTraceElement e = stacktrace[1];
		String methodName = e.getMethodName();
		return methodName;
	}

	/**
	 * Returns true for java.io.File and for the Eclipse workspace types IProject, IFolder and
	 * IFile. Anything else, including null, gives false.
	 */
	public static boolean checkIfWorkspace(Object object) {
		if (object instanceof File) {
			return true;
		}
		else if (object instanceof IProject) {
			return true;
		}
		else if (object instanceof IFolder) {
			return true;
		}
		else if (object instanceof IFile) {
			return true;
		}
		else if (object instanceof File) {
			return true;
		}
		else {
			return false;
		}
	}

	public static void resizeTableColumns(final TableViewer tableViewer) {
		// Passes a null column list to the two-argument form.
		resizeTableColumns(tableViewer, null);
	}
	public static void resizeTableColumns(final TableViewer tableViewer, final List<String> columnIdsToUpdate) {
		if (tableViewer != null) {
			// The resize is queued on the default display with asyncExec, so it runs later on the
			// UI thread; a null viewer is ignored.
			Display.getDefault().asyncExec(new MdUtilClosure(tableViewer, columnIdsToUpdate));
		}
	}
	
	public static void resizeTreeColumns(final TreeViewer treeViewer) {

		if (treeViewer != null) {
			// Tree counterpart of resizeTableColumns, also deferred with asyncExec.
			Display.getDefault().asyncExec(new MdUtilClosure2(treeViewer));
		}
	}
	
	/**
	 * Returns the value of the first item whose id equals functionId, or null when the list is
	 * null or has no match.
	 */
	public static String getItemValue(List<Item> optionlistItems, String functionId) {
		if (optionlistItems != null) {
			for (Item optionItem:optionlistItems) {
				if (optionItem.getId().equals(functionId)) {
					return optionItem.getValue();
				}
			}			
		}
		return null;
	}

	/**
	 * Writes default favourite option sets for three list functions, but only where no saved
	 * favourites exist, so a user's choices are never overwritten. C.OBJ.LST gets view and edit,
	 * C.HSTO.LST gets the ARC item, and X.SRCS.LST gets view and compare.
	 */
	public static void initializeFavourites() {
		List<Item> favouriteOptions = null;
		String function = null;
		function = "C.OBJ.LST";
		favouriteOptions = FavouriteHandler.getFavouritesOptionsFromFile(function);
		if (favouriteOptions == null) { //only generate default if not existent
			favouriteOptions = new ArrayList<Item>();
			favouriteOptions.add(Item.VIEW_ITEM);
			favouriteOptions.add(Item.EDIT_ITEM);
			FavouriteHandler.saveFavourites(function, favouriteOptions);
		}
		function = "C.HSTO.LST";
		favouriteOptions = FavouriteHandler.getFavouritesOptionsFromFile(function);
		if (favouriteOptions == null) { //only generate default if not existent
			favouriteOptions = new ArrayList<Item>();
			favouriteOptions.add(Item.ARC_ITEM);
			FavouriteHandler.saveFavourites(function, favouriteOptions);
		}
		function = "X.SRCS.LST";
		favouriteOptions = FavouriteHandler.getFavouritesOptionsFromFile(function);
		if (favouriteOptions == null) { //only generate default if not existent
			favouriteOptions = new ArrayList<Item>();
			favouriteOptions.add(Item.VIEW_ITEM);
			favouriteOptions.add(Item.COMP_ITEM);
			FavouriteHandler.saveFavourites(function, favouriteOptions);
		}
	}

	public static void doRowRefresh(Object selectedTreeItems, String listViewId, String listViewSecondaryId) {
		// Passes a null filter, so every selected row is refreshed.
		doRowRefresh(selectedTreeItems, listViewId, listViewSecondaryId, null);
	}
	
	/**
	 * Refreshes the rows of the selected tree items in a list view. The type of the first selected
	 * model decides whether the view named by listViewId should refresh its rows through
	 * refreshSpecial. View ids outside the five known views get a full refresh instead. When
	 * objectsToProcess is given, only rows it flags with REFRESH are passed on.
	 */
	public static void doRowRefresh(Object selectedTreeItems, String listViewId, String listViewSecondaryId, List<IModel> objectsToProcess) {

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
		
		IModel firstSelectedObjectModel = null;
		List<IModel> selectedObjectModels = new ArrayList<>();

		TreeItem firstSelectedTreeItem = null;
		TreeItem[] currentSelectedTreeItems = null;

		try {
			if (selectedTreeItems != null) {
				// selectedTreeItems must be a TreeItem array. A wrong type, an empty array or any
				// other exception here is only logged at debug level and leaves no models, so
				// nothing is refreshed.
				currentSelectedTreeItems = (TreeItem[])selectedTreeItems;
				firstSelectedTreeItem = currentSelectedTreeItems[0];

				if (firstSelectedTreeItem.isDisposed()) {
					itemDisposed = true;
				}
				
				firstSelectedObjectModel = (IModel)firstSelectedTreeItem.getData();

				// Only the first selected item decides the type for the whole selection.
				if (firstSelectedObjectModel instanceof MdObject) {
					isObject = true;
				}
				else if (firstSelectedObjectModel instanceof Project) {
					isProject = true;
				}
				else if (firstSelectedObjectModel instanceof RFP) {
					isRFP = true;
				}
				else if (firstSelectedObjectModel instanceof Task) {
					isTask = true;
				}
				else if (firstSelectedObjectModel instanceof Subtask) {
					isSubtask = true;
				}

				if (objectsToProcess != null) {
					for (TreeItem treeItem:currentSelectedTreeItems) {
						if (isObjectToProcess(objectsToProcess, treeItem)) {
							selectedObjectModels.add((IModel)treeItem.getData());						
						}
					}
				}
				else {
					for (TreeItem treeItem:currentSelectedTreeItems) {
						selectedObjectModels.add((IModel)treeItem.getData());						
					}
				}
			}
		} catch (Exception e) {
			MdLog.logDebug(LOG, "selectedTreeItem issue: " + e.getLocalizedMessage());
		}
		
		// Nothing happens unless at least one model was collected.
		if (!selectedObjectModels.isEmpty() || selectedObjectModels.size() > 0) {
			// An MdObject selection triggers a row refresh in every one of the five views. Each
			// other type triggers it only in its own view, for example a Project only in
			// MdProjectView.
			if (listViewId.equals("com.md.mdcms.views.MdObjectView")) {
				isObjectView = true;
				if (isObject) {
					doRefreshView = true;
				}
			}
			else if (listViewId.equals("com.md.mdcms.views.MdProjectView")) {
				isProjectView = true;
				if (isObject || isProject) {
					doRefreshView = true;
				}
			}
			else if (listViewId.equals("com.md.mdcms.views.MdRFPView")) {
				isRFPView = true;
				if (isObject || isRFP) {
					doRefreshView = true;
				}
			}
			else if (listViewId.equals("com.md.mdcms.views.MdTaskView")) {
				isTaskView = true;
				if (isObject || isTask) {
					doRefreshView = true;
				}
			}
			else if (listViewId.equals("com.md.mdcms.views.MdSubtaskView")) {
				isSubtaskView = true;
				if (isObject || isSubtask) {
					doRefreshView = true;
				}
			}
			IMdView listView = null;
			if (isObjectView || isProjectView || isRFPView || isTaskView || isSubtaskView) {
				// For the five known views, a selection that matches neither MdObject nor the
				// view's own type leads to no refresh at all.
				if (itemDisposed) {
					//selected tree item has been disposed - no refresh
				}
				else if (isObject || doRefreshView) {
					listView = ViewController.findView(listViewId, listViewSecondaryId);
					if (listView != null) {
						listView.refreshSpecial(currentSelectedTreeItems, selectedObjectModels);
					}
				}
				else if (isObject && isRFPView) {
					listView = ViewController.findView(listViewId, listViewSecondaryId);
					if (listView != null) {
						List<IModel> rfps = new ArrayList<>();
						for (IModel iModel:selectedObjectModels) {
							ITreeObject treeObject = (ITreeObject)iModel;
							rfps.add(treeObject.getParent());
						}
						listView.refreshSpecial(currentSelectedTreeItems, rfps);
					}
				}
			}
			else {
				// For any other view id, the whole view is refreshed whatever was selected.
				listView = ViewController.findView(listViewId, listViewSecondaryId);
				if (listView != null) {
					listView.refresh();
				}
			}
		}
	}

	/**
	 * Returns true when some entry in objectsToProcess has the same MDREQN value as the item's
	 * model and its REFRESH field is true.
	 */
	private static boolean isObjectToProcess(List<IModel> objectsToProcess, TreeItem treeItem) {
		IModel treeObject = ((IModel)treeItem.getData());
		
		for (IModel objectToProcess:objectsToProcess) {
			if (objectToProcess.getFieldValue("MDREQN").equals(treeObject.getFieldValue("MDREQN"))) {
				if (objectToProcess.isFieldValue("REFRESH")) { //to be refreshed
					return true;
				}				
			}
		}
		return false;
	}

	/**
	 * Runs only when MdPlugin.TEST is set. It logs the contributors and every attribute of the
	 * org.eclipse.ui.popupMenus extension point, and logs "STOP" for attribute values that contain
	 * "xanalysis".
	 */
	public static void showExtensions() {
		if (MdPlugin.TEST) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint point = registry.getExtensionPoint("org.eclipse.ui.popupMenus");
			IContributor contributor = point.getContributor();
			MdLog.logDebug(LOG, "Contributor: " + contributor.getName());
			for (IExtension extension:point.getExtensions()) {
				contributor = extension.getContributor();
				MdLog.logDebug(LOG, "Contributor: " + contributor.getName());
			}
			
			if (point != null) {
				for (IConfigurationElement iConfigurationElement : point.getConfigurationElements()) {
					MdLog.logDebug(LOG, "Name: " + iConfigurationElement.getName());
					for (String attName:iConfigurationElement.getAttributeNames()) {
						MdLog.logDebug(LOG, "attName: " + attName + " / val: " + iConfigurationElement.getAttribute(attName));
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
	 * Logs the time since timeStart when info logging is on, and always returns the current time.
	 * Callers can chain it: t = showTime(LOG, t, "load"). If the start was 1000 and the clock
	 * reads 1250, the log shows "load: 250 milliseconds".
	 */
	public static long showTime(Logger LOG, long timeStart, String text) {
		if (MdPlugin.LOG_INFO) {
			long timeSplit = System.currentTimeMillis();		
			MdLog.logInfo("====================== TIME ==============================");
			MdLog.logInfo(LOG, text + ": " + (timeSplit - timeStart) + " milliseconds");
			MdLog.logInfo("====================== TIME ==============================");
		}
		return System.currentTimeMillis();
	}


	/**
	 * Uses MdStore's view-id-to-name map first. If there is no entry, it falls back to the text
	 * after the last dot, so "com.md.mdcms.views.MdObjectView" becomes "MdObjectView". A null or
	 * blank id without a map entry gives null, and an exception gives "View".
	 */
	public static String getViewName(String listViewId) {
		try {
			String viewPartName = MdStore.getViewIdToPartNameMap().get(listViewId);
			if (viewPartName == null && listViewId!=null && !listViewId.trim().equals("")) {
				viewPartName = listViewId.substring(listViewId.lastIndexOf(".")+1, listViewId.length());
			}
			return viewPartName;
		} catch (Exception e) {
			MdLog.logError(LOG, e);
			return "View";
		}
	}

	public static ICompareItem createCompareItem(){
		// MdPlugin.COMPARE_ITEM_VERSION 1 selects CompareItem1; any other value selects
		// CompareItem2.
		if (MdPlugin.COMPARE_ITEM_VERSION==1) {
			return new CompareItem1();
		}
		else {
			return new CompareItem2();
		}
	}

	public static boolean isWindows() {
		// Looks for the lowercase text "win" anywhere in MdPlugin.OS.
		if (MdPlugin.OS.indexOf("win") >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Only writes a debug line naming the detected OS family; it returns and stores nothing.
	 */
	public static void detectOs() {
		if (MdPlugin.OS.indexOf("win") >= 0) {
			MdLog.logDebug(LOG, "This is windows");
		} else if (MdPlugin.OS.indexOf("mac") >= 0) {
			MdLog.logDebug(LOG, "This is Mac");
		} else if (MdPlugin.OS.indexOf("nix") >= 0 || MdPlugin.OS.indexOf("nux") >= 0 || MdPlugin.OS.indexOf("aix") >= 0 ) {
			MdLog.logDebug(LOG, "This is Unix or Linux");
		} else if (MdPlugin.OS.indexOf("sunos") >= 0) {
			MdLog.logDebug(LOG, "This is Solaris");
		} else {
			MdLog.logDebug(LOG, "This OS is not supported");
		}		
	}

	/**
	 * Logs display metrics only when MdPlugin.TEST is set. setWarnings(true) also turns on SWT
	 * warnings for this display, a lasting side effect of the call.
	 */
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

	/**
	 * When MdPlugin.TEST is set, logs the current theme's id and label and every key of its colour
	 * and font registries.
	 */
	public static void showTheme() {
		if (MdPlugin.TEST) {
			ITheme theme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
			MdLog.logDebug(LOG, "Theme id: " + theme.getId());
			MdLog.logDebug(LOG, "Label: " + theme.getLabel());
			//Colors
			ColorRegistry colorRegistry = theme.getColorRegistry();
			//Fonts
			FontRegistry fontRegistry = theme.getFontRegistry();
			StringBuffer sb = new StringBuffer();
			sb.append("Colors: ");
			sb.append(colorRegistry.getKeySet().size());
			sb.append("\n");
			for(String key: colorRegistry.getKeySet()) {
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
			for(String key: fontRegistry.getKeySet()) {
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

	/**
	 * Logs the id and text of each ActionContributionItem in the menu. The cast to Action requires
	 * every contributed action to be an Action subclass.
	 */
	public static void showActions(IMenuManager manager) {
		IContributionItem[] items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if (item instanceof ActionContributionItem) {
				MdLog.logDebug(LOG, "=====>>>> Action enablement <<<<<======");
				MdLog.logDebug(LOG, "Action: " + item.getId());
				MdLog.logDebug(LOG,  " " + ((Action)((ActionContributionItem) item).getAction()).getText());
				
				MdLog.logDebug(LOG, "=====>>>> Action enablement <<<<<======");
			}
		}
	}

	/**
	 * Builds a minimal PAGEDOWN request that carries only a GLOBAL container with the input's
	 * GLOBAL fields; all other containers of the input are left out.
	 */
	public static Operation createWorkingOperation(Operation inOperation) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.setFields(inOperation.getContainer("GLOBAL").getFields());
		operation.add(container);
		operation.setRequestCode("PAGEDOWN");
		return operation;
	}
	
	/**
	 * Checks the constants in the order listed and returns the name of the first one equal to
	 * e.type, so if two listed constants share a value, the earlier name wins. Unmatched types
	 * give "Event not yet defined".
	 */
	public static String getSWTEventName(Event e) {
		if (e.type == SWT.ARROW_DOWN) {return "SWT.ARROW_DOWN";}
		else if (e.type == SWT.ARROW_UP) {return "SWT.ARROW_UP";}
		else if (e.type == SWT.CTRL) {return "SWT.CTRL";}
		else if (e.type == SWT.END) {return "SWT.END";}
		else if (e.type == SWT.FocusIn) {return "SWT.FocusIn";}
		else if (e.type == SWT.FocusOut) {return "SWT.FocusOut";}
		else if (e.type == SWT.HOME) {return "SWT.HOME";}
		else if (e.type == SWT.KeyDown) {return "SWT.KeyDown";}
		else if (e.type == SWT.KeyUp) {return "SWT.KeyUp";}
		else if (e.type == SWT.Modify) {return "SWT.Modify";}
		else if (e.type == SWT.MouseDoubleClick) {return "SWT.MouseDoubleClick";}
		else if (e.type == SWT.MouseDown) {return "SWT.MouseDown";}
		else if (e.type == SWT.MouseHover) {return "SWT.MouseHover";}
		else if (e.type == SWT.MouseUp) {return "SWT.MouseUp";}
		else if (e.type == SWT.MouseVerticalWheel) {return "SWT.MouseVerticalWheel";}
		else if (e.type == SWT.MouseWheel) {return "SWT.MouseWheel";}
		else if (e.type == SWT.PAGE_DOWN) {return "SWT.PAGE_DOWN";}
		else if (e.type == SWT.PAGE_UP) {return "SWT.PAGE_UP";}
		else if (e.type == SWT.SELECTED) {return "SWT.SELECTED";}
		else if (e.type == SWT.Selection) {return "SWT.Selection";}
		else if (e.type == SWT.TAB) {return "SWT.TAB";}
		else if (e.type == SWT.Traverse) {return "SWT.Traverse";}


		else {
			return "Event not yet defined";
		}
	}

	public static String toHex(int i) {
		// 255 gives "[0xff]"; negative values show their two's-complement form, so -1 gives
		// "[0xffffffff]".
		return ("[0x" + Integer.toHexString(i) + ']');
	}

	/**
	 * Trims the path and collapses runs of slashes: " a//b///c " becomes "a/b/c".
	 */
	public static String cleanupMultiSlash(String path) {
		path = path.trim();
		String returnString =  path.replaceAll("/+", "/");
		return returnString;
	}

	public static String cleanupBackslash(String path) {
		path = path.trim();
		// The replacement "\\\\" is an escaped backslash in regex replacement syntax, so each "/"
		// becomes one "\"; "a/b" gives "a\b".
		String returnString = path.replaceAll("/", "\\\\");
		return returnString;
	}
	/**
	 * Trims the string and removes all remaining non-word characters
	 * (whitespaces, punctuation ...)
	 * 
	 * @paran path Path
	 * @return path String
	 */
	public static String cleanupWhitespacesBlanks(String path) {
		path = path.trim();
		// "my lib-1." gives "mylib1", because \W matches everything except letters, digits and
		// underscore.
		String returnString = path.replaceAll("\\W", "");
		return returnString;
	}

	/**
	 * The Logger parameter hides the class logger, so the line is written under the caller's
	 * logger. The figure name is on the first line and the coordinates on the next.
	 */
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

	/**
	 * Returns a Map which maps the grid field name to the visibility value of its
	 * visibility field, e.g. the value of ENTLNKVIS is stored under ENTLNK
	 */
	public static Map<String, Boolean> getGridFieldVisibilityMap(IModel listObject) {
		Map<String, Boolean> gridFieldVisibilityMap = new HashMap<String, Boolean>();
		for (String key:listObject.getFields().keySet()) {
			if (key.endsWith("VIS")) {
				// replace removes every "VIS" in the key, not just the suffix, so "ADVISEVIS" is
				// stored under "ADE". Values parse with Boolean.parseBoolean, so anything other
				// than "true" in any case, null included, gives false.
				gridFieldVisibilityMap.put(key.replace("VIS", ""), Boolean.parseBoolean(listObject.getFieldValue(key)));
			}
		}
		return gridFieldVisibilityMap;
	}

	/**
	 * Translates a column clicked on a child row into the option name of that child. The index of
	 * the column is found in the top-most parent's field list, either as an "OPTION_" id ending
	 * with the column name or as an exact id. The child's field at the same index then gives the
	 * name. For example, with parent fields X, OPTION_EDIT and OPTION_VIEW and column "VIEW",
	 * index 2 is used; a child field "OPTION_DSP" there yields "DSP".
	 */
	public static String ifChildFindSelectedChildColName(IModel selectedObject, String currentSelectedColumnName) {
		String selectedColumnName = currentSelectedColumnName;
		IModel parent = null;
		if (selectedObject instanceof ITreeObject) {
			parent = getTopMostParent((ITreeObject)selectedObject);
		}
		if (parent != null) { //in case of ADDOBJ
			int fieldIndex = -1;
			List<Field> fields = parent.getFieldList(); //get all parent fields
			
			for (int i = 0; i < fields.size(); i++) {
				String id = fields.get(i).getId();
				if (id.startsWith("OPTION_")) {
					if (id.endsWith(currentSelectedColumnName)) { //found field to be used for selected child
						fieldIndex = i;
						break;
					}
				}
				else { //id.equals(currentSelectedColumnName) => CUS for InterferingDialop
					if (id.equals(currentSelectedColumnName)) { 
						fieldIndex = i;
						break;
					}
				}
			}
			// A match found at position 0 is treated like no match, and the incoming column name
			// is returned.
			if (fieldIndex > 0) {
				List<Field> fieldList = selectedObject.getFieldList();
				if (fieldList != null && !fieldList.isEmpty() && fieldList.size() > fieldIndex) {
					selectedColumnName = selectedObject.getFieldList().get(fieldIndex).getId();
					selectedColumnName = selectedColumnName.replace("OPTION_", "");
					// Request codes listed in MdStore.INTERFEERING_REQUEST_CODES get the child's
					// simple class name appended, so the same code can be told apart per model
					// type.
					if (MdStore.INTERFEERING_REQUEST_CODES.contains(selectedColumnName)) {
						selectedColumnName += selectedObject.getClass().getSimpleName();
					}
					return selectedColumnName;
				}
			}
		}
		return selectedColumnName;
	}

	/**
	 * Uses the first Text registered under any of MdStore.commandPrompterFields. uiObjects must
	 * hold one of these names, since a missing entry leaves the variable null before getText.
	 */
	public static String getCommandPrompterText(Map<String, Object> uiObjects) {
    	Text commandPrompterText = null;

		for (String fieldName:MdStore.commandPrompterFields) {
			commandPrompterText = (Text)uiObjects.get(fieldName);
			if (commandPrompterText != null) {
				break;
			}
		}
		return commandPrompterText.getText();
	}

	/**
	 * Finds the prompter Text the same way as getCommandPrompterText and writes the command
	 * through MdUtilClosure3 with syncExec, so the caller waits until the UI thread has run it.
	 */
	public static void setCommandPrompterText(Map<String, Object> g_objects, String cmdOutString) {
    	Text commandPrompterText = null;

		for (String fieldName:MdStore.commandPrompterFields) {
			commandPrompterText = (Text)g_objects.get(fieldName);
			if (commandPrompterText != null) {
				break;
			}
		}
    	final Text cpt = commandPrompterText;
    	
		cpt.getDisplay().syncExec(new MdUtilClosure3(cpt, cmdOutString));
	}


	/**
	 * Returns the first connection string that contains fieldName as a substring, or null when
	 * there is none.
	 */
	public static String checkContentAssistConnection(String fieldName, IModel modelForProposal) {
		List<String> cac = modelForProposal.getContentAssistConnection();
		if (cac != null && !cac.isEmpty()) {
			for (String connString:cac) {
				if (connString.contains(fieldName)) {
					return connString;
				}
			}
		}
		return null;
	}


	/**
	 * Turns lookup rows into proposal models. For each row, a fresh instance of the proposal class
	 * is filled from the row's items, then copied into a second fresh instance that also carries
	 * the typed start text, the function and the session. Null rows, empty rows, or a failure
	 * while building any wrapper make the whole result null.
	 */
	public static List<IModel> getContentAssistProposalRows(List<Row> allRows,
			IModel modelObject, IModel objectForProposal, String contentAssistStart, String function) {
		
		List<IModel> models = null;
		IModel currentModel = null;
		
		if (allRows == null || allRows.isEmpty()) {
			return null;
		}
		else {
			models = new ArrayList<IModel>();
			try {
				for (Row row:allRows) {
					HashMap<String, Item> itemsMap = row.getItemMap();
					
					try {
						// If creating the instance fails, currentModel still holds the previous
						// row's object. On the first row it is null, so setFields throws and the
						// outer catch returns null.
						currentModel = objectForProposal.getClass().newInstance();
					} catch (Exception e) {
						MdLog.logError(objectForProposal.toString(), e);
					}   
					LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
					for (Item item:itemsMap.values()) {
						fieldMap.put(item.getId(), item.asField());
					}
					
					currentModel.setFields(fieldMap);
					
					try {
						// The proposal class must extend Model; otherwise the cast fails and the
						// method returns null.
						IModel mo = (Model)objectForProposal.getClass().newInstance();
						mo.setModel(currentModel);
						mo.setContentAssistStart(contentAssistStart);
						// The function is recorded only when it differs from the class's own
						// LIST_FUNCTION.
						if (mo.getLIST_FUNCTION()==null || !mo.getLIST_FUNCTION().equals(function)) {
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

	/**
	 * Excludes two cases from content assist: FOBJN in the reusable-object-script filter model,
	 * identified by class name, and ILRSVR unless MDOBJT is "*REMOTE". The MDOBJT value must be
	 * non-null here, unlike in getContentAssistModelString, which checks for null first.
	 */
	public static boolean isContentAssistEligible(String fieldName, IModel modelObject) {
		if (fieldName.equals("FOBJN") && modelObject.getClass().getName().equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) {
			return false;
		}
		if (fieldName.equals("ILRSVR") && !modelObject.getFieldValue("MDOBJT").equals("*REMOTE")) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a "ModelSimpleName;type" string that names the model supplying proposals for a
	 * field, or null for no content assist. The steps, in order: a Repository special case, fixed
	 * exclusions, field-name aliases, suppression per UI class, a UI-specific lookup, forced
	 * results for type "P" and for ContinuousIntegrationSettings, a generic lookup in
	 * MdStore.lookupList, and finally suppression of proposals of the model's own class.
	 */
	public static String getContentAssistModelString(String fieldId, IModel modelObject, String uiClassName, String fieldType, IModel objectForProposal, boolean isDialog) {
		String contentAssistFieldName = null;
		String contentAssistModelString = null;

		//Workaround for repository as password field is un-visible in select editTable dialog!
		if (modelObject instanceof Repository) {
			// When a Repository's password field cannot be shown, the four connection fields
			// always get browse set and the CAProposal model with type "U", bypassing every lookup
			// below.
			if (!modelObject.getFieldsField("password").canVisible() && 
					(fieldId.equals("host") || fieldId.equals("userId") 
					|| fieldId.equals("aspGroup") || fieldId.equals("proxyServer"))) {
				modelObject.getFieldsField(fieldId).setBrowse("true"); //To invoke content assist decorator
				return CAProposal.class.getSimpleName() + ";U"; //Use Uxxx pattern as shortcut if decorator is invoked explicitly
			}
		}
		
		if (fieldId.equals("FOBJN") && modelObject.getClass().getName().equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) {
			return null;
		}
		if (fieldId.equals("ILRSVR") && modelObject.getFieldValue("MDOBJT")!=null && !modelObject.getFieldValue("MDOBJT").equals("*REMOTE")) {
			return null;
		}

		// The lookup name differs from the field id in three cases. FOBJA in the filter model
		// becomes "MDOBJAForRequestDialog", MDOBJA in a ReusableObjectScript or RequestObject_A
		// gets "ForRequestDialog" appended, and MDPATH or MDOBJN in a ReusableObjectScript gets
		// "ForReusableObjectScript" appended.
		contentAssistFieldName = fieldId;
		
		if (fieldId.equals("FOBJA") && modelObject.getClass().getName().equals("com.md.mdcms.views.MdReusableObjectScriptView$FilterModel")) {
			contentAssistFieldName = "MDOBJAForRequestDialog";
		}
		if (fieldId.equals("MDOBJA") && (modelObject instanceof ReusableObjectScript || 
				modelObject instanceof RequestObject_A ) ) {
			contentAssistFieldName = fieldId + "ForRequestDialog";
		}
		if ((fieldId.equals("MDPATH") || fieldId.equals("MDOBJN")) && modelObject instanceof ReusableObjectScript) {
			contentAssistFieldName = fieldId + "ForReusableObjectScript";
		}

		if (uiClassName != null) {
			// Suppression is keyed by the raw field id, not by the alias built above.
			List<String> uiClassNames = MdStore.supressContentAssistForUI.get(fieldId);
			if (uiClassNames != null) {
				for (String uiClass:uiClassNames) {
					if (uiClass.equals(uiClassName)) {
						//Don't do any content assist!
						return null;
					}
				}
			} //Detail: Continue as usual for the field
		}
		
		// Each lookupList key is a list of names, and the first key list met in iteration that
		// contains the name supplies the value.
		Set<List<String>> caMappingKeyList = MdStore.lookupList.keySet();
		//First Look-up ui object specific content assist
		if (uiClassName != null) {
			// The UI-specific name is the lookup name plus "For" plus the UI class name, so an
			// MDOBJN field in a UI class named X is looked up as "MDOBJNForX".
			String uiKey = contentAssistFieldName + "For" + uiClassName;
			for (List<String> caMappingKey:caMappingKeyList) {
				if (caMappingKey.contains(uiKey)) {
					contentAssistModelString = MdStore.lookupList.get(caMappingKey);
					break;
				}
			}
		}

		// These two assignments run unconditionally, so they replace even a UI-specific result
		// found above.
		if (fieldType != null && fieldType.equals("P")) {
			contentAssistModelString = Programmer.class.getSimpleName() + ";U";
		}
		if (objectForProposal != null && objectForProposal instanceof ContinuousIntegrationSettings && fieldId.equals("MDOBJA")) {
			contentAssistModelString = RemoteObject.class.getSimpleName() + ";U";
		}
		
		// The generic lookup by name runs only when nothing was found so far.
		if (contentAssistModelString == null) { 
			for (List<String> caMappingKey:caMappingKeyList) {
				if (caMappingKey.contains(contentAssistFieldName)) {
					contentAssistModelString = MdStore.lookupList.get(caMappingKey);
					break;
				}
			}		
		}
		
		if (contentAssistModelString != null) {
			// The string must contain ";". Part 0 is a simple class name under MdPlugin.PLUGIN_ID
			// + ".model.", and part 1 is the type code.
			String[] contentAssistModelStringSplit = contentAssistModelString.split(";");
			String type = contentAssistModelStringSplit[1];
			IModel contentAssistModel = null;
			try {
				contentAssistModel = (Model)Class.forName(MdPlugin.PLUGIN_ID + ".model." + contentAssistModelStringSplit[0]).newInstance();
				contentAssistModel.setSessionId(modelObject.getSessionId());
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			// Unless the model declares its own content assist, a proposal of the model's own
			// class is suppressed. In dialogs this happens whenever the classes are equal; outside
			// dialogs only when the type does not start with "U"; type "UD" is never suppressed.
			// For example, a Project with "Project;S" outside a dialog gives null, while
			// "Project;U" is kept.
			boolean hasContentAssist = modelObject.hasContentAssist();
			if (!hasContentAssist) {
				if (!"UD".equals(type) && ((isDialog && modelObject.getClass().equals(contentAssistModel.getClass())) || (!isDialog && (!type.startsWith("U") && modelObject.getClass().equals(contentAssistModel.getClass()))))) {
					contentAssistModelString = null;
				}
			}
		}
		return contentAssistModelString;
	}

	
	/**
	 * Editor-based variant that also wires up the Text. It copies the editor's view object, plus
	 * the editor table's Field[] input if there is one, into a fresh model for proposals. It then
	 * attaches an MdModelChangeListener for modify and focus events and resolves the lookup string
	 * from type "P" or the field name. When a string is found, it adds an
	 * MdContentProposalListener and stores the type under the "catype" data key. Each call adds
	 * another set of listeners to the Text.
	 */
	public static String getContentAssistModelString(Text text, Field field, IMdEditorOld editor, boolean dialog) {
		IModel editorModel = editor.getViewObject();
		IModel modelForProposal = null;
		try {
			//Clone the editorModel
			modelForProposal = editorModel.getClass().newInstance();
			modelForProposal.setModel(editorModel);
			if (editor != null) {
				Object editorInput = null;
				IMdEditorOld editorOld = (IMdEditorOld)editor;
				TableViewer tableViewer = editorOld.getTableViewer();
				if (tableViewer != null) {
					editorInput = (Object)editorOld.getTableViewer().getInput();
					if (editorInput != null && editorInput instanceof Field[]) {
						Field[] editorInputFields = (Field[])editorInput;
						modelForProposal.setEditorFields(editorInputFields);						
					}
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(LOG, e);
		} catch (IllegalAccessException e) {
			MdLog.logError(LOG, e);
		}
		Integer sessionId = editorModel.getSessionId();
		MdModelChangeListener modelChangeListener = new MdModelChangeListener(modelForProposal);
		text.addModifyListener(modelChangeListener);
		text.addFocusListener(modelChangeListener);

		String fieldName = field.getId();
		String contentAssistModelString = null;
		if (field.getType().equals("P")) {
			contentAssistModelString = Programmer.class.getSimpleName() + ";U";
		}
		if (contentAssistModelString == null) { 
			Set<List<String>> keyList = MdStore.lookupList.keySet();
			// There is no break here, so the last key list in iteration order that contains the
			// name wins.
			for(List<String> list:keyList) {
				if (list.contains(fieldName)) {
					contentAssistModelString = MdStore.lookupList.get(list);
				}
			}			
		}
		if (contentAssistModelString != null) {
			MdContentProposalListener mdContentProposalListener = new MdContentProposalListener();
			//Listener which enables content proposal Ctrl+Space also if text is empty
			KeyStroke myCtrlSpace;
			try {
				myCtrlSpace = KeyStroke.getInstance("Ctrl+Space");
			} catch (ParseException e1) {
				MdLog.logError("Ctrl+Space keystroke error", e1);
				myCtrlSpace = KeyStroke.getInstance (SWT.CTRL);
			}
			mdContentProposalListener.setModelForProposal(modelForProposal);
			String[] contentAssistModelStringSplit = contentAssistModelString.split(";");
			IModel contentAssistModel = null;
			try {
				contentAssistModel = (Model)Class.forName(MdPlugin.PLUGIN_ID + ".model." + contentAssistModelStringSplit[0]).newInstance();
				contentAssistModel.setSessionId(sessionId);
			} catch (Exception e) {
				MdLog.logError(e);
			}
			String type = contentAssistModelStringSplit[1];
			text.setData("catype", type);
			text.addKeyListener(mdContentProposalListener);
			// Same own-class suppression rule as the other overload, but it is applied without
			// checking hasContentAssist.
			if (!"UD".equals(type) && ((dialog && editorModel.getClass().equals(contentAssistModel.getClass())) || (!dialog && (!type.startsWith("U") && editorModel.getClass().equals(contentAssistModel.getClass()))))) {
				contentAssistModelString = null;
			}
		}
		return contentAssistModelString;
	}

	public static IModel createIFSFileObject(IModel selectedObject, String fullFilePathName) {
		// Overload that reads the whole path from a single field.
		return createIFSFileObject(selectedObject, fullFilePathName, null, null, null);
	}

	/**
	 * Builds an IFSFileObject that copies selectedObject and sets MDPATH and MDOBJN. With
	 * fullFilePathName, the path is split by FilenameUtils, so "/home/a/b.txt" gives MDPATH
	 * "/home/a" and MDOBJN "b.txt". Otherwise MDPATH is the prefix field joined with the path
	 * field, and MDOBJN comes from fileNameName.
	 */
	public static IModel createIFSFileObject(IModel selectedObject, String fullFilePathName, String pathPrefixName, String pathName, String fileNameName) {
		IModel ifsFileObject = new IFSFileObject(); //MANADTORY!!!
		ifsFileObject.setModel(selectedObject);
		if (fullFilePathName != null) {
			String fullFilePath = selectedObject.getFieldValue(fullFilePathName);
			String fullFilePathNoEndSeparator = FilenameUtils.getFullPathNoEndSeparator(fullFilePath);
			String fileName = FilenameUtils.getName(fullFilePath);
			ifsFileObject.putField(new Field("MDPATH", fullFilePathNoEndSeparator));
			ifsFileObject.putField(new Field("MDOBJN", fileName));
		}
		else {
			ifsFileObject.putField(new Field("MDPATH", selectedObject.getFieldValue(pathPrefixName).concat(selectedObject.getFieldValue(pathName))));
			ifsFileObject.putField(new Field("MDOBJN", selectedObject.getFieldValue(fileNameName)));
		}
		return ifsFileObject;
	}

	/**
	 * Returns true only when every model's field equals the given value; an empty list gives true.
	 * Each model must have a non-null value in that field.
	 */
	public static boolean allValueFromObjectCheckTrue(List<IModel> selectedObjectsInView,
			String fieldNameToCheck, String fieldValueToCheck) {
		
		for (IModel modelObject:selectedObjectsInView) {
			if (!modelObject.getFieldValue(fieldNameToCheck).equals(fieldValueToCheck)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when at least one model's field equals the value; an empty list gives false.
	 */
	public static boolean oneValueFromObjectCheckTrue(List<IModel> selectedObjectsInView, String fieldNameToCheck,
			String fieldValueToCheck) {
		for (IModel modelObject:selectedObjectsInView) {
			if (modelObject.getFieldValue(fieldNameToCheck).equals(fieldValueToCheck)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when some field id starts with "F" and both its editable and visible attributes
	 * parse as true.
	 */
	public static boolean hasFilterFields(IModel modelObject, String listViewId) {
		for (Field field:modelObject.getFieldCollection()) {
			if (field.getId().startsWith("F") && Boolean.valueOf(field.getEditable()) && Boolean.valueOf(field.getVisible())) { 
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the IBM Toolbox command prompter for the object's session and returns the edited
	 * command, or null on cancel or error. The starting command comes from cmdInString, or from
	 * the prompter Text in uiObjects when cmdInString is null. On OK the result is also written
	 * back into that Text.
	 */
	public static String doCommandPrompterRoutine(IModel workObject, Map<String, Object> uiObjects, String cmdInString) {
		MdLog.logInfo("doCommandPrompterRoutine start");
		MdLog.logInfo(LOG, "workObject: " + workObject + " / uiObjects: " + uiObjects + " / cmdInString: " + cmdInString);
		if (cmdInString == null && uiObjects != null) {
			cmdInString = getCommandPrompterText(uiObjects);
			// A null text is replaced by an empty string, so the prompter opens blank.
			if (cmdInString==null) {
				cmdInString = "";
			}
		}
		MdLog.logInfo("command input string: " + cmdInString);
		int sessionId = workObject.getSessionId();
		// The session id must have an entry in ConnectionController's repository map; this lookup
		// and the library-list update run outside the try block.
		ISeries iSeries = ConnectionController.getRepositoriesWithSession().get(sessionId).getiSeriesSession();
		AS400 as400 = iSeries.getAs400();
		
		// The object's libraries are added to the session's library list before the prompter
		// opens.
		ConnectionController.addToLibraryList(workObject, iSeries);
		
		try {
			JFrame frame = new JFrame();		  
			frame.getContentPane().setLayout(new FlowLayout());
			CommandPrompter cp = new CommandPrompter(frame, as400, cmdInString);
			MdLog.logInfo(LOG, "about to open command prompter!!!!" + cp);
			// showDialog blocks until the user closes the prompter; status 0 means OK, as the log
			// line states.
			int status = cp.showDialog();
			MdLog.logDebug(LOG, "commandPrompter.status: " + status + " / 0 = OK, 1 = CANCEL");
			if (status == 0) {
				String cmdOutString = cp.getCommandString();
				MdLog.logInfo("Command out string: " + cmdOutString);
				if (cmdOutString != null) {
					if (uiObjects != null) {
						setCommandPrompterText(uiObjects, cmdOutString);				
					}
					
					MdLog.logInfo("doCommandPrompterRoutine end - return " + cmdOutString);
					return cmdOutString;					
				}

			}
		} catch (Exception e) {
			MdLog.logError(LOG, "Error within the doCommandPrompterRoutine", e);
		}		
		MdLog.logInfo("doCommandPrompterRoutine end - return null");
		return null;
	}

	/**
	 * Variant with an explicit session id and no write-back to a Text. Exceptions from the lookup
	 * or the prompter are not caught here.
	 */
	public static String showCommandPrompter10(IModel workObject, Integer sessionId, String cmdInString) {
		ISeries iSeries = ConnectionController.getRepositoriesWithSession().get(sessionId).getiSeriesSession();
		AS400 as400 = ConnectionController.getRepositoriesWithSession().get(sessionId).getiSeriesSession().getAs400();
		ConnectionController.addToLibraryList(workObject, iSeries);
		
		JFrame frame = new JFrame();		  
		frame.getContentPane().setLayout(new FlowLayout());
		MdLog.logInfo("commandInput: " + cmdInString);
		CommandPrompter cp = new CommandPrompter(frame, as400, cmdInString);
		if (cp.showDialog() == 0) {
			String cmdOutString = cp.getCommandString();
			MdLog.logInfo("Command string: " + cmdOutString);
			return cmdOutString;
		}
		return null;
	}

	/**
	 * Same as the previous overload, but the session id is taken from workObject.
	 */
	public static String showCommandPrompter10(IModel workObject, String cmdInString) {
		ISeries iSeries = ConnectionController.getRepositoriesWithSession().get(workObject.getSessionId()).getiSeriesSession();
		AS400 system = ConnectionController.getRepositoriesWithSession().get(workObject.getSessionId()).getiSeriesSession().getAs400();
		MdLog.logInfo("commandInput: " + cmdInString);
		ConnectionController.addToLibraryList(workObject, iSeries);
		JFrame frame = new JFrame();		  
		frame.getContentPane().setLayout(new FlowLayout());
		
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

	/**
	 * Builds an ADDLIBLE or RMVLIBLE command and runs it on the session's IBM i connection.
	 */
	private static boolean addRemoveLibraryToLibraryList(String library, Integer sessionId, boolean isAdd) {
		boolean commandCalled = true;
		String commandString = null;
		ISeries iSeries = ConnectionController.getRepositoriesWithSession().get(sessionId).getiSeriesSession();
		String environment = ConnectionController.getRepository(sessionId).getEnvironment();
		if (isAdd) {
			// POSITION(*FIRST) puts the library ahead of the existing library list entries, so its
			// objects are found before same-named objects in other libraries.
			commandString = "ADDLIBLE LIB(" + library + ") POSITION(*FIRST)"; //FIRST is essential!!!
		}
		else {
			commandString = "RMVLIBLE LIB(" + library + ")";
		}
		commandCalled = iSeries.doCommandCall(commandString);
		if (!commandCalled) {
			MdLog.logDebug(LOG, "!iSeries.doCommandCall(" + commandString + ") is ok");
		}
		return true;
	}

	public static List<List<IModel>> createFileListsToShowInTables(ITreeObject viewObject, boolean isCommitDialog) {
		// Applies fixed default bounds for the date filter.
		return MdUtil.createFileListsToShowInTables(viewObject, isCommitDialog, 10010101, 99991231);
	}
	

	/**
	 * Splits the children into three lists, each filtered by DateTimeUtil.checkValid against
	 * dateFrom and dateTo. The result is in the order normal, ignored, too long. FILNTL is checked
	 * before IGNORE, so a child flagged with both goes only into the too-long list.
	 */
	public static List<List<IModel>> createFileListsToShowInTables(ITreeObject viewObject, boolean isCommitDialog, int dateFrom, int dateTo) {
		IModel[] mos = viewObject.getChildren();
		List<IModel> normalFiles = new ArrayList<IModel>();
		List<IModel> ignoredFiles = new ArrayList<IModel>();
		List<IModel> tooLongFiles = new ArrayList<IModel>();

		for (IModel mo:mos) {
			if (mo.isFieldValue("FILNTL")) {					
				if (DateTimeUtil.checkValid(mo, dateFrom, dateTo)) {
					tooLongFiles.add(mo);
				}
			}
			else if (mo.isFieldValue("IGNORE")) {
				if (DateTimeUtil.checkValid(mo, dateFrom, dateTo)) {
					ignoredFiles.add(mo);					
				}
			}
			else {
				// In a commit dialog, folders are dropped from the normal list only; the ignored
				// and too-long lists may still contain folders.
				if (isCommitDialog) { //exclude folders
					if (!mo.isFolder() && DateTimeUtil.checkValid(mo, dateFrom, dateTo)) {
						normalFiles.add(mo);
					}					
				}
				else { //require all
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

	/**
	 * Keeps all of keylist and appends keys from keylist2 whose id is not already in keylist and
	 * whose value is not empty. Merging [A=1] with [A=2, B=, C=3] gives [A=1, C=3]. Duplicates
	 * inside keylist2 are only checked against keylist, so both copies can be added.
	 */
	public static List<Key> mergeKeylists(List<Key> keylist, List<Key> keylist2) {
		List<Key> totalKeyList = new ArrayList<Key>();
		totalKeyList.addAll(keylist);
		for (Key key:keylist2) {
			String id = key.getId();
			String value = key.getValue();
			boolean exists = false;
			for (Key key2:keylist) {
				String id2 = key2.getId();
				if (id.equals(id2)) {
					exists = true;
				}
			}
			if (!exists) { //only add new items, no overwrite!
				if (!value.equals("")) { //don't add key if no value can be found
					totalKeyList.add(key);						
				}
			}
		}
		return totalKeyList;
	}

	/**
	 * Every table item's data must be a Field; returns the first whose id matches, or null.
	 */
	public static TableItem getErrorItem(TableViewer g_tableViewer, String firstErrorFieldId) {
		TableItem[] tableItems = g_tableViewer.getTable().getItems();
		for (TableItem tableItem:tableItems) {
			Field field = (Field)tableItem.getData();
			if (field.getId().equals(firstErrorFieldId)) {
				return tableItem;
			}
		}
		return null;
	}

	/**
	 * Returns null on any failure, including a missing descriptor. The caller owns the returned
	 * SWT Image and has to dispose it.
	 */
	public static Image createImage(String imagePath) {
		try {
			ImageDescriptor descriptor = MdPlugin.getImageDescriptor(imagePath);
			Image image = (Image)descriptor.createImage();
			return image;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Keys the select items by the row's value for itemFieldName, so rows with the same value
	 * collapse into one entry. The value is passed as both constructor arguments of SelectItem.
	 */
	public static SelectItemData createSelectItemData(Rows rows, String itemFieldName) {
		SelectItemData sid = new SelectItemData();
		Map<String, SelectItem> selectItems = new HashMap<String, SelectItem>();
		
		List<Row> rowsList = rows.getRows();
		for (Row row:rowsList) {
			String itemValue = row.getItemValue(itemFieldName);
			selectItems.put(itemValue, new SelectItem(itemValue, itemValue));
		}
		
		sid.setSelectItems(selectItems);
		return sid;
	}

	/**
	 * The object must be a Text. Type "D" values are converted to the internal date form and type
	 * "T" values to the internal time form for the given length, using the session's settings.
	 */
	public static String getFieldValueText(Object object, Integer sessionId, String fieldType, int fieldLength) {
		String fieldValue;
		Text text = (Text)object;
		fieldValue = text.getText();
		if ("D".equals(fieldType)) {
			fieldValue = DateTimeUtil.convertDateToIntern(fieldValue, sessionId);
		}
		else if ("T".equals(fieldType)) {
			fieldValue = DateTimeUtil.convertTimeToIntern(fieldValue, fieldLength, sessionId);
		}
		return fieldValue;
	}

	@SuppressWarnings("unused")
	public static Shell getShellWithLocation() {
		// Creates a new shell on the default display, falls back to the active shell if creation
		// throws, and moves it to the saved "BASIC" dialog position when one exists.
		Point dialogLocation = (Point)MdStore.getDialogPositions().get("BASIC");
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

	/**
	 * For each error field id that maps to a Text, shows its decoration with the image for the
	 * operation's highest severity and gives it focus. With several errors, the last one handled
	 * ends up focused.
	 */
	public static void attachError(Operation responseOperation, HashMap<String, Object> uiObjects) {
		List<String> errorFieldIds;
		try {
			errorFieldIds = responseOperation.getErrorFieldIds();
			if (errorFieldIds != null) {
				for (String errorFieldId:errorFieldIds) {
					Object object = uiObjects.get(errorFieldId);
					if (object != null && object instanceof Text) {
						Text text = (Text)object;
						activateDecoration(text, responseOperation.getHighestSeverity());
						text.setFocus();
					}
				}				
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}
	
	private static void activateDecoration(Text text, int highestSeverity) {
		try {
			// The decoration is expected under the Text's "decoration" data key; if it is missing,
			// the resulting exception is logged.
			ControlDecoration controlDecoration = (ControlDecoration)text.getData("decoration");
			controlDecoration.setImage(WidgetFactory.getImage(highestSeverity));
			controlDecoration.show();
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * Hides every Text decoration and clears its image, undoing attachError for all registered
	 * controls.
	 */
	public static void cleanError(HashMap<String, Object> uiObjects) {
		try {
			if (uiObjects != null) {
				Collection<Object> objects = uiObjects.values();
				ControlDecoration controlDecoration;
				Text text;
				for (Object object:objects) {
					if (object instanceof Text) {
						text = (Text)object;
						controlDecoration = (ControlDecoration)text.getData("decoration");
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
		// Tells whether the column id shows an icon header, based on MdStore.SPECIAL_HEADER_ICONS.
		if (MdStore.SPECIAL_HEADER_ICONS.contains(id)) {
			return true;			
		}
		return false;
	}
	
	public static boolean canSort(String id) {
		// Columns listed in MdStore.NO_SORT_IDS cannot be sorted; all others can.
		if (MdStore.NO_SORT_IDS.contains(id)) {
			return false;			
		}
		return true;
	}

	/**
	 * Copies values from the source into the target only for ids the target already has, and only
	 * where the source value is non-null and different; fields that exist only in the source are
	 * ignored. Afterwards the disabled action ids are cleared and then recomputed by
	 * ContextMenuHelper, so the context menu follows the new values.
	 */
	public static void refreshListObject(String listViewId, IModel targetObject, ITreeObject sourceObject) {
		for (Field field:targetObject.getFieldCollection()) {
			String id = field.getId();		
			if (id != null) {
				String targetValue = targetObject.getFieldValue(id);
				String sourceValue = sourceObject.getFieldValue(id);
				if (sourceValue != null) {
					if (targetValue == null || !targetValue.equals(sourceValue)) {
						MdLog.logDebug(LOG, "refreshListObject: id: " + id + " with value: " + sourceValue);
						targetObject.setFieldValue(id, sourceValue);						
					}
				}
			}
		}		
		
        targetObject.getDisabledActionIds().clear();
		// set requestcodes as disabled ids for listview to refresh editTable menu
		ContextMenuHelper.setDisabledActionIds(listViewId, targetObject);
	}

	public static void refreshChildrenOfObject(String listViewId, ITreeObject objectToRefreshChildren,
			ITreeObject listObject) {
		// The old children are cleared first and then replaced by the list object's children.
		objectToRefreshChildren.clearChildren();
		objectToRefreshChildren.setChildren(listObject.getChildren());
	}

	public static void addObjectToTree(MdTreeViewer treeViewer, ITreeObject listObject) {
		TreeItem[] treeItems = treeViewer.getTree().getItems();
		for (TreeItem treeItem:treeItems) {
			Object object = treeItem.getData();
			if (object != null) {
				if (object instanceof IModel) {
					IModel model = (IModel)object;
				}				
			}
		}
	}

	/**
	 * Returns the field value of the last model in the list, or null for a null or empty list.
	 */
	public static String getValueOfLastSelected(String fieldName, List<IModel> selectedObjectsInView) {
		if (selectedObjectsInView==null || selectedObjectsInView.isEmpty()) {
			return null;
		}
		for (int i=selectedObjectsInView.size()-1; i>=0; i--){
			return selectedObjectsInView.get(i).getFieldValue(fieldName);
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, for null or empty input; null field values are kept in the
	 * result.
	 */
	public static List<String> getValuesOfLastSelected(String fieldName, List<IModel> selectedObjectsInView) {
		List<String> valuesOfSelected = new ArrayList<String>();
		if (selectedObjectsInView==null || selectedObjectsInView.isEmpty()) {
			return null;
		}
		for (IModel selectedObject:selectedObjectsInView){
			valuesOfSelected.add(selectedObject.getFieldValue(fieldName));
		}
		return valuesOfSelected;
	}
	
	/**
	 * Walks the whole tree depth first and collects every item equal to the given one. The
	 * item-count check avoids calling getItems on leaves.
	 */
	public static List<TreeItem> findTreeItems(TreeItem[] treeItemsArrayIn, TreeItem currentSelectedTreeItem) {
		List<TreeItem> collectedTreeItems = new ArrayList<TreeItem>();
		for (TreeItem treeItem:treeItemsArrayIn) {
			if (treeItem.equals(currentSelectedTreeItem)) {
				MdLog.logDebug(LOG, "found treeItem: " + treeItem.getData());
				collectedTreeItems.add(treeItem);
			}
			if (treeItem.getItemCount() > 0) { //avoids recalculation of all tree items
				collectedTreeItems.addAll(findTreeItems(treeItem.getItems(), currentSelectedTreeItem));					
			}
		}
		return collectedTreeItems;
	}


	/**
	 * Compares only top-level items whose data is a Repository; nested items are not searched.
	 */
	public static TreeItem findTreeItem(Tree tree, Repository repositoryIn) {
		TreeItem[] treeItems = tree.getItems();
		for (TreeItem treeItem:treeItems) {
			if (treeItem.getData() instanceof Repository) {
				Repository repository = (Repository)treeItem.getData();
				if (repositoryIn.equals(repository)) {
					return treeItem;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search for the first item whose model has the given MDREQN value. It descends
	 * only into items whose data is an IModel, so items with other data are skipped along with
	 * their children.
	 */
	public static TreeItem findTreeItem(TreeItem[] treeItems, String mdreqnValue) {
		for (TreeItem treeItem:treeItems) {
			if (treeItem.getData() != null && treeItem.getData() instanceof IModel) {
				IModel treeItemModel = (IModel)treeItem.getData();
				String treeItemMdreqnValue = treeItemModel.getFieldValue("MDREQN");
				if (treeItemMdreqnValue != null && treeItemMdreqnValue.equals(mdreqnValue)) {
					return treeItem;
				}
				else if (treeItem.getItems() != null) {
					TreeItem treeItemToReturn = null;
					if ((treeItemToReturn = findTreeItem(treeItem.getItems(), mdreqnValue)) != null) {
						return treeItemToReturn;
					}
				}
			}			
		}
		return null;
	}
	
	/**
	 * Searches all levels for items whose field matches searchValue. wholeWord means the whole
	 * value must be equal, otherwise a substring is enough, and caseSensitive chooses the
	 * comparison; "XABCY" matches "abc" when both flags are false. Returns null when nothing
	 * matches or on an exception.
	 */
	public static TreeItem[] findTreeItems(TreeItem[] treeViewerItems, String searchId, String searchValue, boolean caseSensitive, boolean wholeWord) {
		TreeItem[] treeItemsToReturn = null;
		try {
			List<TreeItem> treeItemList = new ArrayList<TreeItem>();
			for (TreeItem treeItem:treeViewerItems) {
				IModel treeItemModel = (IModel)treeItem.getData();
				if (treeItemModel != null) {
					String treeItemFieldValue = treeItemModel.getFieldValue(searchId);
					if (treeItemFieldValue != null) {
						if ((wholeWord && caseSensitive && treeItemFieldValue.equals(searchValue)) || 
								(wholeWord && !caseSensitive && treeItemFieldValue.equalsIgnoreCase(searchValue)) ||
								(!wholeWord && caseSensitive && treeItemFieldValue.contains(searchValue)) ||
								(!wholeWord && !caseSensitive && treeItemFieldValue.toLowerCase().contains(searchValue.toLowerCase()))) {
							treeItemList.add(treeItem);
						}
					}	
					// At the top level, children are searched whether or not the item itself
					// matched.
					if (treeItem.getItems() != null) {
						treeItemList.addAll(findTreeItems(treeItem, searchId, searchValue, caseSensitive, wholeWord));					
					}
				}				
			}
			if (!treeItemList.isEmpty()) {
				treeItemsToReturn = new TreeItem[treeItemList.size()];
				treeItemList.toArray(treeItemsToReturn);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return treeItemsToReturn;
	}


	/**
	 * Below the top level, the search descends only into items that did not match and have a
	 * non-null value. Children of matching items and of items without the field are not searched.
	 */
	private static List<TreeItem> findTreeItems(TreeItem treeItemIn, String searchId, String searchValue, boolean caseSensitive, boolean wholeWord) {
		List<TreeItem> treeItemList = new ArrayList<TreeItem>();
		for (TreeItem treeItem:treeItemIn.getItems()) {
			IModel treeItemModel = (IModel)treeItem.getData();
			if (treeItemModel != null) {
				String treeItemFieldValue = treeItemModel.getFieldValue(searchId);
				if (treeItemFieldValue != null) {
					if ((wholeWord && caseSensitive && treeItemFieldValue.equals(searchValue)) || 
							(wholeWord && !caseSensitive && treeItemFieldValue.equalsIgnoreCase(searchValue)) ||
							(!wholeWord && caseSensitive && treeItemFieldValue.contains(searchValue)) ||
							(!wholeWord && !caseSensitive && treeItemFieldValue.toLowerCase().contains(searchValue.toLowerCase()))) {
						treeItemList.add(treeItem);
					}
					else if (treeItem.getItems() != null) {
						treeItemList.addAll(findTreeItems(treeItem, searchId, searchValue, caseSensitive, wholeWord));					
					}
				}
			}				
		}
		return treeItemList;
	}

	/**
	 * @param treeItems treeItems to be searched
	 * @param searchId search field id
	 * @param searchValues search field values
	 */
	public static TreeItem[] findTreeItems(TreeItem[] treeItems, String searchId, List<String> searchValues) {
		TreeItem[] treeItemsToReturn = null;
		try {
			List<TreeItem> treeItemList = new ArrayList<TreeItem>();
			int valueCount = searchValues.size(); // initialize value counter
			for (TreeItem treeItem:treeItems) {
				IModel treeItemModel = (IModel)treeItem.getData();
				if (treeItemModel != null) {
					String treeItemFieldValue = treeItemModel.getFieldValue(searchId);
					if (treeItemFieldValue != null) {
						boolean matched = false;
						for (String fieldValue:searchValues) {
							if (treeItemFieldValue.equals(fieldValue)) {
								treeItemList.add(treeItem);
								valueCount--; // decrease value counter
								matched = true;
							}
							if (valueCount <= 0) { // no more values to check
								break;
							} // no else
						}
						if (!matched && treeItem.getItems() != null) {
							// The count is passed by value, so matches found inside a subtree do
							// not lower the count seen by the caller's loop.
							treeItemList.addAll(findTreeItems(valueCount, treeItem, searchId, searchValues));	
						} // no else
					}
					else {
						if (treeItem.getItems() != null) {
							treeItemList.addAll(findTreeItems(valueCount, treeItem, searchId, searchValues));	
						}	
					}
				}							
			}
			if (!treeItemList.isEmpty()) {
				treeItemsToReturn = new TreeItem[treeItemList.size()];
				treeItemList.toArray(treeItemsToReturn);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return treeItemsToReturn;
	}
	
	
	/**
	 * Returns an empty list at once when the count has already reached zero; otherwise it applies
	 * the same matching and descent rules as the public overload.
	 */
	private static List<TreeItem> findTreeItems(int valueCount, TreeItem treeItemIn, String searchId, List<String> searchValues) {
		List<TreeItem> treeItemList = new ArrayList<TreeItem>();
		if (valueCount > 0) {
			for (TreeItem treeItem:treeItemIn.getItems()) {
				IModel treeItemModel = (IModel)treeItem.getData();
				if (treeItemModel != null) {
					String treeItemFieldValue = treeItemModel.getFieldValue(searchId);
					if (treeItemFieldValue != null) {
						boolean matched = false;
						for (String fieldValue:searchValues) {
							if (treeItemFieldValue.equals(fieldValue)) {
								treeItemList.add(treeItem);
								valueCount--; // decrease value counter
								matched = true;
							}
							if (valueCount <= 0) { // no more values to check
								break;
							} // no else
						}
						if (!matched && treeItem.getItems() != null) {
							treeItemList.addAll(findTreeItems(valueCount, treeItem, searchId, searchValues));	
						} // no else
					}
					else {
						if (treeItem.getItems() != null) {
							treeItemList.addAll(findTreeItems(valueCount, treeItem, searchId, searchValues));	
						}	
					}
				}				
			}	
		}
		return treeItemList;
	}
	
	
	/**
	 * @param fieldid fieldId
	 * @param fieldValue fieldValue
	 */
	public static TreeItem findTreeItem(MdTreeViewer treeViewer, String fieldId, String fieldValue) {
		TreeItem[] treeItems = treeViewer.getTree().getItems();
		for (TreeItem treeItem:treeItems) {
			Object object = treeItem.getData();
			if (object != null) {
				if (object instanceof IModel) {
					IModel modelObject = (IModel)object;
					String objectFieldValue = modelObject.getFieldValue(fieldId);
					if (objectFieldValue.equals(fieldValue)) {
						return treeItem;
					}
				}				
			}
		}
		return null;
	}

	/**
	 * Prepares a child tree object for a later load. It gives the child the request operation, the
	 * function, the target class name, the expand model, and the session and request codes of the
	 * target object.
	 */
	public static void populate(ITreeObject childObject, Operation requestOperation, String function, Class<?> targetClass, ExpandModel expandModel, ITreeObject targetObject) {
		childObject.setNextOutOperation(requestOperation);
		childObject.setFieldValue("FUNCTION", function);
		childObject.setFieldValue("TARGET_CLASS_NAME", targetClass.getName());
		childObject.setExpandModel(expandModel);
		childObject.setSessionId(targetObject.getSessionId());
		childObject.setRequestCodes(targetObject.getRequestCodes());

	}

	/**
	 * For MdObject targets, picks IHObject when the row's MDINTS is "05", MdObject for other rows,
	 * and PendingMdObject when there is no row. Any other class is created through its no-argument
	 * constructor and must implement ITreeObject.
	 */
	public static ITreeObject createTempObject(Row row, Class<?> targetClass) throws IllegalAccessException, InstantiationException {
		ITreeObject tempModelObject = null;
		if (targetClass.equals(MdObject.class)) {
			if (row != null) {
				String mdintsValue = row.getItemValue("MDINTS");
				if (mdintsValue != null && mdintsValue.equals("05")) { 
					tempModelObject = new IHObject();
				}
				else {
					tempModelObject = new MdObject();
				}
			}
			else {
				tempModelObject = new PendingMdObject();
			}
		}
		else {
			tempModelObject = (ITreeObject)targetClass.newInstance();
		}
		return tempModelObject;
	}

	/**
	 * Creates an instance of the given class, or of the source's class when none is given. It then
	 * copies the source model and overlays the fields of the source's trigger object. Returns null
	 * if reflection fails.
	 */
	public static IModel createWorkObject(IModel objectToTransfer, Class objectClassToCreate) {
		IModel workObject = null;
		try {
			if (objectClassToCreate != null) {
				workObject = (IModel) objectClassToCreate.newInstance();
			}
			else {
				workObject = objectToTransfer.getClass().newInstance();
			}
			workObject.setModel(objectToTransfer);
			workObject.putFieldsFrom(objectToTransfer.getTriggerObject());
						
		} catch (InstantiationException | IllegalAccessException e) {
			MdLog.logError(LOG, e);
		}
		return workObject;
	}
	
	/**
	 * Reflection failures return null; a class that is not an IModel fails on the cast, which is
	 * not caught here.
	 */
	public static IModel createWorkObject(Object objectToCreate) {
		try {
			return (IModel) objectToCreate.getClass().newInstance();
		} catch (IllegalAccessException | InstantiationException e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}

	/**
	 * The event source must be a Combo. Every Modify listener is removed, including the one
	 * currently handling the event.
	 */
	public static void removeListeners(ModifyEvent event) {
		Combo combo = (Combo)event.getSource();
		Listener[] listeners = combo.getListeners(SWT.Modify);
		for (Listener listener:listeners) {
			combo.removeListener(SWT.Modify, listener);
		}
	}

	/**
	 * Saves the current value under fieldName + "_SAVE", but only if the field exists, then sets
	 * the temporary value. For CITY="X", prepareForCA(CITY, "Y") leaves CITY_SAVE="X" and
	 * CITY="Y".
	 */
	public static void prepareForCA(IModel modelObject, String fieldName, String fieldValueToSet) {
		if (modelObject.getFieldsField(fieldName) != null) { //e.g. mobile
			modelObject.setFieldValue(fieldName + "_SAVE", modelObject.getFieldValue(fieldName));					
		}
		modelObject.setFieldValue(fieldName, fieldValueToSet);
	}

	/**
	 * Reverses prepareForCA: restores the saved value when a save exists, otherwise removes the
	 * field entirely, and always drops the save field. Continuing the example, CITY returns to "X"
	 * and CITY_SAVE disappears.
	 */
	public static void switchBackAfterCA(IModel modelObject, String fieldName) {
		if (modelObject.getFieldsField(fieldName+"_SAVE") != null) { //e.g. mobile
			modelObject.setFieldValue(fieldName, modelObject.getFieldValue(fieldName+"_SAVE"));
		}
		else {
			modelObject.removeField(fieldName);
		}
		modelObject.removeField(fieldName+"_SAVE");
	}

	/**
	 * Every element must be an IModel, or the cast throws.
	 */
	public static List<IModel> convertObjectsToModels(List<Object> selectedObjects) {
		List<IModel> modelObjectList = new ArrayList<IModel>();
		for (Object object:selectedObjects) {
			modelObjectList.add((IModel)object);
		}
		return modelObjectList;
	}

	/**
	 * The result is the position in the map's value iteration order, not the map key. An id that
	 * is not found also gives 0, the same as the first column.
	 */
	public static int getColumnIndex(Map<Integer, Field> columnIndexToNameMap, String idToFind) {
		int counter = 0;
		for (Field field:columnIndexToNameMap.values()) {
			if (field.getId().equals(idToFind)) {
				return counter;
			}
			counter++;
		}
		return 0;
	}

	/**
	 * Adds the model package prefix when it is missing, so "Task" loads "com.md.mdcms.model.Task".
	 * Returns null when the class cannot be found or created.
	 */
	public static IModel createWorkObject(String formerClass) {
		if (!formerClass.startsWith("com.md.mdcms.model.")) {
			formerClass = "com.md.mdcms.model."+formerClass;
		}
		try {
			IModel formerObject = (IModel) Class.forName(formerClass).newInstance();
			return formerObject;

		} catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}
	
	/**
	 * Runs only when the takeScreenshots preference is on or MdPlugin.WRITE_XML is set. It
	 * captures a region starting at screen origin 0,0 that has the active part's shell width and
	 * height. The image is saved as "<date>-<time>_comp_img.jpg" in the capture folder. Any other
	 * exception is discarded.
	 */
	public static void takeScreenshotComp(String dateIntern, String timeIntern) {
		try {
			if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
				IWorkbenchPage page = ViewController.getPage();
				if (page != null) {
					IWorkbenchPart part = page.getActivePart();

					IWorkbenchPartSite site = part.getSite();
					Rectangle rectangleSWT = site.getShell().getBounds();
					java.awt.Rectangle rectangleAWT = new java.awt.Rectangle(rectangleSWT.width, rectangleSWT.height);
					BufferedImage image;
					try {
						image = new Robot().createScreenCapture(rectangleAWT);
						File imageFile = FileUtils.getFile(new String[] { MdPlugin.MDCMS_FOLDER_PATH_CAPTURE  + File.separatorChar + dateIntern + "-" + timeIntern + "_comp_img.jpg" });
						// mkdirs returns true only when it created folders, so the debug line
						// appears only on the first capture into a new folder.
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
			//Nothing intentionally
		}
	}

	/**
	 * Same trigger and storage as takeScreenshotComp, but captures the primary screen size from
	 * Toolkit and saves as "_img.jpg".
	 */
	public static void takeScreenshot(String dateIntern, String timeIntern) {
		try {
			if (PreferenceHelper.isPreferenceOn("takeScreenshots")  || MdPlugin.WRITE_XML) {
				java.awt.Rectangle screenRectangle = new java.awt.Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
				BufferedImage image;
				try {
					image = new Robot().createScreenCapture(screenRectangle);
					File imageFile = FileUtils.getFile(new String[] { MdPlugin.MDCMS_FOLDER_PATH_CAPTURE  + File.separatorChar + dateIntern + "-" + timeIntern + "_img.jpg" });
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
			//Nothing intentionally
		}
	}
	
	/**
	 * Captures all screens as one image: the screen widths are added up and the tallest height is
	 * used, from origin 0,0. Screens of 1920x1080 and 1280x1024 give a 3200x1080 capture saved as
	 * "_full_img.jpg".
	 */
	public static void takeScreenshotMulti(String dateIntern, String timeIntern) {
		try {
			if (PreferenceHelper.isPreferenceOn("takeScreenshots") || MdPlugin.WRITE_XML) {
				//Get size of each screen
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				GraphicsDevice[] screens = ge.getScreenDevices();
				java.awt.Rectangle allScreenBounds = new java.awt.Rectangle();
				for (GraphicsDevice screen : screens) {
				    java.awt.Rectangle screenBounds = screen.getDefaultConfiguration().getBounds();
				    allScreenBounds.width += screenBounds.width;
				    allScreenBounds.height = Math.max(allScreenBounds.height, screenBounds.height);
				}
				BufferedImage image;
				try {
					image = new Robot().createScreenCapture(allScreenBounds);
					File imageFile = FileUtils.getFile(new String[] { MdPlugin.MDCMS_FOLDER_PATH_CAPTURE  + File.separatorChar + dateIntern + "-" + timeIntern + "_full_img.jpg" });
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
			//Nothing intentionally
		}
	}
	

	
	/**
	 * Opens the URL in the workbench's external browser and returns true on success. A malformed
	 * URL shows an MdMessageDialog, with one text for an empty URL and another naming the URL and
	 * the parser's message. A browser failure is only logged. Both failure cases return false.
	 */
	public static boolean openWebBrowser(String urlString) {
		URL url = null;
		try {
			url = new URL(urlString);
			IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
			browser.openURL(url);
			return true;
		} catch (PartInitException e) {
			MdLog.logError(LOG, e);
		} catch (MalformedURLException e) {
			MdLog.logError(LOG, e);
			StringBuffer sbTitle = new StringBuffer();
			StringBuffer sbText = new StringBuffer();
			sbTitle.append("Url problem: ");
			if (urlString.equals("")) {
				sbTitle.append("no url provided");
				sbText.append("The url is empty. Please provide a valid url in the default value field.");					
			}
			else {
				sbTitle.append(e.getLocalizedMessage());
				sbText.append("The url: '");
				sbText.append(urlString);
				sbText.append("' can't be opened.");
				sbText.append("\r");
				sbText.append("\r");
				sbText.append(e.getLocalizedMessage());				
			}
			new MdMessageDialog(30, sbTitle.toString(), sbText.toString());
		}
		return false;
	}

	@SuppressWarnings("unused")
	public static void showSpoolfile(IModel modelObject) throws InstantiationException, IllegalAccessException {
		Spoolfile model = new Spoolfile();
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

	/**
	 * Wraps an RFP whose MHINTS is "05" into an IH, and an MdObject whose MDINTS is "05" into an
	 * ObjectHistory; other objects are returned unchanged. The checked field must be non-null.
	 */
	public static ITreeObject specialListLoadHandlingFunctionality(ITreeObject treeObject) {
		if (treeObject instanceof RFP) {
			if (treeObject.getFieldValue("MHINTS").equals("05")) {
				IH tempModel2 = new IH();				
				tempModel2.setModel(treeObject);
				return tempModel2;
			}
		} 
		else if (treeObject instanceof MdObject) {
			if (treeObject.getFieldValue("MDINTS").equals("05")) {
				ObjectHistory tempModel2 = new ObjectHistory();				
				tempModel2.setModel(treeObject);
				return tempModel2;
			}
		}
		return treeObject;
	}

	public static void transformObjectsToSource(Field field) {
		if (field != null) {
			if (field.getValue()!=null) {
				// Every occurrence of "Objects" in the value is replaced, not just the first.
				field.setValue(field.getValue().replace("Objects", "Sources"));
			}			
		}
	}

	public static boolean isInList(String fieldId) {
		// Only checks that both parentheses occur somewhere, so "MDOBJN(3)" is true; their order
		// is not checked.
		if (fieldId.contains("(") && fieldId.contains(")")) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Splits "MDOBJN(3)" into ErrorRow("MDOBJN", 3). The text between the parentheses must be an
	 * integer, so callers should confirm the shape with isInList first.
	 */
	public static ErrorRow getRowNrFromErrorField(String fieldId) {
		String fieldCountString = fieldId.substring(fieldId.indexOf("(")+1, fieldId.indexOf(")"));
		int rowNr = Integer.valueOf(fieldCountString);
		String fieldid = fieldId.substring(0, fieldId.indexOf("("));
		return new ErrorRow(fieldid, rowNr);
	}

	/**
	 * Scans the model package with Reflections on every call, without caching, and returns the
	 * first class whose public static LIST_FUNCTION string equals functionIn. getField also finds
	 * inherited public fields, so a subclass can match through its parent's constant, and which
	 * match comes first depends on set iteration order.
	 */
	public static Class<?> getClassForFunction(String functionIn) {
		Reflections reflections = new Reflections("com.md.mdcms.model", new Scanner[0]);
		Set<Class<? extends Object>> allClasses = reflections.getSubTypesOf(Object.class);
		for (Class <? extends Object> modelClass:allClasses) {
			java.lang.reflect.Field field;
			try {
				field = modelClass.getField("LIST_FUNCTION");
				if (field != null) {
					if (field.get(null)!=null) {
						Object modelClassFunction = field.get(null);
						if (modelClassFunction instanceof String) {
							String modelClassFunctionString = (String)modelClassFunction;
							if (modelClassFunctionString.equals(functionIn)) { 
								return modelClass;
							}
						}
					}					
				}
			} catch (NoSuchFieldException | SecurityException
					| IllegalArgumentException | IllegalAccessException e) {
				MdLog.logDebug(LOG, e.getLocalizedMessage());
			}		
		}
		return null;
	}

	public static String getUrlFromText(String text) {
		String url = null;
		if (text.contains("http://")) {
			int startIndex = text.indexOf("http://");
			int endIndex = text.length();
			url = text.substring(startIndex, endIndex);
		} // no if othwerwise!
		else if (text.contains("https://")) {
			int startIndex = text.indexOf("https://");
			int endIndex = text.length();
			url = text.substring(startIndex, endIndex);
		} // no else
		if (url != null) {
			MdLog.logDebug(LOG, "Url: " + url);
			int indexOfSpace = url.indexOf(" ");
			if (indexOfSpace > 0) {
				url = url.substring(0, indexOfSpace);
			} // no else
		} // no else
		return url;
	}

	/**
	 * Returns the start index found by the same http-first rule, paired with the given length;
	 * with no URL, the start is 0. Using the length of getUrlFromText's result keeps the two in
	 * step.
	 */
	public static int[] getUrlRange(String text, int urlLength) {
		int startIndex = 0;
		if (text.contains("http://")) {
			startIndex = text.indexOf("http://");
		} // no if othwerwise!
		else if (text.contains("https://")) {
			startIndex = text.indexOf("https://");
		} // no else
		int[] ranges = new int[] {startIndex, urlLength};
		return ranges;
	}

	/**
	 * Hit test for a link in the ENTMSG column of a row whose ENTLNK is set. The pixel span of the
	 * last underlined style range is estimated from character offsets times
	 * MdPlugin.LETTER_WEIGHT. With text x 10, start 5, length 4 and weight 7, the link spans
	 * pixels 45 to 73, and only points strictly inside count. Inside the span the hand cursor is
	 * set and the URL returned; otherwise the arrow cursor is restored and null returned.
	 */
	public static String handleCellLink(TreeViewer treeViewer, Point point) {
		ViewerCell cell = treeViewer.getCell(point);
		boolean resetCursor = true;
		if (cell != null) {
			IModel modelObject = (IModel)cell.getElement();
			if (modelObject != null) {
				String urlString = modelObject.getFieldValue("ENTLNK");
				if (urlString!=null && !urlString.equals("")) {
					int index = cell.getColumnIndex();
					Field field = modelObject.getField(index);
					if (field != null) {
						String fieldId = field.getId();
						if (fieldId != null && fieldId.equals("ENTMSG")) {
							Rectangle rectangle = cell.getTextBounds();
							StyleRange[] styleRanges = (StyleRange[])cell.getStyleRanges();
							int start = 0;
							int length = 0;
							for (StyleRange styleRange:styleRanges) {
								if (styleRange.underline) {
									start = styleRange.start;
									length = styleRange.length;
								}
							}
							int linkStart = (int)(rectangle.x + (start * MdPlugin.LETTER_WEIGHT));
							int linkEnd = (int) (linkStart + (length * MdPlugin.LETTER_WEIGHT));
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
		if (resetCursor && cell != null) {
			Cursor cursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
    		cell.getControl().setCursor(cursor);
		}
		return null;
	}

	/**
	 * Same hit test as handleCellLink for mouse clicks, but it leaves the cursor alone and only
	 * returns the URL or null.
	 */
	public static String handleCellLinkClick(TreeViewer treeViewer, Point point) {
		ViewerCell cell = treeViewer.getCell(point);
		if (cell != null) {
			IModel modelObject = (IModel)cell.getElement();
			if (modelObject != null) {
				String urlString = modelObject.getFieldValue("ENTLNK");
				if (urlString!=null && !urlString.equals("")) {
					int index = cell.getColumnIndex();
					Field field = modelObject.getField(index);
					if (field != null) {
						String fieldId = field.getId();
						if (fieldId != null && fieldId.equals("ENTMSG")) {
							Rectangle rectangle = cell.getTextBounds();
							StyleRange[] styleRanges = (StyleRange[])cell.getStyleRanges();
							int start = 0;
							int length = 0;
							for (StyleRange styleRange:styleRanges) {
								if (styleRange.underline) {
									start = styleRange.start;
									length = styleRange.length;
								}
							}
							int linkStart = (int)(rectangle.x + (start * MdPlugin.LETTER_WEIGHT));
							int linkEnd = (int) (linkStart + (length * MdPlugin.LETTER_WEIGHT));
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
		}
		return false;
	}

	public static boolean isNullOrEmpty(String value) {
		if (value == null || value.equals("")) {
			return true;
		}
		return false;
	}

	public static boolean isNullOrEmpty(Map<?, ?> map) {
		if (map == null || map.isEmpty()) {
			return true;
		}
		return false;
	}

	public static boolean isNullOrEmptyOrZero(String value) {
		// Only the exact string "0" counts as zero; "00" does not.
		if (value == null || value.equals("") || value.equals("0")) {
			return true;
		}
		return false;
	}

	public static boolean isNotNullOrEmpty(List<?> list) {
		if (list != null && !list.isEmpty()) {
			return true;
		}
		return false;
	}

	public static boolean isNullOrEmpty(List<?> list) {
		if (list == null || list.isEmpty()) {
			return true;
		}
		return false;
	}

	public static IModel getFirstSelectedObject(List<IModel> selectedObjectsInView) {
		// Returns the first selected model, or null for a null or empty list.
		if (selectedObjectsInView == null || selectedObjectsInView.isEmpty()) {
			return null;
		}
		return selectedObjectsInView.get(0);
	}

	public static boolean objectNotHeader(IModel modelObject) {
		// Classes whose simple name ends with "Header" count as header rows; anonymous classes
		// have an empty simple name and count as normal objects.
		if (modelObject.getClass().getSimpleName().endsWith("Header")) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Returns the removed listeners so the caller can reinstall them with addListeners once the
	 * events it wants to suppress have passed.
	 */
	public static Listener[] removeListeners(Control control, int eventType) {
		Listener[] listeners = control.getListeners(eventType);
		for (Listener listener:listeners) {
			control.removeListener(eventType, listener);
		}
		return listeners;
	}

	public static void addListeners(Control control, int eventType,
			Listener[] listeners) {
		// Adds the listeners without checking for existing ones.
		addListeners(control, eventType, listeners, false);
	}

	public static void addListeners(Control control, int eventType,
			Listener[] listeners, boolean checkIfExists) {
		Listener[] existingListeners = control.getListeners(eventType);
		// With checkIfExists, nothing is added when the control already has any listener for this
		// event type, which avoids registering the same listeners twice.
		if (existingListeners != null && existingListeners.length > 0 && checkIfExists) {
			return;
		}
		else {
			for (Listener listener:listeners) {
				control.addListener(eventType, listener);
			}			
		}
	}

	/**
	 * The field must exist and have a label; returns true when that label ends with "*".
	 */
	public static boolean checkLabelForStarGenStar(IModel modelObject, String fieldId) {
		Field field = modelObject.getFieldsField(fieldId);
		String label = field.getLabel();
		if (label.endsWith("*")) {
			return true;
		}
		return false;
	}

	/**
	 * For fields whose label ends with "*", cuts the value at its first "*": "ABC*" becomes "ABC"
	 * and "A*B" becomes "A". Exceptions are ignored and the value stays unchanged.
	 */
	public static void transformValueForStarGenStarLabel(IModel modelObject, String fieldId) {
		try {
			if (checkLabelForStarGenStar(modelObject, fieldId)) {
				Field field = modelObject.getFieldsField(fieldId);
				String value = field.getValue();
				String newValue = value;
				int index = newValue.indexOf("*");
				if (index > -1) {
					newValue = value.substring(0, index);					
				}
				modelObject.setFieldValue(fieldId, newValue);
			}			
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 100 for a null or empty list; otherwise 25 pixels per row plus 25, capped at 500.
	 * Four rows give 125, and 19 or more rows give 500.
	 */
	public static int getTableHeightHint(List<IModel> list) {
		int heightHint = 100;
		if (list != null && !list.isEmpty()) {
			int size = list.size();
			heightHint = size * 25 + 25;
			if (heightHint > 500) {
				heightHint = 500;
			}
		}
		return heightHint;
	}

	/**
	 * Drops the first character of keyIn and sets valueIn on every key whose id ends with the
	 * rest. keyIn "XOBJN" updates both "MDOBJN" and "FOBJN". keyIn must be at least one character
	 * long.
	 */
	public static void updateKeyContainerValueWith(Container keyContainer, String keyIn, String valueIn) {
		String keyEndName = keyIn.substring(1, keyIn.length());
		List<Key> keyList = keyContainer.getKeys();
		if (isNotNullOrEmpty(keyList)) {
			for (Key key:keyList) { 
				if (key.getId().endsWith(keyEndName)) {
					key.setValue(valueIn);
				}
			}			
		}
	}

	public static String getRandomId(int length) {
		// The parameter bounds the value, not the digit count: length 1000 gives "0" to "999", and
		// repeats are possible.
		int randomInt =  (int)(Math.random() * length);
		return String.valueOf(randomInt);
	}

	/**
	 * Collects the item ids in the map's value iteration order.
	 */
	public static List<String> createHeaders(Map<String, Item> headers) {
		List<String> headerIds = new ArrayList<String>();
		for (Item item:headers.values()) {
			headerIds.add(item.getId());
		}
		return headerIds;
	}

	/**
	 * Returns layer times factor spaces, for example 6 spaces for (3, 2).
	 */
	public static String getString(int layer, int factor) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<layer; i++) {
			for (int j=0; j<factor; j++) {
				sb.append(" ");		
			}
		}
		return sb.toString();
	}

	@SuppressWarnings("unused")
	public static void showActionlist(Map<String, Object> actionlist) {
		try {
			int counter = 1;
			for (String key:actionlist.keySet()) {
				Object object = actionlist.get(key);
				if (object != null) {
					if (object instanceof IAction) {
						IAction action = (IAction)object;
					}
					else {
						MdLog.logDebug(LOG, "Is not Action, is: " + object.getClass().getName());
					}
				}
				counter++;
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}

	/**
	 * Returns a new array holding the existing elements plus the current selection at the end;
	 * duplicates are not checked.
	 */
	public static Object[] addToExpandedElements(
			Object[] expandedElements, IModel currentSelectedObject) {
		List<Object> expandedObjects = new ArrayList<Object>();
		for (Object object:expandedElements) {
			expandedObjects.add(object);
		}
		expandedObjects.add(currentSelectedObject);
		Object[] newExpandedElements = new Object[expandedObjects.size()];
		expandedObjects.toArray(newExpandedElements);
		return newExpandedElements;
	}

	/**
	 * Creates a same-class copy via setModel and returns null if reflection fails.
	 */
	public static ITreeObject createObjectCopy(ITreeObject to) {
		try {
			ITreeObject toCopy = (ITreeObject)to.getClass().newInstance();
			toCopy.setModel(to);
			//new uuid required as the object was cloned and should not be deleted by myself
			toCopy.setUuid(UUID.randomUUID());
			return toCopy;
		} catch (IllegalAccessException | InstantiationException e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}

	/**
	 * Option list has required action bring it to main menu 
	 * @param actionId action Id
	 * @param favouriteFunctions List of favourite functions
	 * @param g_optionlistItemsMap Map of option list items 
	 * @return boolean value
	 */
	public static boolean actionIdIsInOptionList(String actionId,
			List<String> favouriteFunctions,
			Map<String, List<Item>>  g_optionlistItemsMap) {
		// Returns true when any favourite function's option list contains an item with actionId.
		// Each favourite function must have an entry in the map, because its list is iterated
		// directly.
		boolean actionIfInOptionList = false;
		optionLoop: { 
			for (String favouriteFunction:favouriteFunctions) {
				List<Item> optionListItems = g_optionlistItemsMap.get(favouriteFunction);
				for (Item item:optionListItems) {
					if (item.getId().equals(actionId)) {
						return true;
					}
				}
			}
		}// end optionLoop
		return actionIfInOptionList;
	}

	/**
	 * Parses the first non-null value among fields with this id as a boolean. Fields with a null
	 * value are skipped, so a later duplicate id can still decide the result; a missing id gives
	 * false.
	 */
	public static boolean isFieldValue(List<Field> fieldList, String fieldId) {
		for (Field field:fieldList) {
			if (field.getId().equals(fieldId)) {
				if (field.getValue()!=null) {
					return Boolean.valueOf(field.getValue());
				}
			}
		}
		return false;
	}

	/**
	 * Array form with the same first-non-null rule.
	 */
	public static boolean isFieldValue(Field[] fieldArray, String fieldId) {
		for (Field field:fieldArray) {
			if (field.getId().equals(fieldId)) {
				if (field.getValue()!=null) {
					return Boolean.valueOf(field.getValue());
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first non-null value among fields with this id, or null.
	 */
	public static String getFieldValue(List<Field> fieldList, String fieldId) {
		for (Field field:fieldList) {
			if (field.getId().equals(fieldId)) {
				if (field.getValue()!=null) {
					return field.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Writes widget input back into every editable model field, using the widget stored under the
	 * field id. Text values are converted for "D" and "T" types. A Combo gives the boolean code by
	 * selection index for "B", or the SelectItemData code, or "" with no selection, for "L". A
	 * Button gives "true" or "false". A field without a widget, or with a Combo of another type,
	 * is set to null, and every editable field's error flag is cleared.
	 */
	public static void fillModelFields(HashMap<String, Object> objects, IModel model) {
		String fieldName; int fieldLength; String fieldType; String value; Object object; Text text; Combo combo; 
		boolean marked; Button button;
		Collection<Field> fields = model.getFields().values();
		for (Field field:fields) {			
			if (field.canEdit()) {
				fieldName = field.getId();
				fieldLength = field.getLength();
				fieldType = field.getType();
				value = null;				
				object = objects.get(fieldName);
				if (object instanceof Text) {
					text = (Text)object;
					value = text.getText();
					if ("D".equals(fieldType)) {
						value = DateTimeUtil.convertDateToIntern(value, model.getSessionId());
					}
					else if ("T".equals(fieldType)) {
						value = DateTimeUtil.convertTimeToIntern(value, fieldLength, model.getSessionId());
					}
				} // no else
				else if (object instanceof Combo) {
					combo = (Combo)object;
					SelectItemData sid = (SelectItemData)combo.getData("selectItemData");
					int index = combo.getSelectionIndex();
					if ("B".equals(fieldType)) {
						value = (String)StaticSelectItem.getBooleanSelectItem().getDdlCodes().get(index);
					}
					else if ("L".equals(field.getType())) {
						//Look-up for code value
						if (index == -1) {
							value = "";
						} // no else
						else {
							value = (String)sid.getCodeForIndex(index);
						} // no else
					} // no else
				}
				else if (object instanceof Button) {
					button = (Button)object;
					marked = button.getSelection();
					value =  String.valueOf(marked);
				}
				field.setHasError(false);
				//Workaround to directly transfer the password as we don't show it 
				//so it is not seen in the fields of the dialog.
				if (model instanceof Repository) {
					if (field.isPassword()) {
						((Repository)model).setPassword(value);
					}
					else {
						field.setValue(value);
					}											
				} // no else
				else {
					field.setValue(value);
				}
			} // no else
		}
	}

	public static String padRight(String input, int length) {
		// String.format with a positive width adds leading spaces: ("ab", 5) gives "   ab". Longer
		// input is returned as is.
		return String.format("%" + length + "s", input);
	}

	public static String padLeft(String input, int length) {
		// The "-" flag left-aligns, so ("ab", 5) gives "ab   ".
		return String.format("%-" + length + "s", input);
	}

	/**
	 * Returns true if a parent object has valid child objects which are not of type pending child
	 */
	public static boolean hasValidChildren(IModel parentObject) {
		// Looks only at the first grandchild of each child: a child whose first child is not a
		// PendingObject placeholder counts as loaded.
		if (parentObject instanceof ITreeObject) {
			for (ITreeObject child:((ITreeObject)parentObject).getChildren()) {
				if (child.hasChildren()) {
					if (!(child.getChildren()[0] instanceof PendingObject)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if a parent object has valid parent objects which are of type pending child
	 */
	public static boolean hasUnexpandedParents(IModel parentObject) {
		// Returns true when some child's first child is a PendingObject placeholder, meaning that
		// child has not been expanded yet.
		if (parentObject instanceof ITreeObject) {
			for (ITreeObject child:((ITreeObject)parentObject).getChildren()) {
				if (child.hasChildren()) {
					if (child.getChildren()[0] instanceof PendingObject) {
						return true; //has unexpanded parents
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the image key for a table cell, or the "true" or "false" marker read by
	 * getImageDescriptor. Ids without "OPTION_" give "true", and FILLER options give "false".
	 * Otherwise the result is the action id, with these exceptions: "false" when the action is
	 * disabled for the selection or when an exception occurs, "ADDOBJ" for ADD on an MdObject, and
	 * "false" for EXCEL when the tree object has no children.
	 */
	public static String doImageLookup(IModel selectedObject, String id) {
		if (id.startsWith("OPTION_")) {
			String actionId = id.replace("OPTION_", "");
			if (actionId.startsWith("FILLER")) {
				return "false"; //no option
			}
			else {
				try {
					if (selectedObject == null) {
						return actionId;
					}
					else if (ContextMenuHelper.isActionDisabled(selectedObject, actionId)) {
						return "false";
					}
					else {
						if (selectedObject instanceof MdObject && actionId.equals("ADD")) {
							return "ADDOBJ"; // returns correct image pictogram only
						}
						if (actionId.equals("EXCEL") && selectedObject instanceof ITreeObject) {
							if (!((ITreeObject)selectedObject).hasChildren()) {
								return "false";
							}
						}
						return actionId;					
					}					
				} catch (Exception e) {
					//unclear event reason - replace by "false" as setting in ContextMenuHelper()
					return "false";
				}
			}

		}
		return "true";
	}

	public static ImageDescriptor getImageDescriptor(String imageName, String id, Field field) {
		// Field-based form of the lookup below.
		return getImageDescriptor(imageName, id, field, null);
	}

	public static ImageDescriptor getImageDescriptor(String imageName, String id, Item item) {
		// Item-based form of the lookup below.
		return getImageDescriptor(imageName, id, null, item);
	}
	
	/**
	 * Returns null for the "true" and "false" markers. For any other name, it loads
	 * "icons/<lowercase name>.gif". If that is missing, it falls back to the field's image, or the
	 * item's icon when no field is given.
	 */
	public static ImageDescriptor getImageDescriptor(String imageName, String id, Field field, Item item) {
		ImageDescriptor descriptor = null;
		if (imageName.equals("true")) { //retrieve from imageRegistry as "true" contains no image!
			imageName = id;
		}
		else if (!imageName.equals("false")) { // retrieve underlying field image id from "DB"!
			imageName = imageName.toLowerCase();
			descriptor = MdPlugin.getImageDescriptor("icons/" + imageName + ".gif");
			if (descriptor == null) {
				MdLog.logInfo(LOG, "image for requestcode: " + imageName + " not found!");
				String outImage;
				if (field != null) {
					outImage = field.getImage();
				}
				else {
					outImage = item.getIcon();
				}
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
			returnItem = (Item)responseOperation.getHeaderItems().get("ERRMSG");
		} catch (Exception e) {
			// catch exception
		}
		return returnItem;
	}

	/**
	 * Returns the value of the first key with this id, or null.
	 */
	public static String getKeyValue(List<Key> keys, String id) {
		for (Key key:keys) {
			if (key.getId().equals(id)) {
				return key.getValue();
			}
		}
		return null;
	}
	

	/**
	 * Disposes every child control, going depth first into nested composites, and removes each
	 * control's entry from uiObjects. The entry is found under the control's "fieldId" data, or
	 * "fieldName" when that is missing. Without the recursion, the entries of nested widgets would
	 * stay in the map after their parent is disposed.
	 */
	public static void disposeWidgets(Composite compositeIn, Map<String, Object> uiObjects) {
		MdLog.logDebug(LOG, "disposeWidgets entered");
		Composite composite = null;
		Control[] controls = compositeIn.getChildren();
		if (controls != null && controls.length > 0) {
			for (Control control:controls) {
				if (control instanceof Composite) {
					composite = (Composite)control;
					if (composite.getChildren()!=null && composite.getChildren().length > 0) {
						disposeWidgets(composite, uiObjects);
					}
				}
				String fieldId = null;
				try {
					// Data that is not a String makes the cast fail; the control is still disposed
					// after the failure is logged.
					fieldId = (String)control.getData("fieldId");
					if (fieldId==null) {
						fieldId = (String)control.getData("fieldName");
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

	/**
	 * Matching items are collected first and removed afterwards, because removing from the set
	 * while iterating over it would throw ConcurrentModificationException.
	 */
	public static void removeRequestCode(IModel modelObject, String requestCodeToRemove) {
		Set<Item> requestCodeList = modelObject.getRequestCodes();
		List<Item> itemsToRemove = new ArrayList<Item>();
		for (Item item:requestCodeList) {
			if (item.getId().equals(requestCodeToRemove)) {
				itemsToRemove.add(item); 
			}
		}
		for (Item item:itemsToRemove) {
			modelObject.getRequestCodes().remove(item);
		}
	}

	public static String constructPartName(IModel viewObject) {
		if (viewObject != null) {
			String caption = viewObject.getCaption();
			if (caption != null) {
				int index = caption.indexOf("Webhooks");
				// Keeps the caption up to and including "Webhooks", which is 8 characters long, so
				// "Project Webhooks for X" gives "Project Webhooks".
				String cap = caption.substring(0, index + 8);
				return cap;				
			}
		}
		return null;
	}

	/**
	 * Takes the location from the source object. For a list, it uses the first element's list view
	 * id if it is an IModel, otherwise that element's toString. For a single IModel, it uses its
	 * list view id. It falls back to getSourceLocation when none of these gives a value, for
	 * example with an empty list or a null first element.
	 */
	public static String determineLocation(LocationObject locationObject) {
		Object sourceLocationObject = locationObject.getSourceLocationObject();
		String location = null;
		try {
			if (sourceLocationObject instanceof List) {
				List<?> sourceLocationList = (List<?>)sourceLocationObject;
				if (sourceLocationList.size() > 0) {
					if (sourceLocationList.get(0) instanceof IModel) {
						IModel modelObject = (IModel)sourceLocationList.get(0);
						location = modelObject.getListViewId();						
					}
					else if (sourceLocationList.get(0) instanceof Object) {
						location = sourceLocationList.get(0).toString();								
					}
				}			
			}
			else if (sourceLocationObject instanceof IModel) {
				IModel modelObject = (IModel)sourceLocationObject;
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

	/**
	 * Compares only the fields of rwo against rwoIn's values with the same ids, treating null as
	 * equal only to null. Fields that exist only in rwoIn are never compared, so swapping the
	 * arguments can change the result.
	 */
	public static boolean checkModelsEqual(IModel rwo, IModel rwoIn) {
		List<Field> fieldListOne = rwo.getFieldList();
		for (Field field:fieldListOne) {
			String fieldValueOne = field.getValue();
			String fieldValueTwo = rwoIn.getFieldValue(field.getId());
			if (fieldValueOne == null) {
				if (fieldValueTwo != null) {
					return false;
				}
			}
			else {
				if (fieldValueTwo == null) {
					return false;
				}
				if (!fieldValueOne.equals(fieldValueTwo)) {
					return false;
				}
			}
		}
		return true;
	}
}
