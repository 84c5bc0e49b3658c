/*
 * Loads the acceptance test status list for function C.RFPA.LST. It sends the current list entries
 * in batches of at most FLDSMAX rows and merges the replies into one operation. process then
 * builds a new object of the caller's model class from the merged reply, with fields, headers,
 * request codes and one list entry per reply row. Session id and object store come from the
 * model's trigger object. For RFPAcceptanceTestStatus, a select-all entry is placed first in that
 * list, in the index-0 slot that the sending loop skips. Any failure is logged and yields null.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.exception.UserException;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.RFPAcceptanceTestStatus;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.model.SortedGridObjects;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RFPAcceptanceTestStatusController implements MdConstants{

	public static Logger LOG = LogManager.getLogger(RFPAcceptanceTestStatusController.class);

	/**
	 * Needs a trigger object and a public no-argument constructor on the model's class. Otherwise
	 * the exception is caught and null is returned. A reply without SCREEN still gives an object,
	 * but no fields or list are taken from it.
	 */
	public static IModel process(IModel model, String requestcode) throws UserException {
		try {
			Operation operation = new Operation();
			
			Container container = new Container("GLOBAL");
			String function = "C.RFPA.LST";
			container.setFunction(function);
			container.setAction(model.getAction());
			container.setRequestCode(requestcode);
			container.add(FIELD_LANGID);
			container.addField("THREAD", model.getThread());
			operation.add(container);
			
			container = new Container("SCREEN");
			// SCREEN is added to the operation only just before a call, once any batch grid is in
			// place.
			container.setFields(model.getFieldList());
			
			String fldsgrd = MdStore.getFLDSGRDFor(function);
			int fldsmax = MdStore.getFLDSMAXFor(function);
			int packageCounter = 1;
			int rowCounter = 1;
			int indexCounter = 0;
			List<IModel> models = model.getList();
			int totalModels = models.size();
			Operation totalOutOperation = null;
			if(totalModels>0) {
				while (totalModels > indexCounter) {
					//fill the rows in the grid
					Rows rows = new Rows();
					// Drops the previous batch's grid so that each call carries only its own rows.
					container.setGrids(null);
		
					while (indexCounter < totalModels && rowCounter <= fldsmax) {
						//get the model and fill row values
						IModel mo = models.get(indexCounter);
						// Entry 0 is never sent, and ROWNR keeps the full-list index while row
						// numbers restart at 1. With FLDSMAX 3 and entries 0 to 7, calls carry
						// entries 1–3, 4–6 and 7, each with every field of the entry.
						if (indexCounter > 0) {
							Row row = new Row(rowCounter);
							row.add(new Item("ROWNR", indexCounter+""));
							Collection<Field> modelFields = mo.getFieldCollection();
							for (Field field : modelFields) {
								row.getRowItems().add(field.asFieldItem());
							}
							rows.add(row);
							rowCounter++;
						}
						indexCounter++;
					}
					Grid grid = new Grid(fldsgrd);
					grid.setRows(rows);
					container.add(grid);
					operation.add(container);
					
					Operation outOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "rfpAcceptanceTestStatus_"+packageCounter+"_");
					// Later replies only add their grid rows to the first reply. The rest of their
					// SCREEN content is not merged.
					if (totalOutOperation != null) {
						totalOutOperation.getContainer("SCREEN").getGrid(fldsgrd).getRows().getRows().addAll((outOperation.getContainer("SCREEN").getGrid(fldsgrd).getRows().getRows()));
					}else {
						totalOutOperation = outOperation;
					}
					packageCounter++;
					rowCounter=1;
				
				}
			}else {
				// With an empty list, one call goes out carrying SCREEN without a grid.
				operation.add(container);
				totalOutOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "rfpAcceptanceTestStatus_"+packageCounter+"_");
				
			}
			//copy the sessionId and objectstore
			IModel triggerObject = model.getTriggerObject();
			
			// The result is a new instance of the caller's runtime class, not the caller itself.
			Class<?> targetClass = model.getClass();
			IModel listObject = (IModel) targetClass.newInstance();
			listObject.setResponseOperation(totalOutOperation);
			listObject.setThread(totalOutOperation.getThread());
			listObject.setTriggerObject(triggerObject);
			listObject.setSessionId(triggerObject.getSessionId());
			listObject.setObjectStore(triggerObject.getObjectStore());
			if (totalOutOperation.getContainer("SCREEN") != null) {
				Container screenContainer = totalOutOperation.getContainer("SCREEN");
				Map<String, Field> fields = screenContainer.getFieldMap(function);
				listObject.setFields(fields);
				listObject.attachError();
				// transfer requestcode
				listObject.setRequestCodes(totalOutOperation.getRequestCodes());
				// fill headers
				SortedGridObjects sortedGridObjects = MdUtil.createSortedItemDescriptions(null, screenContainer, function, targetClass, listObject);
				listObject.setHeaders(sortedGridObjects.getSortedHeaders());
				listObject.setList(new Vector<IModel>());
				List<Row> rows = screenContainer.getRows();
				Map<String, Field> fieldsForEachRowModel = null;
				if (rows != null && !(rows.isEmpty())) {
					// Only RFPAcceptanceTestStatus lists get the leading select-all entry, with
					// one field per name in allSelectFieldList, and the MDAGP and MDRFP copies.
					if(targetClass.equals(RFPAcceptanceTestStatus.class)) {
						IModel tempModel1 = (IModel) targetClass.newInstance();
						for(String allSelectField : RFPAcceptanceTestStatus.allSelectFieldList) {
							Field field = new Field(allSelectField,"all","false","true","true","B",1);
							field.setTooltip("select all");
							tempModel1.putField(field);
						}
						listObject.getList().add(tempModel1);
						fieldsForEachRowModel = new LinkedHashMap<String, Field>();
						Field mdagpField = triggerObject.getFieldsField("MDAGP");
						Field mdrfpField = triggerObject.getFieldsField("MDRFP");
						// Copies label, value, type and length from the trigger object's fields,
						// so the trigger must have both. The one map is put into every row model,
						// so all rows share these two Field objects.
						fieldsForEachRowModel.put("MDAGP",new Field("MDAGP",mdagpField.getLabel(),mdagpField.getValue(),"false","false",mdagpField.getType(),mdagpField.getLength()));
						fieldsForEachRowModel.put("MDRFP",new Field("MDRFP",mdrfpField.getLabel(),mdrfpField.getValue(),"false","false",mdrfpField.getType(),mdrfpField.getLength()));
					}
					for (Row row : rows) {
						IModel tempModel = (IModel) targetClass.newInstance();
						if(targetClass.equals(RFPAcceptanceTestStatus.class)) {
							// Row items become fields in header order, with the name ROWSEL passed
							// along as a list.
							tempModel.setFields(row.getSortedItemsMapAsFields(sortedGridObjects,Arrays.asList("ROWSEL")));
						}
						// Every row model shares the list object's request codes, the trigger's
						// session id and the reply's thread.
						tempModel.setRequestCodes(listObject.getRequestCodes());
						tempModel.setSessionId(triggerObject.getSessionId());
						tempModel.setThread(totalOutOperation.getThread());
						if(targetClass.equals(RFPAcceptanceTestStatus.class)) {
							tempModel.getFields().putAll(fieldsForEachRowModel);
						}
						listObject.getList().add(tempModel);
					}
				}
			}
			return listObject;
		} catch (Exception e) {
			LOG.error("Processing acceptance test status list failed", e);
			return null;
		}
	}

	private static boolean isSelected(IModel iModel) {
		for(String key:RFPAcceptanceTestStatus.selectFieldList) {
			Field keyField = iModel.getFieldsField(key);
			if (keyField.canEdit() && keyField.getBooleanValue()) {
				return true;
			}
		}
		return false;
	}
}
