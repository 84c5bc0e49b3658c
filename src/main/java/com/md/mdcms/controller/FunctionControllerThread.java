/*
 * Fetches function metadata from a middleware backend and keeps it both in MdStore and as
 * serialized files in a "load" folder under MDCMS_FOLDER_PATH_PERM. The constructor runs the whole
 * job synchronously. run opens a session through a first repository and falls back to a second
 * one, then calls the loaders in a fixed order. getFunctions must run first because
 * getFunctionDetails reads the list it stores, and loadDdls reads the detail map that
 * getFunctionDetails fills. All requests share the sessionId field. The fallback path does not
 * call loadDdls.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdFileUtil;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DummyObject;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FunctionDetail;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.ItemDescription;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.Row;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunctionControllerThread implements MdConstants {

	private Logger LOG = LogManager.getLogger(FunctionControllerThread.class);
	
	private final static String SERVER1 = "server1.example";
	private final static String SERVER2 = "server2.example";
	private final static String SERVER3 = "server3.example";
	private final static String SERVER4 = "192.168.3.100";
	private final static String SERVER5 = "10.192.39.10";   
	                                                        
	private final static String PW1 = "cmVuMjJ1";
	private final static String PW2 = "VGl0dGVuNjZ1";
	private final static String PW3 = "cmVuMjJ1";
    private final static String PW4 = "cmVuMjJ1";
    
	/**
	 * Set by run once a session is open; every middleware request made by the loaders uses it.
	 */
	private Integer sessionId;

	private String environment = "T86";
	private String type;
	private String wrkflw;
	
	public FunctionControllerThread(String type, String wrkflw) {
		this.type = type;
		this.wrkflw = wrkflw;
		run();
	}

	public void run() {

		long startTime = System.currentTimeMillis(); // get Start Time

		MdLog.logInfo("Thread startet");

		// A new instance still has no session here, so the constructor's call always takes this
		// branch; a later call to run reuses the stored session through loadFunctions.
		if (this.sessionId == null) {

			Repository rep = new Repository("LOADUSR", PW1, SERVER5, 0, environment, "FunctionLoad", null, 0, false, true, "22", "false", "true", "false", null);
			Repository rep2 = new Repository("loaduser2", PW1, "loadhost.example", 0, "R", "csFunctionLoad", null, 0, false, true, "22", "false", "true", "false", null);

			// create connection Object and establish Connection
			ConnectionLoaderController.establishConnection(rep, false, true);

			if (rep.hasValidSessionId()) {
				
				this.sessionId = rep.getSessionId();

                getFunctions();
                getFunctionDetails();
                loadDdls();
				MdLog.logInfo("Thread ended successfully");
				ConnectionLoaderController.closeSession(this.sessionId, false);
			} else {
				// Reached when the first connection yields no valid session; the second
				// repository's session counts as usable only if its id is positive.
				ConnectionLoaderController.establishConnection(rep2, false, true);
				if (rep2.getSessionId().intValue() > 0) {
					this.sessionId = rep2.getSessionId();

	                getFunctions();
	                getFunctionDetails();
	                MdLog.logInfo("Thread ended successfully");
	                ConnectionLoaderController.closeSession(this.sessionId, false);
				} else {
					MdLog.logInfo("Thread ended not successfully");
				}
			}
		} else {
			loadFunctions();
		}
		
		long endTime = System.currentTimeMillis();

		long timeTotal = endTime - startTime;

		MdLog.logInfo("Time total in ms: " + timeTotal);
		MdLog.logInfo("Time total in seconds: " + timeTotal / 1000);

		MdLog.logInfo("Thread ended successfully");
	}

	private void loadFunctions() {

		getFunctions();
		getFunctionDetails();
		loadDdls();
	}

	/**
	 * Loads the list of functions and stores it in the {@link MdStore}
	 */
	private void getFunctions() {

		Operation outOperation = new Operation();

		Container container = new Container();
		container.setType("GLOBAL");
		container.getFields().add(FIELD_LANGID);
		container.getFields().add(new Field("FUNCTION", "A.FUN.LST"));
		outOperation.add(container);

		// KEYLIST is only sent for LIC or workflow loads. WRKFLW=true is added whenever the
		// container exists, so type "LIC" with wrkflw "false" still sends LIBNAM, APPLIC and
		// WRKFLW=true.
		if(this.type.equals("LIC") || this.wrkflw.equals("true")) {
			container = new Container("KEYLIST");
			if(this.type.equals("LIC")) {
				container.addKey("LIBNAM", "MDREPLICT");
				container.addKey("APPLIC", "LIC");
			}
			container.addKey("WRKFLW", "true");
			outOperation.add(container);
		}

		Operation inOperation = ConnectionLoaderController.runMiddleware(new DummyObject(sessionId), Operation.class, outOperation, "A.FUN_LST_");
		// Saves the raw response to load/A.FUN.LIST.mdcms before it is cached, so the file and the
		// cached list hold the same object.
		MdFileUtil.storeObject(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + "load", "A.FUN.LIST.mdcms", inOperation);
		MdStore.setFunctionList(inOperation);
		MdLog.logInfo("A.FUN.LST set");
	}

	/**
	 * Sends one detail request per function row, reusing a single request whose MDFUN key is
	 * overwritten on each pass. Each result becomes a FunctionDetail that is both saved to a file
	 * and cached.
	 */
	public void getFunctionDetails() {

		// Needs getFunctions to have run: the rows come from the first grid of the stored list's
		// SCREEN container.
		List<Row> rows = MdStore.getFunctionList().getContainer("SCREEN").getGrids().get(0).getRows().getRows();
		String mdfun;
		FunctionDetail functionDetail;

		Operation outOperation = new Operation();

		Container globalContainer = new Container("GLOBAL");

		globalContainer.add(FIELD_LANGID);

		globalContainer.addField("FUNCTION", "A.FUN.DET");
		outOperation.add(globalContainer);

		Container keyContainer = new Container("KEYLIST");
		if(this.type.equals("LIC")) {
			keyContainer.addKey("LIBNAM", "MDREPLICT");
			keyContainer.addKey("APPLIC", "LIC");
		}
		keyContainer.addKey("MDFUN", "");
		outOperation.add(keyContainer);

		Operation inOperation;
		for (Row row : rows) {

			mdfun = row.getRowItem("MDFUN").getValue();

			// skip Java functions
			if (mdfun.startsWith("J.")) {
				continue;
			}

			functionDetail = null;
			functionDetail = new FunctionDetail();

			// Because outOperation and keyContainer are shared, this overwrite is what retargets
			// the same request to the current function.
			keyContainer.setKeyValue("MDFUN", mdfun);

			inOperation = ConnectionLoaderController.runMiddleware(new DummyObject(sessionId), Operation.class, outOperation, mdfun + "_");

			functionDetail.setOperation(inOperation);
			functionDetail.generateDetails();
			
			try {
				// One file per function, load/<mdfun>.mdcms. A write failure is only logged, and
				// the detail is still cached below.
				File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load" + File.separator +  mdfun + ".mdcms");
				FileOutputStream fos = new FileOutputStream(new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "load" + File.separator +  mdfun + ".mdcms"));

				ObjectOutputStream oos = new ObjectOutputStream(fos);

				oos.writeObject(functionDetail);
				oos.flush();
				oos.close();

				fos.flush();
				fos.close();

			} catch (Exception e) {
				MdLog.logError(e);
			}
			MdStore.putFunctionDetail(mdfun, functionDetail);
			MdLog.logInfo(mdfun + " set");

		}
	}

	/**
	 * Requests a dropdown list for each field whose type is "L" in any cached function detail. A
	 * field that occurs in several functions is requested again each time, and its file is
	 * rewritten.
	 */
	private void loadDdls() {

		Collection<FunctionDetail> functionDetails = MdStore.getFunctionDetailMapValues();
		List<ItemDescription> sortedItemDescription;
		for (FunctionDetail functionDetail : functionDetails) {

			sortedItemDescription = functionDetail.getSortedItemDescription();
			for (ItemDescription itemDescription : sortedItemDescription) {

				if ("L".equals(itemDescription.getFLDTYP())) {
					createDdl(itemDescription.getFLDNAM());
				}
			}
		}
	}
	
	/**
	 * Serializable holder that pairs a field name with its dropdown data.
	 */
	private static class DdlData implements Serializable {
		private static final long serialVersionUID = 1L;

		String fieldName;
		SelectItemData selectItemData;

		public DdlData(String fieldName, SelectItemData selectItemData) {
			this.fieldName = fieldName;
			this.selectItemData = selectItemData;
		}
	}

	/**
	 * Runs a GETDDLIST request with the field name as REQUESTCODE. Data is written only when the
	 * response has a DROPDOWNLIST and no MESSAGELIST; if neither is present, nothing is logged or
	 * written.
	 */
	private void createDdl(String fieldName) {

		SelectItemData selectItemData = null;
		Container container = new Container();
		container.setType("GLOBAL");
		container.getFields().add(FIELD_LANGID);
		container.getFields().add(new Field("FUNCTION", "GETDDLIST"));
		container.getFields().add(new Field("REQUESTCODE", fieldName));

		Operation operation = new Operation();
		operation.getContainers().add(container);

		Operation inOperation = ConnectionLoaderController.runMiddleware(new DummyObject(sessionId), Operation.class, operation, fieldName + "_");
		
		// A MESSAGELIST counts as failure: each message is logged as an error and the method
		// returns before any dropdown data is built.
		container = inOperation.getContainer("MESSAGELIST");
		if (container != null) {
			List<Item> items = container.getArray().getArrayItems();
			for (Item item : items) {
				MdLog.logError("GETDDLIST Error: " + item.getValue(), new Exception("DDL " + fieldName));
			}

			return;
		}

		container = inOperation.getContainer("DROPDOWNLIST");
		if (container != null) {
			List<Item> items = container.getArray().getArrayItems();

			String view = container.getArray().getView();

			List<String> ddlStringValues = new ArrayList<String>();
			// ddlValues, ddlStringValues and ddlCodes are filled in step, so index i in each
			// refers to the i-th returned item.
			String[] ddlValues = new String[items.size()];
			List<String> ddlCodes = new ArrayList<String>();

			int count = 0;

			HashMap<String, SelectItem> selectItems = new HashMap<String, SelectItem>();
			SelectItem selectItem;
			for (Item item : items) {

				selectItem = new SelectItem(item.getCode(), item.getValue());
				selectItem.setView(view);
				// Keyed by code, so a repeated code replaces the earlier SelectItem, while the
				// three lists keep both entries.
				selectItems.put(item.getCode(), selectItem);

				ddlValues[count] = selectItem.getDdlValue();

				ddlStringValues.add(selectItem.getDdlValue());
				ddlCodes.add(item.getCode());

				count++;
			}

			selectItemData = new SelectItemData();
			// Boolean.parseBoolean gives true only for "true" in any letter case; null or any
			// other text disables custom values.
			selectItemData.setWithCustomValue(Boolean.parseBoolean(container.getArray().getCustomValue()));
			selectItemData.setSelectItems(selectItems);
			selectItemData.setDdlStringValues(ddlStringValues);
			selectItemData.setDdlValues(ddlValues);
			selectItemData.setDdlCodes(ddlCodes);
			
			DdlData ddlData = new DdlData(fieldName, selectItemData);
			
			try {
				File file;
			
				// Saved as load/DDL_<fieldName>.mdcms; as with function details, a write failure
				// is only logged.
				file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + "load" + File.separator + "DDL_" + fieldName + ".mdcms");
				MdLog.logInfo("Out File = " + file.getAbsoluteFile());
				
				FileOutputStream fos = new FileOutputStream(new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + "load" + File.separator + "DDL_" + fieldName + ".mdcms"));

				ObjectOutputStream oos = new ObjectOutputStream(fos);

				oos.writeObject(selectItemData);
				oos.flush();
				oos.close();

				fos.flush();
				fos.close();

			} catch (Exception e) {
				MdLog.logError(e);
			}
		}
	}

}
