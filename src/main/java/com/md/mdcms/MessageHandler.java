/*
 * Keeps two UTF-8 text files in MdPlugin.MDCMS_FOLDER_PATH_SAVE: a message log that is appended
 * to, pruned by age or emptied, and a list of suppressed messages with one normalized message per
 * line that is checked, appended to or pruned. Both rewrites copy the lines to keep into a file
 * named with a "NEWER" prefix, delete the original and rename the copy into its place. Every
 * public method is static synchronized, so they share the class lock and their file work does not
 * interleave. Failures are logged through MdLog and not rethrown, except a null message in
 * saveSuppressedMessage.
 */
package com.md.mdcms;

import com.md.mdcms.controller.ViewController;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdMessageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

public class MessageHandler implements MdConstants
{
    private static Logger LOG = LogManager.getLogger(MessageHandler.class);
    
    /**
     * No line separator is added here, so each log line ends only where createLogMessage's text
     * ends; the append flag creates the file on first use.
     */
    public synchronized static void addMessage( MdMessage message )
    {
        try
        {
            FileUtils.writeStringToFile(new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.MESSAGE_FILE_NAME), message.createLogMessage(), StandardCharsets.UTF_8, true);            
        }
        catch (IOException e)
        {
            // The message is lost; callers are not told.
            MdLog.logError(LOG, e);
        }
    }

    /**
     * Keeps only log lines whose internal date and time are later than a cutoff a set number of
     * days back, and swaps in the pruned copy only when at least one line was dropped.
     */
    public synchronized static void deleteMessageEntries()
    {
        MdLog.logInfo(LOG, "delete message entries entered");

        try
        {
            IPreferenceStore store = MdPlugin.getDefault().getPreferenceStore();
            
            // IPreferenceStore.getInt yields 0 for an unset key, giving a cutoff of zero days
            // back; a setting of 30 passes -30 to getDateTimeIntern.
            Integer deleteOlderThan = store.getInt("deleteMessgesOlderThan");
            int daysBack = deleteOlderThan*-1;
            long dateTimeInternToCompare = DateTimeUtil.getDateTimeIntern(daysBack);
            
            File oldFile = new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.MESSAGE_FILE_NAME);

            List<String> inlines;
            // A missing log file makes readLines throw; the outer catch logs it and nothing is
            // changed.
            inlines = FileUtils.readLines(new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.MESSAGE_FILE_NAME), StandardCharsets.UTF_8);
            
            File newFile = null;
            // With an empty file newFile stays null, the loop does nothing and the else branch
            // below skips the delete.
            if( inlines.size() > 0)
            {
                newFile = FileUtils.getFile(new String[]{MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + "NEWER" + (MdPlugin.MESSAGE_FILE_NAME)});
            }
            
            boolean doRename = false;
            
            for( String line : inlines )
            {
                // A line that does not split into exactly INLINE_ARRAY_SIZE fields is dropped from
                // the copy.
                String[] lineSplit = line.split("##;##");
                
                if( lineSplit.length == MdMessage.INLINE_ARRAY_SIZE)
                {
                    String date = lineSplit[MdUtil.getColumnIndex(MdMessage.columnIndexToNameMap, "DATEINTERN")];
                    String time = lineSplit[MdUtil.getColumnIndex(MdMessage.columnIndexToNameMap, "TIMEINTERN")];
                    
                    // Concatenation turns a date "123" and a time "456" into 123456, so ordering
                    // by the long follows time order only while both parts keep fixed widths.
                    String dateTimeLine = date + time;
                    
                    // A non-numeric value throws NumberFormatException, which ends the pass at the
                    // outer catch with the original file untouched.
                    long dateTimeLineLong = Long.valueOf(dateTimeLine); 

                    // A line stamped exactly at the cutoff counts as old and is dropped.
                    if( dateTimeLineLong > dateTimeInternToCompare )
                    {
                        // The file is reopened in append mode for each kept line, with "\n"
                        // restoring the separator that readLines removed.
                        FileUtils.writeStringToFile(newFile, line + "\n", StandardCharsets.UTF_8, true);
                    }
                    else
                    {
                        doRename = true;
                    }
                }
                else
                {
                    doRename = true;
                }
            }
            
            if( doRename )
            {
                // The file is swapped whether or not the message view is open; an open view is
                // paused during the swap.
                IMdView view = ViewController.findView("com.md.mdcms.views.MdMessageView", null);
                MdMessageView messageView = null;
                if (view != null)
                {
                    messageView = (MdMessageView) view;
                    messageView.doInterrupt(true);
                }
                    
                // The original is deleted first because File.renameTo can fail when the target
                // exists. If every line was dropped, nothing was ever written to newFile, the
                // rename fails and the log stays absent until addMessage writes again.
                FileUtils.forceDelete(oldFile);
                boolean successfullRename = newFile.renameTo(oldFile);
                    
                if( successfullRename )
                {
                    MdLog.logDebug(LOG, "rename " + MdPlugin.MESSAGE_FILE_NAME + " successfull");
                }
                else
                {
                    MdLog.logDebug(LOG, "rename " + MdPlugin.MESSAGE_FILE_NAME + " not successfull");
                }

                // Resumes the view only after the swap is finished, then reloads it from the new
                // file.
                if (messageView != null)
                {
                    messageView.doInterrupt(false);
                    messageView.refreshFull();
                }
            }
            else
            {
                if( newFile != null )
                {
                    // Every line was kept, so the copy is redundant and is removed, leaving the
                    // original as it was.
                    FileUtils.forceDelete(newFile);
                }
            }
        }
        catch (Exception e)
        {
            MdLog.logError(LOG, e);
        }
        MdLog.logInfo(LOG, "delete message entries exit");
    }

    /**
     * Returns true only when the normalized message equals a whole line of the suppressed file; a
     * null message returns false. For example, "Error\nDetail\n" becomes "Error / Detail / " and
     * then "Error / Detail" before the lookup.
     */
    public synchronized static boolean checkMessageSuppressed( String message )
    {
        try
        {
            if( message == null)
            {
                return false;
            }
            
            List<String> fileContents = FileUtils.readLines(new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.SUPPRESSED_MESSAGE_FILE_NAME), StandardCharsets.UTF_8);
            // This normalization must stay the same as in saveSuppressedMessage, or saved entries
            // will no longer match.
            message = message.replace("\n", " / ");
            if( message.endsWith(" / ") )
            {
                message = message.substring(0, message.length() - 3);
            }
            if( fileContents.contains(message) )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (IOException e)
        {
            // A missing file is created empty so later reads succeed; this call still reports the
            // message as not suppressed.
            if( e instanceof FileNotFoundException || e instanceof NoSuchFileException)
            {
                File newFile = new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.SUPPRESSED_MESSAGE_FILE_NAME);
                try
                {
                    newFile.createNewFile();
                }
                catch (IOException e1)
                {
                    MdLog.logError(LOG, e1);
                }
            }
            else
            {
                MdLog.logError(LOG, e);
            }
            return false;
        }
    }

    /**
     * Stores the message in the same single-line form that checkMessageSuppressed looks up,
     * without checking for an existing entry; a null message throws NullPointerException out of
     * this method.
     */
    public synchronized static void saveSuppressedMessage( String message )
    {
        try
        {
            message = message.replace("\n", " / ");
            
            if( message.endsWith(" / ") )
            {
                message = message.substring(0, message.length() - 3);
            }
            
            message = message + "\n";
            
            FileUtils.writeStringToFile(new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.SUPPRESSED_MESSAGE_FILE_NAME), message, StandardCharsets.UTF_8, true);
        }
        catch (IOException e)
        {
            MdLog.logError(LOG, e);
        }
    }

    /**
     * Compares raw lines with the message as given, without normalizing it, so callers must pass
     * the stored " / " form. Every equal line is removed, and if no line remains the rename fails
     * and the file stays absent until checkMessageSuppressed recreates it.
     */
    public synchronized static void removeSuppressedMessage( String message )
    {
        try
        {
            File oldFile = new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.SUPPRESSED_MESSAGE_FILE_NAME);

            List<String> inlines;
            inlines = FileUtils.readLines(oldFile, StandardCharsets.UTF_8);
            
            File newFile = FileUtils.getFile(new String[]{MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + "NEWER" + (MdPlugin.SUPPRESSED_MESSAGE_FILE_NAME)});
            
            for( String line : inlines )
            {
                if( ! line.equals(message) )
                {
                    FileUtils.writeStringToFile(newFile, line + "\n", StandardCharsets.UTF_8, true);
                }
            }
            
            // As in deleteMessageEntries, the original is deleted before the copy is renamed onto
            // its name.
            FileUtils.forceDelete(oldFile);
            boolean successfullRename = newFile.renameTo(oldFile);
            
            if( successfullRename )
            {
                MdLog.logDebug(LOG, "rename " + MdPlugin.SUPPRESSED_MESSAGE_FILE_NAME + " successfull");
            }
            else
            {
                MdLog.logDebug(LOG, "rename " + MdPlugin.SUPPRESSED_MESSAGE_FILE_NAME + " not successfull");
            }
        }
        catch (Exception e)
        {
            MdLog.logError(LOG, e);
        }
    }

    /**
     * syncExec runs the dialog on the UI thread and blocks the caller until it is answered, while
     * the class lock is held so the other methods wait.
     */
    public synchronized static void deleteMdMessageEntries() 
    {
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (MessageDialog.openQuestion(MdUtil.getShellWithLocation(), "Delete all MdMessages confirmation", "Do you really want to delete all MdMessages"))
                    {
                        // Overwriting with an empty string and append set to false empties the log
                        // but keeps the file.
                        FileUtils.writeStringToFile(new File(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separatorChar + MdPlugin.MESSAGE_FILE_NAME), "", StandardCharsets.UTF_8, false);

                        IMdView view = ViewController.findView("com.md.mdcms.views.MdMessageView", null);
                        MdMessageView messageView = null;
                        if (view != null)
                        {
                            messageView = (MdMessageView) view;
                            // Lets an open message view drop the entries it already shows.
                            messageView.resetAfterDelete();
                        }
                    }
                }
                catch (IOException e)
                {
                    MdLog.logError(LOG, e);
                }
            }
        });
    }

    /**
     * Package-private access to the shared logger.
     */
    static Logger logger()
    {
        return LOG;
    }
}
