/*
 * Reacts to a change of selection in a command prompter combo. When the chosen item starts with C
 * or D and the prompter text collected from the dialog's widgets is empty, it copies the dialog
 * fields into the model, runs the special command ATTRCMD on the model, and copies the results
 * back into the dialog.
 */
package com.md.mdcms.dialogs.listener;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdUtil;
import com.md.mdcms.controller.OperationController;
import com.md.mdcms.dialogs.IDialog;
import com.md.mdcms.model.IModel;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

public class CommandPrompterModifyAdapter implements ModifyListener, MdConstants {
	
	private Logger LOG 								= LogManager.getLogger(CommandPrompterModifyAdapter.class);

	private IDialog                        				g_mdDialog;
	private IModel          							g_viewObject;
	private Map<String, Object>							g_uiObjects;
	
	/**
	 * The model and the widget map are taken from the dialog once, at construction.
	 */
	public CommandPrompterModifyAdapter(final IDialog pMdDialog) {
		g_mdDialog						= pMdDialog;
		g_viewObject					= g_mdDialog.getModel();
		g_uiObjects						= g_mdDialog.getG_uiObjects();
	}

	@Override
	public void modifyText(final ModifyEvent pEvent) {
		try {
			Combo combo 			= (Combo) pEvent.getSource();
			// With no selection the index is -1 and getItem throws; the catch logs it and nothing
			// else runs.
			int index 				= combo.getSelectionIndex();
			String value 			= combo.getItem(index);
			if (value.startsWith("C") || value.startsWith("D")) { 
				String text			= MdUtil.getCommandPrompterText(g_uiObjects);
				if (text.equals("")) {
					// The order matters: the model is filled from the dialog before the command
					// runs, and the dialog is refreshed from the model afterwards.
					g_mdDialog.fillModelFields();
					OperationController.cmdSpecial(g_viewObject, "ATTRCMD");
					g_mdDialog.fillDialogFields();
				}
			}
		} catch (Exception ex) {
			MdLog.logError(LOG, ex);			
		}
	}
}
