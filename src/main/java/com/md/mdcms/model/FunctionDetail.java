/*
 * Collects the field and key layout of one function from an Operation's SCREEN container so that
 * model classes can look it up. setOperation must be called before generateDetails, which reads
 * the function ID and then walks two grids. Each row of the GRID_FLDS grid adds an ItemDescription
 * and its field name. Each row of the GRID_KEYS grid adds a KeyDescription, and qualifying key
 * names go into model_keys or, when they end in "NEW", into model_keys_new. Other model classes
 * read these lists through MdStore.getFunctionDetail and keep the list objects that exist at that
 * moment.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunctionDetail implements Serializable, MdConstants {
    
    private static Logger LOG  = LogManager.getLogger(FunctionDetail.class);
	
	private static final long serialVersionUID = 5906617777766870049L;

    /**
     * Source for generateDetails; if it is still null there, the read of the function ID throws a
     * NullPointerException, because that read sits outside both try blocks.
     */
    private Operation operation;

    //verwaltet die funktions ID 
    private String function;
    
    
    
    //verwaltet die Items in der reihenfolge die vorgegeben wird 
    private List<ItemDescription> sortedFieldDescription;

    //verwaltet die Items in der reihenfolge die vorgegeben wird 
    private ItemDescription[] sortedFieldDescriptionArray;
    
    //alle properties die das Model besitzt 
    private List<String> model_properties;

    //verwaltet die Key in der reihenfolge die vorgegeben wird 
    private List<KeyDescription> keyFieldDescription;


    //alle Keys die das Model besitzt 
    private List<String> model_keys;
    
    //alle Keys für NEW
    private List<String> model_keys_new;

    /**********************************************************************************************************************************/
	/*                                                 Getter Setter Methoden                                                         */
	/**********************************************************************************************************************************/

	
	public Operation getOperation() {
		return operation;
	}
	public void setOperation(Operation operation) {
		this.operation = operation;
	}
	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	
	/**
	 * If the array is still null, copies the list into it in list order; then returns the list
	 * itself, not the array. Throws a NullPointerException if both the array and the list are
	 * null.
	 */
	public List<ItemDescription> getSortedItemDescription() {
	    if(sortedFieldDescriptionArray == null){
	        sortedFieldDescriptionArray = new ItemDescription[sortedFieldDescription.size()];
	        int counter = 0;
	        for(ItemDescription itemDescription : sortedFieldDescription){
	            sortedFieldDescriptionArray[counter++] = itemDescription;
	        }
	    }
	    
		return sortedFieldDescription;
	}
	
	/**
	 * Behaves exactly like getSortedItemDescription: it fills the array when needed and returns
	 * the same list object.
	 */
	public List<ItemDescription> getSortedItemDescriptionGrid() {
        if(sortedFieldDescriptionArray == null){
            sortedFieldDescriptionArray = new ItemDescription[sortedFieldDescription.size()];
            int counter = 0;
            for(ItemDescription itemDescription : sortedFieldDescription){
                sortedFieldDescriptionArray[counter++] = itemDescription;
            }
        }
        
        return sortedFieldDescription;
    }
	
	/**
	 * Does not touch sortedFieldDescriptionArray, so an array built earlier keeps the earlier
	 * items.
	 */
	public void setSortedItemDescription(List<ItemDescription> sortedFieldDescription) {
		this.sortedFieldDescription = sortedFieldDescription;
	}
	
	
	public List<KeyDescription> getKeyFieldDescription() {
        return keyFieldDescription;
    }
    
    public void setKeyFieldDescription(List<KeyDescription> keyFieldDescription) {
        this.keyFieldDescription = keyFieldDescription;
    }
    public List<String> getModel_properties() {
		return model_properties;
	}
	
	public void setModel_properties(List<String> model_properties) {
		this.model_properties = model_properties;
	}
	
	public List<String> getModel_keys() {
		return model_keys;
	}
	
	public void setModel_keys(List<String> model_keys) {
		this.model_keys = model_keys;
	}
	
	public List<String> getModel_keys_new() {
        return model_keys_new;
    }
    
    public void setModel_keys_new(List<String> model_keys_new) {
        this.model_keys_new = model_keys_new;
    }
	
    /**********************************************************************************************************************************/
    /*                                                 fill Model Methoden                                                            */
    /**********************************************************************************************************************************/
	
	
	public void generateDetails(){
	    // Read first so the debug messages of the key loop can include the function ID.
	    function = operation.getContainer(SCREEN).getField(FIELD_MDFUN).getValue();
	    
        try {
            //Hier werden alle Property generiert 
            sortedFieldDescription = new ArrayList<>();
            model_properties       = new ArrayList<String>();
            
            // One ItemDescription per grid row in row order, and its FLDNAM lands at the same
            // index in model_properties. Any exception ends the loop and keeps the entries
            // collected so far.
            for(Row row: operation.getContainer(SCREEN).getGrid(GRID_FLDS).getRows().getRows()){
                 ItemDescription itemDesc = row.getItemDescription();
                 sortedFieldDescription.add(itemDesc);
                 model_properties.add(itemDesc.getFLDNAM());
            }
        }catch(Exception e){}
        
        // Rebuilt after the loop, so it matches the list even when the loop stopped early.
        sortedFieldDescriptionArray = sortedFieldDescription.toArray(new ItemDescription[sortedFieldDescription.size()]);
        
       
        
        //Hier werden alle Key Property generiert 
        try {
            keyFieldDescription = new ArrayList<>();
            model_keys             = new ArrayList<>();
            model_keys_new         = new ArrayList<>();
            for(Row row: operation.getContainer(SCREEN).getGrid(GRID_KEYS).getRows().getRows()){
                 KeyDescription keyDesc = row.getKeyDescription();
                 keyFieldDescription.add(keyDesc);
                 // Only a KEYGRD equal to the empty string qualifies. A null or non-empty KEYGRD
                 // is just logged. Every key still goes into keyFieldDescription.
                 if (keyDesc.getKEYGRD() != null && ( keyDesc.getKEYGRD().equals(""))) {
                     String keyId =  keyDesc.getKEYNAM(); 
                     // The test is case-sensitive: "ORDNEW" goes to model_keys_new, while "ORDNew"
                     // goes to model_keys. A null KEYNAM throws here and ends the loop.
                     if(keyId.endsWith("NEW")){
                         model_keys_new.add(keyId);
                         MdLog.logDebug(LOG, "NEWKEY/function : "+keyId + " function: "+function);                
                     }else{
                         model_keys.add(keyId);
                     }
                 }else{
                     MdLog.logDebug(LOG, "Key not added to keylist => function: "+function +" / KeyId: "+keyDesc.getKEYNAM());
                 }
            }
        }catch(Exception e){}
       
        
        
    }


}
