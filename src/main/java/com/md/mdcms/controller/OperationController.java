/*
 * Builds request operations from a model's keys, fields and list, and sends them through
 * ConnectionController.runMiddleware. Each method puts together a GLOBAL container and a KEYLIST
 * container, and most also add a SCREEN container holding the model's fields. Each method stores
 * the reply with setResponseOperation and then calls attachError. processDiagram does this on a
 * new object instead of on the given model. processFunction also repeats its call with PAGEDOWN
 * until the reply reports no more rows.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class OperationController implements MdConstants {
	
	/**
	 * Same as the five-argument form, with no progress monitor.
	 */
	public static void processRequestcode(IModel modelObject, String requestcode, boolean useGlobalContainer) {
		processRequestcode(modelObject, requestcode, useGlobalContainer,false,null);
	}
	
	/**
	 * The model must already hold a reply that has a GLOBAL container. That container is reused
	 * with REQUESTCODE added instead of building a new one, so whatever the last reply put in
	 * GLOBAL is sent again.
	 */
	public static void processRequestcode(IModel modelObject, String requestcode, boolean useGlobalContainer, boolean showProgress, IProgressMonitor monitor) {
		Operation requestOperation = new Operation();
		Container container = modelObject.getResponseOperation().getContainer("GLOBAL");
		container.addField("REQUESTCODE", requestcode);
		requestOperation.add(container);
		container = new Container("KEYLIST");
		container.add(modelObject.getKeys());
		requestOperation.add(container);
		container = new Container("SCREEN");
		container.setFields(modelObject.getFieldList());
		requestOperation.add(container);
		// Every list entry, including the one at index 0, becomes a grid row numbered from 1 in
		// list order.
		if(modelObject.hasGrid()) {
			Grid grid = new Grid(modelObject.getGridId());
			//fill the rows in the grid
			Rows rows = new Rows();
			grid.setRows(rows);
			int rowNr=1;
			for(IModel model:modelObject.getList()) {
				rows.add(model.asRow(rowNr));
				rowNr++;
			}
			container.add(grid);
		}
		Operation responseOperation=null;
		if(showProgress) {
			// Only this path hands the monitor to the middleware call.
			responseOperation = ConnectionController.runMiddleware(modelObject,
					Operation.class, requestOperation, "process "+requestcode+"_MO_",true,monitor,false);
		}else {
			responseOperation = ConnectionController.runMiddleware(modelObject,
					Operation.class, requestOperation, "process "+requestcode+"_MO_");
		}
		modelObject.setResponseOperation(responseOperation);
		modelObject.attachError();
	}

	/**
	 * Builds a fresh GLOBAL container holding the model's detail function, LANGID, REQUESTCODE and
	 * thread. No grid is sent.
	 */
	public static void processRequestcode(IModel modelObject, String requestcode) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", modelObject.getDETAIL_FUNCTION());
		container.add(FIELD_LANGID);
		container.addField("REQUESTCODE", requestcode);
		container.addField("THREAD", modelObject.getThread());
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(modelObject.getKeys());
		operation.add(container);
		container = new Container("SCREEN");
		container.setFields(modelObject.getFieldList());
		operation.add(container);

		Operation inOperation = ConnectionController.runMiddleware(modelObject,
				Operation.class, operation, "process "+requestcode+"_MO_");
		modelObject.setResponseOperation(inOperation);
		modelObject.attachError();
	}

	/**
	 * Repeats the call while the reply says more rows follow. With three pages, three calls go
	 * out: the first reply becomes the result, and the rows of pages two and three are appended to
	 * its SCREEN container. That container's fields are replaced by those of the latest page.
	 */
	public static void processFunction(IModel modelObject, String function) {
		Operation outOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", function);
		container.add(FIELD_LANGID);
		outOperation.add(container);
		container = new Container("KEYLIST");
		container.add(modelObject.getKeys(function));
		outOperation.add(container);
		Operation inOperation = null;
		Operation totalOperation=null;
		boolean moreRows=false;
		do {
			inOperation = ConnectionController.runMiddleware(modelObject,
					Operation.class, outOperation, "process "+function+"_MO_");
			// A reply without SCREEN ends paging and replaces any result merged so far.
			if(inOperation.getContainer("SCREEN")!=null) {
				moreRows=inOperation.hasMoreRows();
				if(totalOperation==null) {
					totalOperation=inOperation;
				}else {
					List<Row> rows = inOperation.getRows();
					if(rows!=null) {
						totalOperation.getContainer("SCREEN").addRows(rows);
					}
					totalOperation.getContainer("SCREEN").setFields(inOperation.getContainer("SCREEN").getFields());
				}
				if(moreRows) {
					// Later calls ask for PAGEDOWN on the thread of the reply just received,
					// reusing the same request operation.
					outOperation.setRequestCode("PAGEDOWN");
					outOperation.setThread(inOperation.getThread());
				}
			}else {
				moreRows=false;
				totalOperation=inOperation;
			}
		}while(moreRows);
		modelObject.setResponseOperation(totalOperation);
		modelObject.attachError();
	}

	/**
	 * Sends the detail function with ACTION ADD. A null special code leaves out REQUESTCODE,
	 * though the call label then contains the text null.
	 */
	public static void cmdSpecial(IModel modelObject, String specialRequestCode) {
		Operation operation = new Operation();
		Container container = new Container("GLOBAL");
		container.addField("FUNCTION", modelObject.getDETAIL_FUNCTION());
		container.addField("ACTION", "ADD");
		if (specialRequestCode != null) {
			container.addField("REQUESTCODE", specialRequestCode);
		}
		container.add(FIELD_LANGID);
		container.addField("THREAD", modelObject.getThread());
		operation.add(container);
		container = new Container("KEYLIST");
		container.add(modelObject.getKeys());
		operation.add(container);
		container = new Container("SCREEN");
		container.setFields(modelObject.getFieldList());
		operation.add(container);
		
		Operation inOperation = ConnectionController.runMiddleware(modelObject,
				Operation.class, operation, "void special_RQ_"+specialRequestCode+"_MO_");
		modelObject.setResponseOperation(inOperation);
		modelObject.attachError();
	}
	
	/**
	 * Sends the list function with ALPHA2 and ALPHA3 and the keys for that function. The reply
	 * goes into a work object that MdUtil.createWorkObject makes from the model's simple class
	 * name, which receives the model's session id. The given model is not given the reply.
	 */
	public static IModel processDiagram(IModel modelObject, String alpha2, String alpha3) {
		Operation requestOperation = new Operation();
		Container container = new Container("GLOBAL");
		container.add(FIELD_LANGID);
		container.addField("FUNCTION", modelObject.getLIST_FUNCTION());
		container.addField("THREAD", modelObject.getThread());
		container.addField("ALPHA2", alpha2);
		container.addField("ALPHA3", alpha3);
		requestOperation.add(container);
		container = new Container("KEYLIST");
		container.add(modelObject.getKeys(modelObject,modelObject.getLIST_FUNCTION()));
		requestOperation.add(container);
		Operation responseOperation = ConnectionController.runMiddleware(modelObject,
				Operation.class, requestOperation, "void process_alpha2_"+alpha2+" alpha3_"+alpha3+"_");
		IModel returnObject = MdUtil.createWorkObject(modelObject.getClass().getSimpleName());
		returnObject.setSessionId(modelObject.getSessionId());
		returnObject.setResponseOperation(responseOperation);
		returnObject.attachError();
		return returnObject;
	}

}
