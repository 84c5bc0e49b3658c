/*
 * Model whose list function differs from its detail function, while all property lists come from
 * the detail function. Every new instance receives the shared mapping of OBJLIB, OBJNAM and OBJTYP
 * to the USR* field names through an instance initializer.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Procedure extends Model {

		private static final long serialVersionUID = 9049194966458451648L;
		public static final String LIST_FUNCTION = "X.OBJP.LST";
		public static final String DETAIL_FUNCTION = "X.OBJS.DET";

		public static List<String> MODEL_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_properties();
		public static List<String> KEY_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
		public static List<String> KEY_NEW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
		public static List<String> SHOW_PROPERTY = MdStore.getFunctionDetail(DETAIL_FUNCTION).getModel_keys();
		
		/**
		 * The reference is final but the map itself stays mutable. An entry added later reaches
		 * only instances created after that.
		 */
		public static final Map<String, List<String>> staticFieldMappings=new HashMap<String, List<String>>();;
		static {
			staticFieldMappings.put("OBJLIB", Arrays.asList("USRLIB"));
			staticFieldMappings.put("OBJNAM", Arrays.asList("USROBJ"));
			staticFieldMappings.put("OBJTYP", Arrays.asList("USRTYP"));
		}
		
		{
			// Runs for each new instance, ahead of any constructor body.
			getFieldMapping().putAll(staticFieldMappings);
		}
		
	
}
