/*
 * Wires SWT text fields to content assist and fetches the proposals shown in their popups. The
 * attach methods resolve a "ModelClass;type" mapping for a field, create that model class by
 * reflection, and hook a proposal listener and adapter to the Text, storing the provider and model
 * on the widget; the Ca variant can also open the popup from a tool item. getContentProposalModels
 * builds a middleware request from the main model and the content-assist model, turns the returned
 * rows into proposals and keeps the request for paging. getNextOperation re-sends such a request
 * as a page-down, generateProposalDataFor turns a grid reply into proposal models, and
 * removeContentAssist strips the key, modify and focus listeners again.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Holds only static helpers; implementing MdConstants gives direct access to constants such as
 * CONTENT_ASSIST_INSERT_OBJECTS, FIELD_ASSIST and FIELD_LANGID.
 */
public class ContentAssistController implements MdConstants {
	private static Logger LOG = LogManager.getLogger(ContentAssistController.class);

	/**
	 * Uses the field name as the mapping name, with no table viewer, UI class or field type, so
	 * neither suppression nor a UI-specific mapping is checked.
	 */
	public static boolean attachContentAssistAdapter(Text text, String fieldName, IModel modelObject, IModel modelForProposal, boolean isDialog) {
		return attachContentAssistAdapter(text, fieldName, fieldName, modelObject, modelForProposal, null, isDialog, null, null);
	}

	/**
	 * Same defaults as above but passes a table viewer and a field type, so type "P" selects the
	 * Programmer mapping.
	 */
	public static boolean attachContentAssistAdapter(Text text, String fieldName, IModel modelObject, IModel modelForProposal, TableViewer tableViewer, boolean isDialog, String fieldType) {
		return attachContentAssistAdapter(text, fieldName, fieldName, modelObject, modelForProposal, tableViewer, isDialog, null, fieldType);
	}

	public static boolean attachContentAssistAdapter(Text text, String fieldName, IModel modelObject, IModel modelForProposal, TableViewer tableViewer, boolean isDialog) {
		return attachContentAssistAdapter(text, fieldName, fieldName, modelObject, modelForProposal, tableViewer, isDialog, null, null);
	}

	/**
	 * Lets the caller look up the mapping under a name that differs from the field name, while
	 * suppression is still checked under the field name.
	 */
	public static boolean attachContentAssistAdapter(Text text, String fieldName, String contentAssistFieldName, IModel modelObject, IModel modelForProposal, boolean isDialog) {
		return attachContentAssistAdapter(text, fieldName, contentAssistFieldName, modelObject, modelForProposal, null, isDialog, null, null);
	}

	/**
	 * Passing a UI class name turns on both the suppression check and the "<name>For<uiClass>"
	 * mapping lookup.
	 */
	public static boolean attachContentAssistAdapter(Text text, String fieldName, IModel modelObject, IModel modelForProposal, boolean isDialog, String uiClassName) {
		return attachContentAssistAdapter(text, fieldName, fieldName, modelObject, modelForProposal, null, isDialog, uiClassName, null);
	}

