/*
 * Attaches a right-click menu with Cut, Copy, Paste, Select All and "Set as default value" items
 * to a dialog control. The Text constructor builds a menu whose items act directly on that Text.
 * The Control constructor sorts the control into g_text, g_button or g_combo, and each item's
 * listener then acts on whichever of those is non-null. The default-value item passes the control
 * to DefaultValueHandler.saveDefaultValue. Any exception from that call is logged, so a failed
 * save leaves the dialog running. The menu is built once, inside the constructor.
 */
package com.md.mdcms.dialogs.provider;

import com.md.mdcms.DefaultValueHandler;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * handle menu for dialog text controls.
 * 
 */
public class TextMenuHandler implements MdConstants {

  public static Logger LOG = LogManager.getLogger(TextMenuHandler.class);

  /**
   * With the Control constructor, exactly one of g_text, g_button and g_combo is set; the
   * listeners rely on this to choose their target.
   */
  private Text g_text = null;

  private Button g_button = null;

  private Combo g_combo = null;

  private Object g_uiObject = null;


  /**
   * constructor.
   * 
   * @param uiObjectIn the User Interface Text Control (SWT Text Object).
   */
  public TextMenuHandler(Text uiObjectIn) {
    g_text = uiObjectIn;
    // The message names the Text's "fieldName" data value, so the log shows which field received
    // the menu.
    MdLog.logDebug(LOG,
        new StringBuilder().append("add context menu to: ").append(g_text.getData("fieldName")).toString());
    addContextMenu1();
  }

  /**
   * constructor.
   * 
   * @param uiObjectIn the User Interface Control.
   */
  public TextMenuHandler(Control uiObjectIn) {
    g_uiObject = uiObjectIn;
    addContextMenu2();
  }

  /**
   * add menu to a text control.
   */
  private void addContextMenu1() {
    // This popup menu belongs to the Text, and it appears on right-click only after the setMenu
    // call at the end of this method.
    Menu menu = new Menu(g_text);
    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Cut");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        g_text.cut();
      }
    });

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Copy");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        g_text.copy();
      }
    });

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Paste");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        g_text.paste();
      }
    });

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Select All");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        g_text.selectAll();
      }
    });

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Set as default value");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // The save is wrapped so that an error is logged and never propagates out of the menu
        // event.
        try {
          DefaultValueHandler.saveDefaultValue(g_text);
        } catch (Exception e) {
          MdLog.logError(LOG, "exception saving dialog text default value", e);
        }
      }
    });


    g_text.setMenu(menu);
  }


  /**
   * add menu to a user interface control.
   */
  private void addContextMenu2() {
    Menu menu = null;
    // Callers must pass a Text, Button or Combo. Any other Control reaches the Combo cast in the
    // final branch and fails there.
    if (g_uiObject instanceof Text) {
      g_text = (Text) g_uiObject;
      menu = new Menu(g_text);
      g_text.setMenu(menu);
    } else if (g_uiObject instanceof Button) {
      g_button = (Button) g_uiObject;
      menu = new Menu(g_button);
      g_button.setMenu(menu);

    } else { // Combo

      g_combo = (Combo) g_uiObject;
      menu = new Menu(g_combo);
      g_combo.setMenu(menu);
    }

    MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Cut");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // For a Button, neither branch runs, so Cut does nothing; Copy and Paste behave the same
        // way.
        if (g_text != null)
          g_text.cut();
        else if (g_combo != null)
          g_combo.cut();
      }
    });

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Copy");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        if (g_text != null)
          g_text.copy();
        else if (g_combo != null)
          g_combo.copy();
      }
    });

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Paste");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        if (g_text != null)
          g_text.paste();
        else if (g_combo != null)
          g_combo.paste();
      }
    });

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Select All");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        // Select All acts only on a Text. For a Button or Combo the item is still shown, but
        // choosing it has no effect.
        if (g_text != null)
          g_text.selectAll();
      }
    });

    menuItem = new MenuItem(menu, SWT.PUSH);
    menuItem.setText("Set as default value");
    menuItem.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event) {
        try {
          // The save goes to whichever control field was set, checked in the order Text, Button,
          // Combo.
          if (g_text != null)
            DefaultValueHandler.saveDefaultValue(g_text);
          else if (g_button != null)
            DefaultValueHandler.saveDefaultValue(g_button);
          else if (g_combo != null)
            DefaultValueHandler.saveDefaultValue(g_combo);

        } catch (Exception e) {
          MdLog.logError(LOG, "exception saving dialog text default value", e);
        }
      }
    });

  }

}
