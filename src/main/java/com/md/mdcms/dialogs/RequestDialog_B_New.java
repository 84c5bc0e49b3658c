/*
 * Builds a dialog that lists the children of a tree object as file rows and lets the user tick
 * rows before confirming a request, an import, a commit, or an SVN or Git action. The constructor
 * reads flags from the tree object's fields. Those flags pick the title, the column field list and
 * widths in createTableColumns, and the field that ViewLabelProvider and TableEditingSupport read
 * for each column index, so the three must resolve a column index to the same field. Rows are
 * split into a main table and, when needed, tables for ignored and too-long files. Every edit or
 * quick-select click calls checkSelection, which enables OK and Next only while some child is
 * selected. Any button other than cancel or back calls fillModelFields before closing with OK.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.Font;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdStore;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.FileInformation;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Item;
import com.md.mdcms.model.Model;
import com.md.mdcms.views.factory.TextFactory;
import com.md.mdcms.views.model.ComboBoxTextCellEditor;
import com.md.mdcms.views.model.SelectItem;
import com.md.mdcms.views.model.SelectItemData;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog state is fixed at construction: the flags decide layout, columns and title, and the
 * tables are built once in createDialogArea.
 */
public class RequestDialog_B_New extends MdGridDialog {

  // TODO: Overtake display property from server side fields
  private static final List<String> FIELDS_TO_USE_FOR_LABEL_REQUEST         = Arrays.asList( "Selection", "MDOBJN", "OBJPTH", "TIMSTP", "FILSIZEKB", "EXTENS", "ERRMSG" );
  /**
   * Column field names and widths are parallel lists indexed by column position.
   * createTableColumns reads widths only for the first five columns, and the label provider and
   * editing support read field names by the same index.
   */
  private static final List<Integer>   COLUMN_SIZE_FOR_REQUEST              = Arrays.asList( 30, 200, 300, 140, 60, 75, 200 );
  //
  private static final List<String>    FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST  = Arrays.asList( "Selection", "MDOBJN", "OBJPTH", "EXTENS", "RMTACT", "ERRMSG" );
  /**
   * Only the first five widths are ever read, so this list covers the five sized columns.
   */
  private static final List<Integer>   COLUMN_SIZE_FOR_GIT_REQUEST         = Arrays.asList( 30, 300, 500, 75, 75 );
  //
  private static final List<String>    FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST  = Arrays.asList( "Selection", "MDOBJN", "OBJPTH", "TIMSTP", "FILSIZEKB", "EXTENS", "RMTACT", "MDREVN", "ERRMSG" );
  private static final List<Integer>   COLUMN_SIZE_FOR_SVN_REQUEST          = Arrays.asList( 30, 200, 300, 140, 60, 75, 75 );
  //
  private static final List<String>    FIELDS_TO_USE_FOR_LABEL_COMMIT       = Arrays.asList( "MDOBJN", "OBJPTH", "RMTACT", "ERRMSG" );
  /**
   * The commit layout shows no Selection column, so its column 0 is the object name.
   */
  private static final List<Integer>   COLUMN_SIZE_FOR_COMMIT              = Arrays.asList( 200, 500, 200, 200 );

  /**
   * Created only when there are ignored rows; it stays null otherwise.
   */
  protected TableViewer g_tableViewerIgnored;
  /**
   * Created only when some row is flagged FILNTL; it stays null otherwise.
   */
  protected TableViewer g_tableViewerTooLong;
  /**
   * One instance is shared by all three tables, so they also share its image cache.
   */
  protected ViewLabelProvider g_tableLabelProvider;
  /**
   * The dialog flags are not exclusive and several can be true. Each reader applies its own
   * precedence; for columns, commit wins over SVN, which wins over Git.
   */
  private boolean g_isCommitDialog = false;
  private boolean g_isImportFromRemoteServerDialog = false;
  private boolean g_isImportIFSFolderDialog = false;
  private boolean g_isSVNDialog = false;
  private boolean g_isGitDialog = false;
  private String  g_reason;
  private FormToolkit g_formToolkit;
  protected ScrolledForm g_scrolledForm;

  /**
   * Requires the viewed object to be an ITreeObject; the superclass stores it in g_viewObject and
   * it is cast here.
   */
  public RequestDialog_B_New( Shell parentShell, ITreeObject selectedObject ) {
    super( parentShell, selectedObject );
    g_treeObject = (ITreeObject) g_viewObject;
    // REASON may be absent, hence the null check; only REMOTECPY and FOLDERCPY set a flag.
    g_reason = g_treeObject.getFieldValue( "REASON" );
    // Determine which kind of dialog is shown
    if ( g_reason != null ) {
      if ( g_reason.equals( "REMOTECPY" ) ) {
        g_isImportFromRemoteServerDialog = true;
      } else if ( g_reason.equals( "FOLDERCPY" ) ) {
        g_isImportIFSFolderDialog = true;
      }
    }
    // The commit layout is chosen when a COMMIT field merely exists, whatever its value.
    if ( g_viewObject.getFieldsField( "COMMIT" ) != null ) {
      g_isCommitDialog = true;
    }

    // REQRMT also turns on the remote import flag, even when REASON named something else.
    if ( g_treeObject.isFieldValue( "REQRMT" ) ) {
      g_isImportFromRemoteServerDialog = true;
    }

    if ( g_treeObject.isFieldValue( "SVNDIA" ) ) {
      g_isSVNDialog = true;
    }
    
    if ( g_treeObject.isFieldValue( "GITDIA" ) ) {
      g_isGitDialog = true;
    }
  }