	/**
	 * Returns true only when a mapping was found and the adapter was attached; false means
	 * suppressed, unmapped or rejected by the class and type check.
	 */
	public static boolean attachContentAssistAdapter(Text text, String fieldName, String fieldNameForContentAssistMapping, IModel modelObject, IModel objectForProposal, TableViewer tableViewer, boolean isDialog, String uiClassName, String fieldType) {
		// Registered before the suppression check, so a suppressed or unmapped field still gets
		// modify and focus tracking for the proposal model.
		MdModelChangeListener modelChangeListener = new MdModelChangeListener(objectForProposal);
		text.addModifyListener(modelChangeListener);
		text.addFocusListener(modelChangeListener);

		// check suppression
		if (uiClassName != null) {
			// Suppression is keyed by the plain field name; any listed UI class equal to
			// uiClassName ends the method before any key listener or adapter is added.
			List<String> uiClassNames = MdStore.supressContentAssistForUI.get(fieldName);
			if (uiClassNames != null) {
				for (String uiClass : uiClassNames) {
					if (uiClass.equals(uiClassName)) {
						return false;
					}
				}
			}
		}

		String contentAssistModelString = null;
		// Each key of lookupList is a list of names sharing one mapping; the first key in
		// iteration order that contains the name wins.
		Set<List<String>> caMappingKeyList = MdStore.lookupList.keySet();
		if (uiClassName != null) {
			// For mapping name "X" and UI class "Y" the searched key is "XForY"; this UI-specific
			// match is tried before the plain-name default.
			String uiKey = fieldNameForContentAssistMapping + "For" + uiClassName;
			for (List<String> caMappingKey : caMappingKeyList) {
				if (caMappingKey.contains(uiKey)) {
					contentAssistModelString = MdStore.lookupList.get(caMappingKey);
					break;
				}
			}
		}

		// These two special cases overwrite any UI-specific match found above, and the later one
		// wins when both apply.
		if (fieldType != null) {
			if (fieldType.equals("P")) {
				contentAssistModelString = Programmer.class.getSimpleName() + ";U";
			}
		}
		if (objectForProposal != null) {
			if (objectForProposal instanceof ContinuousIntegrationSettings) {
				if (fieldName.equals("MDOBJA")) {
					contentAssistModelString = RemoteObject.class.getSimpleName() + ";U";
				}
			}
		}

		// set default if no content assist was set already
		if (contentAssistModelString == null) {
			// Plain-name lookup runs only when nothing above produced a mapping.
			for (List<String> caMappingKey : caMappingKeyList) {
				if (caMappingKey.contains(fieldNameForContentAssistMapping)) {
					contentAssistModelString = MdStore.lookupList.get(caMappingKey);
					break;
				}
			}
		}
		if (contentAssistModelString != null) {
			MdContentProposalListener mdContentProposalListener = new MdContentProposalListener(tableViewer);
			KeyStroke keyStroke;
			try {
				keyStroke = KeyStroke.getInstance("Ctrl+Space");
			} catch (ParseException e1) {

				// If the shortcut string cannot be parsed, a bare Ctrl keystroke is used so the
				// adapter can still be created.
				MdLog.logError("Ctrl+Space keystroke error", e1);
				// fall back to different keystroke
				keyStroke = KeyStroke.getInstance(SWT.CTRL);
			}

			mdContentProposalListener.setModelForProposal(objectForProposal);
			// For "Programmer;U" the split gives class name "Programmer", loaded as PLUGIN_ID +
			// ".model.Programmer", and type "U".
			String[] contentAssistModelStringSplit = contentAssistModelString.split(";");
			IModel contentAssistModel = null;
			try {
				contentAssistModel = (Model) Class.forName(MdPlugin.PLUGIN_ID + ".model." + contentAssistModelStringSplit[0]).newInstance();
				// The new model shares the session id of the edited model so its later requests
				// run in the same session.
				contentAssistModel.setSessionId(modelObject.getSessionId());
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			String type = contentAssistModelStringSplit[1];
			// The type is kept on the widget under "catype" alongside the provider and model
			// stored below.
			text.setData("catype", type);
			text.addKeyListener(mdContentProposalListener);
			boolean hasContentAssist = modelObject.hasContentAssist();

			// Example: outside a dialog with type "U" the adapter is attached even when both
			// models are the same class; in a dialog with the same class, type "U" and no
			// hasContentAssist, nothing is attached and false is returned.
			if (hasContentAssist || "UD".equals(type) || (isDialog && !modelObject.getClass().equals(contentAssistModel.getClass())) || (!isDialog && (type.startsWith("U") || !modelObject.getClass().equals(contentAssistModel.getClass())))) {
				MdContentProposalProvider cpp;

				// Starts with an empty proposal array with filtering on; proposals are supplied
				// afterwards rather than at creation.
				cpp = new MdContentProposalProvider(new String[] {});
				cpp.setFiltering(true);

				MdContentProposalAdapter cpadapter;
				// Membership is tested by the model's simple class name: listed classes insert the
				// accepted proposal at the cursor, all others replace the whole text and filter
				// cumulatively.
				if (CONTENT_ASSIST_INSERT_OBJECTS.contains(contentAssistModelStringSplit[0])) {
					cpadapter = new MdContentProposalAdapter(text, new TextContentAdapter(), cpp, keyStroke, null);
					cpadapter.addContentProposalListener(mdContentProposalListener);
					cpadapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
				} else {
					cpadapter = new MdContentProposalAdapter(text, new TextContentAdapter(), cpp, keyStroke, null);
					cpadapter.addContentProposalListener(mdContentProposalListener);

					cpadapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

					cpadapter.setFilterStyle(ContentProposalAdapter.FILTER_CUMULATIVE);

				}

				if ("C".equals(type)) {
				}
				// removeContentAssist clears listeners only, so these widget data entries stay
				// after removal.
				text.setData("provider", cpp);
				text.setData("model", contentAssistModel);
				return true;
			}
		}
		return false;
	}

	/**
	 * Same flow as attachContentAssistAdapter, except a non-null contentAssistModelStringIn skips
	 * every mapping lookup, and each attached adapter is also wired to the field's tool item.
	 */
	public static boolean attachContentAssistAdapterCa(Text text, String fieldName, String fieldNameForContentAssistMapping, IModel modelObject, IModel objectForProposal, TableViewer tableViewer, boolean isDialog, String uiClassName, String fieldType, String contentAssistModelStringIn) {
		MdModelChangeListener modelChangeListener = new MdModelChangeListener(objectForProposal);
		text.addModifyListener(modelChangeListener);
		text.addFocusListener(modelChangeListener);

		// check suppression
		if (uiClassName != null) {
			List<String> uiClassNames = MdStore.supressContentAssistForUI.get(fieldName);
			if (uiClassNames != null) {
				for (String uiClass : uiClassNames) {
					if (uiClass.equals(uiClassName)) {
						return false;
					}
				}
			}
		}

		String contentAssistModelString = null;
		// Suppression above is checked even when the caller supplies the mapping.
		if (contentAssistModelStringIn == null) {
			Set<List<String>> caMappingKeyList = MdStore.lookupList.keySet();
			if (uiClassName != null) {
				String uiKey = fieldNameForContentAssistMapping + "For" + uiClassName;
				for (List<String> caMappingKey : caMappingKeyList) {
					if (caMappingKey.contains(uiKey)) {
						contentAssistModelString = MdStore.lookupList.get(caMappingKey);
						break;
					}
				}
			}

			if (fieldType != null) {
				if (fieldType.equals("P")) {
					contentAssistModelString = Programmer.class.getSimpleName() + ";U";
				}
			}
			if (objectForProposal != null) {
				if (objectForProposal instanceof ContinuousIntegrationSettings) {
					if (fieldName.equals("MDOBJA")) {
						contentAssistModelString = RemoteObject.class.getSimpleName() + ";U";
					}
				}
			}

			// set default if no content assist was set already
			if (contentAssistModelString == null) {
				for (List<String> caMappingKey : caMappingKeyList) {
					if (caMappingKey.contains(fieldNameForContentAssistMapping)) {
						contentAssistModelString = MdStore.lookupList.get(caMappingKey);
						break;
					}
				}
			}
		} else {
			// mapping given by the caller
			contentAssistModelString = contentAssistModelStringIn;
		}
		if (contentAssistModelString != null) {
			MdContentProposalListener mdContentProposalListener = new MdContentProposalListener(tableViewer);
			KeyStroke keyStroke;
			try {
				keyStroke = KeyStroke.getInstance("Ctrl+Space");
			} catch (ParseException e1) {

				MdLog.logError("Ctrl+Space keystroke error", e1);
				// fall back to different keystroke
				keyStroke = KeyStroke.getInstance(SWT.CTRL);
			}

			mdContentProposalListener.setModelForProposal(objectForProposal);
			String[] contentAssistModelStringSplit = contentAssistModelString.split(";");
			IModel contentAssistModel = null;
			try {
				contentAssistModel = (Model) Class.forName(MdPlugin.PLUGIN_ID + ".model." + contentAssistModelStringSplit[0]).newInstance();
				contentAssistModel.setSessionId(modelObject.getSessionId());
			} catch (Exception e) {
				MdLog.logError(LOG, e);
			}
			String type = contentAssistModelStringSplit[1];
			text.setData("catype", type);
			text.addKeyListener(mdContentProposalListener);
			boolean hasContentAssist = modelObject.hasContentAssist();

			if (hasContentAssist || "UD".equals(type) || (isDialog && !modelObject.getClass().equals(contentAssistModel.getClass())) || (!isDialog && (type.startsWith("U") || !modelObject.getClass().equals(contentAssistModel.getClass())))) {
				MdContentProposalProvider cpp;

				cpp = new MdContentProposalProvider(new String[] {});
				cpp.setFiltering(true);

				MdContentProposalAdapter cpadapter;
				if (CONTENT_ASSIST_INSERT_OBJECTS.contains(contentAssistModelStringSplit[0])) {
					cpadapter = new MdContentProposalAdapter(text, new TextContentAdapter(), cpp, keyStroke, null);
					cpadapter.addContentProposalListener(mdContentProposalListener);
					cpadapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
					// Called for both acceptance styles so the tool item can open either kind of
					// popup.
					attachSelectionListenerToToolItemCa(text, cpadapter, mdContentProposalListener);
				} else {
					cpadapter = new MdContentProposalAdapter(text, new TextContentAdapter(), cpp, keyStroke, null);
					cpadapter.addContentProposalListener(mdContentProposalListener);

					cpadapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);

					cpadapter.setFilterStyle(ContentProposalAdapter.FILTER_CUMULATIVE);

					attachSelectionListenerToToolItemCa(text, cpadapter, mdContentProposalListener);
				}

				if ("C".equals(type)) {
				}
				text.setData("provider", cpp);
				text.setData("model", contentAssistModel);
				return true;
			}
		}
		return false;
	}

