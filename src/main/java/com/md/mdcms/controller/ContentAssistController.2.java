/*
 * Wires SWT text fields to Ctrl+Space content assist and fetches proposal data for them from the
 * middleware. The attach methods choose a lookup spec of the form "ModelClass;type" from the
 * static MdStore tables or from fixed special cases. They then create the named model by
 * reflection, install a proposal adapter and listener on the text, and store the provider, model
 * and type in the widget's data. getContentProposalModels builds and runs a proposal operation
 * through ConnectionController and turns the SCREEN rows into proposals, keeping the operation
 * when more rows exist so getNextOperation can request the following page. removeContentAssist
 * strips key, modify and focus listeners from a text.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.ContinuousIntegrationSettings;
import com.md.mdcms.model.DummyObject;
import com.md.mdcms.model.EmptyProposal;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.Grid;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.Programmer;
import com.md.mdcms.model.ProposalData;
import com.md.mdcms.model.RemoteObject;
import com.md.mdcms.model.Row;
import com.md.mdcms.model.Rows;
import com.md.mdcms.views.contentassist.MdContentProposalAdapter;
import com.md.mdcms.views.contentassist.MdContentProposalProvider;
import com.md.mdcms.views.listener.MdContentProposalListener;
import com.md.mdcms.views.listener.MdModelChangeListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

public class ContentAssistController implements MdConstants {

	/**
	 * Class logger; it is also handed out by the accessor at the end of the class.
	 */
	private static Logger LOG = LogManager.getLogger(ContentAssistController.class);

	/**
	 * Each overload from here to the full variant forwards to the nine-argument method. Where not
	 * given, fieldForContentAssist defaults to field, and tv, uiClass and fieldType default to
	 * null.
	 */
	public static boolean attachContentAssistAdapter(Text textUI,
			String field, IModel theModel, IModel modelForProposal, boolean isDialog) {

		return attachContentAssistAdapter(textUI, field, field,
				theModel, modelForProposal, null, isDialog, null, null);

	}

	public static boolean attachContentAssistAdapter(Text textUI,
			String field, IModel theModel, IModel modelForProposal, TableViewer tv, boolean isDialog, String fieldType) {

		return attachContentAssistAdapter(textUI, field, field,
				theModel, modelForProposal, tv, isDialog, null, fieldType);

	}

	public static boolean attachContentAssistAdapter(Text textUI,
			String field, IModel theModel, IModel modelForProposal, TableViewer tv, boolean isDialog) {

		return attachContentAssistAdapter(textUI, field, field,
				theModel, modelForProposal, tv, isDialog, null, null);

	}

	public static boolean attachContentAssistAdapter(Text textUI,
			String field, String fieldForContentAssist, IModel theModel, IModel modelForProposal, boolean isDialog) {

		return attachContentAssistAdapter(textUI, field,
				fieldForContentAssist, theModel, modelForProposal, null,
				isDialog, null, null);

	}

	public static boolean attachContentAssistAdapter(Text textUI,
			String field, IModel theModel, IModel modelForProposal, boolean isDialog, String uiClass) {

		return attachContentAssistAdapter(textUI, field, field,
				theModel, modelForProposal, null, isDialog, uiClass, null);

	}

	/**
	 * Returns true only when a proposal adapter was installed. The model-change listener is added
	 * before any check, so suppressed fields and fields without a lookup still notify
	 * modelForProposal on modify and focus.
	 */
	public static boolean attachContentAssistAdapter(Text textUI,
			String field, String fieldForContentAssist, IModel theModel, IModel modelForProposal, TableViewer tv, boolean isDialog, String uiClass, String fieldType) {
	MdModelChangeListener mcl = new MdModelChangeListener(modelForProposal);
	textUI.addModifyListener(mcl);
	textUI.addFocusListener(mcl);
	// content assist may be suppressed for this field in the given UI class
	if (uiClass != null) {
		// supressContentAssistForUI maps a field name to the UI class names in which assist is
		// off, and a match returns before any lookup runs.
		List<String> uiClassList = MdStore.supressContentAssistForUI.get(field);
		if (uiClassList != null) {
			for (String uiClassListEntry : uiClassList) {
				if (uiClassListEntry.equals(uiClass)) {
					return false;
				}
			}
		}
	}
		String ca = null;

		// lookupList keys are lists of field names, and each value is a spec such as
		// "Programmer;U". A UI-class-specific name is tried first, for example field "X" in
		// uiClass "Dlg" searches for "XForDlg". If a name sits in several keys, the first key in
		// the set's iteration order wins.
		Set<List<String>> k = MdStore.lookupList.keySet();
		if (uiClass != null) {
			String fieldForUiClass = fieldForContentAssist + "For" + uiClass;
			for (List<String> kString : k) {
				if (kString.contains(fieldForUiClass)) {
					ca = MdStore.lookupList.get(kString);
					break;
				}
			}
		}

		// Precedence comes from the order of these assignments. Field type "P" overrides a
		// UI-class match, the ContinuousIntegrationSettings/MDOBJA case overrides both, and the
		// plain field lookup runs only when nothing matched.
		if (fieldType != null) {
			if (fieldType.equals("P")) {
				ca = Programmer.class.getSimpleName() + ";U";
			}
		}
		if (modelForProposal != null && modelForProposal instanceof ContinuousIntegrationSettings
				&& field.equals("MDOBJA")) {
			ca = RemoteObject.class.getSimpleName() + ";U";
		}
		if (ca == null) {
			Set<List<String>> t = MdStore.lookupList.keySet();
			for (List<String> v : t) {
				if (v.contains(fieldForContentAssist)) {
					ca = MdStore.lookupList.get(v);
					break;
				}
			}
		}

		if (ca != null) {
			MdContentProposalListener listener = new MdContentProposalListener(
					tv);
			KeyStroke keyStroke;
			try {
				// If the keystroke text cannot be parsed, assist falls back to the bare Ctrl key.
				keyStroke = KeyStroke.getInstance("Ctrl+Space");
			} catch (ParseException e1) {
				MdLog.logError("Ctrl+Space keystroke error", e1);
				keyStroke = KeyStroke
						.getInstance(SWT.CONTROL);
			}
			listener.setModelForProposal(modelForProposal);

			// The spec must contain ';' because caSplit[1] is read below. For "Programmer;U", the
			// model class is PLUGIN_ID + ".model.Programmer" and the type is "U".
			String[] caSplit = ca.split(";");
			IModel rightModel = null;
			try {
				// If creation fails, the error is logged and rightModel stays null. The session id
				// is copied so that proposal requests run in the caller's session.
				rightModel = (Model) Class
						.forName(
								MdPlugin.PLUGIN_ID + ".model."
										+ caSplit[0]).newInstance();
				rightModel.setSessionId(theModel.getSessionId());
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			String type = caSplit[1];
			textUI.setData("catype", type);
			// The key listener is added whether or not the adapter condition below holds.
			textUI.addKeyListener(listener);
			boolean valueParam = theModel.hasContentAssist();
			// An adapter is installed when theModel has content assist or the type is "UD".
			// Otherwise, in a dialog it needs a target class different from theModel's class;
			// outside a dialog it needs a type starting with "U" or a different class. For
			// example, type "U" with the same class installs outside a dialog but returns false
			// inside one.
			if (valueParam || "UD".equals(type)
					|| (isDialog ? !theModel.getClass().equals(rightModel.getClass()) : (type
							.startsWith("U") || !theModel.getClass()
							.equals(rightModel.getClass())))) {
				
				// The provider starts with no proposals and is stored on the widget under
				// "provider" so other code can reach it.
				MdContentProposalProvider cp = new MdContentProposalProvider(new String[0]);
				cp.setFiltering(true);
				MdContentProposalAdapter adapter;
				// Models listed in CONTENT_ASSIST_INSERT_OBJECTS insert the accepted proposal at
				// the cursor. All other models replace the whole text and filter cumulatively as
				// the user types.
				if (CONTENT_ASSIST_INSERT_OBJECTS.contains(caSplit[0])) {
					adapter = new MdContentProposalAdapter(textUI, new TextContentAdapter(),
							cp, keyStroke,
							null);
					adapter.addContentProposalListener(listener);
					adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
				}
				else {
					adapter = new MdContentProposalAdapter(textUI, new TextContentAdapter(),
							cp, keyStroke,
							null);
					adapter.addContentProposalListener(listener);
					adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
					adapter.setFilterStyle(ContentProposalAdapter.FILTER_CUMULATIVE);
				}

				if ("C".equals(type)) {
				}

				// The widget data keys "provider", "model" and "catype" are how the rest of the
				// assist code finds this field's state.
				textUI.setData("provider", cp);
				textUI.setData("model", rightModel);
				return true;
			}
		}
		return false;
	}

	/**
	 * Works like the full attach method, except that a non-null caIn is used as the spec as-is,
	 * skipping suppression-free lookups and the special cases. On success it also links the
	 * adapter to the widget's tool item.
	 */
	public static boolean attachContentAssistAdapterCa(Text textUI,
			String field, String fieldForContentAssist, IModel theModel, IModel modelForProposal, TableViewer tv, boolean isDialog, String uiClass, String fieldType, String caIn) {
	MdModelChangeListener mcl = new MdModelChangeListener(modelForProposal);
	textUI.addModifyListener(mcl);
	textUI.addFocusListener(mcl);
	// content assist may be suppressed for this field in the given UI class
	if (uiClass != null) {
		List<String> uiClassList = MdStore.supressContentAssistForUI.get(field);
		if (uiClassList != null) {
			for (String uiClassListEntry : uiClassList) {
				if (uiClassListEntry.equals(uiClass)) {
					return false;
				}
			}
		}
	}
		String ca = null;
	// The suppression check above still applies even when caIn is given.
	if (caIn != null) {
		ca = caIn;
	}
	else {
		Set<List<String>> k = MdStore.lookupList.keySet();
		if (uiClass != null) {
			String fieldForUiClass = fieldForContentAssist + "For" + uiClass;
			for (List<String> kString : k) {
				if (kString.contains(fieldForUiClass)) {
					ca = MdStore.lookupList.get(kString);
					break;
				}
			}
		}

		if (fieldType != null) {
			if (fieldType.equals("P")) {
				ca = Programmer.class.getSimpleName() + ";U";
			}
		}
		if (modelForProposal != null
				&& modelForProposal instanceof ContinuousIntegrationSettings
				&& field.equals("MDOBJA")) {
			ca = RemoteObject.class.getSimpleName() + ";U";
		}

		if (ca == null) {
			Set<List<String>> t = MdStore.lookupList.keySet();
			for (List<String> v : t) {
				if (v.contains(fieldForContentAssist)) {
					ca = MdStore.lookupList.get(v);
					break;
				}
			}
		}
	}
	
		if (ca != null) {
			MdContentProposalListener listener = new MdContentProposalListener(
					tv);
			KeyStroke keyStroke;
			try {
				keyStroke = KeyStroke.getInstance("Ctrl+Space");
			} catch (ParseException e1) {
				MdLog.logError("Ctrl+Space keystroke error", e1);
				keyStroke = KeyStroke
						.getInstance(SWT.CONTROL);
			}
			listener.setModelForProposal(modelForProposal);

			String[] caSplit = ca.split(";");
			IModel rightModel = null;
			try {
				rightModel = (Model) Class
						.forName(
								MdPlugin.PLUGIN_ID + ".model."
										+ caSplit[0]).newInstance();
				rightModel.setSessionId(theModel.getSessionId());
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			String type = caSplit[1];
			textUI.setData("catype", type);
			textUI.addKeyListener(listener);
			boolean valueParam = theModel.hasContentAssist();
			if (valueParam || "UD".equals(type)
					|| (isDialog ? !theModel.getClass().equals(rightModel.getClass()) : (type
							.startsWith("U") || !theModel.getClass()
							.equals(rightModel.getClass())))) {
				
				MdContentProposalProvider cp = new MdContentProposalProvider(
						new String[0]);
				cp.setFiltering(true);
				MdContentProposalAdapter adapter;
				if (CONTENT_ASSIST_INSERT_OBJECTS
						.contains(caSplit[0])) {
					adapter = new MdContentProposalAdapter(
							textUI, new TextContentAdapter(),
							cp, keyStroke, null);
					adapter.addContentProposalListener(listener);
					adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
					// Both the insert and the replace branch link the adapter and listener to the
					// tool item.
					attachSelectionListenerToToolItemCa(textUI,
							adapter, listener);
				}
				else {
					adapter = new MdContentProposalAdapter(
							textUI, new TextContentAdapter(),
							cp, keyStroke, null);
					adapter.addContentProposalListener(listener);
					adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
					adapter.setFilterStyle(ContentProposalAdapter.FILTER_CUMULATIVE);
					attachSelectionListenerToToolItemCa(textUI,
							adapter, listener);
				}

				if ("C".equals(type)) {
				}

				textUI.setData("provider", cp);
				textUI.setData("model", rightModel);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Does nothing unless USE_CA_3DOT_ICON_FILTER is set and a tool item is already stored on the
	 * text under "toolItemCa". The listener, adapter and text are put on the tool item's data so
	 * the selection listener added here can reach them.
	 */
	private static void attachSelectionListenerToToolItemCa(Text textUI,
			MdContentProposalAdapter adapter, MdContentProposalListener listener) {
		if (MdPlugin.USE_CA_3DOT_ICON_FILTER) {
			ToolItem toolItem = (ToolItem) textUI.getData("toolItemCa");
			if (toolItem != null) {
				toolItem.setData("contentProposalListener", listener);
				toolItem.setData("contentProposalAdapter", adapter);
				toolItem.setData("Text", textUI);
				toolItem.addSelectionListener(new ContentAssistControllerClosure());
			}
		}
		
	}

	/**
	 * The function is resolved in order: the assist model's per-field function, its constant,
	 * theModel's per-field function, then the list function. A null or empty result returns a
	 * ProposalData with nothing set.
	 */
	public static ProposalData getContentProposalModels(String field,
			String connectionString, IModel contentAssistModel, IModel theModel, String includeFilter) {
		ProposalData proposalData = new ProposalData();
		String contentAssistFunction = contentAssistModel.getContentAssistFunction(theModel, field);
		if (contentAssistFunction == null) {
			contentAssistFunction = contentAssistModel.getCONTENT_ASSIST_FUNCTION();
		}
		if (contentAssistFunction == null) {
			contentAssistFunction = theModel.getContentAssistFunction(theModel, field);
		}
		if (contentAssistFunction == null) {
			contentAssistFunction = contentAssistModel.getLIST_FUNCTION();
		}
		if (contentAssistFunction != null && !contentAssistFunction.equals("")) {
// theModel is put into its assist state before the keys are built, so getKeys sees that state. It
// is switched back and "ASSIST" is removed right after the operation is built, before the
// middleware call.
MdUtil.transformValueForStarGenStarLabel(theModel, field);
			theModel.prepareForCA(field);
			theModel.putField(FIELD_ASSIST);
			Operation contentProposalOperation = null;
			// When SPECCA is set, the assist model builds the whole operation. Otherwise a GLOBAL
			// container carries the language id and function, and a KEYLIST container carries the
			// keys, using the connection-string variant when one is given.
			if (theModel.isFieldValue("SPECCA")) {
				contentProposalOperation = contentAssistModel
						.createContentAssistOperation(theModel);
			} else {
				contentProposalOperation = new Operation();
				Container globalContainer = new Container("GLOBAL");
				globalContainer.add(FIELD_LANGID);
				globalContainer.addField("FUNCTION", contentAssistFunction);
				contentProposalOperation.add(globalContainer);
				Container theKeyList = new Container("KEYLIST");
				if (connectionString != null) {
					theKeyList.add(contentAssistModel.getKeys(connectionString,
							theModel, contentAssistFunction));
				} else {
					theKeyList.add(contentAssistModel.getKeys(theModel,
							contentAssistFunction));
				}
				contentProposalOperation.add(theKeyList);

			}
			theModel.switchBackAfterCA(field);
			theModel.removeField("ASSIST");
			boolean moreRowsExist = true;
			List<Row> rawRows = new ArrayList<Row>();
			Operation inOperation = null;
			String messageString = null;
			if (contentProposalOperation != null) {
				long startTimer = System.currentTimeMillis();
				long runTimer = 0;
				// only the first page is fetched here
				for (int i = 0; moreRowsExist && i < 1; i++) {
					inOperation = ConnectionController
							.runMiddleware(theModel, Operation.class,
									contentProposalOperation,
									"getProposalFor_");
					Container mainContainer = inOperation
							.getContainer("SCREEN");
					if (mainContainer != null) {
						// rows
						List<Row> moreData = mainContainer.getRows();
						rawRows.addAll(moreData);
					}
					moreRowsExist = inOperation.hasMoreRows();
					// When more rows remain, the same operation is switched to PAGEDOWN and given
					// the returned thread, so resending it continues from this page.
					if (moreRowsExist && i == 0) {
						contentProposalOperation
								.setRequestCode("PAGEDOWN");
						contentProposalOperation.setThread(inOperation
								.getThread());
					}
				}
				if (MdPlugin.TEST) {
					long endTimer = System.currentTimeMillis();
					runTimer = endTimer - startTimer;
				}
				// Middleware messages are kept so an empty result can show them.
				if (inOperation.getMessages() != null
						&& !inOperation.getMessages().isEmpty()) {
					messageString = inOperation.getMessagesAsString();
				}
			}
			
			List<IModel> possibleModels = null;
			if (inOperation != null) {
				possibleModels = MdUtil.getContentAssistProposalRows(
						rawRows, theModel, contentAssistModel, includeFilter, contentAssistFunction);
			}

			// Operation, model and function are returned only when more rows exist, so the caller
			// can page on through getNextOperation.
			if (moreRowsExist) {
				// moreRowsExist ==> set the operation for next page
				proposalData.setOperation(contentProposalOperation);
				proposalData.setModelForProposal(theModel);
				proposalData.setFunction(contentAssistFunction);
			}
			// With no converted models, the result holds a single EmptyProposal that carries the
			// middleware messages when there are any.
			if (possibleModels == null) {
				EmptyProposal[] errorProposal = new EmptyProposal[1];
				if (messageString != null) {
					errorProposal[0] = new EmptyProposal(messageString);
				} else {
					errorProposal[0] = new EmptyProposal();
				}
				proposalData.setProposals(errorProposal);
			} else {
				proposalData.setProposals(possibleModels
						.toArray(new IContentProposal[possibleModels
								.size()]));
			}

		} 
		return proposalData;

	}

	/**
	 * Builds proposals from the rows of the first grid in the SCREEN container. Each row becomes a
	 * new instance of contentAssistModel's class with the row's items as fields, wrapped in a
	 * second instance through setModel. The class needs a public no-arg constructor. A missing
	 * container, grid or rows, or an empty row list, yields null proposals.
	 */
	public static ProposalData generateProposalDataFor(IModel contentAssistModel, Operation inOperation) {
		ProposalData proposalData = new ProposalData();
		IModel rowModel = null;
		List<IModel> possibleModels = new ArrayList<IModel>();
		if (inOperation != null) {
			Container mainContainer = inOperation.getContainer("SCREEN");
			if (mainContainer != null) {
				List<Grid> grids = mainContainer.getGrids();
				if (grids != null && !grids.isEmpty()) {
					Rows result =  grids.get(0).getRows();
					if (result != null) {
						List<Row> resultRows = result.getRows();
						if (resultRows != null && !resultRows.isEmpty()) {
						Constructor<? extends Model> rowModelConstructor = null;
							try {
								// Any exception from the constructor lookup or thrown out of the
								// row loop sets possibleModels to null, which drops proposals
								// already built.
								rowModelConstructor = (Constructor<? extends Model>) Class
										.forName(contentAssistModel.getClass().getName()).getConstructor();
							for (Row row : resultRows) {
								HashMap<String, Item> itemMap = row.getItemMap();
								try {
									rowModel = rowModelConstructor.newInstance();
								} catch (Exception e) {
									MdLog.logError("Exception in generateProposalDataFor", e);
								}

								// Fields are keyed by item id in the item map's iteration order.
								LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
								Collection<Item> valuesList = itemMap.values();
								for (Item value : valuesList) {
									fieldMap.put(value.getId(), value.asField());
								}
								rowModel.setFields(fieldMap);
								IModel result2;
								try {
									result2 = rowModelConstructor.newInstance();
									result2.setModel(rowModel);
									possibleModels.add(result2);
								} catch (Exception e) {
									MdLog.logError(e);
								}
							}
							} catch (Exception e) {
								possibleModels = null;
								}
						}
						else {
							possibleModels = null;
							}
					}
				}
			}
		}
		if (possibleModels == null || possibleModels.isEmpty()) {
			MdLog.logDebug(LOG, "No models for content proposals");
			proposalData.setProposals(null);
		}
		else {
			// The array type is Model[], so every element must be a Model subclass; the
			// constructor above only produces those.
			IContentProposal result[] = possibleModels.toArray(new Model[possibleModels.size()]);
			proposalData.setProposals(result);
		}
		return proposalData;
	}

	/**
	 * Reuses the parent operation: it sets its GLOBAL REQUESTCODE to PAGEDOWN in place and runs it
	 * again under a DummyObject carrying sessionId. A null parent returns null. The parent must
	 * hold a GLOBAL container with a REQUESTCODE field.
	 */
	public static Operation getNextOperation(Operation parentOperation, int sessionId) {
		Operation inOperation = null;
		if (parentOperation != null) {
			Container globalContainer = parentOperation.getContainer("GLOBAL");
			globalContainer.getField("REQUESTCODE").setValue("PAGEDOWN");

			IModel dummyModel  = new DummyObject(sessionId);
			inOperation = ConnectionController.runMiddleware(dummyModel, Operation.class, parentOperation,
					"getProposalFor_");

		}
		return inOperation;
	}

	public static void removeContentAssist(Text textUI) {
		// This is the list of listeners that might have been added by content
		// assist
		int[] eventTypes = { SWT.KeyDown, SWT.KeyUp, SWT.Modify, SWT.FocusIn, SWT.FocusOut };

		// go through all types
		for (int type : eventTypes) {

			// remove all listener of the specific type
			for (Listener listener : textUI.getListeners(type)) {
				// The "fieldName" widget data is read only for this debug message.
				MdLog.logDebug(LOG, "remove listener: " + listener.getClass().getName() + " from: " + textUI.getData("fieldName"));
				textUI.removeListener(type, listener);
			}
		}
	}

	/**
	 * Package-visible accessor that returns the private LOG logger.
	 */
	static Logger access$0() {
		return LOG;
	}
}
