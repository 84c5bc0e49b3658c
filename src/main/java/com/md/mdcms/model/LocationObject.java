/*
 * Plain holder that pairs a source location string with an arbitrary object for that location. The
 * constructor sets both values, and the getters and setters read or replace them without any null
 * checks.
 */
package com.md.mdcms.model;

public class LocationObject {

   private String sourceLocation;
   private Object sourceLocationObject;
   
   public LocationObject(String sourceLocation, Object sourceLocationObject) {
       super();
       this.sourceLocation = sourceLocation;
       this.sourceLocationObject = sourceLocationObject;
   }

   public String getSourceLocation() {
       return sourceLocation;
   }

   public void setSourceLocation(String sourceLocation) {
       this.sourceLocation = sourceLocation;
   }

   public Object getSourceLocationObject() {
       return sourceLocationObject;
   }

   public void setSourceLocationObject(Object sourceLocationObject) {
       this.sourceLocationObject = sourceLocationObject;
   }
}
