/*
 * Declares the two requestObject_A entry points a controller offers, one taking a value and one
 * also taking a model.
 */
package com.md.mdcms.controller;

import com.md.mdcms.model.IModel;

public interface IController {
  public void requestObject_A(String value);
  public void requestObject_A(String arg, IModel modelObject);
  
}