  /** {@inheritDoc} */
  @Override
  protected Point getInitialSize() {
    return new Point( 1000, 1000 );
  }

  /** Provider which provides the text, image and colors for the file tables */
  class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider, IColorProvider {
    /**
     * Each descriptor's image is created once and reused for every later row that uses the same
     * descriptor.
     */
    private Map<ImageDescriptor, Image> imageCache    = new HashMap<ImageDescriptor, Image>( 11 );
    ImageDescriptor                     descriptor    = null;
    Image                               image         = null;
    String                              fieldName     = null;
    /**
     * The value -1 means no text has been requested yet, so the colour methods return null and the
     * table keeps its default colours.
     */
    private int                         currColIndex  = -1;

    /**
     * Get field name of a column from the static collections
     */
    private void getFieldName( int columnIndex ) {
      // Writes the result into the fieldName field instead of returning it, using the same
      // precedence as createTableColumns. An index past the chosen list throws, which
      // getColumnText turns into an empty cell.
      if ( g_isCommitDialog )
        fieldName = FIELDS_TO_USE_FOR_LABEL_COMMIT.get( columnIndex );
      else if ( g_isSVNDialog )
        fieldName = FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST.get( columnIndex );
      else if ( g_isGitDialog )
        fieldName = FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST.get( columnIndex );
      else
        fieldName = FIELDS_TO_USE_FOR_LABEL_REQUEST.get( columnIndex );
    }

    /** {@inheritDoc} */
    @Override
    public String getColumnText( Object obj, int columnIndex ) {

      try {
        currColIndex = columnIndex;
        getFieldName( columnIndex );
        IModel model = (Model) obj;
        // A row without this column's field shows an empty cell.
        Field field = model.getFieldsField( fieldName );
        if ( field == null )
          return "";

        String fieldValue = field.getValue();

        // Type L fields store a code and display the matching drop-down text from the session's
        // DDL. Example: with custom values allowed, a stored value "X" that has no entry is shown
        // as "X". Without custom values, a failed lookup shows an empty value as empty and any
        // other value as a message naming the field and the value.
        if ( "L".equals( field.getType() ) ) {
          String ddlValue = null;
          SelectItemData sid = MdStore.getDdl( g_sessionId, field );
          if ( sid.isWithCustomValue() ) {
            if ( sid.getDdlValue( fieldValue ) == null )
              ddlValue = fieldValue;
            else
              ddlValue = sid.getDdlValue( fieldValue );
          } else {
            try {
              ddlValue = sid.getDdlValue( fieldValue );
            } catch ( Exception e ) {
              if ( ( "".equals( fieldValue ) ) )
                return fieldValue;
              return "no DDL value id:" + fieldName + " / value: " + fieldValue;
            }
          }
          if ( ddlValue != null )
            return ddlValue;
          else
            return "";
        } else if ( "B".equals( field.getType() ) ) { // Is checkbox?
          // Checkbox cells show the field label as text only when the field has a tooltip. The
          // tick itself is drawn by getColumnImage.
          if ( field.getTooltip() == null || field.getTooltip().equals( "" ) ) {
            return "";
          } else {
            return field.getLabel();
          }
        } else {
          // In the commit layout the path column shows the path joined with the object name. For
          // example, "/src/a" and "b.txt" give "/src/a/b.txt" with the platform separator.
          if ( g_isCommitDialog ) {
            if ( fieldName.equals( "OBJPTH" ) ) {
              return FilenameUtils.concat( model.getFieldValue( "OBJPTH" ), model.getFieldValue( "MDOBJN" ) );
            } else {
              return field.getValue();
            }
          } else {
            return field.getValue();
          }
        }

      } catch ( Exception e ) {
        // Any failure, including an element that is not a Model, renders as an empty cell rather
        // than breaking the table refresh.
        return "";
      }
    }

    /** {@inheritDoc} */
    @Override
    public Image getColumnImage( Object obj, int columnIndex ) {
      // Both fields are cleared first so that an image from the previous row or column is not
      // returned again.
      descriptor = null;
      image = null;
      getFieldName( columnIndex );
      IModel model = (IModel) obj;
      if ( columnIndex == 0 ) {
        Field field = model.getFieldsField( fieldName );
        // Column 0 shows the checkbox image only for a visible checkbox field; its path comes from
        // the field itself.
        if ( field != null && "B".equals( field.getType() ) && field.canVisible() ) // Is checkbox?
        {
          descriptor = MdPlugin.getImageDescriptor( field.getCheckboxImagePath() );
        }
      } 
      else if ( columnIndex == 1 && !g_isSVNDialog ) // Is the folder icon necessary?
      {
        // The folder descriptor goes on the name column. SVN rows get it in column 2 instead of
        // column 1.
        descriptor = model.getFolderDescriptor();
      } else if ( columnIndex == 2 && g_isSVNDialog ) {
        descriptor = model.getFolderDescriptor();
      }
      if ( descriptor != null ) {
        // Retrieve an image from the cache
        image = imageCache.get( descriptor );

        // On a cache miss the image is created and stored, so later rows with the same descriptor
        // reuse it.
        if ( image == null ) {
          image = descriptor.createImage();
          imageCache.put( descriptor, image );
        }
      }
      return image;
    }

