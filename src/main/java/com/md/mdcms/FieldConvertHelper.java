/*
 * Copies an object's fields into a Container while renaming and deriving some of them: MDDATE and
 * MDTIME become MDCMTD and MDCMTT, RPATH is made relative to a remote root, and an LPATH field is
 * added. The local path either mirrors the relative remote path or is built from those of the
 * object's ancestors that appear in the checked-objects array, depending on a constructor flag.
 * The renamed and derived fields can also be written back onto the source object.
 */
package com.md.mdcms;

import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.ITreeObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Wandelt die Rpath und MDDATE Werte von den Fields zu Lpath MDCMTD um.
 * Standardmäßig berechnet die Klasse auch die lokalen und remote Pfade neu.
 *
 */
public class FieldConvertHelper implements MdConstants {
    
    /**
     * Remote prefix that is stripped from RPATH values; an RPATH equal to it becomes empty.
     */
    private String remoteRoot = null;
    private boolean serverObjectIsFullPath = false;
    private Object[] checkedObjects = null;
    private boolean addFields = true;
    
    public FieldConvertHelper(String remoteRoot, boolean serverObjectIsFullPath, Object[] checkedObjects) {
        this.remoteRoot = remoteRoot;
        this.serverObjectIsFullPath = serverObjectIsFullPath;
        this.checkedObjects = checkedObjects;
        // The three-argument form overrides the field's default and turns off writing MDCMTD,
        // MDCMTT and RPATH back to the source object.
        this.addFields = false;
    }
    
    public FieldConvertHelper(String remoteRoot, boolean serverObjectIsFullPath, Object[] checkedObjects, boolean addFieldsToObject) {        
        this.remoteRoot = remoteRoot;
        this.serverObjectIsFullPath = serverObjectIsFullPath;
        this.checkedObjects = checkedObjects;
        this.addFields = addFieldsToObject;
    }
    
    public void convertAndFillFieldsInContainer(Container container, ITreeObject objectToVerify) {
        String localFilePathName = "";
        String tempLocalPath = "";
        // Fields for the source object are gathered here and merged only after the loop; entries
        // with the same id replace existing ones.
        LinkedHashMap<String, Field> fieldsToAdd = new LinkedHashMap<String, Field>();
        Collection<Field> objectToVerifyFields = objectToVerify.getFieldCollection();
        Iterator<Field> iterator = objectToVerifyFields.iterator();
        while (iterator.hasNext()) {
            Field field = iterator.next();
            String fieldId = field.getId();
            String fieldValue = field.getValue();
            if ("MDDATE".equals(fieldId)) { //MDCMTD
                container.add(new Field("MDCMTD", fieldValue));
                if (addFields) {
                    fieldsToAdd.put("MDCMTD", new Field("MDCMTD", fieldValue)); 
                }
            } else if ("MDTIME".equals(fieldId)) { //MDCMTT
                container.add(new Field("MDCMTT", fieldValue));
                if (addFields) {
                    fieldsToAdd.put("MDCMTT", new Field("MDCMTT", fieldValue)); 
                }
            } else if ("RPATH".equals(fieldId)) {                
                String rpathValue = fieldValue;                
                if (rpathValue.equals(remoteRoot)) {
                    rpathValue = "";                    
                } else {
                    // replace removes every occurrence of the root plus a slash, not only a
                    // leading one. E.g. root /Temp and /Temp/Temp1/a give Temp1/a, and the leading
                    // slash is then restored: /Temp1/a.
                    rpathValue = rpathValue.replace(remoteRoot + '/', ""); // ohne /Temp/Temp1
                    if (rpathValue.length() > 0 && rpathValue.charAt(0) != '/') {
                        rpathValue = '/' + rpathValue;
                    }
                }
                container.add(new Field("RPATH", rpathValue)); //RPATH
                if (addFields) {
                    fieldsToAdd.put("RPATH", new Field("RPATH", rpathValue)); 
                }
                // Walks upward while each ancestor is among the checked objects, prepending its
                // MDOBJN: checked parents named b and then a give /a/b. The walk stops at the
                // first unchecked or null parent, so LPATH is empty when no ancestor is checked.
                if (!serverObjectIsFullPath) {
                    ITreeObject parent = objectToVerify.getParent();
                    while(isTreeViewerParentChecked(parent)) {
                        tempLocalPath = "/" + parent.getFieldValue("MDOBJN") + tempLocalPath;
                        parent = parent.getParent();
                    }
                    localFilePathName = tempLocalPath;
                } else {                                
                    localFilePathName = rpathValue;
                }
                
                container.add(new Field("LPATH", localFilePathName)); //LPATH
                // Unlike the other derived fields, LPATH is queued for the source object whether
                // or not addFields is set.
                fieldsToAdd.put("LPATH", new Field("LPATH", localFilePathName)); 
            } else {
                container.add(new Field(field)); //ANDERE
            }
        }
        objectToVerify.getFields().putAll(fieldsToAdd);
    }
    
    private boolean isTreeViewerParentChecked(ITreeObject parent) {        
        // Linear scan using each element's equals, so a null element in the array would throw.
        for (int i = 0; i < checkedObjects.length; i++) {
            if (checkedObjects[i].equals(parent)) {
                return true;
            }
        }
        return false;
    }
}
