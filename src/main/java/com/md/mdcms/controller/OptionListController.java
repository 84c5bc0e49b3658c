/*
 * Builds option-list requests for the middleware and turns the returned items into tree children,
 * toolbar actions or context-menu entries. Each request is an Operation holding one "GLOBAL"
 * Container with the language id, a FUNCTION and the action-option field, plus request code,
 * screen or ALPHA1 fields depending on the caller. ConnectionController.runMiddleware sends it,
 * and either the reply's option list or its OPTIONLIST container is read. The menu builders first
 * add the view/edit actions, then map each item id to an entry in the caller's actionlist map, and
 * finally set each action's enabled state. Exceptions are caught and logged, so callers get "NOK",
 * null or an unchanged list instead of an exception.
 */
package com.md.mdcms.controller;

import com.md.mdcms.FilterHandler;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.DummyObject;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.ModelHeader;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.preferences.PreferenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class OptionListController implements MdConstants {

	/**
	 * Only shared state in the class; every method otherwise works purely on its arguments and on
	 * the reply of the middleware call it makes.
	 */
	private static Logger LOG = LogManager.getLogger(OptionListController.class);

	/**
	 * Fills the children of the given tree object with the option list of the
	 * given function and attaches the matching JFace actions.
	 * 
	 * @param listFunction
	 * @param rootTo
	 * @param actionlist
	 * @return "OK" or "NOK"
	 */
	public static String getOptionListFor(String listFunction, ITreeObject rootTo, Map<String, Object> actionlist) {

		MdLog.logDebug(LOG, "getOptionListFor " + listFunction + " entered");

		try {

			MdMessage message = null;

			// Stays null unless the root reports a valid id, which skips the whole request below.
			Integer sessionid = null;
			if (rootTo != null && rootTo.hasValidSessionId()) {
				sessionid = rootTo.getSessionId();
			}

			// Without a positive session id no request is sent and the tree is left untouched, yet
			// the method still falls through to return "OK".
			if (sessionid != null && sessionid > 0) {

				Operation op = new Operation();

				// Base request shared by the overloads: language id, the list function to query
				// and the action-option field.
				Container cont = new Container("GLOBAL");
				cont.add(FIELD_LANGID);
				cont.addField("FUNCTION", listFunction);
				cont.add(FIELD_ACTION_OPTION);
				op.add(cont);

				Operation outop = ConnectionController.runMiddleware(rootTo, Operation.class, op, "getOptionListFor",
						true);

				MdLog.logDebug(LOG, "getOptionListFor " + listFunction + " called");

				// A canceled reply returns "NOK" before clearChildren runs, so the existing
				// children stay as they were.
				if (outop.isCanceled()) {

					message = new MdMessage(sessionid, outop.getHighestSeverity(), outop.getErrorMessage());
					MdLog.logWarning(LOG, "getOptionListFor " + listFunction + " NOK", null);
					return "NOK";

				} else {

					// The children are cleared only after a successful reply and rebuilt from the
					// list, so calling this twice does not duplicate entries.
					rootTo.clearChildren();

					// lastto is the parent for the next non-folder item: it starts at the root and
					// moves to each "*FOLDER" item as it is reached. Example: items A, folder F,
					// B, C give A and F under the root and B and C under F.
					ITreeObject lastto = rootTo;
					lastto.setExpanded(true);

					List<Item> optionlist = outop.getOptionlist();
					if (MdPlugin.TEST) {
						for (Item item : optionlist) {
							MdLog.logDebug(LOG, item.toString());
						}
					}
					// Counts every item, separators included; it is 1 only while the first item is
					// handled, so the test-mode actionlist dump runs at most once per call.
					int i = 1;

					if (MdUtil.isNotNullOrEmpty(optionlist)) {
						MdLog.logDebug(LOG, "optionlist != null && !optionlist.isEmpty()");
						for (Item item : optionlist) {
							MdLog.logDebug(LOG, "item: " + item.getId());
							// Items of type "separator" add nothing to the tree; only the counter
							// advances for them.
							if (!item.getType().equals("separator")) {
								OptionListItem olitem = new OptionListItem(item);
								// Every child gets the root's session id.
								olitem.setSessionId(sessionid);
								String id = olitem.getId();
								String function = olitem.getFunction();
								MdLog.logDebug(LOG, "optionListItem id: " + id + " function: " + function);

								if (MdPlugin.TEST) {
									MdLog.logDebug(LOG, olitem.showFields());
								}

								// In test mode every item is kept; otherwise ids listed in
								// MdPlugin.ACTIONS_TO_REMOVE are left out of the tree.
								if (MdPlugin.TEST || !MdPlugin.ACTIONS_TO_REMOVE.contains(id)) {
									// Folder items always hang directly under the root; a null
									// function counts as a non-folder item.
									if (function != null && function.equals("*FOLDER")) {
										MdLog.logDebug(LOG, "add optionListItem function: " + function);
										rootTo.add(olitem);
										lastto = olitem;
									} else {
										MdLog.logDebug(LOG, "add optionListItem id: " + id);
										lastto.add(olitem);
										// Non-folder items go under the current folder, or the
										// root before any folder, and also get their filter
										// children from FilterHandler.
										FilterHandler.addFilterChildren(olitem);
									}

									MdLog.logDebug(LOG, "check actionlist for id: " + id);

									if (actionlist != null) {

										MdLog.logDebug(LOG, "actionlist size: " + actionlist.size());

										if (MdPlugin.TEST && i == 1) {
											MdUtil.showActionlist(actionlist);
										}

										Object obj = null;
										try {
											MdLog.logDebug(LOG, "try to get object from actionlist: " + id);
											// The JFace action is found by the item's id; a
											// missing or non-Action entry leaves the item in the
											// tree without an action.
											obj = actionlist.get(id);

											if (obj != null && obj instanceof Action) {
												MdLog.logDebug(LOG, "Action obj set for id: " + id);
												olitem.setJfaceAction((Action) obj);
											} else {
												MdLog.logDebug(LOG, "obj for id: " + id + " is null.");
											}

										} catch (Exception e) {
											// A failed lookup dumps the map and logs the error,
											// then continues with the next item instead of ending
											// the call.
											MdUtil.showActionlist(actionlist);
											MdLog.logError(LOG, e);
										}
									} else {
										MdLog.logDebug(LOG, "actionlist is null");
									}
								}
							}
							i++;
						}
					}
				}
			}

		} catch (Exception e) {
			// Any other exception ends the call with "NOK"; children added before it stay in the
			// tree.
			MdLog.logError(LOG, "getOptionListFor " + listFunction + " NOK", e);
			return "NOK";
		}

		MdLog.logDebug(LOG, "getOptionListFor " + listFunction + " exit OK");

		return "OK";
	}

	/**
	 * Fills iconActions from the option list of listFunction, using a DummyObject around sessionid
	 * as the middleware context. Each item's entry in actionlist, looked up by its original id, is
	 * cast to Action and given a lowercased id, the item label as text, description and tooltip,
	 * and the icon "icons/<id>.gif". Separators and ACTIONS_TO_REMOVE are not filtered here. If an
	 * item has no entry, the resulting exception is logged and the remaining items are not added;
	 * actions added before it stay in iconActions.
	 */
	public static void getOptionListFor(String listFunction, Integer sessionid, Map<String, Object> actionlist,
			List<IAction> iconActions) {

		MdLog.logDebug(LOG, "getOptionListFor " + listFunction + " entered");

		try {

			if (sessionid != null && sessionid > 0) {

				Operation op = new Operation();

				Container cont = new Container("GLOBAL");
				cont.add(FIELD_LANGID);
				cont.addField("FUNCTION", listFunction);
				cont.add(FIELD_ACTION_OPTION);
				op.add(cont);

				Operation outop = ConnectionController.runMiddleware(new DummyObject(sessionid), Operation.class, op,
						"getOptionListFor", true);

				MdLog.logDebug(LOG, "GET_OPTIONS_LIST_FOR done");

				List<Item> optionlist = outop.getOptionlist();

				if (optionlist != null && !optionlist.isEmpty()) {
					for (Item item : optionlist) {
						MdLog.logDebug(LOG, "item: " + item.getId());

						OptionListItem olitem = new OptionListItem(item);

						Object obj = actionlist.get(olitem.getId());

						Action action = (Action) obj;

						// Example: item id "COPY" gives action id "copy" and icon path
						// "icons/copy.gif".
						String id = olitem.getId().toLowerCase();

						action.setId(id);
						action.setDescription(olitem.getLabel());
						action.setHoverImageDescriptor(MdPlugin.getImageDescriptor("icons/" + id + ".gif"));
						action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + id + ".gif"));
						action.setText(olitem.getLabel());
						action.setToolTipText(olitem.getLabel());

						iconActions.add(action);
					}
				}
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		MdLog.logDebug(LOG, "getOptionListFor " + listFunction + " exit");
	}

	/**
	 * Asks the middleware whether action is among the options for lastSelection. A session id of
	 * zero or a ModelHeader selection returns false without a request, and any exception returns
	 * false.
	 */
	public static boolean hasOption(IModel viewObject, IModel lastSelection, String action) {

		try {
			Integer sessionId = null;
			// The selection's session id wins when valid; otherwise the view object's id is used
			// as is.
			if (lastSelection.hasValidSessionId()) {
				sessionId = lastSelection.getSessionId();
			} else {
				sessionId = viewObject.getSessionId();
			}

			if (sessionId == 0) {
				return false;
			}

			// don't get any options for ModelHeader
			if (lastSelection instanceof ModelHeader) {
				return false;
			}

			// The request is sent for every action other than "EDITSRC"; for "EDITSRC" only when
			// the selection can edit or view source. Example: action "EDITSRC" on a selection that
			// can do neither skips the request and returns false.
			if ("EDITSRC".equals(action) && lastSelection.canEditSource() || !"EDITSRC".equals(action)
					|| lastSelection.canViewSource()) {

				Operation op = new Operation();

				Container cont = new Container("GLOBAL");
				cont.add(FIELD_LANGID);
				if (lastSelection != null) {
					cont.addField("FUNCTION", lastSelection.getLIST_FUNCTION());
					// Adds the selection's MDAGP value as REQUESTCODE when it has one, plus the
					// row screen field.
					addRequestcode(viewObject, lastSelection, cont);
					cont.add(FIELD_SCREEN_ROW);
				}

				cont.add(FIELD_ACTION_OPTION);

				op.add(cont);

				Operation outop = ConnectionController.runMiddleware(viewObject, Operation.class, op,
						"getOptionListFor");

				List<Item> optionlist = outop.getOptionlist();
				if (optionlist != null) {
					for (Item item : optionlist) {
						String id = item.getId();
						// Exact, case-sensitive match of item id against action; the first match
						// returns true.
						if (id.equals(action)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return false;
	}

	/**
	 * Returns the raw option list for lastSelection, or for viewObject when there is no selection.
	 * The function comes from the selection if present, else from the view. A selection adds its
	 * request code and the row screen; no selection sends the blank screen. Returns null for a
	 * zero session id, a ModelHeader selection or any exception.
	 */
	public static List<Item> getOptionListFor(IModel viewObject, IModel lastSelection) {

		try {

			Integer sessionId = null;
			if (lastSelection != null) {
				sessionId = lastSelection.getSessionId();
			}

			// Falls back to the view only when the selection gave no id; a selection id of 0 is
			// kept, so the check below returns null.
			if (sessionId == null && viewObject.getSessionId() > 0) {
				sessionId = viewObject.getSessionId();
			}

			if (sessionId == 0) {
				return null;
			}

			// don't get any options for ModelHeader
			if (lastSelection instanceof ModelHeader) {
				return null;
			}

			Operation op = new Operation();

			Container cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
			// use the function of the lastSelection for the options list
			// request if there is one
			if (lastSelection != null) {
				cont.addField("FUNCTION", lastSelection.getLIST_FUNCTION());
			} else {
				cont.addField("FUNCTION", viewObject.getLIST_FUNCTION());
			}

			cont.add(FIELD_ACTION_OPTION);
			if (lastSelection != null) {
				addRequestcode(viewObject, lastSelection, cont);
				cont.add(FIELD_SCREEN_ROW);
			} else {
				cont.add(FIELD_SCREEN_BLANK);
			}

			op.add(cont);

			Operation outop = ConnectionController.runMiddleware(viewObject, Operation.class, op,
					"getOptionListFor", false);

			return outop.getOptionlist();

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;
	}

	/**
	 * Option list for an explicit function and session, with action sent as ALPHA1 and the row
	 * screen; a null session id returns null without a request.
	 */
	public static List<Item> getOptionListFor(String listFunction, Integer sessionId, String action) {

		try {

			if (sessionId == null) {
				return null;
			}

			Operation op = new Operation();

			Container cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
			cont.addField("FUNCTION", listFunction);
			cont.add(FIELD_ACTION_OPTION);
			cont.add(new Field("ALPHA1", action));
			cont.add(FIELD_SCREEN_ROW);

			op.add(cont);

			Operation outop = ConnectionController.runMiddleware(new DummyObject(sessionId), Operation.class, op,
					"getOptionListFor", false);

			return outop.getOptionlist();

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;
	}

	/**
	 * Same request as the overload above, but the function and ALPHA1 come from the view object
	 * and the view itself is the middleware context.
	 */
	public static List<Item> getOptionListFor(IModel viewObject) {

		try {

			Integer sessionId = viewObject.getSessionId();

			if (sessionId == null) {
				return null;
			}

			Operation op = new Operation();

			Container cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
			cont.addField("FUNCTION", viewObject.getLIST_FUNCTION());
			cont.add(FIELD_ACTION_OPTION);
			cont.add(new Field("ALPHA1", viewObject.getAction()));
			cont.add(FIELD_SCREEN_ROW);

			op.add(cont);

			Operation outop = ConnectionController.runMiddleware(viewObject, Operation.class, op,
					"getOptionListFor", false);

			return outop.getOptionlist();

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;
	}

	/**
	 * Returns the optionlist Container for the last Selection.
	 * 
	 * @param viewObject
	 * @param lastSelection
	 * @return com.md.mdcms.model.Container
	 */
	public static Container getOnlyOptionListFor(IModel viewObject, IModel lastSelection) {

		try {
			Integer sessionId = null;
			if (lastSelection != null) {
				sessionId = lastSelection.getSessionId();
			}

			if (sessionId == null && viewObject.getSessionId() > 0) {
				sessionId = viewObject.getSessionId();
			}

			if (sessionId == 0) {
				return null;
			}

			// don't get any options for ModelHeader
			if (lastSelection instanceof ModelHeader) {
				return null;
			}

			Operation op = new Operation();

			Container cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
			// use the function of the lastSelection for the options list
			// request if there is one
			if (lastSelection != null) {
				cont.addField("FUNCTION", lastSelection.getLIST_FUNCTION());
			} else {
				cont.addField("FUNCTION", viewObject.getLIST_FUNCTION());
			}

			cont.add(FIELD_ACTION_OPTION);
			if (lastSelection != null) {
				addRequestcode(viewObject, lastSelection, cont);
				cont.add(FIELD_SCREEN_ROW);
			} else {
				cont.add(FIELD_SCREEN_BLANK);
			}

			op.add(cont);

			Operation outop = ConnectionController.runMiddleware(viewObject, Operation.class, op,
					"getOptionListFor", false);

			// Builds the same request as getOptionListFor(viewObject, lastSelection) but returns
			// the reply's OPTIONLIST container rather than its item list.
			return outop.getContainer("OPTIONLIST");

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;
	}

	public static List<Item> getOptionListFor(Map<String, Object> actionlist, IMenuManager manager,
			IModel viewObject, IModel lastSelection, String specialFunction) {

		// Delegates with no special screen and no option list, so the list is fetched from the
		// middleware.
		return getOptionListFor(actionlist, manager, viewObject, lastSelection, specialFunction, null, null);
	}
	
	public static List<Item> getOptionListFor(Map<String, Object> actionlist, IMenuManager manager,
			IModel viewObject, IModel lastSelection, String specialFunction, List<Item> optionlist) {

		// Delegates with no special screen; a non-null optionlist is used without any request.
		return getOptionListFor(actionlist, manager, viewObject, lastSelection, specialFunction, null, optionlist);
	}

	/**
	 * Fills manager in a fixed order: view/edit actions first, then one entry per option item,
	 * then every action enabled. A ModelHeader selection returns null before anything is added.
	 * The return value is the OPTIONLIST array items only when the list was fetched here; with a
	 * caller-supplied list the menu is still filled but null is returned.
	 */
	public static List<Item> getOptionListFor(Map<String, Object> actionlist, IMenuManager manager,
			IModel viewObject, IModel lastSelection, String specialFunction, String specialScreen,
			List<Item> optionlist) {

		try {
			List<Item> ol = null;
			Container optionListContainer = null;

			// don't get any options for ModelHeader
			if (lastSelection instanceof ModelHeader) {
				return null;
			}

			if (optionlist == null) {

				// The selection's id is preferred; no request is made unless the result is
				// positive, and the menu is then filled from an empty list.
				Integer sessionId = evaluateSessionId(viewObject, lastSelection);

				if (sessionId != null && sessionId > 0) {

					Operation outop = getOptionsListFor(sessionId, viewObject, lastSelection, specialFunction, specialScreen);

					if (outop != null) {
						ol = outop.getOptionlist();
						optionListContainer = outop.getContainer("OPTIONLIST");
					}
				}
			} else {
				ol = optionlist;
			}
	
			// VIEWEDIT always!
			fillViewEditActions(actionlist, manager, lastSelection);
			
			fillActionList(actionlist, manager, viewObject, lastSelection, ol);
			
			// Turns on every action item in the manager, including items that were there before
			// this call.
			enableAllActions(manager);

			if (optionListContainer != null && optionListContainer.getArray() != null) {
				return optionListContainer.getArray().getArrayItems();
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;
	}

	public static List<Item> getOptionListForNew(Map<String, Object> actionlist, IMenuManager manager,
			IModel viewObject, IModel lastSelection, String specialFunction, String specialScreen,
			List<Item> optionlist) {

		// Delegates with no multi-select request codes.
		return getOptionListForNew(actionlist, manager, viewObject, lastSelection, specialFunction,
				specialScreen, optionlist, null);
	}

	/**
	 * Same flow as getOptionListFor above, but items are mapped by fillActionListNew, which also
	 * resolves COPY and RENAME, and each action's enabled state is set from lastSelection's
	 * disabled action ids instead of enabling all.
	 */
	public static List<Item> getOptionListForNew(Map<String, Object> actionlist, IMenuManager manager,
			IModel viewObject, IModel lastSelection, String specialFunction, String specialScreen,
			List<Item> optionlist, String[] ENABLE_MULTI_SELECT_REQ_CODE) {

		try {
			List<Item> ol = null;
			Container optionListContainer = null;

			// don't get any options for ModelHeader
			if (lastSelection instanceof ModelHeader) {
				return null;
			}

			if (optionlist == null) {

				Integer sessionId = evaluateSessionId(viewObject, lastSelection);

				if (sessionId != null && sessionId > 0) {

					Operation outop = getOptionsListFor(sessionId, viewObject, lastSelection, specialFunction,
							specialScreen);

					if (outop != null) {
						ol = outop.getOptionlist();
						optionListContainer = outop.getContainer("OPTIONLIST");
					}
				}
			} else {
				ol = optionlist;
			}

			// VWEDT
			fillViewEditActions(actionlist, manager, lastSelection);

			fillActionListNew(actionlist, manager, viewObject, lastSelection, ol);

			enableDisableActions(lastSelection, manager);

			if (optionListContainer != null) {
				return optionListContainer.getArray().getArrayItems();
			}

		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;
	}
	
	public static List<Item> getOptionListForNew(Map<String, Object> actionlist, IMenuManager manager,
			IModel viewObject, List<IModel> selectedObjects, String specialFunction, String specialScreen,
			List<Item> optionlist, List<String> enable_multi_select_req_code) {

		return getOptionListForNew(actionlist, manager, viewObject, selectedObjects, specialFunction, specialScreen, optionlist, enable_multi_select_req_code, null);
	}
	
	/**
	 * Multi-select menu builder: the first selected object drives the request, the session id and
	 * the menu contents; each selected non-header object then sets the enabled states in turn. Ids
	 * in enable_multi_select_req_code are then fixed across the whole selection, using the maps
	 * filled during that loop.
	 */
	public static List<Item> getOptionListForNew(Map<String, Object> actionlist, IMenuManager manager,
			IModel viewObject, List<IModel> selectedObjects, String specialFunction, String specialScreen,
			List<Item> optionlist, List<String> enable_multi_select_req_code, List<String> enable_multi_select_req_code_sp) {

		try {
			List<Item> ol = null;
			Container optionListContainer = null;
			
			// selectedObjects must not be empty; get(0) on an empty list throws, which is logged
			// and returns null with the menu unchanged.
			IModel lastSelection = selectedObjects.get(0);
			Integer sessionId = evaluateSessionId(viewObject, lastSelection);
			
			if (optionlist == null) {

				if (sessionId != null && sessionId > 0) {
					
					Operation outop = getOptionsListFor(sessionId, viewObject, lastSelection, specialFunction, specialScreen);
					
					if (outop != null) {
						ol = outop.getOptionlist();
						optionListContainer = outop.getContainer("OPTIONLIST");
					}
				}
			} else {
				ol = optionlist;
			}
			
			// VWEDT
			fillViewEditActions(actionlist, manager, lastSelection);

			fillActionListNew(actionlist, manager, viewObject, lastSelection, ol);

			// Regular codes start true and become false when any selected object disables them;
			// special codes start false and become true when any selected object leaves them
			// enabled.
			Map<String, Boolean> multiSelectEnableDisableRequestCodeSpecial = new HashMap<String, Boolean>();
			Map<String, Boolean> multiSelectEnableDisableRequestCode = new HashMap<String, Boolean>();
			
			if(enable_multi_select_req_code != null) {
				
				for(String reqCode : enable_multi_select_req_code) {
					multiSelectEnableDisableRequestCode.put(reqCode, new Boolean(true));
				}
			}
			
			if(enable_multi_select_req_code_sp != null) {
				for(String reqCodeSp : enable_multi_select_req_code_sp) {
					multiSelectEnableDisableRequestCodeSpecial.put(reqCodeSp, new Boolean(false));
				}
			}
			
			// Each pass overwrites the enabled state, so after the loop the menu reflects the last
			// non-header object; the pass below then corrects the listed ids.
			for(IModel modelObject : selectedObjects) {
				
				if(!(modelObject instanceof ModelHeader)) {
					// check if this action is enabled for this model object
					enableDisableActions(modelObject, manager, multiSelectEnableDisableRequestCode, multiSelectEnableDisableRequestCodeSpecial);
					
					// Every selected object that is not a ModelHeader is checked before the
					// multi-select pass below runs.
				}
			}
			
			if(enable_multi_select_req_code != null) {
				IContributionItem[] items = manager.getItems();
				for (IContributionItem contributionItem : items) {
	
					if (contributionItem instanceof ActionContributionItem) {
	
						String actionId = ((ActionContributionItem) contributionItem).getAction().getId();
						
						Boolean enable = multiSelectEnableDisableRequestCode.get(actionId);
						Boolean enableSpecial = multiSelectEnableDisableRequestCodeSpecial.get(actionId);
						
						// Only ids in the regular list are changed. Example: "CPY" in both lists,
						// first object disables it, second enables it: regular is false, special
						// is true, so "CPY" ends enabled; without the special entry it is
						// disabled.
						if(enable != null) {
							if(enable) {
								// enable in all cases
								((ActionContributionItem) contributionItem).getAction().setEnabled(true);
							} else if(enableSpecial != null && enableSpecial) {
								((ActionContributionItem) contributionItem).getAction().setEnabled(true);
							} else {
								// disable in all other cases!
								((ActionContributionItem) contributionItem).getAction().setEnabled(false);
							}
						}
					}
				}
			}

			if (optionListContainer != null) {
				return optionListContainer.getArray().getArrayItems();
			}
			
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;
	}

	/**
	 * Adds one menu entry per option item, resolving each item id to an entry in actionlist. Ids
	 * starting with "SEP" add a separator. Otherwise the plain id is looked up; for "ADD" on a
	 * class whose simple name contains "Object", the "ADDOBJ" entry replaces it. If nothing is
	 * found, id plus the simple class name of the selection, or of the view without one, is tried,
	 * e.g. "REN" on class "Foo" gives key "RENFoo".
	 */
	private static void fillActionList(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject,
			IModel lastSelection, List<Item> optionlist) {

		if (optionlist != null) {

			for (Item item : optionlist) {
				String id = item.getId();
				Object action = null;
				if(id.startsWith("SEP")) {
					manager.add(new Separator());
				} else {
					action = actionlist.get(id);
					Object menu = actionlist.get(id + "MENU");
					
					// Class of the selection, or of the view when nothing is selected, decides the
					// "Object" override and the fallback key.
					String className;
					if (lastSelection != null) {
						className = lastSelection.getClass().getSimpleName();
					} else {
						className = viewObject.getClass().getSimpleName();
					}
	
					Object objectFunction = null;
	
					if (id.equals("ADD") && className.contains("Object")) {
						objectFunction = actionlist.get("ADDOBJ");
					}
	
					if (objectFunction != null) {
						action = objectFunction;
					}
	
					String actionKey = null;
	
					if (action == null) {
						actionKey = id + className;
						action = actionlist.get(actionKey);
					}
	
					if (action == null && MdUtil.isNotNullOrEmpty(actionlist)) {
						// if still not found --> action may contain more
						// parameters than needed --> compare only the first
						// word!
						for (String key : actionlist.keySet()) {
							key = key.toUpperCase();
							if (key.startsWith(id)) {
								actionKey = id + className;
								action = actionlist.get(actionKey);
								break;
							}
						}
					}
					// A plain entry is added only when there is no "<id>MENU" entry: an IAction
					// through attachAction, a stored IMenuManager as it is; anything else is
					// skipped.
					if (action != null && menu == null) {
	
						if (action instanceof IAction) {
							attachAction((IAction) action, manager, item, null);
						} else if (action instanceof IMenuManager) {
							manager.add((IMenuManager) action);
						}
					}
	
					// A "<id>MENU" entry turns the item into a submenu holding the action stored
					// under the plain id. actionKey is only set when the plain-id lookup failed.
					// If the plain id resolved an action, the plain id is used as the key.
					if (menu != null) {
						if (actionKey == null) {
							actionKey = id;
						}
						// Submenu label is the item value and its icon "icons/<key
						// lowercased>.gif". The entry under the plain id must be an Action;
						// otherwise the exception reaches the caller's catch and later items are
						// not added.
						action = new MenuManager(item.getValue(), MdPlugin.getImageDescriptor("icons/"
								+ actionKey.toLowerCase() + ".gif"), actionKey);
						Action subAction = (Action) actionlist.get(id);
						subAction.setText(item.getValue());
						subAction.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + actionKey.toLowerCase()
								+ ".gif"));
						subAction.setId(item.getAction());
						((IMenuManager) action).add(subAction);
						manager.add((IMenuManager) action);
					}
				}
			}
		}
	}
	
	/**
	 * Same resolution as fillActionList, with two more overrides for classes whose simple name
	 * contains "Object": "COPY" maps to "COPYMdObject" and "RENAME" to "RENAMEMdObject". Only one
	 * of the three ids can match an item, so the overrides never compete.
	 */
	private static void fillActionListNew(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject,
			IModel lastSelection, List<Item> optionlist) {

		if (optionlist != null) {

			for (Item item : optionlist) {
				String id = item.getId();
				Object action = null;
				if(id.startsWith("SEP")) {
					manager.add(new Separator());
				} else {
					action = actionlist.get(id);
					Object menu = actionlist.get(id + "MENU");
					
					String className;
					if (lastSelection != null) {
						className = lastSelection.getClass().getSimpleName();
					} else {
						className = viewObject.getClass().getSimpleName();
					}
	
					Object objectFunction = null;
	
					if (id.equals("ADD") && className.contains("Object")) {
						objectFunction = actionlist.get("ADDOBJ");
					}
					
					if (id.equals("COPY") && className.contains("Object")) {
						objectFunction = actionlist.get("COPYMdObject");
					}
					
					if (id.equals("RENAME") && className.contains("Object")) {
						objectFunction = actionlist.get("RENAMEMdObject");
					}
	
					if (objectFunction != null) {
						action = objectFunction;
					}
	
					String actionKey = null;
	
					if (action == null) {
						actionKey = id + className;
						action = actionlist.get(actionKey);
					}
	
					if (action == null && MdUtil.isNotNullOrEmpty(actionlist)) {
						// if still not found --> action may contain more
						// parameters than needed --> compare only the first
						// word!
						for (String key : actionlist.keySet()) {
							key = key.toUpperCase();
							if (key.startsWith(id)) {
								actionKey = id + className;
								action = actionlist.get(actionKey);
								break;
							}
						}
					}
					if (action != null && menu == null) {
	
						if (action instanceof IAction) {
							attachAction((IAction) action, manager, item, null);
						} else if (action instanceof IMenuManager) {
							manager.add((IMenuManager) action);
						}
					}
	
					if (menu != null) {
						if (actionKey == null) {
							actionKey = id;
						}
						action = new MenuManager(item.getValue(), MdPlugin.getImageDescriptor("icons/"
								+ actionKey.toLowerCase() + ".gif"), actionKey);
						Action subAction = (Action) actionlist.get(id);
						subAction.setText(item.getValue());
						subAction.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + actionKey.toLowerCase()
								+ ".gif"));
						subAction.setId(item.getAction());
						((IMenuManager) action).add(subAction);
						manager.add((IMenuManager) action);
					}
				}
			}
		}
	}

	/**
	 * Adds the "VWEDT" and "VWEDTNT" actions at the top of the menu, only when a selection exists
	 * and the "replaceEditor" preference is on, followed by one separator if either was added. A
	 * failed cast is logged and the menu build carries on.
	 */
	private static void fillViewEditActions(Map<String, Object> actionlist, IMenuManager manager, IModel lastSelection) {
		try {
			boolean separatorNeeded = false;

			if (lastSelection != null && PreferenceHelper.isPreferenceOn("replaceEditor")) {
				if (actionlist.get("VWEDT") != null) {
					manager.add((IAction) actionlist.get("VWEDT"));
					separatorNeeded = true;
				}

				if (actionlist.get("VWEDTNT") != null) {
					manager.add((IAction) actionlist.get("VWEDTNT"));
					separatorNeeded = true;
				}

				if (separatorNeeded) {
					manager.add(new Separator());
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "VIEWEDIT action not in actionlist", e);
		}
	}

	/**
	 * Builds and sends the menu request. FUNCTION is specialFunction, else the selection's list
	 * function, else the view's. The screen is specialScreen, else the request code plus row
	 * screen for a selection, else blank. ALPHA1 is sent only when the view has an action. The
	 * selection, or the view without one, is the middleware context, and null is returned unless
	 * the reply is OK.
	 */
	private static Operation getOptionsListFor(Integer sessionId, IModel viewObject, IModel lastSelection,
			String specialFunction, String specialScreen) {

		Operation op = new Operation();

		Container cont = new Container("GLOBAL");
		cont.add(FIELD_LANGID);
		if (specialFunction != null) {
			cont.addField("FUNCTION", specialFunction);
		} else if (lastSelection != null) {
			cont.addField("FUNCTION", lastSelection.getLIST_FUNCTION());
		} else {
			cont.addField("FUNCTION", viewObject.getLIST_FUNCTION());
		}
		cont.add(FIELD_ACTION_OPTION);
		if (specialScreen != null) {
			cont.add(new Field("SCREEN", specialScreen));
		} else if (lastSelection != null) {
			addRequestcode(viewObject, lastSelection, cont);
			cont.add(FIELD_SCREEN_ROW);
		} else {
			cont.add(FIELD_SCREEN_BLANK);
		}

		String action = null;

		if (viewObject != null) {
			action = viewObject.getAction();
		}

		if (action != null) {
			cont.add(new Field("ALPHA1", action));
		}

		op.add(cont);

		IModel objectToPass = lastSelection != null ? lastSelection : viewObject;

		Operation outop = ConnectionController.runMiddleware(objectToPass, Operation.class, op,
				"getOptionListFor", false);

		if (outop.isOk()) {
			return outop;
		} else {
			return null;
		}
	}

	/**
	 * The selection's id wins even when it is zero or negative; the view's id is used only when
	 * the selection gave null and the view's id is positive, else null. Example: no selection and
	 * view id 5 give 5; selection id 0 gives 0, which callers treat as no session.
	 */
	private static Integer evaluateSessionId(IModel viewObject, IModel lastSelection) {
		Integer sessionId = null;
		if (lastSelection != null) {
			sessionId = lastSelection.getSessionId();
		}

		if (sessionId == null && viewObject.getSessionId() > 0) {
			sessionId = viewObject.getSessionId();
		}
		return sessionId;
	}

	/**
	 * Sets text, id, icon and definition id on the action and adds it to the manager. Text is the
	 * item value plus a space and menuAction in lower case when given. The id is the item's
	 * action, or else its id with menuAction appended. Example: value "Copy", menuAction "ALL", no
	 * item action, id "CPY" gives text "Copy all" and id "CPYALL".
	 */
	private static void attachAction(IAction action, IMenuManager manager, Item item, String menuAction) {

		String text = item.getValue() + (menuAction != null ? (" " + menuAction.toLowerCase()) : "");

		action.setText(text);

		String id = null;

		id = item.getAction();
		if (id == null) {
			id = item.getId();
			if (menuAction != null) {
				id += menuAction;
			}
		}
		action.setId(id);

		// Unlike the toolbar path, the id is not lowercased before building the icon path.
		action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + id + ".gif"));

		// The item's function becomes the action definition id.
		action.setActionDefinitionId(item.getFunction());

		manager.add(action);
	}

	/**
	 * Only action items are touched; separators and submenus keep their state.
	 */
	private static void enableAllActions(IMenuManager manager) {
		IContributionItem[] items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem contributionItem = items[i];
			if (contributionItem instanceof ActionContributionItem) {
				((ActionContributionItem) contributionItem).getAction().setEnabled(true);
			}
		}
	}

	/**
	 * Single-object form: no multi-select map is updated.
	 */
	private static void enableDisableActions(IModel modelObject, IMenuManager manager) {
		enableDisableActions(modelObject, manager, null);
	}

	private static void enableDisableActions(IModel modelObject, IMenuManager manager, Map<String, Boolean> multiSelectEnableDisableRequestCode) {
		enableDisableActions(modelObject, manager, null, null);
	}
	
	/**
	 * Rules per action item: "EXCEL" is disabled on a tree object without children; an id in the
	 * model's disabled ids is disabled; all others are enabled. The maps only move one way,
	 * regular entries to false and special entries to true, so a result set by one selected object
	 * stays for the later ones.
	 */
	private static void enableDisableActions(IModel modelObject, IMenuManager manager, Map<String, Boolean> multiSelectEnableDisableRequestCode, Map<String, Boolean> multiSelectEnableDisableRequestCodeSpecial) {

		IContributionItem[] items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem contributionItem = items[i];
			if (contributionItem instanceof ActionContributionItem) {

				String id = ((ActionContributionItem) contributionItem).getAction().getId();

				if (id.equals("EXCEL") && modelObject instanceof ITreeObject && !((ITreeObject) modelObject).hasChildren()) {
					// do not enable EXCEL on empty folders
					((ActionContributionItem) contributionItem).getAction().setEnabled(false);
				} else if (modelObject.getDisabledActionIds().contains(id)) {
					((ActionContributionItem) contributionItem).getAction().setEnabled(false);
					
					// A regular entry is updated only when the id is already in the map, so ids
					// not listed by the caller never appear.
					if(multiSelectEnableDisableRequestCode != null && multiSelectEnableDisableRequestCode.get(id) != null) {
						multiSelectEnableDisableRequestCode.put(id, new Boolean(false));
					}
				} else {
					((ActionContributionItem) contributionItem).getAction().setEnabled(true);
					// containsKey is used here, so only ids listed as special are updated.
					if(multiSelectEnableDisableRequestCodeSpecial != null && multiSelectEnableDisableRequestCodeSpecial.containsKey(id)) {
						if(!multiSelectEnableDisableRequestCodeSpecial.get(id)) {
							// set to true
							multiSelectEnableDisableRequestCodeSpecial.put(id, new Boolean(true));
						}
					}
				}
			}
		}
	}

	/**
	 * Adds MDAGP as REQUESTCODE, read from the selection. The view is tried only when reading from
	 * the selection throws, not when it returns null. If both fail, or the value is null or empty,
	 * no REQUESTCODE field is added.
	 */
	private static void addRequestcode(IModel viewObject, IModel lastSelection, Container cont) {
		String mdagp = null;

		try {
			mdagp = lastSelection.getFieldValue("MDAGP");
		} catch (Exception e) {
			// fall back to the view object
			if (viewObject != null) {
				try {
					mdagp = viewObject.getFieldValue("MDAGP");
				} catch (Exception e1) {
					mdagp = null;
				}
			}
		}

		if (mdagp != null && !"".equals(mdagp)) {
			cont.addField("REQUESTCODE", mdagp);
		}
	}

}