    /** {@inheritDoc} */
    @Override
    public Color getBackground( Object obj ) {

      try {
        // Column 0 and the state before any text request use the default colour.
        if ( currColIndex <= 0 ) {
          return null;
        }
        IModel model = (Model) obj;

        // Precedence: error rows are red, then IGNROW rows gray, then IGNORE rows yellow, and
        // everything else white. A row with both ERRROW and IGNORE is red.
        if ( model.isFieldValue( "ERRROW" ) )
          return SWTResourceManager.getColor( SWT.COLOR_RED );
        else if ( model.isFieldValue( "IGNROW" ) )
          return SWTResourceManager.getColor( SWT.COLOR_GRAY );
        else if ( model.isFieldValue( "IGNORE" ) )
          return SWTResourceManager.getColor( SWT.COLOR_YELLOW );
        else
          return SWTResourceManager.getColor( SWT.COLOR_WHITE );

      } catch ( Exception e ) {
        return null;
      }
    }

    /** {@inheritDoc} */
    @Override
    public Color getForeground( Object obj ) {

      try {
        if ( currColIndex <= 0 ) {
          return null;
        }
        IModel model = (Model) obj;

        // Every branch yields black, so only the background distinguishes row states.
        if ( model.isFieldValue( "ERRROW" ) )
          return SWTResourceManager.getColor( SWT.COLOR_BLACK );
        else if ( model.isFieldValue( "IGNROW" ) )
          return SWTResourceManager.getColor( SWT.COLOR_BLACK );
        else if ( model.isFieldValue( "IGNORE" ) )
          return SWTResourceManager.getColor( SWT.COLOR_BLACK );
        else
          return SWTResourceManager.getColor( SWT.COLOR_BLACK );

      } catch ( Exception e ) {
        return null;
      }
    }

    /** {@inheritDoc} */
    @Override
    public org.eclipse.swt.graphics.Font getFont( Object obj ) {
      // Returning null keeps the table's default font.
      return null;
    }
  }

  /** {@inheritDoc} */
  @SuppressWarnings("unchecked")
  @Override
  protected Control createDialogArea( Composite parent ) {
    Layout l;

    // Sets up a 1-column page, the shell title and the caption, then a 4-column container. Header
    // fields, quick-select controls and the file tables are placed in that container in order.
    g_parent = parent;

    // --- Set main grid to 1x1
    parent.setLayout( MdUtil.createDefaultParentViewLayout( 1 ) ); // Entire Page
    GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
    parent.setLayoutData( gd );

    // --- Write dialog caption ---
    String dialogResourceTitleString = "REQUEST_DIALOG";
    // Title precedence: commit, remote import, SVN, Git, then IFS folder, with the plain request
    // title as the fallback.
    if ( g_isCommitDialog ) {
      dialogResourceTitleString = "COMMIT_OBJECT_DIALOG";
    } else if ( g_isImportFromRemoteServerDialog ) {
      dialogResourceTitleString = "IMPORT_FROM_REMOTE_SERVER_DIALOG";
    } else if ( g_isSVNDialog ) {
      dialogResourceTitleString = "SVN_COMMIT_DIALOG";
    } else if ( g_isGitDialog ) {
      dialogResourceTitleString = "GIT_COMMIT_DIALOG";
    } else if ( g_isImportIFSFolderDialog ) {
      dialogResourceTitleString = "IMPORT_IFS_FOLDER";
    }
    parent.getShell().setText( Resource.getDialogResourceString( dialogResourceTitleString ) );

    // --- Write dialog header ---
    fillCaption();
    // g_uiObjects is replaced with an empty map before the header content is built into this
    // dialog.
    g_uiObjects = new HashMap<String, Object>();
    // create composite with header section
    Composite container = (Composite) super.createDialogArea( parent );
    l = MdUtil.createDefaultParentViewLayout( 4 );
    container.setLayout( l );
    container.setLayoutData( gd );
    GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, false, 4, 1 );
    g_formToolkit = getFormToolkit( container.getDisplay() );
    Section section1 = g_formToolkit.createSection( container, Section.TITLE_BAR | Section.COMPACT | Section.TWISTIE );
    section1.setLayout( new GridLayout() );
    section1.setLayoutData( gridData );
    section1.setText( "Singlefields" );
    Composite sectionClient1 = g_formToolkit.createComposite( section1 );
    sectionClient1.setLayout( new GridLayout() );
    sectionClient1.setLayoutData( gridData );
    section1.setClient( sectionClient1 ); // without this fields stay invisible
    g_scrolledForm = g_formToolkit.createScrolledForm( sectionClient1 );
    l = new GridLayout();
    ( (GridLayout) l ).numColumns = 4;
    // The same 4-column layout is used for the form and its body, matching the column count passed
    // to createDialogFieldsBrandNew.
    g_scrolledForm.setLayout( l );
    g_scrolledForm.getBody().setLayout( l );

