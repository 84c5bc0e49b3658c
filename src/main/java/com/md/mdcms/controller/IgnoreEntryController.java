/*
 * Keeps file-name patterns read from ignorelist.mdcms in the plugin's permanent folder, tests
 * names against them and records the names that matched. Static methods read and write the list
 * file; an instance loads its ignoreList when constructed and refreshes it through reloadEntries.
 * isInIgnoreList turns each entry into a regular expression, and each hit is logged and added to
 * ignoredFileList, which getIgnoredFileMessage turns into a report. isInIgnoreListOld and its two
 * helpers offer a matcher that splits names on dots.
 */
package com.md.mdcms.controller;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class IgnoreEntryController implements MdConstants {

  private static String IGNORELIST_FILE_NAME = "ignorelist.mdcms";

  private List<String> ignoreList;
  private List<String> ignoredFileList;

  private List<String> SPECIAL_CHARACTERS = Arrays.asList("*", "+", "");
  
  public IgnoreEntryController() {
    super();
    ignoreList = getEntries();
    // The ignored names collect here for the instance's whole life and are never cleared.
    ignoredFileList = new Vector<String>();
  }

  /**
   * Each line of the file becomes one entry. A missing file gives an empty list and an info log,
   * and an IOException while reading returns the lines read before it.
   */
  public static List<String> getEntries() {
    List<String> ignoreEntries = new ArrayList<String>();
    File inFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + IGNORELIST_FILE_NAME);
    FileReader fr;
    try {
      fr = new FileReader(inFile);
      BufferedReader br = new BufferedReader(fr);
      String line = br.readLine();
      while (line != null) {
        ignoreEntries.add(line);
        line = br.readLine();
      }
      br.close();
      fr.close();
      return ignoreEntries;
    } catch (FileNotFoundException e) {
      MdLog.logInfo("Ignore file not present");
    } catch (IOException e) {
      MdLog.logError("IOException",e);
    }
    return ignoreEntries;
  }

  /**
   * Same reading rules as getEntries(), but for any given path.
   */
  public static List<String> getEntries(String filename) {
    List<String> ignoreEntries = new ArrayList<String>();
    File inFile = new File(filename);
    FileReader fr;
    try {
      fr = new FileReader(inFile);
      BufferedReader br = new BufferedReader(fr);
      String line = br.readLine();
      while (line != null) {
        ignoreEntries.add(line);
        line = br.readLine();
      }
      br.close();
      fr.close();
      return ignoreEntries;
    } catch (FileNotFoundException e) {
      MdLog.logInfo("Ignore file not present");
    } catch (IOException e) {
      MdLog.logError("IOException",e);
    }
    return ignoreEntries;
  }

  /**
   * A null or empty list deletes the file instead of writing an empty one, so the next
   * getEntries() finds no file and returns an empty list.
   */
  public static void writeEntries(List<String> entries) {
    File outFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + IGNORELIST_FILE_NAME);
    if (entries == null || entries.isEmpty()) {
      outFile.delete();
      MdLog.logInfo(outFile.getName() + " deleted!");
    } else {
      writeFile(outFile, entries);
    }
  }

  /**
   * Overwrites the file and ends each entry with "\n". Write errors are only logged.
   */
  public static void writeFile(File outFile, List<String> entries) {
    FileWriter fr;
    try {
      fr = new FileWriter(outFile);
      BufferedWriter bw = new BufferedWriter(fr);
      for (String entry : entries) {
        bw.write(entry + "\n");
      }
      bw.flush();
      bw.close();
      fr.close();
    } catch (IOException e) {
      MdLog.logError("IOException",e);
    }
  }

  public void reloadEntries() {
    this.ignoreList = getEntries();
  }

  /**
   * Each "*" becomes ".*" and the whole name must match. For example, "*.class" becomes
   * ".*.class", which matches "Foo.class". Other regex characters keep their regex meaning, so "."
   * matches any character. The first match is recorded and stops the search.
   */
  public boolean isInIgnoreList(String requestedFileName) {
    boolean isInIgnoreList = false;

    for (String entry : ignoreList) {
      String entryToMatch = entry.replace("*", ".*");
      if (requestedFileName.matches(entryToMatch)) {
        addIgnoredFile(requestedFileName);
        isInIgnoreList = true;
        break;
      }
    }
    return isInIgnoreList;
  }
  
  private String prepareEntryToMatch (String entry){
    for(String specialChar : SPECIAL_CHARACTERS){
      if(entry.contains(specialChar)){
        entry = entry.replace(specialChar, "\\"+specialChar);
      }
    }
    return entry;
  }

  /**
   * An exact match wins at once. Otherwise, names containing a dot are checked by
   * requestFileNameComplex and all other names by requestFileNameSimple.
   */
  public boolean isInIgnoreListOld(String requestedFileName) {
    boolean isInIgnoreList = false;
    String[] reqFileNameParts = null;
    if (requestedFileName.contains("\\.") || requestedFileName.contains(".")) {
      reqFileNameParts = requestedFileName.split("\\.");
    }

    for (String entry : ignoreList) {
      if (entry.equals(requestedFileName)) {
        isInIgnoreList = true;
        break;
      }
      if (reqFileNameParts == null) {
        isInIgnoreList = requestFileNameSimple(requestedFileName, entry);
        if (isInIgnoreList) {
          break;
        }
      } else {
        isInIgnoreList = requestFileNameComplex(reqFileNameParts, entry);
        if (isInIgnoreList) {
          break;
        }
      }
    }
    return isInIgnoreList;
  }

  /**
   * Only entries of the form "x.*" match a dotless name. "abc.*" matches "abc", "*abc.*" matches
   * names ending in "abc", and "ab*.*" matches names starting with "ab", because the star found
   * from index 2 must be last. An entry without a dot must equal the name.
   */
  private boolean requestFileNameSimple(String requestedFileName, String entry) {
    String[] entryParts = null;
    if (entry.contains("\\.") || entry.contains(".")) {
      entryParts = entry.split("\\.");
      if (entryParts[1].length() == 1) {
        if (entryParts[1].equals("*")) {
          if (entryParts[0].equals(requestedFileName)) {
            return true;
          }
          else if (entryParts[0].contains("*")) {
            if (entryParts[0].indexOf("*") == 0) {
              if (requestedFileName.endsWith(entryParts[0].replace("*", ""))) {
                return true;
              }
            }
            else if (entryParts[0].indexOf("*", 2) == (entryParts[0].length() - 1)) {
              if (requestedFileName.startsWith(entryParts[0].replace("*", ""))) {
                return true;
              }
            }
          }
        }
      }
    } else {
      if (entry.equals(requestedFileName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only a "*.ext" entry matches, and only when ext equals the name's second dot part. "*.java"
   * matches "Foo.java", but for "a.b.java" the compared part is "b".
   */
  private boolean requestFileNameComplex(String[] reqFileNameParts, String entry) {
    String[] entryParts = null;

    if (entry.contains("\\.") || entry.contains(".")) {
      entryParts = entry.split("\\.");
    }

    if (entryParts != null) {
      if (entryParts[1].equals(reqFileNameParts[1])) {
        if (entryParts[0].equals("*"))
          return true;
      }
    }
    return false;
  }

  /**
   * Returns null when nothing was ignored, so callers can skip the message. Otherwise it returns a
   * header followed by each name on its own line.
   */
  public String getIgnoredFileMessage() {
    StringBuffer buf = new StringBuffer();
    if (!ignoredFileList.isEmpty()) {
      buf.append("\n\rIgnored files during this run:\n\r");
      for (String ignoredFile : ignoredFileList) {
        buf.append(ignoredFile);
        buf.append("\n");
      }
    } else {
      return null;
    }
    return buf.toString();
  }

  /**
   * Duplicate names are kept, so a file hit twice is listed twice.
   */
  public void addIgnoredFile(String ignoredFileName) {
    MdLog.logInfo("File: " + ignoredFileName + " is beeing ignored!");
    ignoredFileList.add(ignoredFileName);
  }
}
