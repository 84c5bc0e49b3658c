/*
 * Provides the shared base for the client's data objects: each instance keeps a map from field
 * name to Field, filled from a server response Operation, plus list rows, headers, request codes
 * and view state. Key lists for server calls come from constants a subclass declares, such as
 * KEY_PROPERTY, read by reflection, or from a function's details in MdStore. When a name has no
 * field, the key builders fall back through the field mapping and, for tree objects, through the
 * parent chain. Display strings, icons and commit state are derived from field values, and
 * response messages are attached as errors to header fields or list rows. setResponseOperation
 * must store the response before the fields are rebuilt, because setFields(Operation) reads that
 * stored response back.
 */
package com.md.mdcms.model;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.views.model.SelectItemData;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Subclasses change behaviour mainly in two ways: by declaring constants such as KEY_PROPERTY or
 * SHOW_PROPERTY, which the getFunctionProperty family reads by reflection, and by overriding the
 * many hooks that return null or do nothing here.
 */
public abstract class Model implements IAdaptable, IModel, MdConstants, Serializable {
	// ################################################
	// FIELDS
	// ################################################
	/**
	 * Logger
	 */
	private static Logger LOG = LogManager.getLogger(Model.class);
	/**
	 * Standard-serial
	 */
	private static final long serialVersionUID = 1444571551665150718L;

	/**
	 * Stored and returned as given; nothing in this class generates it.
	 */
	protected UUID uuid;	
	/**
	 * Read by isGridFieldsVis; this class never changes it from false.
	 */
	public boolean gridFieldsVis = false;

	/**
	 * Maps a field name to alternative field names, tried in list order by the key builders,
	 * toString and transformKeys when the name itself has no field or value. getFieldMapping
	 * creates it lazily as an empty map.
	 */
	public Map<String, List<String>> fieldMapping;
	/**
	 * setModel shares this list by reference with the source model, and its getter creates an
	 * empty list lazily.
	 */
	public List<String> contentAssistConnection;

	/**
	 * When not null, toString writes this once in front of the first shown property.
	 */
	protected String contentAssistStart;
	private boolean hasContentAssist;
	protected String usedFunction;
	
	/**
	 * Must be above zero for hasValidSessionId; it stays 0 until set, so a fresh object has no
	 * secondary id.
	 */
	private int sessionId; // Repository ID (auch bei Request,nicht nur
							// Session)!
	private String thread;

	private boolean openInNewTab;
	private String editorId;

	/**
	 * Cached by getExpandModel after being built from the response on first access.
	 */
	private ExpandModel expandModel;
	private String sortedFieldName;
	/**
	 * Kept as text and parsed on every read by getSortedColumnIndex.
	 */
	private String sortedColumnIndex;
	private boolean ascendingSort;

	/**
	 * getHeader looks entries up by position, so the map's iteration order decides which header is
	 * at which column index.
	 */
	private Map<String, Item> headers;
	/**
	 * Main value store, keyed by field name. getFields creates an insertion-ordered map when it is
	 * null, and getField relies on that order for column positions.
	 */
	private Map<String, Field> fields;
	/**
	 * Created lazily by getSavedFields; this class never fills it.
	 */
	protected Map<String, String> savedFields;
	protected Map<String, String> filterFields;
	protected String selectedFilterName;
	protected Set<String> disabledActionIds;

	/**
	 * Row models of a list response; attachError indexes it with the one-based row numbers it
	 * reads from error field ids.
	 */
	private List<IModel> list;
	private IModel triggerObject;

	/**
	 * Request codes allowed for this object. setResponseOperation adds to the set rather than
	 * replacing it, so codes from earlier responses stay.
	 */
	private Set<Item> requestCodes;

	protected Operation workingOperation;

	/**
	 * Last server response. Screen, grid id, caption, messages, severity and the expand model are
	 * all read from it, and most of those readers return null, "" or -1 when it is missing.
	 */
	protected Operation responseOperation;

	protected Operation nextOutOperation;

	protected Object objectStore;

	protected Object editorFields;

	private String listViewId;
	private String listViewSecondaryId;

	/**
	 * Together with moreObjectsOnServer this drives hasMoreObjectsToLoad, which is true when
	 * either flag is set.
	 */
	private boolean moreObjectsInModel = false;
	private boolean moreObjectsOnServer = false;
	private int totalLoadedObjects = 0;

	private boolean hasGrid = false;
	private boolean progress = false;
	private boolean hasFirstAllRow = false;
	private boolean updated;
	/**
	 * Passed on to Operation.setFields whenever the fields are rebuilt from a response.
	 */
	private boolean ignoreVisibleForSort;

	// ################################################
	// METHODEN
	// ################################################
	@Override
	public void setModel(IModel model) {
		// Copies bean properties with commons BeanUtils first, then replaces the fields with
		// copies so the two models do not share Field objects. The mapping is merged into this
		// model's own map, while the content assist list, expand model and trigger object are
		// shared by reference. Reflection failures are only logged, so the copy may end up
		// partial.
		try {
			BeanUtils.copyProperties(this, model);
			this.setFields(model.copyFields());
			this.contentAssistConnection = model.getContentAssistConnection();
			this.expandModel = model.getExpandModel();
			this.getFieldMapping().putAll(model.getFieldMapping());
			this.triggerObject = model.getTriggerObject();
		} catch (IllegalAccessException e) {
			MdLog.logError(e);
		} catch (InvocationTargetException e) {
			MdLog.logError(e);
		}
	}

	
	
	/**
	 * Liefert sich selbst als DisplayText
	 */
	@Override
	public String toString() {
		// The flag is cleared after its first use, so contentAssistStart appears at most once and
		// only at the front.
		boolean showContentAssistStart = (contentAssistStart != null);

		StringBuffer sb = new StringBuffer();
		List<String> showProperties = getSHOW_PROPERTY();
		if (showProperties != null) {
			for (String property : showProperties) {
				if (showContentAssistStart) {
					sb.append(contentAssistStart);
					showContentAssistStart = false;
				}
				String fieldValue = getFieldValue(property);
				if (fieldValue != null) {
					sb.append(fieldValue);
					sb.append(" / ");
				} else {
					// When a property has no value here, a tree object asks its parent first and
					// only then its own field mapping, while a non-tree object goes straight to
					// the mapping. A tree object without a parent adds nothing for that property.
					if (this instanceof TreeObject) {
						IModel parent = ((ITreeObject) this).getParent();
						if (parent != null) {
							fieldValue = parent.getFieldValue(property);
							if (fieldValue != null) {
								sb.append(fieldValue);
								sb.append(" / ");
							} else {
								// Field mapping
								if (getFieldMapping() != null) {
									// Every mapped alternative that has a value is appended, not
									// only the first one, so a single property can add several
									// segments.
									List<String> mappingFieldNames = getFieldMapping().get(property);
									if ((mappingFieldNames != null) && (!mappingFieldNames.isEmpty())) {
										for (String mappingFieldName : mappingFieldNames) {
											fieldValue = getFieldValue(mappingFieldName);
											if (fieldValue != null) {
												sb.append(fieldValue);
												sb.append(" / ");
											}
										}
									}
								}
							}
						}
					} else {
						// Field mapping
						if (getFieldMapping() != null) {
							List<String> mappingFieldNames = getFieldMapping().get(property);
							if ((mappingFieldNames != null) && (!mappingFieldNames.isEmpty())) {
								for (String mappingFieldName : mappingFieldNames) {
									fieldValue = getFieldValue(mappingFieldName);
									if (fieldValue != null) {
										sb.append(fieldValue);
										sb.append(" / ");
									}
								}
							}
						}
					}
				}
			}
			// delete last delimiter
			String str = sb.toString().trim();
			// Each value is followed by " / ". Trimming leaves a trailing " /", which the
			// two-character cut removes: values "A1" and "7" build "A1 / 7 / ", trim to "A1 / 7 /"
			// and end as "A1 / 7".
			if (str.length() > 2) {
				str = str.substring(0, str.length() - 2);
			}
			return str;
		} else {
			// Returned in place of a display text when the subclass declares no SHOW_PROPERTY.
			return "no SHOW_PROPERTY for this model " + this.getClass().getName();
		}
	}

	/**
	 * Liefert sich selbst als DisplayText
	 */
	@Override
	public String toDeleteString() {
		// Joins values with " / " like toString, but over DELETE_PROPERTY, skipping null values
		// and with no parent or mapping fallback.
		StringBuffer sb = new StringBuffer();
		for (String property : getDELETE_PROPERTY()) {
			String fieldValue = getFieldValue(property);
			if (fieldValue != null) {
				sb.append(fieldValue);
				sb.append(" / ");
			}
		}
		String str = sb.toString().trim();
		if (str.length() > 2) {
			str = str.substring(0, str.length() - 2);
		}
		return str;
	}

