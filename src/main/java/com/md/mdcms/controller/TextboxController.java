/*
 * Reads and writes a text box's description through the middleware in pages. getText repeats
 * "getBox" calls, joining each reply's MDLINE and RTLINE text and copying the reply's MORE and
 * MDCMTN values back into the request keys until no page flags MORE. setText splits a description
 * into parts and sends each part in its own "setBox" call, carrying MDCMTN forward the same way.
 * getText turns the "##+SEP+##" token into line breaks, and the plain setText branch does the
 * reverse. The static MdPlugin.NEBULA_RICH_TEXT_EDITOR_ENABLED flag is set by getText from whether
 * RTLINE came back, and it picks the branch setText takes, so the last getText governs the next
 * save.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DescriptionText;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Key;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.TextBoxGet;
import com.md.mdcms.model.TextBoxSet;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextboxController implements MdConstants {
	
	protected static Logger LOG = LogManager.getLogger(TextboxController.class);
	
	/**
	 * Returns an empty DescriptionText, with neither line set here, when the parent has no session
	 * id or one of zero or below.
	 */
	public static DescriptionText getText(Container screenContainerIn, IModel parentObject) {
		
		DescriptionText descriptionText = new DescriptionText();
		Integer sessionId = parentObject.getSessionId();
		
		if (sessionId != null && sessionId > 0) {
			
			StringBuilder sbMdline = new StringBuilder();
			StringBuilder sbRtline = new StringBuilder();
			Operation totalOperation = null;
			IModel modelObject = new TextBoxGet();
			Operation operation = new Operation();
			
			// create global object
			Container containerGlobal = new Container("GLOBAL");
			
			// create keylist object
			Container containerKeys = null;
			
			try {
				String function = modelObject.getLIST_FUNCTION();
				containerGlobal.setFunction(function);
				containerGlobal.add(FIELD_LANGID);
				operation.add(containerGlobal);
				
				containerKeys = new Container("KEYLIST");
				containerKeys.add(modelObject.fillKeys(screenContainerIn));
				operation.add(containerKeys);
	
				// Each pass sends the same operation; more is reset to false first, so only a
				// SCREEN reply whose MORE field is set asks for another page.
				boolean more = true;
				
				while (more) {
					more = false;
					Operation inOperation = ConnectionController.runMiddleware(parentObject, Operation.class, operation, "getBox");
					 
					// A null reply, or one without SCREEN, leaves more false and ends the loop.
					if (inOperation != null) {
						Container containerScreenOut = inOperation.getContainer("SCREEN");
						
						if (totalOperation == null) {
							
							Container contMsgLst = inOperation.getContainer("MESSAGELIST");
							
							if (contMsgLst != null) {
								// message list returned: stop reading further text blocks
								contMsgLst.getArray().getArrayItems();
								
								more = false;
								
							} else {
								
								totalOperation = inOperation;
							}
						}
						
						if (containerScreenOut != null) {
	
							String mdlineIn = inOperation.getContainerScreenValue("MDLINE");
							// Pages are appended in arrival order, e.g. "a##+SEP+##b" then "c"
							// give "a\nbc".
							sbMdline.append(mdlineIn.replace("##+SEP+##", "\n"));
							
							String rtlineIn = inOperation.getContainerScreenValue("RTLINE");
							// A page without RTLINE drops the rich text to null and clears the
							// editor flag that processSetText reads; a page with it turns the flag
							// on.
							if (rtlineIn == null) {
								sbRtline = null;
								MdPlugin.NEBULA_RICH_TEXT_EDITOR_ENABLED = false;
							} else {
								MdPlugin.NEBULA_RICH_TEXT_EDITOR_ENABLED = true;
								sbRtline.append(rtlineIn.replace("##+SEP+##", "\n"));
							}
	
							more = containerScreenOut.isFieldValue("MORE");
							// MORE and, when set, MDCMTN are copied from the reply into KEYLIST,
							// so the next getBox call asks for the following page.
							containerKeys.setKeyValue("MORE", containerScreenOut.getFieldValue("MORE"));
							
							if (more) {
								containerKeys.setKeyValue("MDCMTN", containerScreenOut.getFieldValue("MDCMTN")); 
							}
						}
					}

				}
				
			} catch (Exception e) {
				// Any exception is logged, and the text joined before it is still returned.
				MdLog.logError(LOG, e);
			}
			
			descriptionText.setMdlineOrig(sbMdline.toString());
			descriptionText.setRtlineOrig(sbRtline == null ? null : sbRtline.toString());
		}
		
		return descriptionText;
	}

	
	/**
	 * Saves with keys filled from the screen container; returns true only when every setBox call
	 * completed.
	 */
	public static boolean setText(String description, Integer sessionId, Container screenContainer, boolean isRichTextEditor) {
		return processSetText(description, sessionId, null, screenContainer, isRichTextEditor);
	}
	
	
	private static boolean processSetText(String description, Integer sessionId, IModel modelObjectIn, Container screenContainer, boolean isRichTextEditor) {
		
		// The branch follows the flag left by the last getText, not this method's arguments.
		if (!MdPlugin.NEBULA_RICH_TEXT_EDITOR_ENABLED) {
			
			// Line breaks are replaced by the separator token before the plain text is split,
			// so getText can restore them.
			description = description.replace("\n", "##+SEP+##");
			// Each key returned for the 8000 limit is sent in its own setBox call; an empty list
			// sends nothing and still returns true.
			List<Key> descriptionTextKeys = MdUtil.injectText(description, "MDLINE", 8000);
			
			IModel modelObject = new TextBoxSet();
			modelObject.setSessionId(sessionId);
			Operation operation = new Operation();
			
			// create global object
			Container containerGlobal = new Container("GLOBAL");
			
			// create keylist object
			Container containerKeys = null;
			
			try {
				String function = modelObject.getLIST_FUNCTION();
				containerGlobal.setFunction(function);
				containerGlobal.add(FIELD_LANGID);
				operation.add(containerGlobal);
				
				containerKeys = new Container("KEYLIST");
				if (modelObjectIn != null) {
					containerKeys.add(modelObject.getKeys(modelObjectIn));
				} else {
					containerKeys.add(modelObject.fillKeys(screenContainer));
				}
				
				operation.add(containerKeys);
				
				int counter = 0;
				for (Key key : descriptionTextKeys) {
					
					counter++;
					
					containerKeys.setKeyValue(key);
					containerKeys.setKeyValue(new Key("RTLINE", ""));
					
					// MORE is "true" on every call but the last, e.g. three keys send true, true,
					// false.
					if (descriptionTextKeys.size() > counter) {
						containerKeys.setKeyValue("MORE", "true");
					} else {
						containerKeys.setKeyValue("MORE", "false");
					}
					
					Operation outOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation, "setBox");
					
					// The MDCMTN value from the reply goes into KEYLIST for the next part's call;
					// a reply without SCREEN throws and ends the save with false.
					String mdcmtnValue = outOperation.getContainer("SCREEN").getFieldValue("MDCMTN");
					containerKeys.setKeyValue("MDCMTN", mdcmtnValue);
				}
				
				return true;
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			
			return false;
			
		} else {
			
			// Rich text is split by MdUtil.generateDescriptionTextList, and each element sends its
			// MDLINE and RTLINE together, with the same MORE and MDCMTN handling as the plain
			// branch.
			List<DescriptionText> descriptionTexts = MdUtil.generateDescriptionTextList(description);
			
			IModel modelObject = new TextBoxSet();
			modelObject.setSessionId(sessionId);
			Operation operation = new Operation();
			
			// create global object
			Container containerGlobal = new Container("GLOBAL");
			
			// create keylist object
			Container containerKeys = null;
			
			try {
				String function = modelObject.getLIST_FUNCTION();
				containerGlobal.setFunction(function);
				containerGlobal.add(FIELD_LANGID);
				operation.add(containerGlobal);
				
				containerKeys = new Container("KEYLIST");
				if (modelObjectIn != null) {
					containerKeys.add(modelObject.getKeys(modelObjectIn));
				} else {
					containerKeys.add(modelObject.fillKeys(screenContainer));
				}
				
				operation.add(containerKeys);
				
				int counter = 0;
				for (DescriptionText descriptionText : descriptionTexts) {
					
					counter++;
					
					containerKeys.setKeyValue(new Key("MDLINE", descriptionText.getMdlineOrig()));
					containerKeys.setKeyValue(new Key("RTLINE", descriptionText.getRtlineOrig()));
					
					if (descriptionTexts.size() > counter) {
						containerKeys.setKeyValue("MORE", "true");
					} else {
						containerKeys.setKeyValue("MORE", "false");
					}
					
					Operation outOperation = ConnectionController.runMiddleware(modelObject, Operation.class, operation, "setBox");
					
					String mdcmtnValue = outOperation.getContainer("SCREEN").getFieldValue("MDCMTN");
					containerKeys.setKeyValue("MDCMTN", mdcmtnValue);
				}
				
				return true;
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			
			return false;
		}
	}
}
