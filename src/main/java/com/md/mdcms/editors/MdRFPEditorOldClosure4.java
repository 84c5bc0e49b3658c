/*
 * Reassigns objects that are dragged onto an RFP editor to that editor's RFP number. The dropped
 * list is decoded from the event's current data type through the shared TransferObjects instance.
 * For each MdObject, it loads the detail record and, only when that record's MDRFP field is
 * editable, writes the editor's RFP into it and saves it. An object already on a different nonzero
 * RFP is moved only after the user confirms. Messages from the save with severity above 10 are
 * shown in dialogs.
 */
package com.md.mdcms.editors;

import com.md.mdcms.controller.DetailDataController;
import com.md.mdcms.controller.SaveController;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.Operation;
import com.md.mdcms.model.TransferObjects;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * The DropTargetListener defines the drop behavior and notification.
 * 
 */
class MdRFPEditorOldClosure4 extends DropTargetAdapter
{
	final TransferObjects transferObject = TransferObjects.getInstance();
	final String RFPVAR = "MDRFP";
    final MdRFPEditorOld editor;
    
    MdRFPEditorOldClosure4(MdRFPEditorOld editor){
    	this.editor = editor;
    }

    public void drop(DropTargetEvent event)
    {
    	System.out.println("drop");
		StringBuffer adds = new StringBuffer();
		StringBuffer removes = new StringBuffer();
		boolean setRFP=false;
        String rfpValueRfp = "";
        String rfpValueObject = "";
        // RFP number of the editor the objects were dropped on
        rfpValueRfp = editor.g_viewObject.getFieldValue(RFPVAR);

		List<? extends Object> elements = null;
		Iterator it = null;
		// The decoded data is cast to a List whose items are cast to IModel; items that are not
		// MdObject are skipped.
		elements = (List)transferObject.nativeToJava(event.currentDataType);
		it = elements.iterator();
		while(it.hasNext()){
			IModel model2 = (IModel)it.next();
			if(model2 instanceof MdObject){
					try {
		                IModel resultObj = DetailDataController.getDetailObject(model2);
		                Field field = (Field) resultObj.getFields().get(RFPVAR);
		    			if(field.canEdit()) {    				
		    				setRFP = false;
			    			rfpValueObject=resultObj.getFieldValue(RFPVAR);
			    			// ask before moving the object from another RFP to this one
		    				if(!rfpValueObject.equals("0") && !rfpValueRfp.equals(rfpValueObject)){
		    					
			    					// openConfirm returns false on cancel, which leaves this
			    					// object unsaved. For example, with editor RFP "120", an
			    					// object on "85" triggers this prompt, while an object on "0"
			    					// or "120" goes straight to the save.
			    					setRFP=MessageDialog.openConfirm(editor.g_parent.getShell(), 
			    							"Change RFP for Object",
			    							"Are you sure you want to change RFP for Object from old: " + rfpValueObject + " to new: " + rfpValueRfp +"?");			    							
		    				} else{
		    					setRFP=true;
		    				}
		    				if(setRFP){
		    					//SET RFP ON THE OBJECT TO THE RFP IT WAS DROPPED ON
		    					resultObj.setFieldValue(RFPVAR, rfpValueRfp);
		    					Operation operationReq = null;
				                operationReq = SaveController.save(resultObj);		                
				               	// A null message list means nothing is shown for this object.
				               	List<MdMessage> messages = operationReq.getMessages();
				            	if(messages!=null){
									for(Iterator<MdMessage> iter2 =messages.iterator();iter2.hasNext();){
										MdMessage mdMessage= iter2.next();
										if(mdMessage.getSeverity()>10){											
											MessageDialog.openInformation(editor.g_parent.getShell(), "Change RFP for Object", 
												"Message: " + mdMessage.getValue());
										}
										else if(mdMessage.getSeverity()>10){											
											MessageDialog.openError(editor.g_parent.getShell(), "Change RFP for Object", 
												"Message: " + mdMessage.getValue());
										}	
									}								
								}
		    				}
	    				}		                
					} catch (InstantiationException e) {
			            // A failed detail load skips only this object, and the loop goes on with
			            // the remaining dropped items.
			            e.printStackTrace();
			        } catch (IllegalAccessException e) {
			            e.printStackTrace();
			        }        
			}
		}
    }
    
    public void dragOver(DropTargetEvent event)
    {
    	System.out.println("dragOver");
        // Select feedback marks the item under the cursor as the drop target while dragging.
        event.feedback = DND.FEEDBACK_SELECT;
    }    
}
