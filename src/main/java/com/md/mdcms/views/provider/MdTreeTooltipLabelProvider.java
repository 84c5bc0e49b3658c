/*
 * Tree tooltip label provider with no behavior of its own. All tooltip, font and color logic is
 * inherited from MdTooltipLabelProvider, and this class joins it to the tree-specific tooltip
 * interface and the font and color provider roles.
 */
package com.md.mdcms.views.provider;

import com.md.mdcms.MdConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;

public class MdTreeTooltipLabelProvider extends MdTooltipLabelProvider implements
                                                                      IMdTreeTooltipLabelProvider,
                                                                      IFontProvider,
                                                                      IColorProvider,
                                                                      MdConstants {

	protected static Logger LOG = LogManager.getLogger(MdTreeTooltipLabelProvider.class);
	
	public MdTreeTooltipLabelProvider() {
		super();
	}

}
