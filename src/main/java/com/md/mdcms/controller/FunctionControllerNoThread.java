package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FunctionDetail;
import com.md.mdcms.model.ItemDescription;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.views.model.SelectItemData;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/** Initializing data
 * This is the startclass for loading the application data in memory.
 * 
 */
public class FunctionControllerNoThread implements MdConstants{
	
	@SuppressWarnings("unused")
	public FunctionControllerNoThread(String submittedFromClass,boolean forceReload){
		// Neither argument is used; every construction loads synchronously.
		run();
	}
	
	public void run() {
		MdLog.logInfo("Load startet");
		loadFunctions();
		MdLog.logInfo("Load ended successfully");
	}
	
	private void loadFunctions() {
		// The order matters because details are found through the function list, and DDLs through
		// the details.
		getFunctions();
		getFunctionDetails();
		loadDdls();
	}
	/**
	 * extract all function names and triggers to the singleton
	 */
	private void getFunctions(){
		// The list is read only once. A later call does nothing while a list, even an empty one,
		// is stored.
		if (MdStore.getFunctionList() == null  ){
			Operation inOperation=null;
			try {
				ObjectInputStream ois = new ObjectInputStream(MdPlugin.getResourceUrl(
						"res", "A.FUN.LIST.mdcms").openStream());
				inOperation = (Operation) ois.readObject();
				ois.close();
			} catch (Exception e) {
				// A read failure is only logged, and inOperation stays null when it is stored.
				MdLog.logError(e);
			}
			// store in memory
			MdStore.setFunctionList(inOperation);
			MdLog.logInfo("A.FUN.LST set");
		}
	}
	
	/**
	 * Loads all FunctionDetails to the singleton 
	 */
	public void getFunctionDetails(){
		// Assumes the function list is already in the store and its SCREEN container has at least
		// one grid. If getFunctions failed to read the resource, the stored list is null and this
		// line throws.
		List<Row> rows = MdStore.getFunctionList().getContainer("SCREEN").getGrids().get(0).getRows().getRows();
		Operation outOperation = new Operation();
		// add a global container
		Container globalContainer = new Container("GLOBAL");
		globalContainer.add(FIELD_LANGID);
		globalContainer.addField("FUNCTION", "A.FUN.DET");
		outOperation.add(globalContainer);
		// add a KEYLIST Container 
		Container keyContainer = new Container("KEYLIST");
		keyContainer.addKey("MDFUN","");
		outOperation.add(keyContainer);
		for (Row row : rows)
			
		{
			String mdfun = row.getRowItem("MDFUN").getValue();
			// Functions whose name starts with "J." are skipped and get no detail resource read.
			if (!mdfun.startsWith("J.") ){
				// If its not already in the memory then load this now , if its null
				FunctionDetail functionDetail=null ;
				// Only functions not yet in the store are read, so a second load keeps existing
				// details.
				if (MdStore.getFunctionDetail(mdfun)==null){
						try {
							// read the serialized FunctionDetail from the plugin resources
							String pathString= mdfun.concat(".mdcms");
							ObjectInputStream ois = new ObjectInputStream(MdPlugin.getResourceUrl("res", pathString ).openStream());
							functionDetail = (FunctionDetail) ois.readObject();
							ois.close();
						} catch (Exception e) {
							MdLog.logError(e);
						} 
						// store the funcitiodetail map in the singleton and continue for next
						MdStore.putFunctionDetail(mdfun, functionDetail);
						MdLog.logInfo(mdfun + " set");
					}
			}
		}
	}
	
	/**
	 * reads the drop-down list data for all L fields of all function details
	 */
	private void loadDdls() {
		Collection<FunctionDetail> functionDetails = MdStore.getFunctionDetailMapValues();
		for (FunctionDetail functionDetail : functionDetails) {
			List<ItemDescription> itemDescriptions = functionDetail.getSortedItemDescription();
			for (ItemDescription itemDescription : itemDescriptions) {
				if ("L".equals(itemDescription.getFLDTYP())) {
					createDdl(itemDescription.getFLDNAM());
				}
			}
		}
	}
	/**
	 * Dataobject for storing DDL data of a field
	 * Every DDL has a own Instance
	 *
	 */
	private static class DdlData implements Serializable {
		private static final long serialVersionUID = 1L;
		String        fieldName;
		SelectItemData selectItemData;
		public DdlData(String fieldName,SelectItemData selectItemData){
			this.fieldName		 		= fieldName;
			this.selectItemData			= selectItemData;
		}
		


	}
	/**
	 * Reads the serialized selitemdata of the ddl for a field from the plugin resources
	 * @param fieldName ddl for 
	 */
	private void createDdl(String fieldName) {
		// The container and operation built here are never sent or stored.
		Container container = new Container();
		container.setType("GLOBAL");
		container.getFields().add(FIELD_LANGID);
		container.getFields().add(new Field("FUNCTION", "GETDDLIST"));
		container.getFields().add(new Field("REQUESTCODE", fieldName));
		Operation operation = new Operation();
		operation.getContainers().add(container);
		try {
			// The resource name is "DDL_" plus the field name plus ".mdcms", for example
			// "DDL_COUNTRY.mdcms" for field COUNTRY.
			String pathString= "DDL_".concat(fieldName).concat(".mdcms");
			ObjectInputStream objectInputStream = new ObjectInputStream(MdPlugin.getResourceUrl("res", pathString).openStream());
			// The read object lives only in this method and is not stored anywhere.
			SelectItemData selectItemData= (SelectItemData) objectInputStream.readObject();
			objectInputStream.close();
		} catch (Exception e) {
			MdLog.logError(e);
		}
	}
}