	/**
	 * Liefert den Obj-Teil eines Knotens zurück.
	 */
	public String toLabel() {
		StringBuffer sb = new StringBuffer();

		// Returns null rather than an empty string when nothing usable was found. For example, a
		// single "" value builds " / ", which trims to "/" and is too short. getLabel relies on
		// that null to fall back to toString.
		if (getCONTENT_LABEL_PROPERTY() != null) {
			for (String property : getCONTENT_LABEL_PROPERTY()) {
				String fieldValue = getFieldValue(property);
				if (fieldValue != null) {
					sb.append(fieldValue);
					sb.append(" / ");
				}
			}
			String str = sb.toString().trim();
			if (str.length() > 2) {
				str = str.substring(0, str.length() - 2);
				return str;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Liefert den Obj-Teil eines Knotens zurück.
	 */
	public String toDescription() {
		// Follows the same rule as toLabel but over CONTENT_DESCRIPTION_PROPERTY; getDescription
		// falls back to getLabel when this returns null.
		StringBuffer sb = new StringBuffer();
		if (getCONTENT_DESCRIPTION_PROPERTY() != null) {
			for (String property : getCONTENT_DESCRIPTION_PROPERTY()) {
				String fieldValue = getFieldValue(property);
				if (fieldValue != null) {
					sb.append(fieldValue);
					sb.append(" / ");
				}
			}
			String str = sb.toString().trim();
			if (str.length() > 2) {
				str = str.substring(0, str.length() - 2);
				return str;
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Erzeugt die Keys eines TreeObjects.
	 *
	 * @return List<Key> key
	 */
	@Override
	public List<Key> getKeys() {
		// The empty function name makes getKeys(String) use the model's own KEY_PROPERTY list.
		return this.getKeys("");
	}

	/**
	 * Erzeugt die Keys eines TreeObjects.
	 *
	 * @return List<Key> key
	 */
	@Override
	public List<Key> getKeys(String[] expandKeys) {
		List<Key> keys = new ArrayList<Key>();

		// Expand keys with no value are skipped, so the result can be shorter than the array.
		for (int i = 0; i < expandKeys.length; i++) {
			String expandKey = expandKeys[i];
			String fieldValue = getFieldValue(expandKey);
			if (fieldValue != null) {
				keys.add(new Key(expandKey, fieldValue));
			}
		}
		return keys;
	}

	/**
	 * Erzeugt die Keys eines TreeObjects.
	 *
	 * @return List<Key> key
	 */
	@Override
	public List<Key> getKeys(String function) {
		List<Key> keys = new ArrayList<Key>();
		List<String> modelKeys = this.getKEY_PROPERTY();
		boolean keyFound = false;

		// Only the empty string keeps KEY_PROPERTY; any other name replaces the list with that
		// function's model keys from MdStore.
		if (!"".equals(function)) {
			modelKeys = MdStore.getFunctionDetail(function).getModel_keys();
		}

		if (modelKeys != null) {
			for (String key : modelKeys) {
				keyFound = false;

				// The test is on the Field object, not on its value, so an existing field whose
				// value is null still yields a Key with "".
				if ((this.getFields() != null) && (this.getFields().get(key) != null)) {
					keys.add(new Key(key, this.getFieldValue(key) == null ? "" : this.getFieldValue(key)));
					keyFound = true;

				} else if (this instanceof TreeObject) {
					// A tree object that lacks the field searches up the parent chain through
					// addKey, which appends the Key itself.
					ITreeObject treeObject = (ITreeObject) this;
					keyFound = addKey(treeObject, key, keys);
				}

				// Fieldmapping
				if (!keyFound) {
					List<String> alternativeKeys = this.getFieldMapping().get(key);
					if (alternativeKeys != null) {
						for (String alternativeKey : alternativeKeys) {
							if ((this.getFields() != null) && (this.getFields().get(alternativeKey) != null)) {
								keys.add(new Key(key,
										this.getFieldValue(alternativeKey) == null ? ""
												: this.getFieldValue(alternativeKey)));
								break;
							}
						}
					}

				}
			}

		}
		return keys;
	}

	@Override
	public List<Key> getKeysFromKeyFieldDescription() {
		List<Key> keys = new ArrayList<Key>();
		String function = this.getDETAIL_FUNCTION();
		boolean keyFound = false;
		List<KeyDescription> keyFieldDescription = null;
		// Key names come from the key field descriptions of this object's DETAIL_FUNCTION, and
		// without that constant the result is empty. Each name is then resolved in the same order
		// as in getKeys(String).
		if (function != null && !"".equals(function)) {
			keyFieldDescription = MdStore.getFunctionDetail(function).getKeyFieldDescription();
		}

		if (keyFieldDescription != null) {
			for (KeyDescription keyDescription : keyFieldDescription) {
				keyFound = false;

				String keyNam = keyDescription.getKEYNAM();
				if ((this.getFields() != null) && (this.getFields().get(keyNam) != null)) {
					keys.add(new Key(keyNam, this.getFieldValue(keyNam) == null ? "" : this.getFieldValue(keyNam)));
					keyFound = true;

				} else if (this instanceof TreeObject) {
					ITreeObject treeObject = (ITreeObject) this;
					keyFound = addKey(treeObject, keyNam, keys);
				}

				// Fieldmapping
				if (!keyFound) {
					List<String> alternativeKeys = this.getFieldMapping().get(keyNam);
					if (alternativeKeys != null) {
						for (String alternativeKey : alternativeKeys) {
							if ((this.getFields() != null) && (this.getFields().get(alternativeKey) != null)) {
								keys.add(new Key(keyNam,
										this.getFieldValue(alternativeKey) == null ? ""
												: this.getFieldValue(alternativeKey)));
								break;
							}
						}
					}

				}
			}
		}
		return keys;
	}

	/**
	 * Climbs from the object's parent toward the root and adds one Key for the nearest ancestor
	 * whose value is not null, returning true. The starting object itself is never examined.
	 * Reaching an object without a parent returns false and adds nothing.
	 */
	private boolean addKey(ITreeObject treeObject, String key, List<Key> keys) {
		ITreeObject parentObject = treeObject.getParent();
		if (parentObject != null) {
			if (parentObject.getFields() != null) {
				if (parentObject.getFieldValue(key) != null) {
					keys.add(new Key(key,
							parentObject.getFieldValue(key) == null ? "" : parentObject.getFieldValue(key)));
					return true;
				} else {
					return addKey(parentObject, key, keys);
				}
			} else {
				return addKey(parentObject, key, keys);
			}
		} else {
			return false;
		}
	}

	@Override
	public String getKeysAsString() {
		// Key values are concatenated with no separator, so "A1" and "7" give "A17", and different
		// splits of key values can produce the same string.
		List<Key> keys = getKeys();
		StringBuffer keyBuffer = new StringBuffer();
		for (Key key : keys) {
			keyBuffer.append(key.getValue());
		}
		return keyBuffer.toString();
	}

	/**
	 * Erzeugt die Keys des ersten / lokalen Treeobjects Keys werden aufgrund
	 * ihrer Hirachie zu einem String zusammengebaut.
	 *
	 * @return List<Key> key (nur Key mit KeyName und Value des Zusammengesetzen
	 *         Pfades
	 */
	@Override
	public List<Key> getConcatinatedKey() {
		// Passing null makes getConcatinatedKey use KEY_PROPERTY instead of a function's model
		// keys.
		return getConcatinatedKey(null);
	}

	@Override
	/**
	 * Erzeugt die Keys eines TreeObjects.
	 *
	 * @param String function
	 * @return List<Key> key
	 */
	public List<Key> getConcatinatedKey(String function) {
		// Usable only on objects that implement ITreeObject, because of the cast below; any other
		// model fails with ClassCastException.
		List<Key> keys = new ArrayList<Key>();

		Vector<String> keyVector = new Vector<String>();
		ITreeObject currentTreeObject = (ITreeObject) this;
		List<String> functionKeys = this.getKEY_PROPERTY();

		if (function != null) {
			functionKeys = MdStore.getFunctionDetail(function).getModel_keys();
		}

		for (String key : functionKeys) {
			boolean hasMoreParents = true;
			keyVector.clear();
			currentTreeObject = (ITreeObject) this;
			while (hasMoreParents) {
				// The value is read from currentTreeObject, which moves up the parent chain.
				// Each key starts its walk at this object with an empty keyVector.
				if (currentTreeObject.getFieldValue(key) != null) {
					keyVector.add(currentTreeObject.getFieldValue(key));
				}

				currentTreeObject = currentTreeObject.getParent();
				// The walk continues only while the next parent has a field under this key. A
				// parent without that field ends the chain, even when higher ancestors have one.
				if (currentTreeObject == null || currentTreeObject.getFields() == null
						|| currentTreeObject.getFields().get(key) == null) {
					hasMoreParents = false;
				}
			}

			// Values were collected from this object upward, so the reverse loop writes the
			// top-most value first, joined by the platform separator. For example, this object
			// "c", its parent "b" and its grandparent "a" give "a/b/c" on Unix.
			keyVector.trimToSize();
			int keyVectorLength = keyVector.size() - 1;

			StringBuffer buff = new StringBuffer();
			for (int i = keyVectorLength; i > -1; i--) {
				buff.append(keyVector.get(i));
				if (i > 0) {
					buff.append(File.separatorChar);
				}

			}
			keys.add(new Key(key, buff.toString()));
		}
		return keys;
	}

	public List<Key> getKeysOld(IModel model, String function) {
		boolean keyFound = false;
		List<Key> keys = new ArrayList<Key>();
		// Prefers the first mapped alternative over the key itself when that alternative exists as
		// a field, then tries the key itself, then the parent chain. An ACTIVE key found nowhere
		// defaults to "true", while any other missing key is left out.
		List<String> keyProperty = MdStore.getFunctionDetail(function).getModel_keys();
		for (String key : keyProperty) {
			String keyToUse = key;
			List<String> alternativeKeys = model.findMappingField(key);
			if (alternativeKeys != null && !alternativeKeys.isEmpty()) {
				String alternativeKey = alternativeKeys.get(0);
				if (alternativeKey != null) {
					keyToUse = alternativeKey;
				}
			}

			if ((model.getFields() != null) && (model.getFields().get(keyToUse) != null)) {
				String value = model.getFieldValue(keyToUse);
				keys.add(new Key(key, value == null ? "" : value));
				keyFound = true;

			} else if ((model.getFields() != null) && (model.getFields().get(key) != null)) {
				String value = model.getFieldValue(key);
				keys.add(new Key(key, value == null ? "" : value));
				keyFound = true;

			} else if (model instanceof TreeObject) {
				ITreeObject treeObject = (ITreeObject) model;
				if (addKey(treeObject, key, keys)) {
					keyFound = true;
				}
			}

			if ("ACTIVE".equals(key) && (!keyFound)) {
				keys.add(new Key("ACTIVE", "true"));
			}

			keyFound = false;
		}
		return keys;
	}

	@Override
	public List<Key> getKeys(IModel model, String function) {
		boolean keyFound = false;
		boolean keyAdded = false;
		boolean alternativeKeyFound = false;
		List<Key> keys = new ArrayList<Key>();
		// Yields exactly one Key per model key of the function, added either at the end of the
		// loop or inside addKey, which appends it itself.
		List<String> keyProperty = MdStore.getFunctionDetail(function).getModel_keys();

		for (String key : keyProperty) {
			keyFound = false;
			keyAdded = false;
			alternativeKeyFound = false;
			String keyValue = null;
			String alternativeKeyValue = null;

			// erster versuch: aktuelles Item selbst
			keyValue = model.getFieldValue(key);

			if (keyValue != null) {
				keyFound = true;
			}

			// ACTIVE never goes through the mapping or the parents: it takes its own value, or
			// "true" when that is null.
			if ("ACTIVE".equals(key)) {
				if (keyValue != null) {
					keys.add(new Key("ACTIVE", keyValue));
				} else {
					keys.add(new Key("ACTIVE", "true"));
				}
				continue;
			}

			// zweiter versuch: item mapping
			String keyToUse = key;
			// The first alternative that exists as a field wins. When an alternative is missing
			// and the key had no value of its own, the parent chain is tried for the original key
			// name.
			List<String> alternativeKeys = model.findMappingField(key);
			if (alternativeKeys != null && !alternativeKeys.isEmpty()) {
				for (String alternativeKey : alternativeKeys) {
					keyToUse = alternativeKey;

					if ((model.getFields() != null) && (model.getFields().get(keyToUse) != null)) {
						alternativeKeyValue = model.getFieldValue(keyToUse);
						alternativeKeyFound = true;
						break;
					} else if (!keyFound && model instanceof TreeObject) { // dritter versuch:
						// key aus parents
						// finden
						ITreeObject treeObject = (ITreeObject) model;
						if (addKey(treeObject, key, keys)) {
							keyFound = true;
							keyAdded = true;
							break;
						}
					}
				}
			}

			// A non-empty alternative value wins. An empty alternative falls back to a non-empty
			// own value, or to "". Without an alternative, the own value is used, and failing that
			// the parent chain. For example, an own PRJNR "7" mapped to a field PROJ "12" yields
			// "12", while PROJ "" yields "7".
			String keyValueToUse = "";
			if (alternativeKeyFound) {
				if (alternativeKeyValue != null) {
					if (alternativeKeyValue.equals("")) {
						// ist gesetzt, aber leer
						if (keyFound) {
							// aktuelles item ist gesetzt
							if (keyValue != null && !keyValue.equals("")) {
								keyValueToUse = keyValue;
							}
						}
					} else {
						keyValueToUse = alternativeKeyValue;
					}
				} else {
					if (keyFound) {
						if (keyValue != null) {
							keyValueToUse = keyValue;
						}
					}
				}
			} else {
				if (keyFound) {
					if (keyValue != null) {
						keyValueToUse = keyValue;
					}
				} else {
					// dritter versuch: key aus parents finden
					if (model instanceof TreeObject) {
						ITreeObject treeObject = (ITreeObject) model;
						if (addKey(treeObject, key, keys)) {
							keyFound = true;
							keyAdded = true;
						}
					}
				}
			}

			// Skipped when addKey has already appended the Key, so no key name appears twice.
			if (!keyAdded) {
				keys.add(new Key(key, keyValueToUse));
			}
		}
		return keys;
	}

	public List<Key> getKeys2(IModel model, String function) {
		List<Key> keys = new ArrayList<Key>();
		List<String> keyProperty = MdStore.getFunctionDetail(function).getModel_keys();

		// Takes the key's own value first, with ACTIVE defaulting to "true", then mapped
		// alternatives and the parent chain. Unlike getKeys(IModel, String), a key with no value
		// and no mapping is omitted here.
		for (String key : keyProperty) {
			String keyValue = model.getFieldValue(key);

			if ("ACTIVE".equals(key)) {
				if (keyValue != null) {
					keys.add(new Key("ACTIVE", keyValue));
				} else {
					keys.add(new Key("ACTIVE", "true"));
				}
				continue;
			}

			if (keyValue != null) {
				keys.add(new Key(key, keyValue == null ? "" : keyValue));
				continue;
			} else {
				String keyToUse = key;
				List<String> alternativeKeys = model.findMappingField(key);
				if (alternativeKeys != null && !alternativeKeys.isEmpty()) {
					for (String alternativeKey : alternativeKeys) {
						keyToUse = alternativeKey;

						if ((model.getFields() != null) && (model.getFields().get(keyToUse) != null)) {
							String value = model.getFieldValue(keyToUse);
							keys.add(new Key(key, value == null ? "" : value));
							break;
						} else if (model instanceof TreeObject) { // dritter
							// versuch:
							// key aus
							// parents
							// finden
							ITreeObject treeObject = (ITreeObject) model;
							if (addKey(treeObject, key, keys)) {
								break;
							}
						}
					}
				}
			}
		}
		return keys;
	}

	@Override
	public List<Key> getKeys(String connectionString, IModel model, String function) {
		boolean keyFound = false;
		List<Key> keys = new ArrayList<Key>();
		List<String> keyProperty = MdStore.getFunctionDetail(function).getModel_keys();
		for (String key : keyProperty) {
			String keyToUse = key;
			// An alternative is used only if its name occurs as a substring of connectionString;
			// otherwise the key's own field is looked up.
			List<String> alternativeKeys = model.findMappingField(key);
			if (alternativeKeys != null) {
				for (String alternativeKey : alternativeKeys) {
					if (alternativeKey != null && connectionString.contains(alternativeKey)) {
						keyToUse = alternativeKey;
						break;
					}
				}
			}

			if ((model.getFields() != null) && (model.getFields().get(keyToUse) != null)) {
				String value = model.getFieldValue(keyToUse);
				keys.add(new Key(key, value == null ? "" : value));
				keyFound = true;

			} else if (model instanceof TreeObject) {
				ITreeObject treeObject = (ITreeObject) model;
				keyFound = addKey(treeObject, key, keys);
			}

			if ("ACTIVE".equals(key) && (!keyFound)) {
				keys.add(new Key("ACTIVE", "true"));
			}

			keyFound = false;
		}
		return keys;
	}

	@Override
	public List<Key> getKeys(List<String> selupdKeys) {
		List<Key> keys = new ArrayList<Key>();

		// Only the immediate parent is consulted here, not the whole chain that addKey walks.
		for (String key : selupdKeys) {
			if ((fields != null) && (fields.get(key) != null)) {
				keys.add(new Key(key, this.getFieldValue(key) == null ? "" : this.getFieldValue(key)));
			} else if (this instanceof TreeObject) {
				ITreeObject treeObject = (ITreeObject) this;
				ITreeObject parentObject = treeObject.getParent();
				if (parentObject.getFields() != null) {
					if (parentObject.getFields().get(key) != null) {
						keys.add(new Key(key,
								parentObject.getFieldValue(key) == null ? "" : parentObject.getFieldValue(key)));
					}
				}
			}
		}
		return keys;
	}

	/**
	 * Erzeugt die Keys neuer Objects.
	 *
	 * @return List<Key> newKeys
	 */
	@Override
	public List<Key> getNewKeys() {
		List<Key> newKeys = new ArrayList<Key>();

		// Falls back to KEY_PROPERTY when no KEY_NEW_PROPERTY is declared. If both are missing or
		// empty, an error is logged and the list stays empty.
		List<String> newKeysProperty = this.getKEY_NEW_PROPERTY();
		if (newKeysProperty == null) {
			newKeysProperty = this.getKEY_PROPERTY();
		}

		if ((newKeysProperty != null) && (!newKeysProperty.isEmpty())) {
			for (String key : newKeysProperty) {
				for (String fieldKey : getFields().keySet()) {
					Field field = getFields().get(fieldKey);
					// Matching is by substring: a key name yields one Key for every field whose id
					// it contains. For example, key "PRJNR" matches both fields "PRJNR" and "PRJ",
					// adding two Keys with the same name.
					if (key.contains(field.getId())) {
						newKeys.add(new Key(key, field.getValue()));
					}
				}
			}

		} else {
			MdLog.logError("getKEY_NEW_PROPERTY() for Model: " + this.getClass() + " not found!", null);
		}

		return newKeys;
	}

	@Override
	public List<Key> getNewKeys(IModel valueFromObject, String function) {
		List<Key> newKeys = new ArrayList<Key>();

		// Uses the function's model_keys_new, or this model's KEY_PROPERTY when that is null.
		List<String> newKeysProperty = MdStore.getFunctionDetail(function).getModel_keys_new();
		if (newKeysProperty == null) {
			newKeysProperty = this.getKEY_PROPERTY();
		}

		if ((newKeysProperty != null) && (!newKeysProperty.isEmpty())) {
			for (String key : newKeysProperty) {
				try {
					// A field missing from valueFromObject throws inside the try and is skipped.
					// Null or empty values are skipped as well, so only filled fields produce new
					// keys.
					Field field = valueFromObject.getFieldsField(key);
					String value = field.getValue();
					if (value != null && !value.equals("")) {
						newKeys.add(new Key(key, value));
					}
				} catch (Exception e) {
					// field doesen't exist in the movingObject
					// --> no key new for this field
				}
			}

		} else {
			MdLog.logError("getKEY_NEW_PROPERTY() for Model: " + this.getClass() + " not found!", null);
		}

		return newKeys;
	}

	/**
	 * Wandelt die Key-Felder des Models, bei denen das Mapping angegeben ist,
	 * in den Oryginial wert um.
	 *
	 * @param all
	 *            Flag gibt an ob nur das erste, oder alle Mappings einer
	 *            Variablen uebrenommen werden sollen.
	 */
	@Override
	public void transformKeys(boolean all) {
		// For each mapped key, the value of the first mapping field present is written under the
		// key name. When all is set, every present field writes in turn, so the last one wins. For
		// example, KEY mapped to [A, B] with both present gives A's value, or B's when all is
		// true.
		Map<String, List<String>> fieldMappings = getFieldMapping();
		for (String key : fieldMappings.keySet()) {
			List<String> mappingFieldNames = fieldMappings.get(key);
			int count = 0;
			for (String mappingFieldName : mappingFieldNames) {
				Field mappingField = this.getFieldsField(mappingFieldName);
				if (mappingField != null) {
					if ((count == 0) || all) {
						putField(key, mappingField.getValue());
					}
					count++;
				}
			}
		}
	}

	/**
	 * Wandelt die Key-Felder des Models, bei denen das Mapping angegeben ist,
	 * in den Oryginial wert um.
	 *
	 * @param fieldMappings
	 *            SOURCE / ATTRIBUTE-Mappings
	 */
	@Override
	public void transformKeys(List<String[]> fieldMappings) {
		// Each entry is a source and target name pair. The target gets the source field's value,
		// or the source name itself as a literal when no such field exists: [PRJ, PRJNR] with PRJ
		// absent stores "PRJ" in PRJNR.
		for (String[] fieldNames : fieldMappings) {
			Field origField = this.getFields().get(fieldNames[0]);
			if (origField != null) {
				this.getFields().put(fieldNames[1], new Field(fieldNames[1], origField.getValue()));
			} else {
				this.getFields().put(fieldNames[1], new Field(fieldNames[1], fieldNames[0]));
			}
		}
	}

	/**
	 * Uebernimmt fuer jedes Mapping den ersten nicht leeren Wert aus dem
	 * viewObject als Filterfeld.
	 *
	 * @param fieldMapping
	 *            ATTRIBUTE-Mappings
	 */
	@Override
	public void putTransformedFilterFields(IModel viewObject, Map<String, List<String>> fieldMapping) {
		// For each mapping, the first non-blank value found on viewObject becomes a field under
		// the mapped key. The field is built with false as third argument, the position
		// setFieldValue uses for visibility. A mapping whose alternatives are all blank adds no
		// field.
		for (String key : fieldMapping.keySet()) {
			String mapValue = null;
			for (String s : fieldMapping.get(key)) {
				mapValue = viewObject.getFieldValue(s);
				if (mapValue != null && !mapValue.trim().equals("")) {
					this.putField(new Field(key, mapValue, false));
					break;
				}
			}
		}
	}

	@Override
	public void removeAllFieldsExcept(String... context) {
		String[] splitString = null;
		Map<String, Field> newFields = new LinkedHashMap<>();
		// Each entry has the form "NAME;flag" and must contain the semicolon; the flag is applied
		// to both visibility and editability. The kept fields follow argument order, and every
		// other field, as well as every unknown name, is dropped.
		for (int i = 0; i < context.length; i++) {
			splitString = context[i].split(";");
			Field f = getFieldsField(splitString[0]);
			if (f != null) {
				f.setVisible(splitString[1]);
				f.setEditable(splitString[1]);
				newFields.put(splitString[0], f);
			}
		}
		fields = newFields;
	}

	@Override
	public boolean hasOptionList() {
		// Boolean.valueOf accepts "true" in any letter case; any other value, or a missing field,
		// means false.
		boolean optlist = false;
		if (getFields() != null) {
			Field field = getFields().get("OPTLIST");
			if (field != null) {
				optlist = Boolean.valueOf(field.getValue());
			}
		}
		return optlist;
	}

	@Override
	public String getControlFieldValue() {
		String control = getFieldValue("CONTROL");
		if (control == null) {
			control = "";
		}
		return control;

	}

	@Override
	public String getScreen() {
		// Reads the screen name from the GLOBAL container of the response; null when either is
		// missing.
		if (responseOperation != null) {
			Container container = responseOperation.getContainer("GLOBAL");
			if (container != null) {
				return container.getFieldValue("SCREEN");
			}
		}
		return null;
	}

	@Override
	public String getGridId() {
		// Only the first grid of the SCREEN container is reported.
		if (responseOperation != null) {
			Container container = responseOperation.getContainer("SCREEN");
			if ((container != null) && (container.getGrids() != null) && (!container.getGrids().isEmpty())) {
				return container.getGrids().get(0).getId();
			}
		}
		return null;
	}

	@Override
	public String getAction() {
		if (responseOperation != null) {
			return responseOperation.getAction();
		}
		return null;
	}

	@Override
	public String getCaption() {
		// Returns "" rather than null when the response, the SCREEN container or the CAPTION value
		// is missing.
		if (responseOperation != null) {
			Container screenContainer = responseOperation.getContainer("SCREEN");
			if (screenContainer != null) {
				return screenContainer.getFieldValue("CAPTION") != null
						? screenContainer.getFieldValue("CAPTION")
						: "";
			}
		}
		return "";
	}

	@Override
	public Field getField(int columnIndex) {
		// Position follows the map's iteration order, which is insertion order for the map that
		// getFields creates. An index beyond the size returns null.
		if (this.fields != null) {
			Collection<Field> coll = fields.values();
			int i = 0;
			for (Field field : coll) {
				if (i == columnIndex) {
					if (field == null) {
						MdLog.logDebug(LOG, "Field = null: " + columnIndex);
					}
					return field;
				}
				i++;
			}
			return null;
		}
		return null;
	}

	@Override
	public Map<String, Field> copyFields() {
		// Each Field is duplicated with its copy constructor and keyed by its own id. A field
		// stored under a different name through putField(String, Field) therefore gets a new key
		// in the copy.
		Map<String, Field> fieldsNew = new LinkedHashMap<String, Field>();
		Collection<Field> fields = this.getFieldCollection();
		for (Field field : fields) {
			fieldsNew.put(field.getId(), new Field(field));
		}
		return fieldsNew;
	}

	@Override
	public Item getHeader(int columnIndex) {
		// Uses the same positional rule as getField, over the headers map.
		Collection<Item> coll = headers.values();
		int i = 0;
		for (Item item : coll) {
			if (i == columnIndex) {
				return item;
			}
			i++;
		}
		return null;
	}

	/*
	 * Folder sind bestimmten icons zugeordnet, also folder bekommen immer das
	 * altbekannte blaue verzeichnis.
	 */
	@Override
	public ImageDescriptor getFileFolderDescriptor() {
		if (isFolder()) {
			return MdPlugin.getImageDescriptor("icons/fldr_obj.gif"); // $NON-NLS-1$
		}
		return null;
	}

	/**
	 * Das folgende icon ist fuer sourcen, welche zu Ansicht gedacht sind.
	 */
	@Override
	public ImageDescriptor getViewDescriptor() {
		if (!isFolder()) {
			return viewDescriptor;
		}
		return null;
	}

	/**
	 * folgendes icon ist fuer sourcen, welche als "editierbar" gekennzeichnet
	 * sind.
	 */
	@Override
	public ImageDescriptor getEditSourceIcon() {
		// Besides returning the icon, this stores CANVIEW or CANEDIT as "true". canViewSource and
		// canEditSource read those fields, so for these source types they report true only after
		// this method has run. SRCTYP "L" allows editing only when the local file exists, and any
		// other type gets no icon.
		if (!isFolder()) {
			// nur jene sourcen, welche nicht ordner sind, koennen geamd sein!
			String srctyp = getFieldValue("SRCTYP");
			if ("V".equals(srctyp)) { // source wird nur angezeigt
				this.getFields().put("CANVIEW", new Field("CANVIEW", "true"));
				return MdPlugin.getImageDescriptor("icons/view.gif");
			} else if ("A".equals(srctyp)){ // source soll editiert werden...
				this.getFields().put("CANEDIT", new Field("CANEDIT", "true"));
				return MdPlugin.getImageDescriptor("icons/edit.gif");
			} else if ("L".equals(srctyp)){ // nur editierbar, wenn lokal vorhanden
				if (fileExistsLocally()) {
					this.getFields().put("CANEDIT", new Field("CANEDIT", "true"));
					return MdPlugin.getImageDescriptor("icons/edit.gif");
				}
			} 
				
		}
		return null;
	}

	@Override
	public ImageDescriptor getLinkIcon() {
		return null;
	}

	/**
	 * The path is MDFOLB, then the platform separator, then LCLNAM; if either value is missing the
	 * result is false.
	 */
	private boolean fileExistsLocally() {
		String localPath = getFieldValue("MDFOLB");
		String localFile = getFieldValue("LCLNAM");
		if (localPath != null && localFile != null) {
			File file = new File(localPath + File.separatorChar + localFile);
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}

	/*
	 * kann die source editiert werden?
	 */
	@Override
	public boolean canEditSource() {
		String srcedit = getFieldValue("CANEDIT");
		// parseBoolean accepts "true" in any letter case; a missing field counts as false.
		if ((srcedit != null) && (Boolean.parseBoolean(srcedit))) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * kann die source angesehen (viewed) werden?
	 */
	@Override
	public boolean canViewSource() {
		String srcview = getFieldValue("CANVIEW");
		if ((srcview != null) && (Boolean.parseBoolean(srcview))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isFolder() {
		return this.isFieldValue("MDDIRF");
	}

	/*
	 * liefert das Ordner-Icon, wenn dieses object ein ordner ist
	 */
	@Override
	public ImageDescriptor getFolderDescriptor() {
		if (this.isFieldValue("MDDIRF")) {
			return MdPlugin.getImageDescriptor("icons/fldr_obj.gif"); // $NON-NLS-1$
		}
		return null;
	}

	@Override
	public boolean hasFilledFilterFields() {
		// Only fields whose name starts with F, in any case, count as filter fields. A value
		// counts as filled unless it is null, empty or "0".
		for (String key : fields.keySet()) {
			if (key.toUpperCase().startsWith("F")) {
				String value = fields.get(key).getValue();
				if (value != null && (!"".equals(value) && !"0".equals(value))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Map<String, Item> getHeaders() {
		return headers;
	}

	@Override
	public void setFields(Map<String, Field> fields) {
		this.fields = fields;
	}

	@Override
	public void setHeaders(Map<String, Item> headers) {
		this.headers = headers;

	}

	@Override
	public void setRequestCodes(Set<Item> requestCodes) {
		// Null is replaced by an empty set, so later addAll and iteration do not need null checks.
		if (requestCodes == null) {
			requestCodes = new HashSet<Item>();
		}
		this.requestCodes = requestCodes;
	}

	@Override
	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void setThread(String thread) {
		this.thread = thread;
	}

	// ################################################
	// GETTER und SETTER
	// ################################################
	@Override
	public Map<String, Field> getFields() {
		// Creates the insertion-ordered map on first access, so callers of this getter never see
		// null.
		if (fields == null) {
			fields = new LinkedHashMap<String, Field>();
		}
		return fields;
	}
	
	@Override
	public Set<String> getFieldKeys() {
		return getFields().keySet();
	}

	@Override
	public Collection<Field> getFieldCollection() {
		return getFields().values();
	}

	@Override
	public Field getFieldsField(String fieldName) {
		// Unlike getFields, this returns null and creates no map when none exists yet; the value
		// getters below behave the same way.
		if (fields != null) {
			return getFields().get(fieldName);
		}
		return null;
	}

	/*
	* Liefert das Label eines Feldes
	*
	* @param fieldName
	* @return
	*/
	@Override
	public String getFieldLabel(String fieldName) {
		if (fields != null) {
			Field field = getFields().get(fieldName);
			if (field != null) {
				return field.getLabel();
			}
		}
		return null;
	}
	/*
	 * Liefert den Wert eines Feldes
	 *
	 * @param fieldName
	 * @return
	 */
	@Override
	public String getFieldValue(String fieldName) {
		if (fields != null) {
			Field field = getFields().get(fieldName);
			if (field != null) {
				return field.getValue();
			}
		}
		return null;
	}

	/*
	 * Vergleicht Value eines Feldes
	 *
	 * @param fieldName
	 * @param String to compare, booleans muessen TRUE / FALSE sein
	 * @return
	 */
	@Override
	public boolean equalsFieldValue(String fieldName, String fieldValueToCompare) {
		if (fields != null) {
			Field field = getFields().get(fieldName);
			if (field != null) {
				String fieldValue = field.getValue();
				// A field whose value is null never matches, even when fieldValueToCompare is null
				// too.
				if (fieldValue != null && fieldValue.equals(fieldValueToCompare)) {
					return true;
				}
			}
		}
		return false;
	}

	/*
	* Test ob Feld den Boolean wert true hat
	*
	* @param fieldName
	* @return
	*/
	@Override
	public boolean isFieldValue(String fieldName) {
		if (fields != null) {
			Field field = getFields().get(fieldName);
			if (field != null) {
				return field.getBooleanValue();
			}
		}
		return false;
	}

	/**
	 * Liefert den Wert des benannten Feldes als long
	 *
	 * @param fieldName
	 * @return
	 */
	@Override
	public long getLongFieldValue(String fieldName) {
		if (fields != null) {
			Field field = getFields().get(fieldName);
			if (field != null) {
				try {
					String value = field.getValue();
					// A trailing " KB" is stripped before parsing, so "120 KB" gives 120. A null
					// value or unparseable text is logged and yields 0.
					if (value.endsWith(" KB")) {
						value = value.replace(" KB", "");
					}
					return Long.parseLong(value);
				} catch (Exception e) {
					MdLog.logError(e);
					return 0L;
				}
			}
		}
		return 0L;
	}
	/**
	* Liefert den Wert des benannten Feldes als integer
	*
	* @param fieldName
	* @return
	*/
	@Override
	public int getIntegerFieldValue(String fieldName) {
		if (fields != null) {
			Field field = getFields().get(fieldName);
			if (field != null) {
				try {
					String fieldValue = field.getValue();
					// An empty or null value gives 0 without logging, while text that fails to
					// parse is logged and also gives 0.
					if (fieldValue == null || fieldValue.equals("")) {
						return 0;
					}
					return Integer.parseInt(fieldValue);
				} catch (Exception e) {
					MdLog.logError(e);
					return 0;
				}
			}
		}
		return 0;
	}

	/**
	* Setzt den Wert des benannten Feldes
	*
	* @param fieldName
	*/
	@Override
	public void setFieldValue(String fieldName, String value) {
		// Creates the field when it is missing; otherwise only the value changes, and label, type
		// and flags stay.
		if (getFields().get(fieldName) == null) {
			getFields().put(fieldName, new Field(fieldName, value));
		} else {
			getFields().get(fieldName).setValue(value);
		}

	}

	@Override
	public void setFieldValue(String fieldName, String value, boolean visible) {
		if (getFields().get(fieldName) == null) {
			getFields().put(fieldName, new Field(fieldName, value, visible));
		} else {
			getFields().get(fieldName).setValue(value);
			getFieldsField(fieldName).setVisible(String.valueOf(visible));
		}

	}

	/**
	 * Always replaces any existing Field, dropping its label and flags, unlike setFieldValue.
	 */
	public void putField(String fieldName, String fieldValue) {
		Field field = new Field(fieldName, fieldValue);
		getFields().put(fieldName, field);
	}

	@Override
	public void putField(Field field) {
		getFields().put(field.getId(), field);
	}

	/**
	 * Stores the Field under the given name even when that differs from the Field's own id.
	 */
	public void putField(String fieldName, Field field) {
		getFields().put(fieldName, field);
	}

	@Override
	/**
	 * aktualisiert die Felder oder fuegt sie hinzu.
	 */
	public void addUpdateFields(Map<String, Field> fieldMap) {
		this.getFields().putAll(fieldMap);
	}

	@Override
	public void addUpdateFields(Map<String, Field> fieldMap, String conditionFieldName,
			String fieldNameNotToOverwriteOnCondition) {
		// The protected field is copied only when the incoming condition field is not true. When
		// the map holds the protected name, it must also hold conditionFieldName, because that
		// Field is read without a null check.
		for (String keyNewField : fieldMap.keySet()) {
			if (keyNewField.equals(fieldNameNotToOverwriteOnCondition)) {
				if (!fieldMap.get(conditionFieldName).isTrue()) {
					this.getFields().put(keyNewField, fieldMap.get(keyNewField));
				}
			} else {
				this.getFields().put(keyNewField, fieldMap.get(keyNewField));

			}
		}
	}

	@Override
	/**
	 * aktualisiert die Felder oder fuegt sie hinzu.
	 *
	 * ueberschreibt nur, im ueberschreibenden objekt fehlende felder!
	 *
	 */
	public void addUpdateFields(Map<String, Field> fieldMap, boolean overwriteValues,
			String... canOverwriteFieldNames) {

		// Without overwrite, only missing fields are added, except that names listed in
		// canOverwriteFieldNames replace existing ones. With overwrite, the whole map is put.
		if (!overwriteValues) {
			for (String keyNewField : fieldMap.keySet()) {
				if (this.getFieldsField(keyNewField) == null) {
					this.getFields().put(keyNewField, fieldMap.get(keyNewField));
				} else {
					for (String overwriteFieldName : canOverwriteFieldNames) {
						if (overwriteFieldName.equals(keyNewField)) {
							this.getFields().put(keyNewField, fieldMap.get(keyNewField));
							break;
						}
					}
				}
			}
		} else {
			this.getFields().putAll(fieldMap);
		}
	}

	@Override
	public Set<Item> getRequestCodes() {
		if (requestCodes == null) {
			requestCodes = new HashSet<Item>();
		}
		return requestCodes;
	}

	@Override
	public List<Item> getRequestCodesSorted() {
		if (responseOperation != null) {
			return responseOperation.getRequestCodesSorted();
		}
		return null;
	}

	@Override
	public Integer getSessionId() {
		return sessionId;
	}

	@Override
	public String getSecondaryId() {
		// Gives the session id as text for view secondary ids. An id of zero or below is logged
		// and gives null.
		if (this.hasValidSessionId()) {
			return String.valueOf(sessionId);
		} else {
			MdLog.logInfo("SessionId is not valid: " + sessionId);
		}
		return null;
	}

	@Override
	public String getSecondaryIdExtended() {
		StringBuffer sb = new StringBuffer();
		// For an MdObject with an MDREQN value, the result is the session id plus ":MDREQN=" and
		// that value, so session 3 and MDREQN "42" give "3:MDREQN=42". Other models append
		// getKeysAsString directly after the id.
		if (this.hasValidSessionId()) {
			sb.append(sessionId);
			if ((this instanceof MdObject) && (MdUtil.isNotNullOrEmpty(this.getFieldValue("MDREQN")))) {
				sb.append(":");
				sb.append("MDREQN");
				sb.append("=");
				sb.append(this.getFieldValue("MDREQN"));
			} else {
				this.getKeysAsString();
				sb.append(this.getKeysAsString());
			}
			return sb.toString();
		} else {
			MdLog.logInfo("SessionId is not valid: " + sessionId);
		}
		return null;
	}

	@Override
	public boolean hasValidSessionId() {
		// sessionId starts at 0, so a model whose session was never set is not valid.
		if (sessionId > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasThread() {
		if ((thread != null) && (!"".equals(thread))) {
			return true;
		}
		return false;
	}

	@Override
	public String getThread() {
		return this.thread;
	}

	@Override
	public int getSortedColumnIndex() {
		try {
			// Indexes above 2 are shifted down by two, so "5" becomes 3, while 0 to 2 pass
			// unchanged. A null or non-numeric value gives -1.
			int sortedColumnIndexInt = Integer.parseInt(this.sortedColumnIndex);
			if (sortedColumnIndexInt > 2) {
				sortedColumnIndexInt = sortedColumnIndexInt - 2;
			}
			return sortedColumnIndexInt;
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public void setSortedColumnIndex(String sortedColumnIndex) {
		this.sortedColumnIndex = sortedColumnIndex;
	}

	@Override
	public String getSortedFieldName() {
		return sortedFieldName;
	}

	@Override
	public void setSortedFieldName(String sortedFieldName) {
		this.sortedFieldName = sortedFieldName;
	}

	@Override
	public boolean isAscendingSort() {
		return ascendingSort;
	}

	@Override
	public void setAscendingSort(boolean ascendingSort) {
		this.ascendingSort = ascendingSort;
	}

	@Override
	public boolean isAllowedTo(String requestCode) {
		// Compares against the ids in the stored requestCodes set; a null set or no match gives
		// false.
		if (requestCodes != null) {
			for (Item item : requestCodes) {
				if (item.getId() != null && item.getId().equals(requestCode)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void attachError(Operation operation) {
		// Errors from an earlier call are cleared first. Only the first message is used. Any
		// exception, such as an id with no field here, is swallowed and ends the loop for the
		// remaining ids.
		clearFieldErrors();
		if (operation.getMessages() != null && !operation.getMessages().isEmpty()) {
			MdMessage mdMessage = operation.getMessages().get(0);
			try {
				for (int i = 0; i < mdMessage.getFieldIds().length; i++) {
					Field field = this.getFields().get(mdMessage.getFieldIds()[i]);
					field.setExceptionText(mdMessage.getMessageText());
					field.setHasError(true);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void attachError() {
		clearFieldErrors();
		// Runs only when the response's highest message code is at least 0. An id accepted by
		// MdUtil.isInList is split into a row number and a field id; row numbers are one-based,
		// hence the minus one. The row gets ROWERR "true" but no message text, while header fields
		// get the text. Any failure skips the rest of that message.
		if (responseOperation.getHighestMsgCode() > -1) {
			for (MdMessage msg : responseOperation.getMessages()) {
				try {
					String[] fieldIds = msg.getFieldIds();
					if (fieldIds != null && fieldIds.length > 0) {
						for (String field_id : fieldIds) {
							if (MdUtil.isInList(field_id)) {// in der Liste
								ErrorRow errorRow = MdUtil.getRowNrFromErrorField(field_id);
								IModel rowModel = this.getList().get(errorRow.getRowNr() - 1);
								Field field = rowModel.getFieldsField(errorRow.getFieldid());
								field.setHasError(true);
								rowModel.setFieldValue("ROWERR", "true");
							} else { // im header
								Field field = this.getFields().get(field_id);
								field.setExceptionText(msg.getMessageText());
								field.setHasError(true);

							}
						}
					}
				} catch (Exception e) {
				}
			}
		}

	}

	private void clearFieldErrors() {
		for (String key : getFields().keySet()) {
			try {
				getFieldsField(key).setHasError(false);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void fillKeys(IModel dependingModel) {
		// Copies each KEY_PROPERTY field of dependingModel as a new Field, so the two models keep
		// separate objects. When the depending model lacks the field and is a tree object, its
		// immediate parent's value is used instead. The session id is taken over last.
		if (dependingModel != null) {
			Map<String, Field> modelFields = dependingModel.getFields();
			modelFields.putAll(dependingModel.getFields());
			if (modelFields != null) {
				List<String> keys = this.getKEY_PROPERTY();
				if (keys != null) {
					for (String key : keys) {
						if (modelFields.get(key) != null && modelFields.get(key).getValue() != null) {
							// a blank key (a list not scoped by it) leaves the row's own value
							if (!modelFields.get(key).getValue().isBlank() || this.getFieldValue(key) == null) {
								Field field = new Field(modelFields.get(key));
								this.putField(field);
							}
						} else if (dependingModel instanceof TreeObject) {
							ITreeObject dependingObject = (ITreeObject) dependingModel;
							ITreeObject parentObject = dependingObject.getParent();

							String keyValue = parentObject.getFieldValue(key);

							if (keyValue != null) {
								Field field = new Field(key, keyValue);
								this.getFields().put(key, field);
							}
						}
					}
				}
			}

			if (dependingModel.getSessionId() != null) {
				sessionId = dependingModel.getSessionId();
			}
		}
	}

	@Override
	public void putKeysInto(ITreeObject child) {
		// Pushes this model's key fields whose value is not null into the child, as copies that
		// replace the child's fields of the same name.
		if (child != null) {
			Map<String, Field> modelFields = child.getFields();
			modelFields.putAll(child.getFields());

			Field modelField = null;
			if (modelFields != null) {
				List<String> keys = this.getKEY_PROPERTY();
				if (keys != null) {
					for (String key : keys) {
						if ((this.getFieldsField(key) != null) && (this.getFieldsField(key).getValue() != null)) {
							modelField = new Field(this.getFieldsField(key));
							child.putField(modelField);
						}
					}
				}
			}
		}
	}

	@Override
	public String getName() {
		// For example, a class named UserList reports RepositoryList.
		String name = this.getClass().getSimpleName();
		name = name.replace("User", "Repository");
		return name;

	}

	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * getDeclaredField searches only the runtime class itself, so a constant declared in a
	 * superclass is not found. That case gives null, as does a missing field, which is logged at
	 * info level.
	 */
	public Class<?> getFunctionClass(String fieldName) {
		try {
			java.lang.reflect.Field field = this.getClass().getDeclaredField(fieldName);

			// A value that is not a Class throws here; the last catch logs it and the method
			// returns null.
			return (java.lang.Class<?>) field.get(this);
		} catch (SecurityException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (NoSuchFieldException e) {
			MdLog.logInfo("Class: " + this.getClass().getName() + " has not field: " + fieldName);
		} catch (IllegalArgumentException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (IllegalAccessException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (Exception e) {
			MdLog.logInfo(LOG, e);
		}
		return null;
	}

	public String getFunctionProperty(String function) {
		try {
			java.lang.reflect.Field field = this.getClass().getDeclaredField(function);
			Object returnObject = field.get(this);
			if (returnObject == null) {
				return null;
			} else {
				return (java.lang.String) returnObject;
			}
		} catch (SecurityException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (NoSuchFieldException e) {
			MdLog.logInfo("Class: " + this.getClass().getName() + " has not field: " + function);
		} catch (IllegalArgumentException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (IllegalAccessException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (Exception e) {
			MdLog.logInfo(LOG, e);
		}
		return null;
	}

	/**
	 * Backs the KEY_PROPERTY, SHOW_PROPERTY and similar getters below. Because of the unchecked
	 * cast, a wrong element type only shows up when the list is used.
	 */
	@Override
	public List<String> getFunctionPropertyList(String function) {
		try {
			java.lang.reflect.Field field = this.getClass().getDeclaredField(function);
			Object returnObject = field.get(this);
			if (returnObject == null) {
				return null;
			} else {
				return (java.util.List<String>) returnObject;
			}
		} catch (SecurityException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (NoSuchFieldException e) {
			MdLog.logInfo("Class: " + this.getClass().getName() + " has not field: " + function);
		} catch (IllegalArgumentException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (IllegalAccessException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (Exception e) {
			MdLog.logInfo(LOG, e);
		}
		return null;
	}

	public Map<String, List<String>> getFunctionPropertyMap(String function) {
		try {
			java.lang.reflect.Field field = this.getClass().getDeclaredField(function);
			Object returnObject = field.get(this);
			if (returnObject == null) {
				return null;
			} else {
				return (java.util.Map<String, List<String>>) returnObject;
			}
		} catch (SecurityException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (NoSuchFieldException e) {
			MdLog.logInfo("Class: " + this.getClass().getName() + " has not field: " + function);
		} catch (IllegalArgumentException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (IllegalAccessException e) {
			MdLog.logError("Class: " + this.getClass().getName(), e);
		} catch (Exception e) {
			MdLog.logInfo(LOG, e);
		}
		return null;
	}

	@Override
	public String getDETAIL_FUNCTION() {
		// Each getter from here on just names a constant for getFunctionProperty or
		// getFunctionPropertyList, so a subclass changes behaviour by declaring a field with
		// exactly that name.
		return this.getFunctionProperty("DETAIL_FUNCTION");
	}

	@Override
	public String getDETAIL_FUNCTION_2() {
		return this.getFunctionProperty("DETAIL_FUNCTION_2");
	}

	@Override
	public String getDETAIL_ACTION_FUNCTION() {
		return this.getFunctionProperty("DETAIL_ACTION_FUNCTION");
	}

	@Override
	public String getADD_FUNCTION() {
		return this.getFunctionProperty("ADD_FUNCTION");
	}

	@Override
	public String getREMOVE_FUNCTION() {
		return this.getFunctionProperty("REMOVE_FUNCTION");
	}

	@Override
	public String getRENAME_FUNCTION() {
		return this.getFunctionProperty("RENAME_FUNCTION");
	}

	@Override
	public String getREFRESH_FUNCTION() {
		return this.getFunctionProperty("REFRESH_FUNCTION");
	}

	@Override
	public String getDELETE_FUNCTION() {
		return this.getFunctionProperty("DELETE_FUNCTION");
	}

	@Override
	public List<String> getKEY_NEW_PROPERTY() {
		return this.getFunctionPropertyList("KEY_NEW_PROPERTY");
	}

	@Override
	public List<String> getKEY_PROPERTY() {
		return this.getFunctionPropertyList("KEY_PROPERTY");
	}

	@Override
	public String getLIST_FUNCTION() {
		return this.getFunctionProperty("LIST_FUNCTION");
	}

	@Override
	public String getAPPLY_FUNCTION() {
		return this.getFunctionProperty("APPLY_FUNCTION");
	}

	@Override
	public String getUPDATE_FUNCTION() {
		return this.getFunctionProperty("UPDATE_FUNCTION");
	}

	@Override
	public String getCONTENT_ASSIST_FUNCTION() {
		return this.getFunctionProperty("CONTENT_ASSIST_FUNCTION");
	}

	@Override
	public String getMERGE_FUNCTION() {
		return this.getFunctionProperty("MERGE_FUNCTION");
	}

	@Override
	public String getContentAssistFunction(IModel model, String fieldName) {
		return null;
	}

	@Override
	public List<String> getMODEL_PROPERTY() {
		return this.getFunctionPropertyList("MODEL_PROPERTY");
	}

	@Override
	public List<String> getSHOW_PROPERTY() {
		return this.getFunctionPropertyList("SHOW_PROPERTY");
	}

	@Override
	public List<String> getCONTENT_LABEL_PROPERTY() {
		return this.getFunctionPropertyList("CONTENT_LABEL_PROPERTY");
	}

	@Override
	public List<String> getCONTENT_DESCRIPTION_PROPERTY() {
		return this.getFunctionPropertyList("CONTENT_DESCRIPTION_PROPERTY");
	}

	@Override
	public List<String> getREQUEST_FUNCTION() {
		return this.getFunctionPropertyList("REQUEST_FUNCTION");
	}

	@Override
	public Map<String, List<String>> getOTHER_CONTENT_TO_SET() {
		return this.getFunctionPropertyMap("OTHER_CONTENT_TO_SET");
	}

	@Override
	public List<String> getDELETE_PROPERTY() {
		return this.getFunctionPropertyList("DELETE_PROPERTY");
	}

	@Override
	public void orderFields(Operation currentOperation) {
	}

	public void createAdditionalElements() {

	}

	@Override
	public List<Field> getFieldList() {
		// Custom fields are excluded and the rest are copied, so changes to the returned list do
		// not touch this model.
		List<Field> list = new ArrayList<Field>();
		if ((fields != null) && (!fields.isEmpty())) {
			for (Field field : fields.values()) {
				if (!field.isCustom()) {
					list.add(new Field(field));
				}
			}
		}
		return list;
	}

	@Override
	public Field[] getFieldArray() {
		// Includes custom fields, unlike getFieldList, and builds each entry from id, label,
		// value, editable, visible, type and length.
		String id, label, value, editable, visible, type;
		int length;
		Vector<Field> fields = new Vector<Field>();
		Collection<Field> modelFields = getFields().values();
		for (Field field : modelFields) {
			editable = field.getEditable();
			id = field.getId();
			label = field.getLabel();
			length = field.getLength();
			type = field.getType();
			value = field.getValue();
			visible = field.getVisible();
			fields.add(new Field(id, label, value, editable, visible, type, length));
		}
		Field[] fieldsToReturn = new Field[fields.size()];
		fields.copyInto(fieldsToReturn);
		return fieldsToReturn;
	}

	@Override
	public List<Row> getCustomFieldsAsRows() {
		List<Row> rows = new ArrayList<Row>();
		// Only custom fields become rows, numbered from 1 in field order.
		int counter = 1;
		for (Field field : getFields().values()) {
			if (field.isCustom()) {
				Row row = new Row(CustomField.createRowItems(field));
				row.setNr(counter);
				rows.add(row);
				counter++;
			}
		}
		return rows;
	}

	@Override
	public String contentProposalString() {
		return toString();
	}

	@Override
	public String getContent() {
		return this.contentProposalString();
	}

	@Override
	public int getCursorPosition() {
		return 0;
	}

	@Override
	public String getDescription() {
		// The fallback chain is description, then label, then toString, so the result is never
		// null while SHOW_PROPERTY exists.
		String description = toDescription();
		if (description == null) {
			description = getLabel();
		}
		return description;
	}

	@Override
	public String getLabel() {
		String label = toLabel();
		if (label == null) {
			return toString();
		}
		return label;
	}

	@Override
	public Row asRow(int rownr) {
		Row row = new Row();
		row.setNr(rownr);
		for (Field field : getFields().values()) {
			Item item = field.asFieldItem();
			row.add(item);
		}
		return row;
	}

	@Override
	public List<String> findMappingField(String key) {
		List<String> alternativeKeys = null;
		try {
			alternativeKeys = this.getFieldMapping().get(key);
		} catch (Exception e) {
		}

		return alternativeKeys;
	}

	@Override
	public String getRequestCodeLabel(String requestCode) {
		// Returns a readable placeholder rather than null for an unknown code.
		for (Item item : requestCodes) {
			if (item.getId().equals(requestCode)) {
				return item.getValue();
			}
		}
		return "rc not found for " + requestCode;
	}

	@Override
	public void setFieldMapping(Map<String, List<String>> fieldMapping) {
		this.fieldMapping = fieldMapping;
	}

	@Override
	public Map<String, List<String>> getFieldMapping() {
		if (fieldMapping == null) {
			fieldMapping = new HashMap<>();
		}
		return fieldMapping;
	}

	@Override
	public List<String> getContentAssistConnection() {
		if (contentAssistConnection == null) {
			contentAssistConnection = new ArrayList<>();
		}
		return contentAssistConnection;
	}

	@Override
	public String toSpecialString() {
		return null;
	}

	@Override
	public List<Item> getHeaderItems() {
		return null;
	}

	@Override
	public String[] getSINGLE_FIELDS_FOR_OBJECT() {
		return null;
	}

	/**
	 * Fields shown in the header of a request list; null for models without one.
	 */
	public String[] getHEADERINFOFIELDS() {
		return null;
	}

	@Override
	public void fillSyncroFields() {

	}

	@Override
	public String createTitel() {
		StringBuffer buffer = new StringBuffer();
		// Requires ConnectionController's map to hold a repository for this session id.
		buffer.append(ConnectionController.getRepositoriesWithSession().get(getSessionId()).getNickname());
		buffer.append(" - ");
		buffer.append(this.getClass().getSimpleName());
		buffer.append(": ");
		// Pairs are written as label:value in SHOW_PROPERTY order. Custom fields never appear,
		// because getFieldList excludes them.
		for (String fieldName : this.getSHOW_PROPERTY()) {
			List<Field> singleFields = getFieldList();
			for (Field field : singleFields) {
				String singleFieldName = field.getId();
				if (singleFieldName.equals(fieldName)) {
					buffer.append(field.getLabel());
					buffer.append(":");
					buffer.append(field.getValue());
					buffer.append(" / ");
				}
			}
		}
		String str = buffer.toString();
		if (str.length() > 2) {
			// letztes Trennzeichen entfernen
			str = str.substring(0, str.length() - 2);
		}
		return str;
	}


	@Override
	public void putFieldsFrom(IModel parentModel) {
		this.putFieldsFrom(parentModel, 0);
		
	}
	
	@Override
	public void putFieldsFrom(IModel parentModel, int visible) {
		// wenn parentObject null ist, wird nichts gemacht
		if (parentModel != null) {
			Collection<Field> fields = parentModel.getFields().values();
			for (Field field : fields) {
				// Only fields missing here are copied, as new Field objects. A visible value of -1
				// hides them and 1 shows them; any other value keeps the parent's setting.
				if (this.getFieldsField(field.getId()) == null) {
					Field newField = new Field(field);
					if(visible == -1){
						newField.setVisible("false");
					} else if(visible == 1){
						newField.setVisible("true");
					} 
					this.putField(newField);
				}

			}
		}

	}


	@Override
	public String getListViewId() {
		return listViewId;
	}

	public void setListViewId(String listViewId) {
		this.listViewId = listViewId;
	}

	public void setListViewSecondaryId(String listViewSecondaryId) {
		this.listViewSecondaryId = listViewSecondaryId;
	}

	@Override
	public String getListViewSecondaryId() {
		return listViewSecondaryId;
	}

	@Override
	public void setListView(String listViewId, String listViewSecondaryId) {
		this.listViewId = listViewId;
		this.listViewSecondaryId = listViewSecondaryId;

	}

	@Override
	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return toString();
	}

	@Override
	public boolean isNotInRep() {
		try {
			// When CMTICO is not true, the icon is null, so equals throws and the method ends in
			// false.
			return getCommitIcon().equals("icons/repository_no.gif");
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean isLocal() {
		try {
			// True for every icon except the not-local one; a null icon also gives false through
			// the catch.
			return !getCommitIcon().equals("icons/repository_nl_uksync.gif");
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public String getCommitIcon() {
		return getCommitIcon(sessionId);
	}

	@Override
	public String getCommitIcon(Integer sessionId) {
		try {
			// Without a true CMTICO no icon is computed and the result is null. A path starting
			// with GitTag or GitBranch always gets the plain repository icon.
			if (!isFieldValue("CMTICO")) {
				return null;
			}
			String path = getFieldValue("MDFOLB");
			int mdrevnValue = getIntegerFieldValue("MDREVN");
			if (path.startsWith("GitTag") || path.startsWith("GitBranch")) {
				return "icons/repository.gif";
			} else if (mdrevnValue > 0 && (path.startsWith("http://") || path.startsWith("https://"))) {
				// webdokument
				int date = getIntegerFieldValue("MDCMTD");
				// For a URL path with a positive MDREVN, MDCMTD 0 gives the no-repository icon and
				// any other number gives the plain one.
				if (date == 0) {
					return "icons/repository_no.gif";
				} else {
					return "icons/repository.gif";
				}
			} else {
				String repositoryDate = getFieldValue("MDCMTD");
				// Elsewhere, the text "0" in MDCMTD selects the no-repository icon before any file
				// check. A null MDCMTD throws, which ends in the error icon.
				if (repositoryDate.equals("0")) {
					return "icons/repository_no.gif";
				}
				String localFolder = getFieldValue("MDFOLB");
				String localFile = getFieldValue("LCLNAM");
				File file = new File(FilenameUtils.concat(localFolder, localFile));
				boolean fileExists = file.exists();
				// For a folder, the icon depends on CMTDOB and on whether the local folder exists.
				if (isFieldValue("MDDIRF")) { // folder
					if (isFieldValue("CMTDOB")) {
						return fileExists ? "icons/repository.gif" : "icons/repository_nl_uksync.gif";
					} else {
						return "icons/repository_outofsync.gif";
					}
				} else { // file
					String repositoryUserId = ConnectionController.getRepositoriesWithSession()
							.get(sessionId).getUserId();
					// A file whose MDUSER differs from the session repository's user id gets the
					// not-local icon without checking the disk.
					if (!getFieldValue("MDUSER").equals(repositoryUserId)) {
						return "icons/repository_nl_uksync.gif";
					}
					String repositoryTime = DateTimeUtil.toFullTime(getFieldValue("MDCMTT"));
					// The local file's modification time is formatted as yyyyMMdd and HHmmss in
					// the default time zone. It must match MDCMTD and the DateTimeUtil.toFullTime
					// form of MDCMTT exactly; a difference of one second already gives the
					// out-of-sync icon.
					if (fileExists) {
						Calendar cal = new GregorianCalendar();
						cal.setTimeInMillis(file.lastModified());
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
						SimpleDateFormat tf = new SimpleDateFormat("HHmmss");
						String localDate = df.format(cal.getTime());
						String localTime = tf.format(cal.getTime());
						if (repositoryDate.equals(localDate) && repositoryTime.equals(localTime)) {
							return "icons/repository.gif";
						} else {
							return "icons/repository_outofsync.gif";
						}
					} else {
						return "icons/repository_nl_uksync.gif";
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(e);
		}
		// Reached only after an exception, which has been logged.
		return "icons/error_co.gif";
	}

	@Override
	public boolean isCommitEnabled(Integer sessionId) {
		// Commit is offered only for the out-of-sync and no-repository icons; the in-sync,
		// not-local, null and error results disable it.
		String commit = getCommitIcon(sessionId);
		if ("icons/repository.gif".equals(commit)) {
			return false;
		} else if ("icons/repository_outofsync.gif".equals(commit) || "icons/repository_no.gif".equals(commit)) {
			return true;
		}
		return false;

	}

	/**
	 * Vergleicht zwei Objekte auf Werte ihrer Felder
	 *
	 * @param currentObject
	 * @return true, wenn alle Werte gleich sind
	 */
	@Override
	public boolean compareEqual(IModel currentObject) {
		// Every field here must exist in currentObject with an equal value, with null matching
		// only null. Extra fields in currentObject are ignored, so the check is one-sided: {A=1}
		// against {A=1, B=2} is true, but the reverse is false. An empty field map here gives
		// false.
		Map<String, Field> fields1 = this.getFields();
		Map<String, Field> fields2 = currentObject.getFields();

		String key1;
		Field field1, field2;
		for (Iterator<String> iterator = fields1.keySet().iterator(); iterator.hasNext();) {
			key1 = iterator.next();
			field1 = fields1.get(key1);
			field2 = fields2.get(key1);
			if (field2 == null) {
				return false;
			} else if (field1.getValue() == null ? field2.getValue() != null
					: !field1.getValue().equals(field2.getValue())) {
				return false;
			}
		}
		if (fields1.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean compareEqualKeys(IModel currentObject) {
		// Key names come from currentObject, with UNIQUE_FIELDS_FOR_EDITOR preferred over
		// KEY_PROPERTY. Objects from different sessions never match.
		List<String> modelKeys = currentObject.getFunctionPropertyList("UNIQUE_FIELDS_FOR_EDITOR");
		if (modelKeys == null) {
			modelKeys = currentObject.getFunctionPropertyList("KEY_PROPERTY");
		}
		Map<String, Field> fields1 = this.getFields();
		Map<String, Field> fields2 = currentObject.getFields();
		if (this.getSessionId().equals(currentObject.getSessionId()))
			for (Iterator<String> iterator = modelKeys.iterator(); iterator.hasNext();) {
				String key = iterator.next();

				Field field1 = fields1.get(key);
				Field field2 = fields2.get(key);
				// A key missing on both sides is ignored, while one present on only one side
				// fails. Values must both be null or be equal.
				if (field1 != null && field2 != null) {
					String value1 = field1.getValue();
					String value2 = field2.getValue();

					if (value1 != null && value2 != null) {
						if (!value1.equals(value2)) {
							return false;
						}

					} else if (value1 == null && value2 == null) {
						continue;
					} else {
						return false;
					}

				} else if (field1 != null || field2 != null) {
					return false;
				}
			}
		else {
			return false;
		}
		return true;

	}

	@Override
	public void setAllFieldsEditable(String editable) {
		Collection<Field> fields =  getFieldCollection();
		for (Field field : fields) {
			field.setEditable(editable);
		}
	}

	@Override
	public Map<String, Field> getAsFields() {
		return null;
	}

	@Override
	public String getEditorLabel() {
		return this.getClass().getSimpleName();
	}


	@Override
	public Operation getWorkingOperation() {
		return workingOperation;
	}

	@Override
	public void setWorkingOperation(Operation operation) {
		workingOperation = operation;
	}

	@Override
	public Operation getResponseOperation() {
		return responseOperation;
	}
	
	
	@Override
	public void setResponseOperation(Operation responseOperation) {
		
		// The response must be stored before setFields(Operation), which reads it back through
		// this.responseOperation. Request codes are added, not replaced. A failure is logged as a
		// warning and may leave the thread or fields already updated.
		if(responseOperation != null){

			// Attach new fields
			this.responseOperation = responseOperation;
			try {
				this.setThread(responseOperation.getThread());
				this.setFields(responseOperation);
				this.getRequestCodes().addAll(responseOperation.getRequestCodes());
			} catch (Exception e) {
				MdLog.logWarning("Exception in setResponseOperation for " + this.getClass() + " function: " + responseOperation.getFunction(), e);
			}
		}
	}

	@Override
	public void setOnlyResponseOperation(
			Operation responseOperation) {
		// Replaces only the stored response, leaving fields, thread and request codes as they are.
		if (responseOperation != null) {
			setOnlyResponseOperation(responseOperation, false);
		}
	}

	public void setOnlyResponseOperation(
			Operation responseOperation, boolean rowsOnly) {
		// With rowsOnly set, nothing is stored here.
		if (responseOperation != null && !rowsOnly) {
			this.responseOperation = responseOperation;
		}
	}

	
	@Override
	public void completeOperation(Container screenContainer) {
		
	}

	@Override
	public ExpandModel getExpandModel() {
		// Built once from the response present at the first call and then cached. Later responses
		// do not rebuild it unless setExpandModel(null) clears it.
		if(expandModel == null && responseOperation != null){
			String[] expandKeys = responseOperation.getExpandKeys();
			String screen = responseOperation.getScreen();
			String gridName = responseOperation.getGridName();
			this.expandModel = new ExpandModel(screen, gridName, expandKeys);
		}
		return expandModel;
	}

	@Override
	public void setExpandModel(ExpandModel expandModel) {
		this.expandModel = expandModel;
	}

	@Override
	public List<IModel> getList() {
		if (list == null) {
			list = new ArrayList<>();
		}
		return list;
	}

	@Override
	public void setList(List<IModel> list) {
		this.list = list;
	}

	@Override
	public void setFields(Operation operation) {
		try {
			// On failure a warning is logged and the previous fields stay in place.
			this.fields = operation.setFields(responseOperation, this.isIgnoreVisibleForSort());
		} catch (Exception e) {
			MdLog.logWarning(LOG, "no fields - ignore message", e);
		}
	}

	public void updateOrPutFields(Operation operation) {
		// Update existing fields, add missing ones
		Map<String, Field> operationFields = operation.setFields(responseOperation);
		for (String key : operationFields.keySet()) {
			Field field = this.getFieldsField(key);
			if (field != null) {
				field.setValue(operationFields.get(key).getValue());
			} else {
				this.putField(key, new Field(operationFields.get(key)));
			}
		}
	}

	@Override
	public boolean isOk(int lowestOkMsgCode) {
		// Codes up to lowestOkMsgCode pass and codes above 29 fail. In between, the response's
		// control value decides: null, DONE, CLOSE or REFRESH pass, anything else fails. For
		// example, with lowestOkMsgCode 9 and highest code 15, control DONE gives true. A response
		// operation must be set.
		if (this.getResponseOperation().getHighestMsgCode() <= lowestOkMsgCode) {
			return true;
		} else if (this.getResponseOperation().getHighestMsgCode() > 29) {
			return false;
		} else {
			String controlFieldValue = this.getResponseOperation().getControlFieldValue();
			if (controlFieldValue != null && !controlFieldValue.equals("DONE")
					&& !controlFieldValue.equals("CLOSE")
					&& !controlFieldValue.equals("REFRESH")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isOk(String validControlFieldValue) {
		// Negative codes pass and codes above 29 fail. In between, only the exact
		// validControlFieldValue passes, so a null control value fails.
		if (this.getResponseOperation().getHighestMsgCode() < 0) {
			return true;
		} else if (this.getResponseOperation().getHighestMsgCode() > 29) {
			return false;
		} else {
			String controlFieldValue = this.getResponseOperation().getControlFieldValue();
			if (validControlFieldValue.equals(controlFieldValue)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isOk() {
		// Works like isOk(int), except that only negative codes pass outright.
		if (this.getResponseOperation().getHighestMsgCode() < 0) {
			return true;
		} else if (this.getResponseOperation().getHighestMsgCode() > 29) {
			return false;
		} else {
			String controlFieldValue = this.getResponseOperation().getControlFieldValue();
			if (controlFieldValue != null && !controlFieldValue.equals("DONE")
					&& !controlFieldValue.equals("CLOSE")
					&& !controlFieldValue.equals("REFRESH")) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void fillImportantScreenFields(IModel listObject) {

	}

	@Override
	public void showMessages() {
		responseOperation.showMessages();
	}

	@Override
	public String getErrorMessage() {
		if (responseOperation != null) {
			return responseOperation.getErrorMessage();
		}
		return "";
	}

	@Override
	public void removeErrorMessage() {
		if (responseOperation != null) {
			responseOperation.removeErrorMessage(this.getSessionId());
		}
	}

	@Override
	public Color getErrorColor() {
		// Above 29 gives red, 20 to 29 yellow, 10 to 19 green and 0 to 9 the widget background.
		// Negative values are red as well, including the -1 returned when no response is set.
		int highestSeverity = getHighestSeverity();
		if (highestSeverity > 29) {
			return SWTResourceManager.getColor(SWT.COLOR_RED);
		}
		else if (highestSeverity > 19) {
			return SWTResourceManager.getColor(SWT.COLOR_YELLOW);
		}
		else if (highestSeverity > 9) {
			return SWTResourceManager.getColor(SWT.COLOR_GREEN);
		}
		else if (highestSeverity >= 0) {
			return SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND);
		}
		else {
			return SWTResourceManager.getColor(SWT.COLOR_RED);
		}
	}

	@Override
	public int getHighestSeverity() {
		if (responseOperation != null) {
			return responseOperation.getHighestSeverity();
		}
		return -1;
	}

	@Override
	public IModel getTriggerObject() {
		return triggerObject;
	}

	@Override
	public void setTriggerObject(IModel triggerObject) {
		this.triggerObject = triggerObject;
	}

	@Override
	public boolean hasContentAssist() {
		return hasContentAssist;
	}

	@Override
	public void setHasContentAssist(boolean hasContentAssist) {
		this.hasContentAssist = hasContentAssist;
	}

	@Override
	public void fillNullFieldValues(IModel modelObject) {
		// For blank child objects
		// Add all fields of modelObject that are missing here
		if (modelObject != null && !modelObject.getFields().values().isEmpty()) {
			// Adds copies of the fields missing here and leaves existing values untouched.
			Collection<Field> modelObjectFields = modelObject.getFields().values();
			for (Field modelObjectField : modelObjectFields) {
				Field field = this.getFieldsField(modelObjectField.getId());
				if (field == null) {
					this.putField(new Field(modelObjectField));
				}
			}
		}
	}

	@Override
	public void fillFieldValues(IModel modelObject) {
		// For blank child objects
		// Fill all editable fields with values defined in dependent object
		if (modelObject != null && !modelObject.getFields().values().isEmpty()) {
			// Overwrites every editable field here with modelObject's value under the same name,
			// whether or not modelObject has such a field; fields that are not editable keep their
			// values.
			Collection<Field> fields = this.getFields().values();
			for (Field field : fields) {
				if (field.canEdit()) {
					field.setValue(modelObject.getFieldValue(field.getId()));
				}
			}
		}
	}

	@Override
	public void copyFieldsFrom(IModel parent, String fieldNames[]) {
		for (int i = 0; i < fieldNames.length; i++) {
			if (parent.getFieldsField(fieldNames[i]) != null) {
				// Names missing in parent are skipped; present ones are copied and replace this
				// model's field of that name.
				this.getFields().put(fieldNames[i], new Field(parent.getFieldsField(fieldNames[i])));
			}
		}
	}

	@Override
	public void removeFields(String... fieldsToRemove) {
		for (int i = 0; i < fieldsToRemove.length; i++) {
			this.getFields().remove(fieldsToRemove[i]);
		}
	}

	public Map<String, String> getSavedFields() {
		if (savedFields == null) {
			savedFields = new HashMap<>();
		}
		return savedFields;
	}

	@Override
	public void prepareForCA(String fieldName) {

	}

	@Override
	public void switchBackAfterCA(String fieldName) {

	}

	@Override
	public void setUsedFunction(String function) {

	}

	public String getUsedFunction() {
		return usedFunction;
	}


	@Override
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName) {
		return null;
	}

	@Override
	public void setContentAssistStart(String contentAssistStart) {
		this.contentAssistStart = contentAssistStart;
	}

	@Override
	public Operation createContentAssistOperation(IModel model) {
		return null;
	}

	public Operation getNextRequestOperation() {
		// Returns whatever setNextOutOperation stored; nothing in this class sets it otherwise.
		return nextOutOperation;
	}


	public void setNextOutOperation(Operation nextOutOperation) {
		this.nextOutOperation = nextOutOperation;
	}

	@Override
	public void removeField(String fieldNameToRemove) {
		this.getFields().remove(fieldNameToRemove);
	}

	@Override
	public boolean hasMoreObjectsInModel() {
		return moreObjectsInModel;
	}

	@Override
	public void setMoreObjectsInModel(boolean moreObjectsInModel) {
		this.moreObjectsInModel = moreObjectsInModel;
	}

	@Override
	public boolean hasMoreObjectsOnServer() {
		return moreObjectsOnServer;
	}

	@Override
	public void setMoreObjectsOnServer(boolean moreObjectsOnServer) {
		this.moreObjectsOnServer = moreObjectsOnServer;
	}

	@Override
	public boolean hasMoreObjectsToLoad() {
		// True when more objects are waiting either in the model or on the server.
		if (hasMoreObjectsInModel() || hasMoreObjectsOnServer()) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void setHasGrid(boolean hasGrid) {
		this.hasGrid = hasGrid;
	}

	@Override
	public boolean hasGrid() {
		return hasGrid;
	}

	@Override
	public Object getEditorFields() {
		return editorFields;
	}

	@Override
	public void setEditorFields(Object editorFields) {
		this.editorFields = editorFields;
	}

	@Override
	public Object getObjectStore() {
		return objectStore;
	}

	@Override
	public void setObjectStore(Object objectStore) {
		this.objectStore = objectStore;
	}

	@Override
	public boolean isOpenInNewTab() {
		return openInNewTab;
	}

	@Override
	public void setOpenInNewTab(boolean openInNewTab) {
		this.openInNewTab = openInNewTab;
	}

	@Override
	public String getEditorId() {
		return editorId;
	}

	@Override
	public void setEditorId(String editorId) {
		this.editorId = editorId;
	}

	@Override
	public void setProgress(boolean progress) {
		this.progress = progress;
	}

	@Override
	public boolean inProgress() {
		return progress;
	}

	@Override
	public void setFirstAllRow(boolean hasFirstAllRow) {
		this.hasFirstAllRow = hasFirstAllRow;
	}

	@Override
	public boolean hasFirstAllRow() {
		return hasFirstAllRow;
	}

	@Override
	public Set<String> getDisabledActionIds() {
		if (disabledActionIds == null) {
			disabledActionIds = new HashSet<>();
		}
		return disabledActionIds;
	}

	@Override
	public void prepareForListFunction() {

	}

	@Override
	public boolean filterExpanded() {
		if (responseOperation != null) {
			// Reads the expand state of the response's SCREEN container; false when any part is
			// missing.
			Container container = responseOperation.getContainer("SCREEN");
			if(container != null){
				Expand expand = container.getExpand();
				if(expand != null){
					return expand.isValue();
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasRequestCode(String requestcode) {
		if (responseOperation != null) {
			// Asks the REQUESTCODELIST container of the response, whereas isAllowedTo checks the
			// stored requestCodes set.
			Container container = responseOperation.getContainer("REQUESTCODELIST");
			if (container != null) {
				return container.hasRequestCode(requestcode);
			}
		}
		return false;
	}

	@Override
	public boolean checkImageAndTooltipOk(String fieldId) {
		return true;
	}

	@Override
	public String getDesiredGridId() {
		return null;
	}

	@Override
	public void saveFields() {

	}

	@Override
	public void recoverFields() {

	}

	@Override
	public List<Key> fillKeys(Container container) {
		return null;
	}

	@Override
	public List<Key> getKeys(IModel triggerObject) {
		return null;
	}

	@Override
	public Map<String, String> getContentAssistFillFields() {
		return null;
	}
	@Override
	public void attachEditorFieldMappings() {
	}



	@Override
	public void attachEditorContentAssistMappings() {
	}

	@Override
	public String getDDLValue(String ddlFieldName) {
		return null;
	}

	@Override
	public SelectItemData getDdl(String fieldName) {
		return null;
	}

	@Override
	public Map<String, Field> getFieldsForEachRowModel(){
		return null;
	}

	@Override
	public void populateWithCustomField(IModel modelObject) {

	}

	@Override
	public boolean changed() {
		return false;
	}

	@Override
	public int getTotalLoadedObjects() {
		return totalLoadedObjects;
	}

	@Override
	public void setTotalLoadedObjects(int totalLoadedObjects) {
		this.totalLoadedObjects = totalLoadedObjects;
	}

	@Override
	public boolean isGridFieldsVis() {
		return this.gridFieldsVis;
	}

	public boolean isIgnoreVisibleForSort() {
		return ignoreVisibleForSort;
	}

	public void setIgnoreVisibleForSort(boolean ignoreVisibleForSort) {
		this.ignoreVisibleForSort = ignoreVisibleForSort;
	}


	@Override
	public Map<String, String> getFilterFields() {
		return filterFields;
	}


	@Override
	public void setFilterFields(Map<String, String> filterFields) {
		this.filterFields = filterFields;
	}


	@Override
	public String getSelectedFilterName() {
		return selectedFilterName;
	}


	@Override
	public void setSelectedFilterName(String selectedFilterName) {
		this.selectedFilterName = selectedFilterName;
	}
	
	@Override
	public UUID getUuid() {
		return uuid;
	}
	
	@Override
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

}