    GridData layoutData = new GridData();
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.grabExcessVerticalSpace = false;
    g_scrolledForm.setLayoutData( layoutData );

    /* ------------------------------------------------------------------ */
    /* Now fill header section: Request/Import request scrolledForm header */
    /* ------------------------------------------------------------------ */
    if ( !g_isCommitDialog ) {
      // Only non-commit dialogs get header fields and quick-select labels; commit dialogs get an
      // error text line at 402 instead.
      createDialogFieldsBrandNew( g_scrolledForm.getBody(), 4 );
      //
      g_formToolkit.createCompositeSeparator( container );
      //
      Composite groupContainer = g_formToolkit.createComposite( container, SWT.NONE );
      l = new GridLayout( 4, true );
      groupContainer.setLayout( l );
      gd = new GridData();
      gd.grabExcessHorizontalSpace = true;
      gd.grabExcessVerticalSpace = false;
      gd.heightHint = 20;
      // The values 1 and 2 are GridData.BEGINNING and GridData.CENTER.
      gd.horizontalAlignment = 1;
      gd.horizontalIndent = 2;
      gd.horizontalSpan = 1;
      gd.minimumHeight = 20;
      gd.minimumWidth = 200;
      gd.verticalAlignment = 2;
      gd.verticalIndent = 2;
      gd.verticalSpan = 1;
      gd.widthHint = 200;
      groupContainer.setLayoutData( gd );

      Group group = new Group( container, SWT.H_SCROLL | SWT.V_SCROLL );
      GridData gd_group = new GridData( SWT.LEFT, SWT.CENTER, true, true, 4, 1 );
      group.setLayoutData( gd_group );
      group.setLayout( new GridLayout( 2, false ) );
      group.setText( "Click for selection" );
      group.setFont( Font.getFontRegistry().get( Font.LABEL_10 ) );

      if ( !g_isCommitDialog ) {
        Label label1 = new Label( group, SWT.LEFT );
        label1.setText( "Request to: " );
        label1.setFont( Font.getFontRegistry().get( Font.LABEL_10 ) );

        label1 = new Label( group, SWT.LEFT );
        // Shows the base path MDFPTH followed by a separator: the platform separator for remote
        // imports and "/" for everything else.
        if ( g_isImportFromRemoteServerDialog ) {
          label1.setText( g_viewObject.getFieldValue( "MDFPTH" ) + File.separator );
        } else {
          label1.setText( g_viewObject.getFieldValue( "MDFPTH" ) + "/" );
        }
      }

      // Adds the All / None / Files / Directories labels whose clicks LabelMouseListener handles.
      initCheckFields( group );
    } else {
      g_errorText = TextFactory.createErrorText( container, 4 );
    }

    // Rows are sorted in this order: FILNTL rows go to the too-long table even if they are also
    // ignored, IGNORE rows go to the ignored table, and the rest go to the main table. In a commit
    // dialog, folders are dropped from the main table only; a folder flagged FILNTL or IGNORE
    // still appears in its own table.
    IModel[] mos = g_treeObject.getChildren();
    Collection<IModel> normalFilesVector = new Vector<IModel>();
    Collection<IModel> ignoredFilesVector = new Vector<IModel>();
    Collection<IModel> tooLongFilesVector = new Vector<IModel>();
    for ( IModel mo : mos ) {
      if ( mo.isFieldValue( "FILNTL" ) )
        tooLongFilesVector.add( mo );
      else if ( mo.isFieldValue( "IGNORE" ) )
        ignoredFilesVector.add( mo );
      else if ( g_isCommitDialog ) {
        if ( !mo.isFolder() )
          normalFilesVector.add( mo );
      } else
        normalFilesVector.add( mo );
    }
    // The arrays are typed FileInformation[], so every child must be a FileInformation; otherwise
    // toArray throws ArrayStoreException.
    IModel[] normalFiles = (IModel[]) normalFilesVector.toArray( new FileInformation[normalFilesVector.size()] );
    IModel[] ignoredFiles = (IModel[]) ignoredFilesVector.toArray( new FileInformation[ignoredFilesVector.size()] );
    IModel[] tooLongFiles = (IModel[]) tooLongFilesVector.toArray( new FileInformation[tooLongFilesVector.size()] );

