/*
 * Maps short view ids to ViewDefinition records that pair a display title with a model class name
 * and a view class name, plus an optional field map. The table is filled once in a static
 * initializer. getInstance returns a lazily created singleton, but every instance reads the same
 * static map through getViewDefinitionFor.
 */
package com.md.mdcms;

import com.md.mdcms.model.CPYFInformation;
import com.md.mdcms.model.CopybookUsed;
import com.md.mdcms.model.Exporters;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FieldsInFile;
import com.md.mdcms.model.FilesUsed;
import com.md.mdcms.model.Importers;
import com.md.mdcms.model.JoinFieldsInFile;
import com.md.mdcms.model.JournalAnalysis;
import com.md.mdcms.model.KeyInFile;
import com.md.mdcms.model.MdxrefSource;
import com.md.mdcms.model.ModuleUsed;
import com.md.mdcms.model.ObjectCalledByObject;
import com.md.mdcms.model.ObjectCallingObject;
import com.md.mdcms.model.ObjectUsingFile;
import com.md.mdcms.model.ObjectUsingModule;
import com.md.mdcms.model.Procedure;
import com.md.mdcms.model.ProgramUsingSource;

import java.util.HashMap;
import java.util.Map;

public class MdViewConfiguration implements MdConstants {

	private static MdViewConfiguration instance;

	/**
	 * Written only during class initialization, which the JVM completes before any thread can call
	 * getViewDefinitionFor, so later reads see the full table.
	 */
	private static Map<String, ViewDefinition> viewDefinitions = new HashMap<>();

	static {
		// Model classes are given through getName, so renaming one updates its entry; view classes
		// are plain strings, which the compiler does not check.
		viewDefinitions.put("FILOLST",
				new ViewDefinition("Objects Using File View", ObjectUsingFile.class.getName(), "com.md.mdcms.views.MdObjectsUsingFileView"));
		viewDefinitions.put("FLDLST",
				new ViewDefinition("Fields in file view", FieldsInFile.class.getName(), "com.md.mdcms.views.MdFieldsInFileView"));
		viewDefinitions.put("KEYLST", new ViewDefinition("Keys in file view", KeyInFile.class.getName(), "com.md.mdcms.views.MdKeysInFileView"));
		viewDefinitions.put("FJNFLST",
				new ViewDefinition("Join Fields in File View", JoinFieldsInFile.class.getName(), "com.md.mdcms.views.MdJoinFieldsInFileView"));
		viewDefinitions.put("OVRLST",
				new ViewDefinition("CPYF/OVRDBF Information view", CPYFInformation.class.getName(), "com.md.mdcms.views.MdCPYFInformationView"));
		viewDefinitions.put("JRNALST",
				new ViewDefinition("Journal Analysis view", JournalAnalysis.class.getName(), "com.md.mdcms.views.MdJournalAnalysisView"));
		viewDefinitions.put("OBJFLST", new ViewDefinition("Files used view", FilesUsed.class.getName(), "com.md.mdcms.views.MdFilesUsedView"));
		viewDefinitions.put("OOBJLST",
				new ViewDefinition("Objects calling objects view", ObjectCallingObject.class.getName(), "com.md.mdcms.views.MdObjectCallingObjectsView"));
		viewDefinitions.put("OBJOLST",
				new ViewDefinition("Objects called by objects view", ObjectCalledByObject.class.getName(), "com.md.mdcms.views.MdObjectsCalledByObjectView"));
		viewDefinitions.put("OBJCLST",
				new ViewDefinition("Copybooks Used View", CopybookUsed.class.getName(), "com.md.mdcms.views.MdCopybooksUsedView"));
		// The field map pins PRCUSG to a value; OBJPLST and OBJPLSTI share the Procedure model and
		// MdProcedureView and differ only by EXP versus IMP.
		Map<String, Field> fields = new HashMap<>();
		fields.put("PRCUSG", new Field("PRCUSG", "EXP"));
		viewDefinitions.put("OBJPLST",
				new ViewDefinition("Exported procedures View", Procedure.class.getName(), "com.md.mdcms.views.MdProcedureView", fields));
		// A new map is made rather than reusing the first one, so the exported and imported
		// definitions are not given the same map object.
		fields = new HashMap<>();
		fields.put("PRCUSG", new Field("PRCUSG", "IMP"));
		viewDefinitions.put("OBJPLSTI",
				new ViewDefinition("Imported procedures View", Procedure.class.getName(), "com.md.mdcms.views.MdProcedureView", fields));
		viewDefinitions.put("OBJMLST",
				new ViewDefinition("Modules used View", ModuleUsed.class.getName(), "com.md.mdcms.views.MdModulesUsedView"));
		viewDefinitions.put("MODOLST",
				new ViewDefinition("Objects using modules View", ObjectUsingModule.class.getName(), "com.md.mdcms.views.MdObjectsUsingModuleView"));
		viewDefinitions.put("PRCOLST", new ViewDefinition("Exporters View", Exporters.class.getName(), "com.md.mdcms.views.MdExportersView"));
		viewDefinitions.put("PRCILST", new ViewDefinition("Importers View", Importers.class.getName(), "com.md.mdcms.views.MdImportersView"));
		viewDefinitions.put("SRCOLST",
				new ViewDefinition("Programs Using Source View", ProgramUsingSource.class.getName(), "com.md.mdcms.views.MdProgramsUsingSourceView"));
		viewDefinitions
				.put("SRCSLST", new ViewDefinition("MDXREF Source View", MdxrefSource.class.getName(), "com.md.mdcms.views.MdXrefSourceView"));
	}

	/**
	 * Creates the instance on the first call; it carries no state of its own.
	 */
	public static synchronized MdViewConfiguration getInstance() {
		if (instance == null) {
			synchronized (MdViewConfiguration.class) {
				if (instance == null) {
					instance = new MdViewConfiguration();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns null for an id not in the table, for example a lowercase filolst, since HashMap keys
	 * match exactly.
	 */
	public ViewDefinition getViewDefinitionFor(String id) {
		return viewDefinitions.get(id);
	}

}
