/*
 * Serializable holder naming a screen, a grid on it and the keys to expand. All three are set by
 * the constructor and can be changed through setters.
 */
package com.md.mdcms.model;

import java.io.Serializable;

/**    
 * model class to keep screens and grids to expand for reduction of server calls
 */

public class ExpandModel implements Serializable {

	private static final long serialVersionUID = 8584209175845089848L;
	String screen = null;
	String grid = null;
	/**
	 * The array is stored by reference in the constructor and setter, and the getter returns that
	 * same array, so a caller's later changes show here.
	 */
	String[] expandKeys = null;
	
	public ExpandModel(String screen, String grid, String[] expandKeys) {
		this.screen = screen;
		this.grid = grid;
		this.expandKeys = expandKeys;
	}
	
	public String getScreen() {
		return screen;
	}
	public void setScreen(String screen) {
		this.screen = screen;
	}
	public String getGrid() {
		return grid;
	}
	public void setGrid(String grid) {
		this.grid = grid;
	}
	public String[] getExpandKeys() {
		return expandKeys;
	}
	public void setExpandKeys(String[] expandKeys) {
		this.expandKeys = expandKeys;
	}
	
	
	
	

}