    // LabelMouseListener casts this table's input back to IModel[], so the input must stay an
    // array of models.
    g_tableViewer = new TableViewer( container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
    g_tableViewer.setContentProvider( new MdViewContentProvider() );
    g_tableLabelProvider = new ViewLabelProvider();
    g_tableViewer.setLabelProvider( g_tableLabelProvider );
    // The label provider is set before the columns are created, because createTableColumns
    // re-applies the viewer's label provider.
    createTableColumns( g_tableViewer );
    g_tableViewer.setUseHashlookup( true );
    layoutData = new GridData();
    layoutData.minimumHeight = 200;
    layoutData.heightHint = 300;
    layoutData.minimumWidth = 800;
    layoutData.horizontalSpan = 4;
    layoutData.grabExcessHorizontalSpace = true;
    layoutData.grabExcessVerticalSpace = true;
    layoutData.horizontalAlignment = GridData.FILL;
    layoutData.verticalAlignment = GridData.FILL;
    g_tableViewer.getControl().setLayoutData( layoutData );
    // For a TableViewer, getControl() and getTable() return the same widget, so the one GridData
    // is applied to that widget.
    g_tableViewer.getTable().setLayoutData( layoutData );
    // add model to view
    g_tableViewer.setInput( normalFiles );
    g_tableViewer.refresh();

    // The label and the table are created only when there are rows for them, so an empty group
    // leaves no gap in the dialog.
    if ( ignoredFiles.length > 0 ) {
      Label label = new Label( container, SWT.NONE );
      label.setText( "Ignored files" );
      label.setFont( Font.getFontRegistry().get( Font.LABEL_10 ) );

      g_tableViewerIgnored = new TableViewer( container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
      g_tableViewerIgnored.setContentProvider( new MdViewContentProvider() );
      g_tableViewerIgnored.setLabelProvider( g_tableLabelProvider );
      createTableColumns( g_tableViewerIgnored );
      g_tableViewerIgnored.setUseHashlookup( true );
      layoutData = new GridData();
      layoutData.horizontalSpan = 4;
      layoutData.minimumHeight = 100;
      layoutData.heightHint = 200;
      layoutData.widthHint = 1000;
      layoutData.grabExcessHorizontalSpace = true;
      layoutData.grabExcessVerticalSpace = true;
      layoutData.horizontalAlignment = GridData.FILL;
      layoutData.verticalAlignment = GridData.FILL;
      g_tableViewerIgnored.getTable().setLayoutData( layoutData );
      g_tableViewerIgnored.getControl().setLayoutData( layoutData );
      // add model to view
      g_tableViewerIgnored.setInput( ignoredFiles );
      g_tableViewerIgnored.refresh();
    }

    if ( tooLongFiles.length > 0 ) {
      Label label = new Label( container, SWT.NONE );
      label.setText( "Files with path or names too long" );
      label.setFont( Font.getFontRegistry().get( Font.LABEL_10 ) );

      g_tableViewerTooLong = new TableViewer( container, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL );
      g_tableViewerTooLong.setContentProvider( new MdViewContentProvider() );
      g_tableViewerTooLong.setLabelProvider( g_tableLabelProvider );
      createTableColumns( g_tableViewerTooLong );
      g_tableViewerTooLong.setUseHashlookup( true );
      layoutData = new GridData();
      layoutData.minimumHeight = 100;
      layoutData.heightHint = 100;
      layoutData.widthHint = 1000;
      layoutData.horizontalSpan = 4;
      layoutData.grabExcessHorizontalSpace = true;
      layoutData.grabExcessVerticalSpace = true;
      layoutData.horizontalAlignment = GridData.FILL;
      layoutData.verticalAlignment = GridData.FILL;
      g_tableViewerTooLong.getControl().setLayoutData( layoutData );
      g_tableViewerTooLong.getTable().setLayoutData( layoutData );
      // add model to view
      g_tableViewerTooLong.setInput( tooLongFiles );
      g_tableViewerTooLong.refresh();
    }

    // fill the error field
    fillErrorField();

    // Packing the container and then the parent sizes the shell to the content built above.
    container.pack();
    parent.pack();
    return container;
  }

  /**
   * Picks the action by the clicked label's text, so the texts set in initCheckFields must match
   * these literals. Only rows of the main table are changed, and each of them must have a
   * Selection field. All, Files and Directories skip non-editable and IGNORE rows, while None
   * clears every editable row.
   */
  class LabelMouseListener extends MouseAdapter {

    @Override
    public void mouseDown( MouseEvent e ) {
      Label label = (Label) e.getSource();
      String labelText = label.getText();

      // the table input is an array of models
      List<IModel> fis = Arrays.asList( (IModel[]) g_tableViewer.getInput() );
      if ( "All".equals( labelText ) ) {
        for ( IModel fi : fis ) {
          if ( fi.getFieldsField( "Selection" ).canEdit() && !fi.isFieldValue( "IGNORE" ) )
            fi.setFieldValue( "Selection", "true" );
        }
      } else if ( "None".equals( labelText ) ) {
        for ( IModel fi : fis ) {
          if ( fi.getFieldsField( "Selection" ).canEdit() )
            fi.setFieldValue( "Selection", "false" );
        }
      } else if ( "Files".equals( labelText ) ) {
        for ( IModel fi : fis ) {
          if ( fi.getFieldsField( "Selection" ).canEdit() && !fi.isFolder() && !fi.isFieldValue( "IGNORE" ) )
            fi.setFieldValue( "Selection", "true" );
        }
      } else if ( "Directories".equals( labelText ) ) {
        for ( IModel fi : fis ) {
          if ( fi.getFieldsField( "Selection" ).canEdit() && fi.isFolder() && !fi.isFieldValue( "IGNORE" ) )
            fi.setFieldValue( "Selection", "true" );
        }
      }
      // After the bulk change the OK and Next buttons are re-evaluated and the table is redrawn to
      // show the new ticks.
      checkSelection();
      g_tableViewer.refresh();
    }
  }

  /**
   * Fills a 9-cell row: a caption, four action labels and spacer labels between them. In a commit
   * dialog the Files and Directories cells get empty text and no listener, so the grid keeps its
   * shape.
   */
  private void initCheckFields( Composite container ) {
    // One listener instance serves all the labels; it tells them apart by their text.
    MouseListener labelMouseListener = new LabelMouseListener();

    Composite comp = new Composite( container, SWT.NONE );
    GridData gd_comp = new GridData( SWT.LEFT, SWT.TOP, true, false, 2, 1 );
    comp.setLayoutData( gd_comp );
    comp.setLayout( new GridLayout( 9, false ) );

    Label label = new Label( comp, SWT.NONE );
    label.setText( "Check: " );

    label = new Label( comp, SWT.NONE );
    label.setText( "    " );

    label = new Label( comp, SWT.NONE );
    label.setText( "All" );
    label.setFont( Font.getFontRegistry().get( Font.LABEL_10 ) );
    label.addMouseListener( labelMouseListener );

    label = new Label( comp, SWT.NONE );
    label.setText( "    " );

    label = new Label( comp, SWT.NONE );
    label.setText( "None" );
    label.setFont( Font.getFontRegistry().get( Font.LABEL_10 ) );
    label.addMouseListener( labelMouseListener );

    label = new Label( comp, SWT.NONE );
    label.setText( "    " );

    label = new Label( comp, SWT.NONE );
    if ( !g_isCommitDialog ) {
      label.setText( "Files" );
      label.setFont( Font.getFontRegistry().get( Font.LABEL_10 ) );
      label.addMouseListener( labelMouseListener );
    } else {
      label.setText( "" );
    }

    label = new Label( comp, SWT.NONE );
    label.setText( "    " );

    label = new Label( comp, SWT.NONE );
    if ( !g_isCommitDialog ) {
      label.setText( "Directories" );
      label.setFont( Font.getFontRegistry().get( Font.LABEL_10 ) );
      label.addMouseListener( labelMouseListener );
    } else {
      label.setText( "" );
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void createButtonsForButtonBar( Composite parent ) {
    // Each button appears only when the view object allows its request code. CPYWRKSPC and REQUEST
    // both map to OK_ID, and REQCOM maps to NEXT_ID.
    if ( g_viewObject.isAllowedTo( "BACK" ) )
      createButton( parent, IDialogConstants.BACK_ID, g_viewObject.getRequestCodeLabel( "BACK" ), false );
    if ( g_viewObject.isAllowedTo( "CPYWRKSPC" ) )
      createButton( parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel( "CPYWRKSPC" ), false );
    if ( g_viewObject.isAllowedTo( "REQUEST" ) )
      createButton( parent, IDialogConstants.OK_ID, g_viewObject.getRequestCodeLabel( "REQUEST" ), false );
    if ( g_viewObject.isAllowedTo( "REQCOM" ) )
      createButton( parent, IDialogConstants.NEXT_ID, g_viewObject.getRequestCodeLabel( "REQCOM" ), false );
    // Close is always present and maps to CANCEL_ID.
    createButton( parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false );
    // Called after the buttons exist so that OK and Next start disabled when no child is selected.
    checkSelection();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void buttonPressed( int buttonId ) {
    // The real button id is kept in g_dialogReturnCode even though Back closes the dialog as
    // Cancel, so Back and Cancel stay distinguishable there.
    setDialogLocation();
    g_dialogReturnCode = buttonId;
    if ( buttonId == IDialogConstants.CANCEL_ID || buttonId == IDialogConstants.BACK_ID ) {
      super.buttonPressed( IDialogConstants.CANCEL_ID );
    } else {
      // Model fields are filled before the dialog closes with OK; the cancel path skips this.
      fillModelFields();
      super.buttonPressed( IDialogConstants.OK_ID );
    }
  }

  /**
   * Checks which columns are required or visible and adds the header
   * 
   * @param tableViewer
   * Table for which the columns should be added
   */
  protected void createTableColumns( TableViewer tableViewer ) {

    // ci counts created columns and is the index into both the width list and the field list.
    int ci = 0;
    int length = 0;

    List<Integer> columnSizes = null;
    List<String> fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;

    if ( g_isCommitDialog ) {
      columnSizes = COLUMN_SIZE_FOR_COMMIT;
      fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_COMMIT;
    } else if ( g_isSVNDialog ) {
      columnSizes = COLUMN_SIZE_FOR_SVN_REQUEST;
      fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST;
    } else if ( g_isGitDialog ) {
      columnSizes = COLUMN_SIZE_FOR_GIT_REQUEST;
      fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST;
    } else {
      columnSizes = COLUMN_SIZE_FOR_REQUEST;
      fieldsToUseForColumnIds = FIELDS_TO_USE_FOR_LABEL_REQUEST;
    }
    TableColumn[] columns = tableViewer.getTable().getColumns();

    String label = "";
    String type= "C";

    // Columns follow the iteration order of the view object's header map; each header item becomes
    // a column while the condition below holds.
    Map<String, Item> headerItems = g_viewObject.getHeaders();

    for ( Item item : headerItems.values() ) {
      label = item.getValue();

      // && binds tighter than ||: a column is made when the label is non-empty, or when the table
      // already has more than ci columns.
      if ( label != null && !label.equals( "" ) || columns.length > ci ) {

        // The starting width is the larger of the header item's length and the label's length, in
        // characters.
        length = item.getLength();
        if ( label.length() > length ) {
          length = label.length();
        }

        type = item.getType();
        // If building a column throws, the error is swallowed and ci still advances, so later
        // columns keep their index-to-field mapping.
        try {

          TableViewerColumn tc = new TableViewerColumn( tableViewer, SWT.BORDER, ci );
          tc.getViewer().setLabelProvider( tableViewer.getLabelProvider()); 
          // The first five columns take fixed widths from the list. After that, list fields get
          // 200, and other fields get about 10 pixels per character, capped at 400. For example,
          // 25 characters give 250 and 50 give 400; a length of 0 leaves width 0.
          if ( ci < 5 ) {
            length = columnSizes.get( ci );
          } else
          if ( "L".equals( type ) ) {
            length = 200;
          } else if ( length > 0 ) {
            // approximate pixel width per character
            length *= 10;
            if ( length > 400 )
              length = 400;
          }
          tc.getColumn().setMoveable( true );
          // Each column stores its index and field name as widget data.
          tc.getColumn().setData( "ci", ci );
          tc.getColumn().setData( "fieldName", fieldsToUseForColumnIds.get( ci ) );
          tc.getColumn().addListener( SWT.Selection, new TableSortListener( tableViewer ) );
          tc.getColumn().setText( label );
          tc.getColumn().setWidth( length );

          // Every column gets the same kind of editing support; whether a cell is editable is
          // decided per row in canEdit.
          if ( ci == 0 )
            tc.setEditingSupport( new TableEditingSupport( tableViewer, ci, this ) );
          else
            tc.setEditingSupport( new TableEditingSupport( tableViewer, ci, this ) );
          tc.getColumn().setResizable( true );
          tc.getColumn().setMoveable( true );

        } catch ( Exception e ) {
        }
        ci++;
      }
    }

    tableViewer.getTable().setHeaderVisible( true );
    tableViewer.getTable().setLinesVisible( true );

  }

  /**
   * Edit support class for table component
   */
  class TableEditingSupport extends EditingSupport {

    /**
     * One instance per column. getCellEditor sets cellEditor, editorModel and ddlCodes, getValue
     * sets passwordValue, and setValue reads all of them, so they must run in that order within
     * one edit.
     */
    private TableViewer     tableViewer;
    private int             columnIndex;
    private IDialog         mdDialog;
    private Map<String, SelectItem> editorModel;
    private List<String>    ddlCodes;
    private String          passwordValue;
    private CellEditor      cellEditor;

    public TableEditingSupport( ColumnViewer viewer, int column, IDialog mdDialog ) {
      super( viewer );
      tableViewer = (TableViewer) viewer;
      columnIndex = column;
      this.mdDialog = mdDialog;
      switch ( column ) {
      default:
        break;
      }
    }

    /**
     * Uses the same precedence as getFieldName, so edits target the field the cell displays.
     */
    private String getHeaderFieldName() {
      if ( g_isCommitDialog )
        return FIELDS_TO_USE_FOR_LABEL_COMMIT.get( columnIndex );
      else if ( g_isSVNDialog )
        return FIELDS_TO_USE_FOR_LABEL_SVN_REQUEST.get( columnIndex );
      else if ( g_isGitDialog )
        return FIELDS_TO_USE_FOR_LABEL_GIT_REQUEST.get( columnIndex );
      return FIELDS_TO_USE_FOR_LABEL_REQUEST.get( columnIndex );
    }

    @Override
    protected boolean canEdit( Object element ) {
      // get fieldname from header of table
      String headerFieldName = getHeaderFieldName();

      IModel model = (IModel) element;
      Field field = model.getFieldsField( headerFieldName );

      // The row must have this column's field; editability comes from the field, not from the
      // column.
      return field.canEdit();

    }

    @Override
    protected CellEditor getCellEditor( final Object element ) {

      // The session id selects the DDL entries for list fields.
      final Integer sessionId = mdDialog.getModel().getSessionId();

      String headerFieldName = null;
      headerFieldName = getHeaderFieldName();

      IModel model = (IModel) element;
      Field field = model.getFieldsField( headerFieldName );

      // The default is a plain text editor. Type A limits input to the field length, type B uses a
      // checkbox, and type L uses a combo. Type N and any other type keep the plain text editor.
      cellEditor = new TextCellEditor( tableViewer.getTable() );
      // Reset on each call so that a non-list cell does not reuse a previous cell's code mapping
      // in getValue and setValue.
      editorModel = null;
      if ( "A".equals( field.getType() ) )
        ( (Text) cellEditor.getControl() ).setTextLimit( field.getLength() );
      else if ( "B".equals( field.getType() ) )
        cellEditor = new CheckboxCellEditor( tableViewer.getTable(), SWT.CHECK );
      else if ( "L".equals( field.getType() ) ) {
        SelectItemData sid = MdStore.getDdl( sessionId, field );
        // ComboBoxTextCellEditor also accepts typed text, which setValue may store as the code;
        // otherwise only listed entries can be chosen.
        if ( sid.isWithCustomValue() ) {
          cellEditor = new ComboBoxTextCellEditor( tableViewer.getTable(), sid.getDdlValues() );
          editorModel = sid.getSelectItems();
          ddlCodes = sid.getDdlCodes();
        } else {
          cellEditor = new ComboBoxCellEditor( tableViewer.getTable(), sid.getDdlValues() );
          editorModel = sid.getSelectItems();
          ddlCodes = sid.getDdlCodes();
        }
      } else if ( "N".equals( field.getType() ) ) // TODO: implement for numbers
          {
      }
      return cellEditor;
    }

    @Override
    protected Object getValue( Object element ) {
      // get fieldname from header of table
      String headerFieldName = getHeaderFieldName();
      IModel model = (IModel) element;
      Field field = model.getFieldsField( headerFieldName );
      // Checkbox editors expect a Boolean; anything other than "true" (case-insensitive) reads as
      // false.
      if ( "B".equals( field.getType() ) )
        return Boolean.parseBoolean( field.getValue() );
      // Combo editors work with indexes into ddlCodes; an unknown stored code shows no entry,
      // index -1, which setValue keeps when nothing is chosen.
      if ( editorModel != null ) {
        if ( ddlCodes.contains( field.getValue() ) )
          return ddlCodes.indexOf( field.getValue() );
        else
          return -1;
      } else if ( field.isPassword() ) {
        passwordValue = field.getValue();
        return "********";
      } else
        return field.getValue();
    }

    @Override
    protected void setValue( Object element, Object value ) {
      // get fieldname from header of table
      String headerFieldName = getHeaderFieldName();

      IModel model = (IModel) element;
      Field field = model.getFieldsField( headerFieldName );
      MdLog.logInfo( "fieldName: " + headerFieldName );
      // Checkbox values are stored as "true" or "false", the form isFieldValue and checkSelection
      // test.
      if ( "B".equals( field.getType() ) )
        field.setValue( String.valueOf( value ) );
      else if ( editorModel != null ) {
        String ddlCode;
        try {
          // Combo editors return an Integer index; a non-integer value or an index out of range
          // logs the field id and keeps the code while the combo shows no text, else stores the
          // text typed into a combo that allows custom values, or an empty code.
          ddlCode = ddlCodes.get( (Integer) value );
        } catch ( Exception e ) {
          MdLog.logInfo( field.getId() );
          String text = ( (CCombo) cellEditor.getControl() ).getText();
          // The fallback text is read from the combo control.
          ddlCode = text.isEmpty() ? field.getValue() : cellEditor instanceof ComboBoxTextCellEditor ? text : "";
        }
        field.setValue( ddlCode );
      } else if ( !"********".equals( value.toString() ) )
        field.setValue( value.toString() );
      else
        field.setValue( passwordValue );
      // Buttons are re-evaluated after every edit, and refresh(true) updates the labels of all
      // rows.
      checkSelection();
      tableViewer.refresh( true );
    }
  }

  /**
   * Enable or disable the 'OK' and 'Next' buttons, depending on whether any file is selected
   */
  private void checkSelection() {
    // Scans every child of the tree object, including rows shown in the ignored and too-long
    // tables. One selected child is enough to enable the buttons.
    IModel[] mos = g_treeObject.getChildren();

    boolean hasSelection = false;
    for ( IModel mo : mos ) {
      if ( mo.isFieldValue( "Selection" ) ) {
        hasSelection = true;
        break;
      }
    }
    if ( hasSelection ) {
      // A button that was not created, for example Next when REQCOM is not allowed, makes
      // getButton return null. The error is swallowed so the other button is still updated.
      try {
        getButton( IDialogConstants.OK_ID ).setEnabled( true );
      } catch ( Exception e ) {
      }
      try {
        getButton( IDialogConstants.NEXT_ID ).setEnabled( true );
      } catch ( Exception e ) {
      }
    } else {
      try {
        getButton( IDialogConstants.OK_ID ).setEnabled( false );
      } catch ( Exception e ) {
      }
      try {
        getButton( IDialogConstants.NEXT_ID ).setEnabled( false );
      } catch ( Exception e ) {
      }
    }
  }
}
