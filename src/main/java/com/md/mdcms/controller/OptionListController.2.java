/*
 * Fetches the list of options that the middleware offers for a function or a selection and turns
 * that list into tree children, toolbar actions, yes/no answers or JFace menu entries. Every
 * request is an Operation holding one "GLOBAL" container with the language field, a FUNCTION, the
 * action-option marker and, depending on the caller, a request code and a screen marker;
 * ConnectionController.runMiddleware sends it, and the reply's option list drives the rest. The
 * menu builders run in a fixed order: view/edit actions first, then one entry per option resolved
 * from the caller's actionlist map, then an enable/disable pass over the manager's action items.
 * The multi-select builder also shares two maps across the per-selection passes and settles the
 * final state in one last pass.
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

@SuppressWarnings({ "unchecked", "deprecation" })
public class OptionListController implements MdConstants {
	
	// One static logger shared by every method; entry, exit and failures are all written through
	// MdLog.
	private static Logger LOG = LogManager.getLogger(OptionListController.class);
	
	// Rebuilds the children of selectedObject from the option list for function and returns "OK"
	// or "NOK". Items typed "separator" are skipped, a "*FOLDER" item is added to selectedObject
	// and becomes the parent of the items after it, and every other item goes under the current
	// parent. Example: items A, F(*FOLDER), B, C put A and F under selectedObject and B and C
	// under F. When there is no usable session, nothing is sent and "OK" is still returned.
	public static String getOptionListFor(String function, ITreeObject selectedObject, Map<String, Object> actionlist) {
		MdLog.logDebug(LOG, "getOptionListFor " + function + " entered");
		try {
			MdMessage message = null;
			Integer sessionId = null;
			// The session id is only read when the object reports it as valid; otherwise it stays
			// null and the whole request is skipped.
			if (selectedObject != null && selectedObject.hasValidSessionId()) {
				sessionId = selectedObject.getSessionId();
			}
			if (sessionId != null && sessionId > 0) {
				Operation outOperation = new Operation();
				Container cont;
				// Request container: language, the requested FUNCTION and the action-option
				// marker, with no screen or request code.
				cont = new Container("GLOBAL");
				cont.add(FIELD_LANGID);
				cont.addField("FUNCTION", function);
				cont.add(FIELD_ACTION_OPTION);
				outOperation.add(cont);
				Operation inOperation = (Operation)ConnectionController.runMiddleware(selectedObject, Operation.class, outOperation, "getOptionListFor", true);
				MdLog.logDebug(LOG, "getOptionListFor " + function + " called");
				// A canceled reply returns "NOK" before clearChildren runs, so the tree keeps its
				// previous children.
				if (inOperation.isCanceled()) {
					message = new MdMessage(sessionId, 
							inOperation.getHighestSeverity(),
							inOperation.getErrorMessage());
					MdLog.logWarning(LOG, "getOptionListFor " + function + " NOK", null);
					return "NOK";
				}
				// Clearing first makes each successful call replace the children instead of
				// appending to them.
				selectedObject.clearChildren();
				// currentTo is the parent for the next non-folder item; it starts as
				// selectedObject and moves to each folder as it is added.
				ITreeObject currentTo = (ITreeObject)selectedObject;
				currentTo.setExpanded(true);

				List<Item> optionlist = inOperation.getOptionlist();
				if (MdPlugin.TEST) {
					for (Item item : optionlist) {
						MdLog.logDebug(LOG, item.toString());
					}
				}
				if (MdUtil.isNotNullOrEmpty(optionlist)) {
					MdLog.logDebug(LOG, "optionlist != null && !optionlist.isEmpty()");
					// The counter advances for every item, skipped ones included, so
					// showActionlist on the first pass only runs when the very first list item
					// reaches that branch.
					int optionCounter = 1;
					for (Item item : optionlist) {
						MdLog.logDebug(LOG, "item: " + item.getId());
						if (!item.getType().equals("separator")) {
							OptionListItem optionListItem = new OptionListItem(item);
							optionListItem.setSessionId(sessionId);
							String optionListItemId = optionListItem.getId();
							String optionListItemFunction = optionListItem.getFunction();
							MdLog.logDebug(LOG, "optionListItem id: " + optionListItemId + " function: " + optionListItemFunction);
							if (MdPlugin.TEST) {
								MdLog.logDebug(LOG, optionListItem.showFields());
							}
							// In TEST mode the ACTIONS_TO_REMOVE filter is ignored and every
							// non-separator item is added.
							if (MdPlugin.TEST || !MdPlugin.ACTIONS_TO_REMOVE.contains(optionListItemId)) {
								// Folders always attach to selectedObject itself, so folders never
								// nest inside each other.
								if (optionListItemFunction != null && optionListItemFunction.equals("*FOLDER")) {
									MdLog.logDebug(LOG, "add optionListItem function: " + optionListItemFunction);
									selectedObject.add(optionListItem);
									currentTo = optionListItem;
								} else {
									MdLog.logDebug(LOG, "add optionListItem id: " + optionListItemId);
									currentTo.add(optionListItem);
									// Only non-folder items receive filter children.
									FilterHandler.addFilterChildren(optionListItem);
								}
								MdLog.logDebug(LOG, "check actionlist for id: " + optionListItemId);
								if (actionlist != null) {
									MdLog.logDebug(LOG, "actionlist size: " + actionlist.size());
									if (MdPlugin.TEST) {
										if (optionCounter == 1) {
											MdUtil.showActionlist(actionlist);
										}
									}
									try {
										MdLog.logDebug(LOG, "try to get object from actionlist: " + optionListItemId);
										Object obj = actionlist.get(optionListItemId);
										// Only Action values are bound to the item; a missing key
										// or a value of another type leaves the item without a
										// JFace action.
										if (obj != null && obj instanceof Action) {
											MdLog.logDebug(LOG, "Action obj set for id: " + optionListItemId);
											optionListItem.setJfaceAction((Action)obj);
										} else {
											MdLog.logDebug(LOG, "obj for id: " + optionListItemId + " is null.");
										}
									} catch (Exception e) {
										MdUtil.showActionlist(actionlist);
										MdLog.logError(LOG, e);
									}
								} else {
									MdLog.logDebug(LOG, "actionlist is null");
								}
							}
						}
						optionCounter++;
					}
				}
			}		
		} catch (Exception e) {
			MdLog.logError(LOG, "getOptionListFor " + function + " NOK", e);
			return "NOK";
		}
		MdLog.logDebug(LOG, "getOptionListFor " + function + " exit OK");
		return "OK";
	}

	// Decorates one Action per returned option and appends it to iconActions in list order: the id
	// is lowercased, the label becomes text, description and tooltip, and the icon path is built
	// from the id, so id "ABC" loads "icons/abc.gif" for both the normal and the hover image.
	// Separator items are not filtered here. An option with no entry in actionlist makes setId
	// fail; the catch logs it and the remaining options are not processed.
	public static void getOptionListFor(String function, Integer sessionId, Map<String, Object> actionlist, List<IAction> iconActions) {
		MdLog.logDebug(LOG, "getOptionListFor " + function + " entered");
		try {
			if (sessionId != null && sessionId > 0) {
				Operation outOperation = new Operation();
				Container cont;
				cont = new Container("GLOBAL");
				cont.add(FIELD_LANGID);
				cont.addField("FUNCTION", function);
				cont.add(FIELD_ACTION_OPTION);
				outOperation.add(cont);
				// No tree object exists here, so a DummyObject carries the session id for the
				// middleware call.
				Operation inOperation = (Operation)ConnectionController.runMiddleware(new DummyObject(sessionId), Operation.class, outOperation, "getOptionListFor", true);

				MdLog.logDebug(LOG, "GET_OPTIONS_LIST_FOR done");

				List<Item> optionlist = inOperation.getOptionlist();
				if (optionlist != null && !optionlist.isEmpty()) {
					for (Item item : optionlist) {
						MdLog.logDebug(LOG, "item: " + item.getId());
						OptionListItem optionListItem = new OptionListItem(item);
						{
							Object obj = actionlist.get(optionListItem.getId());
							Action action = (Action)obj;
							String actionId = optionListItem.getId().toLowerCase();
							action.setId(actionId);
							action.setDescription(optionListItem.getLabel());
							action.setHoverImageDescriptor(MdPlugin.getImageDescriptor("icons/" + actionId + ".gif"));
							action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + actionId + ".gif"));
							action.setText(optionListItem.getLabel());
							action.setToolTipText(optionListItem.getLabel());
							iconActions.add(action);
						}
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		MdLog.logDebug(LOG, "getOptionListFor " + function + " exit");
	}

	// Answers whether option appears among the ids the middleware returns for lastSelection; early
	// exits and any exception all give false. The session id comes from lastSelection when it is
	// valid, otherwise from viewObject.
	public static boolean hasOption(IModel viewObject, IModel lastSelection, String option) {
		boolean hasOption = false;
		try {
				Integer sessionId = null;
				if (lastSelection.hasValidSessionId()) {
					sessionId = lastSelection.getSessionId();
				} else {
					sessionId = viewObject.getSessionId();
				}
				if (sessionId == 0) return false;
				if (lastSelection instanceof ModelHeader) return false;
				// EDITSRC is rejected without a round trip when the selection can neither edit nor
				// view source.
				if ("EDITSRC".equals(option) && !lastSelection.canEditSource() && !lastSelection.canViewSource()) return false;
				Operation outOperation = new Operation();
				Container cont;
				cont = new Container("GLOBAL");
				cont.add(FIELD_LANGID);
				if (lastSelection != null) {
					cont.addField("FUNCTION", lastSelection.getLIST_FUNCTION());
					// Adds REQUESTCODE from the MDAGP field when one is found, followed by the row
					// screen marker.
					addRequestcode(viewObject, lastSelection, cont);
					cont.add(FIELD_SCREEN_ROW);
				}
				cont.add(FIELD_ACTION_OPTION);
				outOperation.add(cont);
				Operation inOperation = (Operation)ConnectionController.runMiddleware(viewObject, Operation.class, outOperation, "getOptionListFor");
				List<Item> optionlist = inOperation.getOptionlist();
				if (optionlist != null) {
					for (Item item : optionlist) {
						String itemId = (String)item.getId();
						// The match is exact and case-sensitive, and the loop stops at the first
						// hit.
						if (itemId.equals(option)) { 
							hasOption = true; 
							break; 
						}
					}
				}
		} catch (Exception e) { 
			MdLog.logError(LOG, e); 
		}
		return hasOption;
	}
	
	// Returns the raw option list for the selection, or for the view when nothing is selected;
	// null on a zero session, a header selection or any failure. The FUNCTION and screen marker
	// follow the same choice: the selection's list function with request code and row marker, or
	// the view's list function with the blank marker.
	public static List<Item> getOptionListFor(IModel viewObject, IModel lastSelection) {
		List<Item> optionList = null;
		try {
			Integer sessionId = null;
			if (lastSelection != null) {
				sessionId = lastSelection.getSessionId();
			}
			// The view's session id is only used when the selection gave none and the view's id is
			// positive.
			if (sessionId == null && viewObject.getSessionId() > 0) {
				sessionId = viewObject.getSessionId();
			}
			if (sessionId == 0) return null;
			if (lastSelection instanceof ModelHeader) return null;
			Operation outOperation = new Operation();
			Container cont;
			cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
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
			outOperation.add(cont);
			Operation inOperation = (Operation)ConnectionController.runMiddleware(viewObject, Operation.class, outOperation, "getOptionListFor", false);
			optionList = inOperation.getOptionlist();
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return optionList;
	}
	
	// Function-based variant that also sends action as ALPHA1 with the row marker; only a null
	// session id stops it, so a zero id is still sent.
	public static List<Item> getOptionListFor(String function, Integer sessionId, String action) {
		List<Item> optionList = null;
		try {
			if (sessionId == null) return null;
			Operation outOperation = new Operation();
			Container cont;
			cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
			cont.addField("FUNCTION", function);
			cont.add(FIELD_ACTION_OPTION);
			cont.add(new Field("ALPHA1", action));
			cont.add(FIELD_SCREEN_ROW);
			outOperation.add(cont);
			Operation inOperation = (Operation)ConnectionController.runMiddleware(new DummyObject(sessionId), Operation.class, outOperation, "getOptionListFor", false);
			optionList = inOperation.getOptionlist();
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return optionList;
	}
	
	// View-only variant: the view's list function and its action (as ALPHA1) form the request, and
	// the view supplies the session.
	public static List<Item> getOptionListFor(IModel viewObject) {
		List<Item> optionList = null;
		try {
			Integer sessionId = viewObject.getSessionId();
			if (sessionId == null) return null;
			Operation outOperation = new Operation();
			Container cont;
			cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
			cont.addField("FUNCTION", viewObject.getLIST_FUNCTION());
			cont.add(FIELD_ACTION_OPTION);
			cont.add(new Field("ALPHA1", viewObject.getAction()));
			cont.add(FIELD_SCREEN_ROW);
			outOperation.add(cont);
			Operation inOperation = (Operation)ConnectionController.runMiddleware(viewObject, Operation.class, outOperation, "getOptionListFor", false);
			optionList = inOperation.getOptionlist();
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return optionList;
	}

	// Sends the same request as the selection/view list variant above but returns the whole
	// OPTIONLIST container instead of the flattened option list.
	public static Container getOnlyOptionListFor(IModel viewObject, IModel lastSelection) {
		Container optionListContainer = null;
		try {
			Integer sessionId = null;
			if (lastSelection != null) {
				sessionId = lastSelection.getSessionId();
			}
			if (sessionId == null && viewObject.getSessionId() > 0) {
				sessionId = viewObject.getSessionId();
			}
			if (sessionId == 0) return null;
			if (lastSelection instanceof ModelHeader) return null;
			Operation outOperation = new Operation();
			Container cont;
			cont = new Container("GLOBAL");
			cont.add(FIELD_LANGID);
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
			outOperation.add(cont);
			Operation inOperation = (Operation)ConnectionController.runMiddleware(viewObject, Operation.class, outOperation, "getOptionListFor", false);
			optionListContainer = inOperation.getContainer("OPTIONLIST");
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return optionListContainer;
	}

	// Convenience overload: no special screen and no preloaded list, so the options are always
	// fetched.
	public static List<Item> getOptionListFor(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, IModel lastSelection, String specialFunction) {
		return getOptionListFor(actionlist, manager, viewObject, lastSelection, specialFunction, null, null);
	}
	// Overload that accepts a preloaded option list; when it is non-null no request is sent.
	public static List<Item> getOptionListFor(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, IModel lastSelection, String specialFunction, List<Item> optionList) {
		return getOptionListFor(actionlist, manager, viewObject, lastSelection, specialFunction, null, optionList);
	}
	
	// Fills manager for the selection and returns the array items of the fetched OPTIONLIST
	// container. With a preloaded inOptionList the menu is still filled but null is returned,
	// because no container was fetched. After filling, every action item in the manager is enabled
	// regardless of the selection's disabled ids.
	public static List<Item> getOptionListFor(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, IModel lastSelection, String specialFunction, String specialScreen, List<Item> inOptionList) {
		Operation inOperation = null;
		Container optionListContainer = null;
		List<Item> optionList = null;
		try {
			// A header selection returns null before anything is added to the menu.
			if (lastSelection instanceof ModelHeader) return null;
			if (inOptionList == null) {
				Integer sessionId = evaluateSessionId(viewObject, lastSelection);
				if (sessionId != null && sessionId > 0) {
					// getOptionsListFor returns null for a reply that is not ok, leaving
					// optionList null so only the view/edit actions are added.
					inOperation = getOptionsListFor(sessionId, viewObject, lastSelection, specialFunction, specialScreen);
					if (inOperation != null) {
						optionList = inOperation.getOptionlist();
						optionListContainer = inOperation.getContainer("OPTIONLIST");
					}
				}
			} else {
				optionList = inOptionList;
			}
			// View/edit actions are added first so they head the menu, above the option entries.
			fillViewEditActions(actionlist, manager, lastSelection);
			fillActionList(actionlist, manager, viewObject, lastSelection, optionList);
			enableAllActions(manager);
			if (optionListContainer != null && optionListContainer.getArray() != null) {
				return optionListContainer.getArray().getArrayItems();
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		return null;
	}
	
	// Delegates with no multi-select request-code array.
	public static List<Item> getOptionListForNew(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, IModel lastSelection, String specialFunction, String specialScreen, List<Item> inOptionList) {
		return getOptionListForNew(actionlist, manager, viewObject, lastSelection, specialFunction, specialScreen, inOptionList, null);
	}	
						
	// Like the older builder, but resolves entries through fillActionListNew and then disables the
	// actions listed by the selection instead of enabling everything.
	public static List<Item> getOptionListForNew(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, IModel lastSelection, String specialFunction, String specialScreen, List<Item> inOptionList, String[] ENABLE_MULTI_SELECT_REQ_CODE) {
		Operation inOperation = null;
		Container optionListContainer = null;
		List<Item> optionList = null;
		try {
			if (lastSelection instanceof ModelHeader) return null;
			if (inOptionList == null) {
				Integer sessionId = evaluateSessionId(viewObject, lastSelection);

				if (sessionId != null && sessionId > 0) {
					inOperation = getOptionsListFor(sessionId, viewObject, lastSelection, specialFunction, specialScreen);
					if (inOperation != null) {
						optionList = inOperation.getOptionlist();
						optionListContainer = inOperation.getContainer("OPTIONLIST");
					}
				}
			} else {
				optionList = inOptionList;
			}
			fillViewEditActions(actionlist, manager, lastSelection);
			fillActionListNew(actionlist, manager, viewObject, lastSelection, optionList);
			// Applies the selection's disabled action ids and the EXCEL rule to every action item
			// now in the manager.
			enableDisableActions(lastSelection, manager);
			
			// Null when a preloaded list was used or the fetch failed; the menu has still been
			// filled at this point.
			if (optionListContainer == null) {
				return null;
			}
			return optionListContainer.getArray().getArrayItems();
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;
	}
	
	// Delegates with no special request codes, so no code can be re-enabled through the special
	// map.
	public static List<Item> getOptionListForNew(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, List<IModel> selectedObjects, String specialFunction, String specialScreen, List<Item> inOptionList, List<String> enable_multi_select_req_code) {
		return getOptionListForNew(actionlist, manager, viewObject, selectedObjects, specialFunction, specialScreen, inOptionList, enable_multi_select_req_code, null);
	}
	
	// Multi-selection menu builder: the first selection alone decides the session, the request and
	// the menu entries, then every selection takes part in enabling. Codes in
	// enable_multi_select_req_code start true and turn false when any selection disables them;
	// codes in the special list start false and turn true when any selection leaves them enabled.
	// Example: selections S1 and S2 with code C in both lists, S1 disabling C and S2 not, end with
	// C false and special C true, so C is enabled; if both disable it, C is disabled. An empty
	// selectedObjects throws at get(0); the catch logs it and null is returned with the menu
	// unchanged.
	public static List<Item> getOptionListForNew(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, List<IModel> selectedObjects, String specialFunction, String specialScreen, List<Item> inOptionList, List<String> enable_multi_select_req_code, List<String> enable_multi_select_req_code_sp) {
		Operation inOperation = null;
		Container optionListContainer = null;
		List<Item> optionList = null;
		try {
			// Unlike the single-selection builders, the first element is not tested for
			// ModelHeader before it is used for the request and menu filling.
			IModel firstModelObject = selectedObjects.get(0);
			Integer sessionId = evaluateSessionId(viewObject, firstModelObject);
			if (inOptionList == null) {
				if (sessionId != null && sessionId > 0) {
					inOperation = getOptionsListFor(sessionId, viewObject, firstModelObject, specialFunction, specialScreen);
					if (inOperation != null) {
						optionList = inOperation.getOptionlist();
						optionListContainer = inOperation.getContainer("OPTIONLIST");
					}
				}
			} else {
				optionList = inOptionList;
			}
			
			fillViewEditActions(actionlist, manager, firstModelObject);
			fillActionListNew(actionlist, manager, viewObject, firstModelObject, optionList);
			
			Map<String, Boolean> multiSelectEnableDisableRequestCodeSpecial = new HashMap<>();
			Map<String, Boolean> multiSelectEnableDisableRequestCode = new HashMap<>();
			if (enable_multi_select_req_code != null) {
				for (String reqCode : enable_multi_select_req_code) {
					multiSelectEnableDisableRequestCode.put(reqCode, new Boolean(true));
				}
			}
			if (enable_multi_select_req_code_sp != null) {
				for (String reqCodeSp : enable_multi_select_req_code_sp) {
					multiSelectEnableDisableRequestCodeSpecial.put(reqCodeSp, new Boolean(false));
				}
			}
			// Every non-header selection is evaluated before the cross-selection pass below.
			for (IModel modelObject : selectedObjects) {
				if (!(modelObject instanceof ModelHeader)) {
					enableDisableActions(modelObject, manager, multiSelectEnableDisableRequestCode, multiSelectEnableDisableRequestCodeSpecial);
				}
			}
			// The final pass only runs when normal codes were given; otherwise each action keeps
			// the state set for the last non-header selection.
			if (enable_multi_select_req_code != null) {
				for (IContributionItem contributionItem : manager.getItems()) {
					boolean isActionItem = contributionItem instanceof ActionContributionItem;
					if (isActionItem) {
						String actionId = ((ActionContributionItem)contributionItem).getAction().getId();							
						// Actions without an entry in the normal map keep whatever state the last
						// per-selection pass gave them.
						Boolean enable = multiSelectEnableDisableRequestCode.get(actionId);
						Boolean enableSpecial = multiSelectEnableDisableRequestCodeSpecial.get(actionId);
						if (enable != null) {
							if (enable) {
								((ActionContributionItem)contributionItem).getAction().setEnabled(true);
							} else {
								if (enableSpecial != null && enableSpecial) {
									((ActionContributionItem)contributionItem).getAction().setEnabled(true);
								} else {
									((ActionContributionItem)contributionItem).getAction().setEnabled(false);
								}
							}
						}
					}
				}
			}
			// Returns the fetched items only when a request was made and succeeded.
			if (optionListContainer != null) {
				return  optionListContainer.getArray().getArrayItems();
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}

		return null;		
	}
	
	// Adds one menu entry per option. An id starting with "SEP" becomes a separator; otherwise the
	// action is looked up by the option id, replaced by "ADDOBJ" for ADD when the selection's (or
	// view's) simple class name contains "Object", then tried as id plus that class name (for item
	// "DEL" and class Foo, "DELFoo"). A "MENU"-suffixed entry for the id turns the option into a
	// submenu instead.
	private static void fillActionList(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, IModel lastSelection,  List<Item> optionlist) {
		if (optionlist == null) return;
		for (Item item : optionlist) {
			String itemId = item.getId();
			String actionId = null;
			if (itemId.startsWith("SEP")) {
				manager.add(new Separator());
				continue;
			}
			Object action = actionlist.get(itemId);
			Object menu = actionlist.get(itemId + "MENU");
			
			// The class name comes from the selection when there is one, otherwise from the view.
			String className = lastSelection!=null?lastSelection.getClass().getSimpleName():viewObject.getClass().getSimpleName();
			
			Object objectAction = null;
			if (itemId.equals("ADD") && className.contains("Object")) objectAction = actionlist.get("ADDOBJ");
			if (objectAction != null) {
				action = objectAction;
			}
			if (action == null) {
				actionId = itemId + className;
				action = actionlist.get(actionId);
			}
			
			// fall back to the first action whose key starts with the option id
			if (action == null && MdUtil.isNotNullOrEmpty(actionlist)) {
				// Keys are uppercased before the comparison but the item id is not, and "first"
				// follows the map's iteration order.
				for (String actionKeyId : actionlist.keySet()) {
					if (actionKeyId.toUpperCase().startsWith(itemId)) {
						action = actionlist.get(actionKeyId);
						break;
					}
				}
			}
			// A plain entry is only added when no MENU key exists; an IAction is relabelled
			// through attachAction, while an IMenuManager value is added as it stands.
			if (action != null && menu == null) {
				if (action instanceof IAction) {
					attachAction((IAction)action, manager, item, null);
				} else {
					if (action instanceof IMenuManager) {
						manager.add((IMenuManager)action);
					}			
				}
			}
			if (menu != null) {
				// The submenu id and icon use actionId, or the option id when the direct lookup
				// by option id found an action.
				if (actionId == null) actionId = itemId;
				// The submenu takes the item value as its label, and the Action stored under the
				// plain option id is relabelled, given the item's action as id and placed inside
				// it; that key must hold an Action for the cast to succeed.
				action = new MenuManager(item.getValue(), MdPlugin.getImageDescriptor("icons/" + actionId.toLowerCase() + ".gif"), actionId);
				Action action1 = ((Action)actionlist.get(itemId));
				action1.setText(item.getValue());
				action1.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + actionId.toLowerCase() + ".gif"));
				action1.setId(item.getAction());
				((IMenuManager)action).add(action1);
				manager.add((IMenuManager)action);
			}
		}
	}

	// Same resolution and menu building as fillActionList, plus COPY and RENAME overrides
	// ("COPYMdObject", "RENAMEMdObject") for class names containing "Object". Since an item id
	// equals at most one of ADD, COPY and RENAME, at most one override applies per item.
	private static void fillActionListNew(Map<String, Object> actionlist, IMenuManager manager, IModel viewObject, IModel lastSelection,  List<Item> optionlist) {
		if (optionlist == null) return;
		for (Item item : optionlist) {
			String itemId = item.getId();
			String actionId = null;
			if (itemId.startsWith("SEP")) {
				manager.add(new Separator());
				continue;
			}
			Object action = actionlist.get(itemId);
			Object menu = actionlist.get(itemId + "MENU");
			
			String className = lastSelection!=null?lastSelection.getClass().getSimpleName():viewObject.getClass().getSimpleName();
			
			Object objectAction = null;
			if (itemId.equals("ADD") && className.contains("Object")) objectAction = actionlist.get("ADDOBJ");
			if (itemId.equals("COPY") && className.contains("Object")) objectAction = actionlist.get("COPYMdObject");
			if (itemId.equals("RENAME") && className.contains("Object")) objectAction = actionlist.get("RENAMEMdObject");
			if (objectAction != null) {
				action = objectAction;
			}
			if (action == null) {
				actionId = itemId + className;
				action = actionlist.get(actionId);
			}
			
			// fall back to the first action whose key starts with the option id
			if (action == null && MdUtil.isNotNullOrEmpty(actionlist)) {
				for (String actionKeyId : actionlist.keySet()) {
					if (actionKeyId.toUpperCase().startsWith(itemId)) {
						action = actionlist.get(actionKeyId);
						break;
					}
				}
			}
			if (action != null && menu == null) {
				if (action instanceof IAction) {
					attachAction((IAction)action, manager, item, null);
				} else {
					if (action instanceof IMenuManager) {
						manager.add((IMenuManager)action);
					}			
				}
			}
			if (menu != null) {
				if (actionId == null) actionId = itemId;
				action = new MenuManager(item.getValue(), MdPlugin.getImageDescriptor("icons/" + actionId.toLowerCase() + ".gif"), actionId);
				Action action1 = ((Action)actionlist.get(itemId));
				action1.setText(item.getValue());
				action1.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + actionId.toLowerCase() + ".gif"));
				action1.setId(item.getAction());
				((IMenuManager)action).add(action1);
				manager.add((IMenuManager)action);
			}
		}
	}

	// Only when there is a selection and the "replaceEditor" preference is on, adds the VWEDT and
	// VWEDTNT actions that exist in actionlist, followed by one separator if either was added. A
	// failure, such as a value that is not an IAction, is logged and not passed on, so menu
	// building continues.
	private static void fillViewEditActions(Map<String, Object> actionlist, IMenuManager manager,	IModel lastSelection) {
		try {
			if (lastSelection != null) {
				if (PreferenceHelper.isPreferenceOn("replaceEditor")) {
					boolean addSeparator = false;
					if (actionlist.get("VWEDT") != null) {
						manager.add((IAction)actionlist.get("VWEDT"));
						addSeparator = true;
					}
					if (actionlist.get("VWEDTNT") != null) {
						manager.add((IAction)actionlist.get("VWEDTNT"));
						addSeparator = true;
					}
					if (addSeparator) {
						manager.add(new Separator());
					}
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "VIEWEDIT action not in actionlist", e);
		}		
	}

	// Builds and sends the menu request. FUNCTION is specialFunction if given, else the
	// selection's list function, else the view's; the screen is specialScreen if given (and then
	// no request code is sent), else request code plus row marker for a selection, else the blank
	// marker. The view's action goes in as ALPHA1 when set. The selection, or the view without
	// one, supplies the session to the middleware; a reply that is not ok yields null.
	private static Operation getOptionsListFor(Integer sessionId, IModel viewObject, IModel lastSelection, String specialFunction, String specialScreen) {
		Operation outOperation = new Operation();
		Container cont = new Container("GLOBAL");
		cont.add(FIELD_LANGID);
		if (specialFunction != null) {
			cont.addField("FUNCTION", specialFunction);
		} else {
			if (lastSelection != null) {
				cont.addField("FUNCTION", lastSelection.getLIST_FUNCTION());
			} else {
				cont.addField("FUNCTION", viewObject.getLIST_FUNCTION());
			}
		}
		cont.add(FIELD_ACTION_OPTION);
		if (specialScreen != null) {
			cont.add(new Field("SCREEN", specialScreen));
		} else {
			if (lastSelection != null) {
				addRequestcode(viewObject, lastSelection, cont);
				cont.add(FIELD_SCREEN_ROW);
			} else {
				cont.add(FIELD_SCREEN_BLANK);
			}
		}
		String action = viewObject != null ? viewObject.getAction() : null;
		if (action != null) {
			cont.add(new Field("ALPHA1", action));
		}
		outOperation.add(cont);
		IModel objectToPass = lastSelection != null ? lastSelection : viewObject;
		Operation inOperation = (Operation)ConnectionController.runMiddleware(objectToPass, Operation.class, outOperation, "getOptionListFor", false);
		if (inOperation.isOk()) return inOperation;
		return null;
	}

	// The selection's session id wins even when it is zero; the view's id is only taken when the
	// selection gave null and the view's id is positive. Example: a selection returning 0 yields
	// 0, and callers then skip the request because they require a value above zero.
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

	// Labels, identifies and adds an action for one option: text is the item value plus a
	// lowercased " addToId" suffix when given, the id is the item's action or else the item id
	// plus addToId, and the icon path uses that id without lowercasing. The item's function
	// becomes the action definition id. Every call in this class passes null for addToId.
	private static void attachAction(IAction action, IMenuManager manager, Item item, String addToId) {
		String id = null;
		action.setText(item.getValue() + (addToId != null ? " " + addToId.toLowerCase() : ""));
		id = item.getAction();
		if (id == null) {
			id = item.getId();
			if (addToId != null)
				id += addToId;
		}
		action.setId(id);
		action.setImageDescriptor(MdPlugin.getImageDescriptor("icons/" + id + ".gif"));
		action.setActionDefinitionId(item.getFunction());
		manager.add(action);
	}

	// Enables only top-level action items; actions inside submenus and other contribution items
	// are not touched.
	private static void enableAllActions(IMenuManager manager) {
		IContributionItem[] items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			boolean isActionItem = item instanceof ActionContributionItem;
			if (isActionItem)
				((ActionContributionItem) item).getAction().setEnabled(true);
		}
	}
	
	// Single-selection form: no multi-select maps are updated.
	private static void enableDisableActions(IModel modelObject, IMenuManager manager) {
		enableDisableActions(modelObject, manager, null);
	}
	
	private static void enableDisableActions(IModel modelObject, IMenuManager manager, Map<String, Boolean> multiSelectEnableDisableRequestCode) {
		enableDisableActions(modelObject, manager, null, null);
	}
	
	// Sets the enabled state of every top-level action item for one model object: EXCEL is
	// disabled when the object is a tree object without children, any id in the object's disabled
	// ids is disabled, and all other actions are enabled. Since each call overwrites every action,
	// the last call wins. Disabling records false in the normal map for codes it already holds;
	// enabling flips a false special entry to true.
	private static void enableDisableActions(IModel modelObject, IMenuManager manager, Map<String, Boolean> multiSelectEnableDisableRequestCode, Map<String, Boolean> multiSelectEnableDisableRequestCodeSpecial) {
		IContributionItem[] items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			boolean isActionItem = item instanceof ActionContributionItem;
			if (isActionItem) {
				String actionId = ((ActionContributionItem)item).getAction().getId();
				if (actionId.equals("EXCEL") && modelObject instanceof ITreeObject && !((ITreeObject)modelObject).hasChildren()) {
					((ActionContributionItem)item).getAction().setEnabled(false);
				} else {
					if (modelObject.getDisabledActionIds().contains(actionId)) {
						((ActionContributionItem)item).getAction().setEnabled(false);
						if (multiSelectEnableDisableRequestCode != null) {
							if (multiSelectEnableDisableRequestCode.get(actionId) != null) {
								multiSelectEnableDisableRequestCode.put(actionId, new Boolean(false));
							}
						}
					} else {
						((ActionContributionItem)item).getAction().setEnabled(true);
						if (multiSelectEnableDisableRequestCodeSpecial != null) {
							if (multiSelectEnableDisableRequestCodeSpecial.containsKey(actionId) && !multiSelectEnableDisableRequestCodeSpecial.get(actionId)) {
								multiSelectEnableDisableRequestCodeSpecial.put(actionId, new Boolean(true));
							}
						}						
					}
				}
			} else {
				boolean isMenuManager = item instanceof MenuManager;
			}
		}
	}
	
	// Adds REQUESTCODE from the selection's MDAGP field. The view's field is only consulted when
	// reading the selection's throws, not when it returns null; a null or empty result adds no
	// field at all.
	private static void addRequestcode(IModel viewObject, IModel lastSelection, Container cont) {
		String mdagp = null;
		try {
			mdagp = (String)lastSelection.getFieldValue("MDAGP");
		} catch (Exception e) {
			if (viewObject != null) {
				try {
					mdagp = (String)viewObject.getFieldValue("MDAGP");
				} catch (Exception ex) {
					mdagp = null;
				}
			}
		}
		if (mdagp != null && !"".equals(mdagp)) {
			cont.addField("REQUESTCODE", mdagp);
		}
	}
}
