/*
 * Keeps per-function favourite options in a plain text file under the permanent MDCMS folder, one
 * file per function, and matches them against option lists. saveFavourites writes the items
 * flagged as favourite, getFavouritesOptionsFromFile reads them back as Items, and
 * mergeOptionListWithFavourites uses that read to flag options by id. Every per-function method
 * builds its path with getFavouritesFileName, so a list saved for a function is found again only
 * under the same function string. deleteFavourites removes the favourites files of all functions
 * at once. I/O errors are logged and not rethrown.
 */
package com.md.mdcms;

import com.md.mdcms.model.Item;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FavouriteHandler implements MdConstants {
    
    private static Logger LOG = LogManager.getLogger(FavouriteHandler.class);
    
    /**
     * Overwrites the function's file with one record per favourite item, in the form
     * id;value;icon;function, each ended by a carriage return, which BufferedReader.readLine in
     * the reader accepts as a line end. Items not flagged are left out, so a list with no
     * favourites leaves an empty file; a null function writes nothing at all.
     */
    public static void saveFavourites(String function, List<Item> optionList) {
        if (function != null) {
            File file = new File(getFavouritesFileName(function));
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                fw = new FileWriter(file);
                bw = new BufferedWriter(fw);
                for (Item item : optionList) {
                    if (item.isFavourite()) {                        
                        StringBuffer sb = new StringBuffer();
                        sb.append(item.getId());
                        sb.append(";"); // _ID
                        sb.append(item.getValue());
                        sb.append(";"); //_TEXT
                        sb.append(item.getIcon());
                        sb.append(";"); // _ICON
                        sb.append(item.getFunction());
                        bw.write(sb.toString());
                        bw.write("\r");
                    }
                }                
                bw.flush();
                fw.flush();
            } catch (IOException e) {
                // Failures are logged and not rethrown, so the caller carries on either way.
                MdLog.logError(LOG, e);                
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                    if (fw != null) {
                        fw.close();
                    }
                } catch (IOException e) {
                    MdLog.logError(LOG, e);
                }
            }
        }
    }
    
    /**
     * Markiert alle Favoriten in der optionlistItems Liste 
     * @param function Mobilitydoc Item
     * @param optionlistItems Liste mit allen Values der Modulz
     */
    public static List<Item> mergeOptionListWithFavourites(String function, List<Item> optionlistItems) {
        //##### Remove system Option IDs #####
        List<Item> newOptionList = new ArrayList<Item>();
        // Options whose id is in optionToBeRemoved are copied out into a new list; the caller's
        // list itself is not changed, but the kept Item objects are shared with it, so the flags
        // set below are visible there too.
        for (Item item : optionlistItems) {
            if (!optionToBeRemoved.contains(item.getId())) {
                newOptionList.add(item);
            }
        }
        optionlistItems = newOptionList;
        
        if (function != null) {
           // Each favourite read from the file flags every option with the same id; e.g. options
           // A, B, C and a file holding only B leave just B flagged. Favourites no longer present
           // among the options are ignored, and flags already set are never cleared.
           List<Item> favouriteOptions = getFavouritesOptionsFromFile(function);
           if (favouriteOptions != null) {
               for (Item favouriteOption : favouriteOptions) {
                   for (Item optionItem : optionlistItems) {
                       if (favouriteOption.getId().equals(optionItem.getId())) {
                           optionItem.setFavourite(true);
                       }
                   }
               }
               return optionlistItems;
           }
        }
        // Without a function or a favourites file, the filtered list comes back with no flags set
        // by this method.
        return optionlistItems;
    }
    
    /**
     * Die Funktion gibt die Favoriten des Mobilitydoc Items (Funktion Parameter) als Liste zurück
     * Wenn die Liste null ist, wurde kein Favorit bestimmt (Keine Datei)
     */
    public static List<Item> getFavouritesOptionsFromFile(String function) {
        // Stays null when there is no file, so callers can tell that no favourites were ever saved
        // from an empty file, which yields an empty list.
        List<Item> favouriteOptions = null;
        File file = new File(getFavouritesFileName(function));
        String line = null;
        if (file.exists()) {
            favouriteOptions = new ArrayList<Item>();
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                while ((line = br.readLine()) != null) {
                    // The -1 limit keeps trailing empty fields, so a record with an empty function
                    // still gives four parts; a line with fewer than four parts makes the indexing
                    // below throw.
                    String[] splitLine = line.split(";", -1);
                    Item item = new Item();
                    item.setFavourite(true);
                    item.setId(splitLine[0]);
                    item.setValue(splitLine[1]);                    
                    item.setIcon(splitLine[2]);
                    item.setFunction(splitLine[3]);
                    
                    favouriteOptions.add(item);
                }
            } catch (FileNotFoundException e) {
                // On a read error the items collected so far are returned.
                MdLog.logError(LOG, e);            
            } catch (IOException e) {
                MdLog.logError(LOG, e);
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (fr != null) {
                        fr.close();
                    }
                } catch (IOException e) {
                    MdLog.logError(LOG, e);
                }
            }
        }
        return favouriteOptions;
    }
    
    /**
     * Counts every line in the file without parsing it, blank lines included; the result is zero
     * when the file is missing or cannot be read from the start.
     */
    public static int getFavouritesOptionsFromFileCount(String function) {
        int favouriteCounter = 0;
        File file = new File(getFavouritesFileName(function));
        if (file.exists()) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(file);
                br = new BufferedReader(fr);
                while (br.readLine() != null) {
                    favouriteCounter++;
                }
            } catch (FileNotFoundException e) {
                MdLog.logError(LOG, e);            
            } catch (IOException e) {
                MdLog.logError(LOG, e);
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                    if (fr != null) {
                        fr.close();
                    }
                } catch (IOException e) {
                    MdLog.logError(LOG, e);
                }
            }
        }
        return favouriteCounter;
    }
    
    private static String getFavouritesFileName(String function) {
        // E.g. function X gives the permanent folder plus FAVOURITES_X.favourites; a null function
        // becomes the text null in the name.
        return MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + "FAVOURITES" + "_" + function + ".favourites";
    }
    
    /**
     * Deletes every file in the permanent folder whose name starts with FAVOURITES, whatever its
     * suffix, and logs only the deletions that succeeded; if the folder is missing, nothing
     * happens.
     */
    public static void deleteFavourites() {
        String folder = MdPlugin.MDCMS_FOLDER_PATH_PERM;
        File permFolder = new File(folder);
        if (permFolder.exists()) {
            File[] favoriteFiles = permFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    if (name.startsWith("FAVOURITES")) {
                        return true;
                    }
                    return false;
                }
            });
            for (File file : favoriteFiles) {
                if (file.delete()) {
                    MdLog.logInfo("Favorite file: " + file.getAbsolutePath() + " deleted!");
                }
            }
        }
    }
}
