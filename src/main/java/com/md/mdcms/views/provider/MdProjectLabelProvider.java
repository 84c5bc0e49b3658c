/*
 * Text for projects, objects, object headers and IHObject elements is delegated to the tree
 * superclass. Any other element is logged and shown as "wO: " plus its simple class name. Images
 * for columns 0 to 2 are chosen here, and later columns are left to the superclass. IHObject rows
 * get the widget background, while the foreground and font stay at the viewer defaults.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.model.IHObject;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdObject;
import com.md.mdcms.model.MdObjectHeader;
import com.md.mdcms.model.Project;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Labelprovider für den Baum mit Projekt-Daten.
 */
public class MdProjectLabelProvider extends MdTreeLabelProvider
{
	private static Logger	LOG	= LogManager.getLogger(MdProjectLabelProvider.class);

	/**
	 * Simple Konstruktor - die Session-ID wird zugeordnet
	 * 
	 * @param sessionId
	 */
	public MdProjectLabelProvider(Integer sessionId)
	{
		super(sessionId);
	}

	/**
	 * Without a session id. setSessionId can supply one later, and commit icons are looked up with
	 * it.
	 */
	public MdProjectLabelProvider()
	{
		super();
	}
	
	/**
	 * Spaltentext für Projekte, Objekte und Header; andere Elemente werden
	 * protokolliert und mit "wO: " und dem Klassennamen angezeigt
	 */
	@Override
	public String getColumnText(Object element, int columnIndex)
	{
		if (element instanceof MdObjectHeader)
		{
			return super.getColumnText(element, columnIndex);
		} else if (element instanceof Project || element instanceof MdObject || element instanceof IHObject)
		{
			return super.getColumnText(element, columnIndex);
		} else
		{
			MdLog.logInfo("Not the right object in project list tree: " + element.getClass().getName());
			return "wO: " + element.getClass().getSimpleName();
		}
	}

	/**
	 * Bilder-Anzeige in den Spalten 0 bis 2: Objekt/Projekt, Source, Commit
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex)
	{
		ImageDescriptor descriptor = null;
		Image image = null;

		// Column 0 of a project shows the project icon. For objects, column 0 shows the file or
		// folder icon, column 1 the edit-source icon and column 2 the session's commit icon.
		if (columnIndex < 3)
		{
			if (element instanceof Project)
			{
				if (columnIndex == 0)
				{
					descriptor = projectDescriptor;
				}
			} else if (element instanceof MdObject || element instanceof IHObject)
			{
				IModel model = (IModel) element;
				if (columnIndex == 0)
				{
					descriptor = model.getFileFolderDescriptor();
				} else if (columnIndex == 1)
				{
					descriptor = model.getEditSourceIcon();
				} else if (columnIndex == 2)
				{
					// A null path means the object has no commit icon, so the cell stays without
					// an image.
					String imagePath = model.getCommitIcon(g_sessionId);
					if (imagePath != null)
					{
						descriptor = MdPlugin.getImageDescriptor(imagePath);
					}
				}
			}

			// Use ImageCache
			if (descriptor != null)
			{
				// Each image is created once per descriptor and then reused from the shared cache.
				image = g_imageCache.get(descriptor);
				if (image == null)
				{
					image = descriptor.createImage();
					g_imageCache.put(descriptor, image);
				}
			}
		} else
		{
			return super.getColumnImage(element, columnIndex);
		}
		
		return image;
	}

	/**
	 * Listeners are not stored here.
	 */
	@Override
	public void addListener(ILabelProviderListener listener)
	{

	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Returning false tells the viewer that no property change affects the labels.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property)
	{
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener)
	{

	}
	
	@Override
	public Font getFont(Object element)
	{
		return null;
	}

	/**
	 * IHObject rows get the widget background; all other elements use the superclass color.
	 */
	@Override
	public Color getBackground(Object element)
	{
		if (element instanceof IHObject)
		{
			return SWTResourceManager.getColor(SWT.COLOR_WIDGET_BACKGROUND);
		}
		return super.getBackground(element);
	}

	/**
	 * The foreground stays at the default for every element.
	 */
	@Override
	public Color getForeground(Object element)
	{
		return null;
	}
	
	@Override
	public void setSessionId(Integer sessionId)
	{
		this.g_sessionId = sessionId;
	}
}
