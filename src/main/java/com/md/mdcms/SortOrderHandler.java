/*
 * Persists the column order and favourite flags of one grid on one screen to a plain text file
 * named ORDER_<screen>-<grid>.order under MdPlugin.MDCMS_FOLDER_PATH_PERM. Each save replaces the
 * whole file with one id;favourite line per header item.
 */
package com.md.mdcms;

import com.md.mdcms.model.Item;
import com.md.mdcms.model.MdMessage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class to handle and save the sort and visibilty order in the hidden order file
 */
public class SortOrderHandler implements MdConstants {

	private static Logger LOG = LogManager.getLogger(SortOrderHandler.class);
	
	/**
	 * Synchronized on the class so that concurrent saves cannot interleave their lines; an empty
	 * item list leaves an empty file.
	 */
	public static synchronized void saveOrder(final String screen, final String grid, final List<Item> headerItems) {
		File file = new File(getOrderFileName(screen + "-" + grid));
		try {
			// forceDelete throws IOException if the old file cannot be removed, which skips the
			// rewrite; the error is only logged.
			if (file.exists()) FileUtils.forceDelete(file);
			if (!file.exists()) {
				if (!file.createNewFile()) {
					new MdMessage(30, "File : " + file.getAbsoluteFile() + " to store order preferences can't be created. Please check security rights for this file path!");
					return;
				}
			} else {
				FileUtils.writeStringToFile(file, "", StandardCharsets.UTF_8, false);
			}
			for (Item item : headerItems) {
				// Each write reopens the file in append mode; for example, items A (favourite) and
				// B give the lines A;true and B;false.
				FileUtils.write(file, item.getId() + ";" + item.isFavourite() + "\n", StandardCharsets.UTF_8, true);
			}
			
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		} 
	}
	
	private static String getOrderFileName(String listViewId) {
		StringBuffer sb = new StringBuffer();
		sb.append(MdPlugin.MDCMS_FOLDER_PATH_PERM);
		sb.append(File.separator);
		sb.append("ORDER");
		sb.append("_");
		sb.append(listViewId);
		sb.append(".order");
		return sb.toString();
	}
}
