/*
 * Builds copy requests for the middleware and applies its replies to models. Each request is an
 * Operation with a GLOBAL container (the model's detail function, action COPY and the language id)
 * and a KEYLIST container; the post steps add the save request code, the thread and a SCREEN
 * container with the model's fields. ConnectionController.runMiddleware sends the request and
 * returns the reply Operation. The pre steps load the reply into a fresh instance of the caller's
 * class and return it, while the post steps write the reply back into the model passed in and
 * attach its errors. Parallel overloads serve ITreeObject and IModel callers.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DescriptionModel;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Row;

import java.util.List;

public class CopyController implements MdConstants {

	/**
	 * Runs the <i>preCopy</i> from the middleware and sets the copied object in
	 * the returned ITreeObject.
	 *
	 * @param treeObject
	 *            The model calling this method
	 *
	 * @return The model with the copied object which is to be changed and saved
	 *         by the calling program
	 * @throws InstantiationException
	 */
	public static ITreeObject preCopy(final ITreeObject treeObject) throws InstantiationException,
			IllegalAccessException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		cont.addField("ACTION", "COPY");
		cont.add(FIELD_LANGID);
		operation.add(cont);
		cont = new Container("KEYLIST");
		cont.add(treeObject.getKeys());
		operation.add(cont);
		Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation,
				"TO preCopy_TO_");
		// The reply goes into a new instance of the caller's own class, so that class needs an
		// accessible no-argument constructor, or newInstance throws one of the declared
		// exceptions; the session id is carried over so the copy works in the same session.
		ITreeObject to = (ITreeObject) treeObject.getClass().newInstance();
		to.setSessionId(treeObject.getSessionId());
		to.setResponseOperation(inOperation, true);
		return to;
	}

	/**
	 * Sends the edited copy back with the old keys followed by the new keys in KEYLIST. Only when
	 * the reply is ok does it reload the basic list to take request codes from it; a failure there
	 * is only logged, and the copy still stands.
	 */
	public static void postCopy(final ITreeObject treeObject) {
		treeObject.getRequestCodes();
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		cont.addField("ACTION", "COPY");
		cont.add(FIELD_LANGID);
		cont.add(FIELD_REQUESTCODE_SAVE);
		cont.addField("THREAD", treeObject.getThread());
		operation.add(cont);
		cont = new Container("KEYLIST");
		cont.add(treeObject.getKeys());
		cont.add(treeObject.getNewKeys());
		operation.add(cont);
		cont = new Container("SCREEN");
		cont.setFields(treeObject.getFieldList());
		operation.add(cont);
		Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation,
				"void postCopy_TO_");
		treeObject.setResponseOperation(inOperation, true);
		if (treeObject.isOk()) {
			try {
				IModel listModel = ListDataController.loadBasicListCopyToRemember(treeObject, treeObject
						.getClass());
				treeObject.setRequestCodes(listModel.getRequestCodes());
			} catch (Exception e) {
				MdLog.logError("postAddNew(ITreeObject), listModel for requestCodes for " + treeObject.getClass(), e);
			}
		}
		// Errors are attached on both paths, after the reply has been applied to the model.
		treeObject.attachError();
	}

	/**
	 * Works like postCopy, but also sends custom fields as a grid and can save the note text, and
	 * it does not reload request codes. The model must be a DescriptionModel whenever the reply
	 * sets SETPROJ, or the cast below fails.
	 */
	public static void postCopy2(final ITreeObject treeObject, final boolean isRichTextEditor) {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.addField("FUNCTION", treeObject.getDETAIL_FUNCTION());
		cont.addField("ACTION", "COPY");
		cont.add(FIELD_LANGID);
		cont.add(FIELD_REQUESTCODE_SAVE);
		cont.addField("THREAD", treeObject.getThread());
		operation.add(cont);
		cont = new Container("KEYLIST");
		cont.add(treeObject.getKeys());
		cont.add(treeObject.getNewKeys());
		operation.add(cont);
		cont = new Container("SCREEN");
		cont.setFields(treeObject.getFieldList());
		List<Row> customFieldsAsRows = treeObject.getCustomFieldsAsRows();
		// The SFLFLD grid is added only when there is at least one custom field row; a null or
		// empty list sends SCREEN with its plain fields only.
		if (customFieldsAsRows != null && !customFieldsAsRows.isEmpty()) {
			Grid grid = new Grid();
			grid.setId("SFLFLD");
			grid.getRows().setRows(customFieldsAsRows);
			cont.add(grid);
		}
		operation.add(cont);
		Operation inOperation = ConnectionController.runMiddleware(treeObject, Operation.class, operation,
				"void postCopy_TO_");
		// The note text is saved from the reply's SCREEN container before the reply is applied to
		// the model; a missing SCREEN or a null or empty SETPROJ skips the save.
		Container container = inOperation.getContainer("SCREEN");
		if (container != null) {
			String gotSetproj = container.getFieldValue("SETPROJ");
			if (gotSetproj != null && !gotSetproj.equals("")) {
				// save the note text together with the copy
				if (isRichTextEditor) {
					// The flag picks which text is sent, the rich text line or the plain line,
					// both trimmed, and is passed on to TextboxController as well.
					TextboxController.setText((((DescriptionModel) treeObject).getTextRtline()).trim(), treeObject
							.getSessionId(), container, isRichTextEditor);
				} else {
					TextboxController.setText((((DescriptionModel) treeObject).getTextMdline()).trim(), treeObject
							.getSessionId(), container, isRichTextEditor);
				}
			}
		}
		treeObject.setResponseOperation(inOperation, true);
		treeObject.attachError();
	}
	
	/**
	* Runs the preCopy method in cms
	*
	* @param  model  The model calling this method
	*
	* @return model  The model that is to be changed and saved
	*/
	public static IModel preCopy(final IModel model) throws InstantiationException, IllegalAccessException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.addField("FUNCTION", model.getDETAIL_FUNCTION());
		cont.addField("ACTION", "COPY");
		cont.add(FIELD_LANGID);
		operation.add(cont);

		cont = new Container("KEYLIST");
		cont.add(model.getKeys());
		operation.add(cont);
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "MO preCopy_MO_");
		// As in the tree variant, a fresh instance of the model's class takes the reply and shows
		// its messages before it is returned; the caller changes and saves that instance.
		IModel outModel = (IModel)model.getClass().newInstance();
		outModel.setSessionId(model.getSessionId());

		outModel.setResponseOperation(inOperation);
		outModel.showMessages();
		return outModel;
	}

	/**
	* Runs the preCopy method in cms
	*
	* @param  model  The model calling this method
	*
	* @return model  The model that is to be changed and saved
	*/
	public static IModel preCopySpecial(final IModel model, final IModel viewObject) throws InstantiationException, IllegalAccessException {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.addField("FUNCTION", model.getDETAIL_FUNCTION());
		cont.addField("ACTION", "COPY");
		cont.add(FIELD_LANGID);
		operation.add(cont);

		cont = new Container("KEYLIST");
		// KEYLIST holds the keys the model derives for the view object under the view object's own
		// function, with the model's own keys appended after them.
		List<Key> keylist = model.getKeys(viewObject, viewObject.getDETAIL_FUNCTION());
		keylist.addAll(model.getKeys());
		cont.add(keylist);

		operation.add(cont);
		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "MO preCopy_MO_");
		IModel outModel = (IModel)model.getClass().newInstance();
		outModel.setSessionId(model.getSessionId());

		outModel.setResponseOperation(inOperation);
		outModel.showMessages();
		return outModel;
	}

	/**
	* Runs the postCopy method on cms
	*
	* @param  model  The model calling this method
	*/
	public static void postCopyNew(final IModel model) {
		Operation operation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.addField("FUNCTION", model.getDETAIL_FUNCTION());
		cont.addField("ACTION", "COPY");
		cont.add(FIELD_LANGID);
		cont.add(FIELD_REQUESTCODE_SAVE);
		cont.addField("THREAD", model.getThread());
		operation.add(cont);

		cont = new Container("KEYLIST");
		cont.add(model.getKeys());
		cont.add(model.getNewKeys());
		operation.add(cont);

		cont = new Container("SCREEN");
		cont.setFields(model.getFieldList());
		operation.add(cont);

		Operation inOperation = ConnectionController.runMiddleware(model, Operation.class, operation, "void postCopy_MO_");
		model.setResponseOperation(inOperation);

		model.attachError();
	}
}
