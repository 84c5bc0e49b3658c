/*
 * Tallies a file count and a total byte size, either by walking a directory tree from a root File
 * or by adding model rows and explicit counts. calculate and getFileSize share the totalFiles
 * counter, so every visited File, directories and the root included, adds one. Sizes are summed
 * from File.length() over the whole subtree.
 */
package com.md.mdcms.model;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileInformations implements IFileInformations{
	private static Logger LOG = LogManager.getLogger(FileInformations.class);

	private File rootFile;
	private long totalFileSize = 0;
	private int totalFiles = 0;
	private int factor = 1;

	
	public FileInformations() {
		super();
		totalFiles = 0;
		totalFileSize = 0;
	}

	@Override
	public void addRootFile(Object objectToCommit) {
		if (objectToCommit instanceof File){
			this.rootFile = (File)objectToCommit;
			calculate();
		}
	}
	
	public FileInformations(File rootFile) {
		super();
		this.rootFile = rootFile;
		calculate();
	}

	
	/**
	 * Adds to the existing totals rather than resetting them, so a second addRootFile call
	 * accumulates on top of the first.
	 */
	private void calculate(){
		totalFileSize += rootFile.length();
		totalFiles++;
		// listFiles returns null for a plain file or on an I/O error, so recursion stops there.
		File[] files = rootFile.listFiles();
		if (files != null){
			for (int i=0; i<files.length; i++){
				totalFileSize = totalFileSize + getFileSize(files[i]);
			}
		}
	}
	
	private long getFileSize(File file){
		long fileSize = file.length();
		totalFiles++;
		File[] files = file.listFiles();
		if (files != null){
			for (int i=0; i<files.length; i++){
				fileSize = fileSize + getFileSize(files[i]);
			}
		}
		return fileSize;
	}
	

	
	
	public int getTotalFileSizeForMonitor() {
		// increases the divisor until the scaled total size fits into an int
		int factor = 0;
		int totalForMonitor = 0;
		// Example: a total of 5,000,000,000 fails at factor 1 and 2 (2,500,000,000 is above
		// Integer.MAX_VALUE) and returns 1,666,666,666 at factor 3.
		do{
			factor++;
			totalForMonitor = (int)(totalFileSize/factor);
		}while (totalForMonitor != totalFileSize/factor);
		
		return totalForMonitor;
	}
	
	@Override
	public void add(IModel model){
		totalFiles++;
		// Uses the FILSIZE field value, the raw byte count, not FILSIZEKB.
		totalFileSize = totalFileSize + model.getLongFieldValue("FILSIZE");
	}
	
	@Override
	public void add(int fileCountToAdd){
		totalFiles = totalFiles + fileCountToAdd;
	}

	public boolean exists() {
		return rootFile.exists();
	}

	public boolean isDirectory(){
		return rootFile.isDirectory();
	}
	
	public long getTotalFileSize() {
		return totalFileSize;
	}

	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	public int getTotalFiles() {
		return totalFiles;
	}

	public void setTotalFiles(int totalFiles) {
		this.totalFiles = totalFiles;
	}

	public int getFactor() {
		return factor;
	}

}
