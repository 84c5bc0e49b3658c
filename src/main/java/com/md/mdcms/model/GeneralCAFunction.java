/*
 * A tree object that builds the request Operation for content assist on the list function
 * "S.SQLB.LST". It adds a GLOBAL container carrying the function and language ID, and a KEYLIST
 * container with the keys from getKeys plus one grid of numbered key rows read from the model. The
 * function's key names, grid ID and maximum row count come from MdStore.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdStore;
import com.md.mdcms.exception.UserException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GeneralCAFunction extends TreeObject{
    
    protected static Logger LOG  = LogManager.getLogger(GeneralCAFunction.class);
	
	private static final long serialVersionUID = 2263338000904138223L;
	public static final String LIST_FUNCTION   = "S.SQLB.LST";
	public static List<String> MODEL_PROPERTY        = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_properties();
	public static List<String>  KEY_PROPERTY        = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	public static List<String>  SHOW_PROPERTY       = MdStore.getFunctionDetail(LIST_FUNCTION).getModel_keys();
	/**
	 * A fixed list of five field constants.
	 */
	public static List<String> CONTENT_LABEL_PROPERTY = Arrays.asList(new String[] {FIELD_MDAGP,FIELD_MDLVL,FIELD_MDRFP,FIELD_MDUSER,FIELD_MHDSC});

	@Override
	public Operation createContentAssistOperation(IModel model) {
		Operation operation=new Operation();
		// The variable is reused for the KEYLIST container below; the GLOBAL one stays in the
		// operation because it is added first.
		Container container = new Container(GLOBAL);

		try {
			String function = LIST_FUNCTION;
			container.setFunction(function);
			container.add(FIELD_LANGID);
			operation.add(container);
				
			container = new Container(KEYLIST);
			container.add(getKeys(model, function));
			operation.add(container);
			
			List<String> keynams = MdStore.getKEYNAMSFor(function);
			String keygrd=MdStore.getKEYGRDFor(function);
			int keymax = MdStore.getKEYMAXFor(function);

			Rows rows = new Rows();
			Row row;
			boolean addRow = true;
			container.setGrids(null);
			// a row is only sent when every key of that row has a value
			for (int rowcount = 0; rowcount < keymax; rowcount++) {
				row = new Row(rowcount);
				// ROWNR counts from 1 while the field suffix counts from 0. With key names A and
				// B, row 0 reads A0 and B0 and is sent with ROWNR "1".
				row.add(new Item(FIELD_ROWNR, Integer
						.toString(rowcount + 1)));
				addRow = true;
				for (String keynam : keynams) {
					if (model.getFieldValue(keynam + rowcount) != null
							&& !model.getFieldValue(keynam + rowcount).equals(
									"")) {
						row.add(model.getFieldsField(keynam + rowcount)
											.asFieldItem());
					} else {
						addRow = false;
					}
				}
				if (addRow)
					rows.add(row);
				row = null;
			}
			// The grid is added even when no row qualifies, in which case it carries an empty
			// Rows.
			Grid grid = new Grid(keygrd);
			grid.setRows(rows);
			container.add(grid);
			return operation;
		} catch (UserException e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}

	
	
}
