/*
 * Attaches keyboard content assist to an SWT Text that edits one field in a table cell. A copy of
 * the editor's model is built and tied to the text through a model-change listener. A lookup
 * descriptor is then chosen, either from the field type or from the shared MdStore lookup table;
 * it has the form "ModelName;type". Depending on the assist type and the dialog flag, a proposal
 * provider and an adapter are attached, and the provider and lookup model are stored on the text.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.editors.IMdEditorOld;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Programmer;
import com.md.mdcms.views.contentassist.MdContentProposalAdapter2Old;
import com.md.mdcms.views.contentassist.MdContentProposalProvider;
import com.md.mdcms.views.contentassist.MdObjectProposalAdapter;
import com.md.mdcms.views.listener.MdContentProposalListener;
import com.md.mdcms.views.listener.MdModelChangeListener;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

public class ContentAssistControllerCellEditor implements MdConstants {

	private static Logger LOG = LogManager.getLogger(ContentAssistControllerCellEditor.class);

	/**
	 * Returns true only when a proposal adapter was attached; the dialog flag changes which
	 * descriptors qualify.
	 */
	public static boolean attachContentAssistAdapter(Text text, Field field, IMdEditorOld editor, boolean dialog) {

		IModel editorModel = editor.getViewObject();
		
		IModel modelForProposal = null;
		try {
			// newInstance needs an accessible no-arg constructor; if it fails, modelForProposal
			// stays null and is still handed to the listeners below.
			modelForProposal = editorModel.getClass().newInstance();
			modelForProposal.setModel(editorModel);
			if (editor != null) {
				IMdEditorOld editorOld = editor;
				TableViewer tableViewer = editorOld.getTableViewer();
				if (tableViewer != null) {
					Object editorInput = editorOld.getTableViewer().getInput();
					if (editorInput != null) {
						// Only a Field[] table input is copied into the proposal model; any other
						// input type is left out.
						if (editorInput instanceof Field[]) {
							Field[] editorInputFields = (Field[])editorInput;
							modelForProposal.setEditorFields(editorInputFields);
						}
					}
				}
			}
		} catch (InstantiationException e) {
			MdLog.logError(LOG, e);
		} catch (IllegalAccessException e) {
			MdLog.logError(LOG, e);
		}
		
		Integer sessionId = editorModel.getSessionId();
		
		// One listener, built around the proposal model copy, receives both the modify and the
		// focus events of the text.
		MdModelChangeListener  modelChangeListener = new MdModelChangeListener(modelForProposal);
		text.addModifyListener(modelChangeListener);
		text.addFocusListener(modelChangeListener);
		
		String fieldName = field.getId();
		
		String contentAssistModelString = null;

		// Fields of type "P" skip the lookup table and use the descriptor "Programmer;U".
		if (field.getType().equals("P")) {
			contentAssistModelString = Programmer.class.getSimpleName() + ";" + "U";
		}
		
		if (contentAssistModelString == null) {
			Set<List<String>> keyList = MdStore.lookupList.keySet();
			// Each key is a list of field ids; if several lists contain this id, the last one
			// visited wins, so the set's iteration order decides.
			for (List<String> list : keyList) {
				if (list.contains(fieldName)) {
					contentAssistModelString = MdStore.lookupList.get(list);
				}
			}
		}

		if (contentAssistModelString != null) {
			MdContentProposalListener mdContentProposalListener = new MdContentProposalListener();

			KeyStroke keyStroke;
			try {
				keyStroke = KeyStroke.getInstance("Ctrl+Space");
			} catch (ParseException e) {
				MdLog.logError("Ctrl+Space keystroke error", e);
				keyStroke = KeyStroke.getInstance(SWT.CONTROL);
			}
			mdContentProposalListener.setModelForProposal(modelForProposal);

			// Index 0 is a simple class name resolved under the plugin's model package; index 1 is
			// the assist type.
			String[] contentAssistModelStringSplit = contentAssistModelString.split(";");

			IModel contentAssistModel = null; 
			try {
				contentAssistModel = (Model)Class.forName(MdPlugin.PLUGIN_ID + ".model." + contentAssistModelStringSplit[0]).newInstance();
				contentAssistModel.setSessionId(sessionId);
			} catch (Exception e) {
				MdLog.logError(e);
			}
			
			String type = contentAssistModelStringSplit[1];
			// The assist type is kept on the widget under "catype" even when no adapter is
			// attached below.
			text.setData("catype", type);
			
			text.addKeyListener(mdContentProposalListener);
			
			// "UD" always attaches. In a dialog, assist attaches only when the lookup model class
			// differs from the editor's. Outside a dialog, any type starting with "U" or a
			// differing class attaches. For example, "Programmer;U" in a Programmer editor
			// attaches outside a dialog but not inside one.
			if ("UD".equals(type) || 
				(dialog && !editorModel.getClass().equals(contentAssistModel.getClass())) ||
				(!dialog && (type.startsWith("U") || !editorModel.getClass().equals(contentAssistModel.getClass())))) {

				// The provider starts with no proposals and has filtering turned on.
				MdContentProposalProvider cpp = new MdContentProposalProvider(new String[] {});
				cpp.setFiltering(true);
				
				// "AS400Object" uses the object adapter, which also receives the session id. Names
				// in CONTENT_ASSIST_INSERT_OBJECTS get acceptance style 1 with no filter style.
				// Every other name gets style 2 with filter style 3.
				if ("AS400Object".equals(contentAssistModelStringSplit[0])) {
					MdObjectProposalAdapter cpadapter = new MdObjectProposalAdapter(text, new TextContentAdapter(), cpp, keyStroke, null);
					cpadapter.addContentProposalListener(mdContentProposalListener);
					cpadapter.setProposalAcceptanceStyle(2);
					cpadapter.setFilterStyle(3);
					cpadapter.setSessionId(sessionId);
				} else if (CONTENT_ASSIST_INSERT_OBJECTS.contains(contentAssistModelStringSplit[0])) {
					MdContentProposalAdapter2Old cpadapter = new MdContentProposalAdapter2Old(text, field, editor, new TextContentAdapter(), cpp, keyStroke, null);
					cpadapter.addContentProposalListener(mdContentProposalListener);
					cpadapter.setProposalAcceptanceStyle(1);
				} else {
					MdContentProposalAdapter2Old cpadapter = new MdContentProposalAdapter2Old(text, field, editor, new TextContentAdapter(), cpp, keyStroke, null);
					cpadapter.addContentProposalListener(mdContentProposalListener);
					cpadapter.setProposalAcceptanceStyle(2);
					cpadapter.setFilterStyle(3);
				}
				if ("C".equals(type)) {
				}
				// The provider and the lookup model are stored on the text under the keys
				// "provider" and "model".
				text.setData("provider", cpp);
				text.setData("model", contentAssistModel);

				return true;
			}
		}
		return false;
	}
}
