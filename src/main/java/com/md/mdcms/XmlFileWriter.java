/*
 * Thread that writes a request or response XML string to its own file, so a caller that uses start
 * does not wait on the disk write. Type 0 goes to the req folder with the prefix Req_, and any
 * other type goes to res with the prefix Res_, both under MdPlugin.XML_FOLDER_PATH.
 */
package com.md.mdcms;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XmlFileWriter extends Thread implements MdConstants {

	private static Logger LOG = LogManager.getLogger(XmlFileWriter.class);
		
	private int type;
	private String function;
	private String fileAddOn;
	private String stringToWrite;
	
	public XmlFileWriter(int type, String function, String fileAddOn, String stringToWrite) {
		this.type = type;
		this.function = function;
		this.fileAddOn = fileAddOn;
		this.stringToWrite = stringToWrite;
	}
	
	public void run() {
		try {
			File outFile = null; 
			if (type == 0) {
				new File(MdPlugin.XML_FOLDER_PATH + "/req/").mkdirs();
				// The timestamp follows fileAddOn with no separator; for example, function LOGIN,
				// add-on a and time 123 give Req_LOGIN_a123.xml.
				outFile = new File(MdPlugin.XML_FOLDER_PATH + "/req/" + "Req_" + function + "_" + fileAddOn + (System.currentTimeMillis() + ".xml"));
			} else {
				new File(MdPlugin.XML_FOLDER_PATH + "/res/").mkdirs();
				outFile = new File(MdPlugin.XML_FOLDER_PATH + "/res/" + "Res_" + function + "_" + fileAddOn + (System.currentTimeMillis() + ".xml"));
			}
				
			// The return value is ignored; the FileWriter below creates or truncates the file
			// either way.
			outFile.createNewFile();
		
			FileWriter fileWriter = new FileWriter(outFile);
			fileWriter.write(stringToWrite);
			fileWriter.flush();
			fileWriter.close();
		} catch (FileNotFoundException e) {
			// Failures are only logged, and the thread ends without telling the caller.
			MdLog.logError(LOG, e);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
	}
	
}
