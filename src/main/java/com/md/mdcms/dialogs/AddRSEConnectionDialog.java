/*
 * Dialog that lists repositories in a table so the user can pick connections, then choose Continue
 * or Cancel. createDialogArea builds the table, with ViewLabelProvider supplying each cell from a
 * Repository and createTableColumns adding one column per label, where only the first column gets
 * editing support. The label provider records the longest message it renders in longestMessage,
 * and getInitialSize reads that value. Its label calls must therefore run first, through the table
 * refresh in createDialogArea, for the width to grow.
 */
package com.md.mdcms.dialogs;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.Resource;
import com.md.mdcms.dialogs.provider.MdDialogTableEditingSupport;
import com.md.mdcms.model.Repository;
import com.md.mdcms.views.provider.MdViewContentProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AddRSEConnectionDialog extends MdGridDialog implements MdConstants
{
	protected static Logger LOG = LogManager.getLogger(AddRSEConnectionDialog.class);
	/**
	 * Column order must match the column indexes in ViewLabelProvider.getColumnText: 0 is the
	 * checkbox image, and 6 is the repository's "message" field.
	 */
	private List<String> columnLabels = Arrays.asList(new String[] {"Select",
																 "Connection Name",
																 "Host",
																 "User ID",
																 "Secure",
																 "ASP", "Message"});
	private List<Repository> rseRepositories;

	/**
	 * Longest message length in characters, and 0 if no message has been rendered yet.
	 */
	private int longestMessage = 0;

	protected void initializeBounds()
	{
		super.initializeBounds();

		// Sets the minimum size of the scrolled content to its preferred size, so scrolling starts
		// once the dialog is smaller than that.
		if ( g_scrolledComposite != null )
		{
			g_scrolledComposite.setMinSize(g_compositeInScrolledComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}
	}
	
	protected Point getInitialSize()
	{
		Point defaultSize = super.getInitialSize();
		// Adds the message length in characters to a base of 600 pixels, keeping the default
		// height: a 40-character message gives a width of 640.
		return new Point(600 + longestMessage,defaultSize.y);
	}

	public AddRSEConnectionDialog(Shell parentShell, List<Repository> rseRepositories)
	{
		// The repositories list is kept as given and used as the table input, so the checkbox
		// column reads this same list.
		super(parentShell, null, false, true);
		this.rseRepositories = rseRepositories;
	}

	/**
	 * Supplies text, the checkbox image and a yellow background for rows that carry a message.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider
	{
		/**
		 * Each image is created once per descriptor and then reused from this map on later rows.
		 */
		private Map<ImageDescriptor,Image> imageCache = new HashMap<ImageDescriptor,Image>(11);
		private ImageDescriptor descriptor = null;
		private Image image = null;
		private int currentColumnIndex;

		public String getColumnText(Object obj, int columnIndex)
		{
			// Records the column currently being rendered.
			currentColumnIndex = columnIndex;
			try
			{
				// Any failure, such as an object that is not a Repository, is caught below and
				// gives an empty cell.
				Repository rep = (Repository)obj;				
				
				switch(columnIndex)
				{
					case 0 :
					{
						// Column 0 shows only an image, from getColumnImage.
						return null;					
					}			
					case 1 :
					{
						return rep.getNickname();					
					}
					case 2 :
					{
						return rep.getHost();					
					}
					case 3 :
					{
						return rep.getUserId();					
					}
					case 4 :
					{
						// Shows the secure flag as "true" or "false".
						return String.valueOf(rep.isSecureConnection());
					}
					case 5 :
					{
						return rep.getAspGroup();				
					}
					case 6:
					{
						if(rep.getFieldValue("message") != null)
						{
							String message = rep.getFieldValue("message");
							// Side effect used for sizing: the widest message seen so far is
							// remembered for getInitialSize.
							if(message.length() > longestMessage )
							{
								longestMessage = message.length();
							}
							return rep.getFieldValue("message");
						}
						else
						{
							return null;
						}
					}
					default :
					{
						return null;
					}
				}	
			}
			catch (Exception e)
			{
				return null;
			}		
		}

		public Image getColumnImage(Object obj, int columnIndex)
		{
			descriptor = null;
			image = null;			
			
			Repository rep = (Repository)obj;
			
			if (columnIndex == 0)
			{
				// The checked icon shows whether the repository is already marked as an RSE
				// connection.
				String imagePath = (rep.isRSEConnection()) ? "icons/checked.gif" : "icons/unchecked.gif";

				descriptor = MdPlugin.getImageDescriptor(imagePath);
			}		

			// Columns other than 0 leave descriptor null, so they get no image.
			if (descriptor != null)
			{
				image = imageCache.get(descriptor);
	
				if (image == null)
				{
					image = descriptor.createImage();
	
					imageCache.put(descriptor, image);
				}
			}
			return image;
		}
		public Color getBackground(Object object)
		{
			Color color = null;
			Repository rep = (Repository)object;
			// Rows with a message are highlighted in yellow; all other rows keep the default
			// colour.
			if(rep.getFieldValue("message") != null)
			{
				color = SWTResourceManager.getColor(SWT.COLOR_YELLOW);
			}
			return color;			
		}
		public Color getForeground(Object element)
		{
			return null;			
		}
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		g_parent = parent;

		parent.getShell().setText(Resource.getDialogResourceString("ADD_RSE_CONNECTIONS"));

		Composite container = (Composite)super.createDialogArea(parent);

		container.setLayout(new GridLayout());
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		container.setLayoutData(gridData);

		Text infoText = new Text(container, SWT.NONE);
		infoText.setEditable(false);
		infoText.setText("Choose connections");
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.TOP;
		infoText.setLayoutData(gridData);	

		g_tableViewer = new TableViewer(container, SWT.RESIZE | SWT.FULL_SELECTION
																						| SWT.V_SCROLL | SWT.H_SCROLL);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.widthHint = 300;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		g_tableViewer.getControl().setLayoutData(gridData);

		g_tableViewer.setContentProvider(new MdViewContentProvider());

		createTableColumns();
		
		g_tableViewer.setLabelProvider(new ViewLabelProvider());

		// The list is the input; MdViewContentProvider turns it into rows, and the refresh that
		// follows calls the label provider, filling longestMessage.
		g_tableViewer.setInput(rseRepositories);
		g_tableViewer.refresh(true);

		// Columns are sized after the rows exist, so their widths can follow the content.
		MdUtil.resizeTableColumns(g_tableViewer);

		g_parent.pack();
		g_parent.layout(true, true);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// create Cancel and Continue buttons
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Continue uses the OK id, so the base class handles it as an OK press and makes it the
		// default button.
		createButton(parent, IDialogConstants.OK_ID, "Continue", true);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		// Saves or adjusts the dialog position before the base class closes the dialog.
		setDialogLocation();
		if (buttonId == IDialogConstants.CANCEL_ID)
		{
		}
		else
		{
		}

		super.buttonPressed(buttonId);
	}

	@Override
	public void createTableColumns()
	{
		// Only column 0 gets editing support; the index moves forward only after a column was set
		// up without an exception.
		int columnIndex = 0;

		for (String columnLabel : columnLabels)
		{
			TableViewerColumn tvc = new TableViewerColumn(g_tableViewer, SWT.NONE);

			try
			{
				if (columnIndex == 0)
				{
					tvc.setEditingSupport(new MdDialogTableEditingSupport(g_tableViewer, 0, columnLabel, this));
				}
				tvc.getColumn().setText(columnLabel);
				columnIndex++;			
			}
			catch (Exception e)
			{
				MdLog.logError(LOG, e);
				// A column that fails to set up still exists, but with a blank header.
				tvc.getColumn().setText("");
			}
		}

		g_tableViewer.getTable().setHeaderVisible(true);
		g_tableViewer.getTable().setLinesVisible(true);
	}	
}