	// lets the content assist tool item of the text open the proposal popup
	private static void attachSelectionListenerToToolItemCa(Text text, MdContentProposalAdapter cpadapter, MdContentProposalListener mdContentProposalListener) {
		// Nothing is wired unless the plugin flag is on and the Text carries a "toolItemCa" entry;
		// each call adds one more selection listener to that item.
		if (MdPlugin.USE_CA_3DOT_ICON_FILTER) {
			ToolItem toolItemCa = (ToolItem) text.getData("toolItemCa");
			if (toolItemCa != null) {
				// The handler reads listener, adapter and Text back from the tool item's data, so
				// these three entries must be set before it can fire.
				toolItemCa.setData("contentProposalListener", mdContentProposalListener);
				toolItemCa.setData("contentProposalAdapter", cpadapter);
				toolItemCa.setData("Text", text);
				toolItemCa.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						MdLog.logDebug(LOG, "toolItemCa selected");
						ToolItem toolItemCa = (ToolItem) event.getSource();
						MdContentProposalListener mdContentProposalListener = (MdContentProposalListener) toolItemCa.getData("contentProposalListener");
						MdContentProposalAdapter mdContentProposalAdapter = (MdContentProposalAdapter) toolItemCa.getData("contentProposalAdapter");
						Text text = (Text) toolItemCa.getData("Text");
						// Proposals are refreshed for the current text before the popup opens, so
						// the popup shows the updated list.
						mdContentProposalListener.updateProposalsExtern(text);
						mdContentProposalAdapter.openProposalPopupExtern();
					}
				});
			}
		}
	}

	/**
	 * When no function can be resolved or it is empty, the returned ProposalData carries no
	 * proposals at all, not even an empty placeholder.
	 */
	public static ProposalData getContentProposalModels(String fieldName, String connectionString, IModel contentAssistModel, IModel model, String contentAssistStart) {
		ProposalData proposalData = new ProposalData();
		// Resolution order: the assist model's per-field function, its fixed function, the main
		// model's per-field function, then the assist model's list function; the first non-null
		// one is used.
		String function = contentAssistModel.getContentAssistFunction(model, fieldName);
		if (function == null) {
			function = contentAssistModel.getCONTENT_ASSIST_FUNCTION();
		}
		if (function == null) {
			// ask main model if it knows the function
			function = model.getContentAssistFunction(model, fieldName);
		}

		if (function == null) {
			function = contentAssistModel.getLIST_FUNCTION();
		}

		if (function != null && !function.equals("")) {
			// The model is put into assist state before the request is built and switched back
			// right after, so the request carries the assist-time values while the model keeps its
			// normal ones.
			MdUtil.transformValueForStarGenStarLabel(model, fieldName);
			model.prepareForCA(fieldName);
			model.putField(FIELD_ASSIST);
			Operation outOperation = null;
			// When the SPECCA field is set the assist model builds the whole request itself;
			// otherwise a GLOBAL container with language and FUNCTION plus a KEYLIST container of
			// keys are sent.
			if (model.isFieldValue("SPECCA")) {
				outOperation = contentAssistModel.createContentAssistOperation(model);
			} else {
				outOperation = new Operation();
				Container container = new Container("GLOBAL");
				container.add(FIELD_LANGID);
				container.addField("FUNCTION", function);
				outOperation.add(container);
				container = new Container("KEYLIST");
				// A connection string selects the getKeys overload that builds keys for that
				// connection.
				if (connectionString != null) {
					container.add(contentAssistModel.getKeys(connectionString, model, function));
				} else {
					container.add(contentAssistModel.getKeys(model, function));
				}
				outOperation.add(container);
			}
			model.switchBackAfterCA(fieldName);
			model.removeField("ASSIST");

			boolean moreRows = true;
			List<Row> allRows = new ArrayList<Row>();
			Operation inOperation = null;
			String errorMessage = null;
			if (outOperation != null) {
				long startTime = System.currentTimeMillis();
				// With the bound of 1 the middleware is called once; when more rows remain, the
				// request is switched to PAGEDOWN and given the reply's thread so it can continue
				// paging later.
				for (int counter = 0; moreRows && counter < 1; counter++) {
					inOperation = ConnectionController.runMiddleware(model, Operation.class, outOperation, "getProposalFor_");
					// Rows are taken from the SCREEN container only; a reply without it adds no
					// rows.
					Container screenContainer = inOperation.getContainer("SCREEN");
					if (screenContainer != null) {
						List<Row> containerRows = screenContainer.getRows();
						allRows.addAll(containerRows);
					}
					moreRows = inOperation.hasMoreRows();
					if (moreRows && counter == 0) {
						// set values for next call
						outOperation.setRequestCode("PAGEDOWN");
						outOperation.setThread(inOperation.getThread());
					}
				}

				if (MdPlugin.TEST) {
					long endTime = System.currentTimeMillis();
					long elapsedTime = endTime - startTime;
				}

				// error handling
				if (inOperation.getMessages() != null && !inOperation.getMessages().isEmpty()) {
					errorMessage = inOperation.getMessagesAsString();
				}
			}

			List<IModel> models = null;
			if (inOperation != null) {
				models = MdUtil.getContentAssistProposalRows(allRows, model, contentAssistModel, contentAssistStart, function);
			}

			// The request, model and function are kept only while the server reports more rows,
			// giving the caller what it needs to fetch the next page.
			if (moreRows) {
				//proposalData model for next call
				proposalData.setOperation(outOperation);
				proposalData.setModelForProposal(model);
				proposalData.setFunction(function);
			}

			// models is null only when no middleware call was made; a single EmptyProposal is
			// shown then, carrying the reply's messages as text when there were any.
			if (models == null) {
				EmptyProposal ep[] = new EmptyProposal[1];
				if (errorMessage != null) {
					ep[0] = new EmptyProposal(errorMessage);
				} else {
					ep[0] = new EmptyProposal();
				}

				proposalData.setProposals(ep);

			} else {
				proposalData.setProposals(models.toArray(new IContentProposal[models.size()]));
			}
		}
		return proposalData;
	}

	/**
	 * Reads only the first grid of the SCREEN container; a missing container, grid or rows, an
	 * empty row list or any reflection failure leaves the proposals null rather than empty.
	 */
	public static ProposalData generateProposalDataFor(IModel contentAssistModel, Operation inOperation) {
		ProposalData proposalData = new ProposalData();
		IModel currentModel = null;

		List<IModel> models = new ArrayList<IModel>();
		if (inOperation != null) {
			Container screenContainer = inOperation.getContainer("SCREEN");
			if (screenContainer != null) {
				List<Grid> grids = screenContainer.getGrids();
				if (grids != null && !grids.isEmpty()) {
					Rows rows = grids.get(0).getRows();
					if (rows != null) {

						List<Row> rowList = rows.getRows();
						if (rowList != null && !rowList.isEmpty()) {

							// copy model
							try {
								Constructor<? extends IModel> modelConstructor = null;
								@SuppressWarnings("unchecked")
								Class<? extends IModel> modelClass = (Class<? extends IModel>) Class.forName(contentAssistModel.getClass().getName());
								modelConstructor = modelClass.getConstructor();

								IModel mo;
								for (Row row : rowList) {
									// Fields are built from the row's items keyed by item id;
									// their order follows the HashMap's values, not the server's
									// column order.
									HashMap<String, Item> itemsMap = row.getItemMap();
									try {
										currentModel = modelConstructor.newInstance();
									} catch (Exception e) {
										MdLog.logError("Exception in generateProposalDataFor", e);
									}
									LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<String, Field>();
									Collection<Item> itemsList = itemsMap.values();

									for (Item item : itemsList) {
										fieldMap.put(item.getId(), item.asField());
									}
									currentModel.setFields(fieldMap);

									// new model takes over the fields of the current model
									try {
										// A second fresh instance takes over the filled model
										// through setModel, and that instance becomes the
										// proposal.
										mo = modelConstructor.newInstance();
										mo.setModel(currentModel);
										models.add(mo);
									} catch (Exception e) {
										MdLog.logError(e);
									}
								}

							} catch (Exception e) {
								models = null;
							}
						} else {
							models = null;
						}
					}
				}
			}
		}
		if (models != null && !models.isEmpty()) {
			IContentProposal[] contentProposals = models.toArray(new Model[models.size()]);
			proposalData.setProposals(contentProposals);
		} else {
			MdLog.logDebug(LOG, "No models for content proposals");
			proposalData.setProposals(null);
		}

		return proposalData;
	}

	/**
	 * Changes the passed request in place to a PAGEDOWN and sends it again; a null request yields
	 * null without a call.
	 */
	public static Operation getNextOperation(Operation lastOperation, int sessionId) {
		Operation inOperation = null;
		if (lastOperation != null) {
			lastOperation.getContainer("GLOBAL").getField("REQUESTCODE").setValue("PAGEDOWN");
			// A dummy model only carries the session id the middleware call needs.
			IModel dummyObject = new DummyObject(sessionId);
			inOperation = ConnectionController.runMiddleware(dummyObject, Operation.class, lastOperation, "getProposalFor_");
		}
		return inOperation;
	}

	public static void removeContentAssist(Text text) {
		// Removes every listener of these five event types, including any not added by the attach
		// methods; widget data entries and the proposal adapter object itself are left untouched.
		int[] relevantListeners = new int[] { SWT.KeyDown, SWT.KeyUp, SWT.Modify, SWT.FocusIn, SWT.FocusOut };
		Listener[] listeners;
		for (int listenerType : relevantListeners) {
			listeners = text.getListeners(listenerType);
			for (Listener listener : listeners) {
				MdLog.logDebug(LOG, "remove listener: " + listener.getClass().getName() + " from: " + text.getData("fieldName"));
				text.removeListener(listenerType, listener);
			}
		}
	}
}
