/*
 * Contract for the package's models: a model holds its data as Field objects keyed by field id. It
 * names the server function codes used to list, show and change it, and the field ids that form
 * its keys and visible columns. Because it extends JFace IContentProposal and Eclipse
 * IEditorInput, a model can also act as a content-assist proposal and as editor input. The shown
 * implementations derive their property lists by passing one of their function codes to
 * MdStore.getFunctionDetail.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.views.model.SelectItemData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IEditorInput;

public interface IModel extends IContentProposal, IEditorInput, MdConstants {
	
	public static final int exitCode = 29;
	
	/**
	 * IH and ImportLibrary add fields by putting into the returned map, each time using the
	 * field's own id as the key.
	 */
	public Map<String, Field> getFields();
	/**
	 * Function codes of the server operations for this model; the shown subclasses return static
	 * constants such as C.HSTO.LST, and the same codes serve as lookup keys for
	 * MdStore.getFunctionDetail.
	 */
	public String getLIST_FUNCTION();
	public String getAPPLY_FUNCTION();
	public String getDETAIL_FUNCTION();
	public String getDETAIL_FUNCTION_2();
	public List<String> getREQUEST_FUNCTION();
	public String getDETAIL_ACTION_FUNCTION();
	public String getUPDATE_FUNCTION();
	public String getMERGE_FUNCTION();
	public String getDELETE_FUNCTION();
	public String getADD_FUNCTION();
	public String getREMOVE_FUNCTION();
	public String getRENAME_FUNCTION();
	public String getREFRESH_FUNCTION();
	public String getCONTENT_ASSIST_FUNCTION();
	public String getContentAssistFunction(IModel modelForProposal, String fieldName);
	public Operation createContentAssistOperation(IModel modelForProposal);
	
	/**
	 * Lists of field ids. In the shown subclasses, KEY_PROPERTY and KEY_NEW_PROPERTY come from a
	 * function's model keys and MODEL_PROPERTY from its model properties. SHOW_PROPERTY comes from
	 * either list or is fixed, as in IHObject.
	 */
	public List<String> getSHOW_PROPERTY();
	public List<String> getKEY_PROPERTY();
	public List<String> getKEY_NEW_PROPERTY();
	public List<String> getMODEL_PROPERTY();
	public List<String> getDELETE_PROPERTY();
	/**
	 * Field ids whose values label and describe the model when it is offered as a content-assist
	 * proposal; IFSPath uses MDOBJN for both.
	 */
	public List<String> getCONTENT_LABEL_PROPERTY();
	public List<String> getCONTENT_DESCRIPTION_PROPERTY();
	
	public String[] getSINGLE_FIELDS_FOR_OBJECT();
	public Map<String, List<String>> getOTHER_CONTENT_TO_SET();
	
	public List<Key> getNewKeys();
	public List<Key> getNewKeys(IModel modelForProposal, String fieldName);
	public List<Key> getKeys();
	public List<Key> getKeysFromKeyFieldDescription();
	public List<Key> getKeys(String key);
	public List<Key> getKeys(IModel dataForProposal, String fieldName);
	public List<Key> getKeys(List<String> fieldList);
	public List<Key> getKeys(String fieldName, IModel dataForProposallet, String connectionId);
	/**
	 * Keys joined from several fields; IFSPath's override returns a single MDPATH key built from
	 * RPATH and MDOBJN.
	 */
	public List<Key> getConcatinatedKey(String connectionId);
	public List<Key> getConcatinatedKey();
	public List<Key> getKeys(String[] keys);
	public String getKeysAsString();
	public void setSessionId(Integer sessionID);
	public Integer getSessionId();
	public void setRequestCodes(Set<Item> requestCodes);
	public Set<Item> getRequestCodes();
	public List<Item> getRequestCodesSorted();
	public String getAction();
	
	public String getThread();
	public void setThread(String thread);
	public Collection<Field> getFieldCollection();
	public Set<String> getFieldKeys();
	/**
	 * Looks up a field by id; IH.addTriggerObjectFields treats a null result as an absent field
	 * and skips it.
	 */
	public Field getFieldsField(String fieldId);
	public void setFields(Map<String, Field> fields);
	public Map<String, Item> getHeaders();
	public void setHeaders(Map<String, Item> headers);
	public boolean isAllowedTo(String function);
	public String toString();
	public void fillKeys(IModel dataForProposal);
	public List<Key> getKeys(IModel dataForProposal);
	public List<Key> fillKeys(Container responseModel);
	public String getName();
	public void setModel(IModel model);
	public void orderFields(final Operation response);
	public void fillImportantScreenFields(final IModel model);
	public String contentProposalString();
	public Row asRow(int index);
	public List<String> findMappingField(String fieldName);
	public Map<String, List<String>> getFieldMapping();
	public List<String> getContentAssistConnection();
	public String toSpecialString();
	public List<Item> getHeaderItems();
	public String toDeleteString();

	public String getRequestCodeLabel(String keys);
	public String createTitel();
	public void putFieldsFrom(IModel model);
	public void putFieldsFrom(IModel model, int calledFromActionId);
	public Map<String, Field> getAsFields();
	
	public String getListViewId();
	public String getListViewSecondaryId();
	public void setListView(String listViewId, String listViewSecondaryId);
	boolean compareEqual(IModel model);
	boolean compareEqualKeys(IModel model);
	public boolean isNotInRep();
	public boolean isLocal();
	
	public String getCommitIcon();
	public String getCommitIcon(Integer type);
	public boolean isCommitEnabled(Integer status);
	public String getEditorLabel();
	
	public void setWorkingOperation(Operation runningOperation);
	public Operation getWorkingOperation();
	/**
	 * IHObject overrides this to pass the response on with its own DETAIL_FUNCTION to a
	 * two-argument form in its superclass.
	 */
	public void setResponseOperation(Operation responseOperation);
	public Operation getResponseOperation();
	public Field getField(int responseColumn);
	public Item getHeader(int headerColumn);
	public ImageDescriptor getFileFolderDescriptor();
	public List<IModel> getList(); 
	public void setList(List<IModel> list);
	public void setFields(Operation runningOperation);
	public boolean isOk();
	public boolean isOk(final int headerColumn);
	public boolean isOk(String header);
	public void attachError();
	public void attachError(Operation response);
	public List<Field> getFieldList();
	public Field[] getFieldArray();
	public void showMessages();
	/**
	 * ITreeObject.addTriggerObjectFields, as implemented in IH, reads selected fields from a model
	 * passed in this role and copies them under new ids.
	 */
	public void setTriggerObject(IModel treeObject); 
	public IModel getTriggerObject();
	public boolean hasFilledFilterFields();
	public ExpandModel getExpandModel();
	public void setExpandModel(ExpandModel expand);
	public void transformKeys(boolean toHeader);
	public void transformKeys(List<String[]> contentAssistMapping);
	public String getControlFieldValue();
	public boolean hasOptionList();
	public String getErrorMessage();
	public int getHighestSeverity();
	public Color getErrorColor();
	public boolean hasContentAssist();
	public void fillNullFieldValues(IModel model);
	public void fillFieldValues(IModel modelWithParameters);
	public void setFieldMapping(Map<String, List<String>> fieldMapping);
	public ImageDescriptor getViewDescriptor();
	public ImageDescriptor getFolderDescriptor();
	public boolean isFolder();
	public void prepareForCA(String fieldName);	
	public void switchBackAfterCA(String fieldName);
	/**
	 * Returns the value of the field with this id. IFSPath.createContentAssistConcatStart calls it
	 * on the proposal model and relies on its catch to turn a null value into a null start.
	 */
	public String getFieldValue(String key);
	public String getFieldLabel(String fieldName);
	public int getIntegerFieldValue(String fieldName);
	public boolean equalsFieldValue(String key, String value);
	public boolean isFieldValue(String key);
	public long getLongFieldValue(String fieldName);
	public String getSecondaryId();
	public String getSecondaryIdExtended();
	/**
	 * Builds the prefix that proposal content is appended to. IFSPath trims the field value and
	 * ensures a trailing slash: " /a " becomes "/a/", while "" or "/" becomes "/".
	 */
	public String createContentAssistConcatStart(IModel modelForProposal, String fieldName);
	
	/**
	 * Stores that prefix; IFSPath.getContent prepends it to MDOBJN whenever it is not null.
	 */
	public void setContentAssistStart(String string);
	public void setFieldValue(String key, String value);
	public void setFieldValue(String key, String value, boolean refresh);
	public boolean hasValidSessionId();
	public ImageDescriptor getEditSourceIcon();
	public boolean canEditSource();
	public boolean canViewSource();
	public boolean hasThread();
	public void copyFieldsFrom(IModel fromModel, String[] toFieldIds);
	public void removeFields(String ...keys);
	public void putField(final Field field);
	public void putKeysInto(ITreeObject dstModel);
	public List<Row> getCustomFieldsAsRows();
	public void removeField(String key);
	public void removeAllFieldsExcept(String ...fieldKeys);
	public void setOnlyResponseOperation(Operation requestOperation);
	public void setAllFieldsEditable(String erexEditable);
	public Map<String, Field> copyFields();
	public void addUpdateFields(Map<String, Field> fields);
	public void addUpdateFields(Map<String, Field> fields, String type, String value);
	public void addUpdateFields(Map<String, Field> fields, boolean onlyEditable, String... fieldsToIgnore);
	public List<String> getFunctionPropertyList(String upperCase);
	public boolean hasMoreObjectsInModel();
	public boolean hasMoreObjectsOnServer();
	public void setMoreObjectsOnServer(boolean value);
	public void setMoreObjectsInModel(boolean value);
	public boolean hasMoreObjectsToLoad();
	public void setHasContentAssist(boolean hasContentAssist);
	public Object getEditorFields();
	public void setEditorFields(Object editorFields);
	public void setObjectStore(Object objectStore);
	public Object getObjectStore();
	public void setOpenInNewTab(boolean openInNewTab);
	public boolean isOpenInNewTab();
	public void setEditorId(String editorId);
	public String getEditorId();
	public void fillSyncroFields();
	public void removeErrorMessage();
	public void setHasGrid(boolean hasGrid);
	public boolean hasGrid();
	public String getDesiredGridId();
	public void setProgress(boolean progress);
	public boolean inProgress();
	public String getScreen();
	public String getGridId();
	public int getSortedColumnIndex();
	public void setSortedColumnIndex(String sortedColumn);
	public String getSortedFieldName();
	public void setSortedFieldName(String fieldId);
	public boolean isAscendingSort();
	public void setAscendingSort(boolean ascending);
	public void saveFields();
	public void recoverFields();
	public Map<String, String> getContentAssistFillFields();
	public void setUsedFunction(String function);
	public void setFirstAllRow(boolean firstAllRow);
	public boolean hasFirstAllRow();
	public void putTransformedFilterFields(IModel responseModel, Map<String, List<String>> filterFields);
	public Set<String> getDisabledActionIds();
	public int getTotalLoadedObjects();
	public void setTotalLoadedObjects(int totalLoadedObjects);
	public boolean filterExpanded();
	public boolean hasRequestCode(String key);
	public boolean isGridFieldsVis();
	public void attachEditorFieldMappings();
	public void attachEditorContentAssistMappings();
	public String getDDLValue(String fieldName);
	public SelectItemData getDdl(String dropdownString);
	public void completeOperation(Container currentRequest);
	public Map<String, Field> getFieldsForEachRowModel();
	public void populateWithCustomField(IModel customModel);
	public boolean changed();
	public void prepareForListFunction();
	public boolean checkImageAndTooltipOk(String fieldId);
	public Map<String, String> getFilterFields();
	public void setFilterFields(Map<String, String> filterFields);
	public void setSelectedFilterName(String selectedFilterName);
	public String getSelectedFilterName();
	public UUID getUuid();
	public void setUuid(UUID uuid);
	public String getCaption();
	public ImageDescriptor getLinkIcon();
}
