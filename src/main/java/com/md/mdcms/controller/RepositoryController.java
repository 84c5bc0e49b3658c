/*
 * Keeps the list of repository connections on disk and loads it back for the repository tree. The
 * current storage is a line-based file made of REPOSITORY_START/REPOSITORY_END blocks. An older
 * Java-serialized file is read only until the "migratedToNewRepositoryFile" preference is set, and
 * is converted on the way. Saves go through writeRepositoriesBoth or writeRepositoriesBothNew,
 * which rewrite the main file and then add timestamped copies in the save folder. Nothing is
 * cached between calls: most changes reread the whole stored list, alter it and write all of it
 * back. Two small text files per plug-in folder track which tree nodes are expanded and whether
 * the default repository should be moved to the top.
 */
package com.md.mdcms.controller;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.MdPlugin;
import com.md.mdcms.MdUtil;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.MdMessage;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.PendingObject;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.model.Repository;
import com.md.mdcms.model.RepositoryLocations;
import com.md.mdcms.model.User;
import com.md.mdcms.preferences.PreferenceHelper;
import com.md.mdcms.views.IMdView;
import com.md.mdcms.views.MdRepositoryView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.WriteAbortedException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * All methods are static and keep their state only in files under MDCMS_FOLDER_PATH_PERM and
 * MDCMS_FOLDER_PATH_SAVE and in one preference.
 */
public class RepositoryController implements MdConstants {
	
	private static Logger LOG = LogManager.getLogger(RepositoryController.class);
	
	/**
	 * Appends the id of an expanded OptionListItem as one line to its repository's expanded file,
	 * and ignores other objects; expanding the same item twice stores two lines, and
	 * removeCollapsed drops all of them.
	 */
	public static void addExpanded(Object expandedObject) {
		if (expandedObject instanceof OptionListItem) {
			OptionListItem optionListItem = (OptionListItem) expandedObject;
			MdLog.logDebug(LOG, "Expanded object: " + optionListItem);
			// findRepository climbs through getParent, so the item must have a Repository among
			// its ancestors.
			Repository repository = (Repository) RepositoryController.findRepository(optionListItem);
			File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + repository.getNickname() + "_" +MdPlugin.REPOSITORY_EXPANDED_FILE_NAME);
			try {
				// Append mode keeps earlier ids, and FileUtils creates the file on first use.
				FileUtils.write(file, optionListItem.getId() + "\n", StandardCharsets.UTF_8, true);
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}
	}

	/**
	 * Rewrites the expanded file without every line equal to the collapsed item's id, going
	 * through a temporary file that then takes the old name.
	 */
	public static void removeCollapsed(Object collapsedObject) {
		if (collapsedObject instanceof OptionListItem) {
			OptionListItem optionListItem = (OptionListItem) collapsedObject;
			MdLog.logDebug(LOG, "Collapsed object: " + optionListItem);
			Repository repository = (Repository) RepositoryController.findRepository(optionListItem);
			File oldFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + repository.getNickname() + "_" +MdPlugin.REPOSITORY_EXPANDED_FILE_NAME);
			File newFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + repository.getNickname() + "_" +"NEWER" + MdPlugin.REPOSITORY_EXPANDED_FILE_NAME);
			try {
				// A missing expanded file makes readLines throw, which is only logged, so nothing
				// changes.
				List<String> inlines = FileUtils.readLines(oldFile, StandardCharsets.UTF_8);
				for (String inline : inlines) {
					if (!inline.equals(optionListItem.getId())) {
						FileUtils.write(newFile, inline + "\n", StandardCharsets.UTF_8, true);
					}
				}
				// The rename is attempted only after the delete succeeds, and its result is not
				// checked; if every line matched, no temporary file exists, so the expanded file
				// is simply gone and getExpandedElements later returns null.
				if (oldFile.delete()) {
					newFile.renameTo(oldFile);
				}
			} catch (Exception e) {
				MdLog.logError(e);
			}
		}
	}
	
	/**
	 * Returns the node itself when it is a Repository, else recurses on its parent until one is
	 * found.
	 */
	public static ITreeObject findRepository(ITreeObject treeObject) {
		if (treeObject instanceof Repository) {
			return treeObject;
		} else {
			return RepositoryController.findRepository(treeObject.getParent());
		}
	}
	
	/**
	 * Returns the stored ids in file order; any read failure, including a file that was never
	 * written, returns null rather than an empty list, so callers must check for null.
	 */
	public static List<String> getExpandedElements(String repositoryNickname) {
		MdLog.logDebug(LOG, "getExpandedElements for: " + repositoryNickname);
		File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + repositoryNickname + "_" +MdPlugin.REPOSITORY_EXPANDED_FILE_NAME);
		try {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			List<String> expandOptions = new ArrayList<String>();
			try {
			String inline = null;
			while ((inline = br.readLine()) != null) {
				expandOptions.add(inline);
			}
			} finally {
				// Closing the BufferedReader also closes the FileReader it wraps.
				br.close();
			}
			return expandOptions;
		} catch (Exception e) {
			MdLog.logInfo(LOG, e);
			MdLog.logDebug(LOG, "return null");
			return null;
		}
	}

	/**
	 * Loads repositories from the given file, or from the plug-in's own file when the path is
	 * null, fills in missing defaults, merges not-yet-migrated legacy users, puts fields in their
	 * fixed order and returns them with the default repository first unless an active sort was
	 * saved.
	 */
	public static List<Repository> getRepositoriesAll(String repositoryFilePath) {
		MdLog.logDebug(LOG, "getRepositoriesAll entered");
		boolean write = false;
		Repositories repositories = RepositoryController.readAllRepositories(repositoryFilePath);
		if (repositories != null) {
			List<Repository> repos = repositories.getRepositories();
			MdLog.logDebug(LOG, "getRepositoriesAll start loop over repos");
			for (Repository repo : repos) {
				MdLog.logDebug(LOG, "getRepositoriesAll repo: " + repo);
				// Empty or missing flags and ids are filled in and mark the list for write-back;
				// the XA change below does not set that mark.
				if (repo.getConnectOnStartup() == null || "".equals(repo.getConnectOnStartup())) {
					repo.setConnectOnStartup("false");
					write = true;
				}
				if (repo.getUniqueId() == null || "".equals(repo.getUniqueId())) {
					// getRandomUniqueId rereads the stored file for every candidate it tries.
					repo.setUniqueId(getRandomUniqueId());
					write = true;
				}
				// Without XA the field is hidden and its value forced to "false" on every load.
				if (!MdPlugin.XA_AVAILABLE) {
					repo.getFieldsField("connectToXAAnalysis").setVisible("false");
					repo.setConnectToXAAnalysis("false");
				}
			}
		} else {
			repositories = new Repositories();
		}
		// The legacy file is merged only while the migration preference is off;
		// readAllRepositories sets it as soon as the new file is found.
		RepositoryLocations repLocs = RepositoryController.readRepositoryLocationsOld();
		if (repLocs != null && !PreferenceHelper.isPreferenceOn("migratedToNewRepositoryFile")) {
			List<Repository> oldRepositories = RepositoryController.usersAsRepositories(repLocs);
			repositories.getRepositories().addAll(oldRepositories);
			write = true;
		}
		List<Repository> repos = new ArrayList<Repository>();
		if (repositories != null) {
			MdLog.logDebug(LOG, "repositories != null");
			Repository defaultRepo = null;
			// The marker file exists once writeRepositoriesBoth has been called with changed=true;
			// from then on the stored order is returned unchanged.
			boolean hasChangedHint = RepositoryController.hadActiveSort();
			MdLog.logDebug(LOG, "hasChangedHint: " + hasChangedHint);
			List<Repository> repositoryList = repositories.getRepositories();
			// Example: stored A, B (default), C without the marker gives B, A, C; with the marker
			// it gives A, B, C.
			for (Repository repository : repositoryList) {
				// Each repository gets a freshly built field map before it is returned.
				RepositoryController.reorganizeFields(repository);
				if (hasChangedHint) {
					repos.add(repository);
				} else {
					if (repository.isDefaultRepository()) {
						defaultRepo = repository;
					} else {
						repos.add(repository);
					}
				}
			}
			if (defaultRepo != null) {
				repos.add(0, defaultRepo);
			}
			// only the plug-in's own file is written back; a file to import stays as it is
			if (write && repositoryFilePath == null) {
				RepositoryController.writeRepositoriesBoth(repositories, false);
			}
		}
		return repos;
	}
	
	/**
	 * Rebuilds the field map in F_FIELD_SEQUENCE order from copies made by the Field copy
	 * constructor; names absent from the map are skipped, and fields whose names are not in the
	 * sequence do not survive.
	 */
	private static void reorganizeFields(Repository repository) {
		MdLog.logDebug(LOG, "reorganizeFields entered");
		Map<String, Field> origFields = repository.getFields();
		Map<String, Field> reorganizedFields = new LinkedHashMap<String, Field>();
		for (String fieldName : Repository.F_FIELD_SEQUENCE) {
			Field origField = origFields.get(fieldName);
			if (origField != null) {
				reorganizedFields.put(fieldName, new Field(origFields.get(fieldName)));
			}
		}
		repository.setFields(reorganizedFields);
		MdLog.logDebug(LOG, "reorganizeFields exit");
	}
	
	/**
	 * Turns each legacy User into a Repository with three flags fixed at "false" and a fresh
	 * unique id; a null user list gives an empty result.
	 */
	private static List<Repository> usersAsRepositories(RepositoryLocations repLocs) {
		MdLog.logDebug(LOG, "usersAsRepositories entered");
		List<Repository> repositories = new ArrayList<Repository>();
		List<User> users = repLocs.getUsers();
		if (users != null) {
			MdLog.logDebug(LOG, "usersAsRepositories users != null");
			for (User user : users) {
				String port = user.getRepositoryLocation().getPort();
				String proxyPort = user.getRepositoryLocation().getProxyServerPort();
				// Empty port strings become 0, so "" gives 0 and "446" gives 446; null or
				// non-numeric text makes parseInt throw a NumberFormatException out of this
				// method.
				Repository repository = new Repository(user.getUserId(), user.getPassword(), user.getRepositoryLocation().getHost(), Integer.parseInt(("".equals(port) ? "0" : port)), 
						user.getRepositoryLocation().getEnvironment(), user.getRepositoryLocation().getNickname(), user.getRepositoryLocation().getProxyServer(), Integer.parseInt(("".equals(proxyPort) ? "0" : proxyPort)), user.getRepositoryLocation().isDefaultRepository(), 
						"false", "false", "false", user.getRepositoryLocation().getAspGroup());
				repository.setUniqueId(getRandomUniqueId());
				repositories.add(repository);
			}
		}
		MdLog.logDebug(LOG, "usersAsRepositories exit -> return repositories: " + repositories);
		return repositories;
	}

	/**
	 * Tries the new format first; if it reads, the migration preference is set and the result
	 * returned. Otherwise, only while not migrated, the old serialized file is read and converted.
	 * All other cases return null.
	 */
	public static synchronized Repositories readAllRepositories(String repositoryPath) {
		MdLog.logDebug(LOG, "readRepositories entered");
		Repositories repositories = null;
		try {
			MdLog.logDebug(LOG, "read new repositories entered");
			if (repositoryPath == null) {
				repositoryPath = MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + MdPlugin.REPOSITORY_FILE_NAME_NEW;
			}
			File inputFile = new File(repositoryPath);
			if (inputFile.exists()) {
				repositories = readRepositoriesNew(inputFile);
				PreferenceHelper.setPreference("migratedToNewRepositoryFile", true);
				return repositories;
			} else {
				MdLog.logInfo(LOG, "New repository not supported yet");
				// Clearing the path sends the old-format attempt to the default old file, not to a
				// caller's path.
				repositoryPath = null;
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "New repository not supported yet", e);
			repositoryPath = null;
		}
		MdLog.logDebug(LOG, "read new repositories exit");
		if (!PreferenceHelper.isPreferenceOn("migratedToNewRepositoryFile")) {
			try {
				if (repositoryPath == null) {
					repositoryPath = MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + MdPlugin.REPOSITORY_FILE_NAME_OLD;
				}
				repositories = readRepositoriesOld(repositoryPath);
				// Conversion runs only for a non-empty list; it writes the new file and sets the
				// preference, so the next call takes the new-format branch.
				if (repositories != null && repositories.getRepositories() != null && !repositories.getRepositories().isEmpty()) {
					convertToNewRepository(repositories);
				}
				MdLog.logDebug(LOG, "readRepositories exit -> return repo");
				return repositories;
			} catch (Exception e) {
				// Every failure ends in null; the exception type only chooses the log message.
				if (e instanceof WriteAbortedException) {
					MdLog.logWarning(LOG, "WriteAbortedException.", e);
				} else if (e instanceof NotSerializableException) {
					MdLog.logWarning(LOG, "NotSerializableException.", e);
				} else {
					MdLog.logWarning(LOG, "No repository file found yet. Initial call.", e);
				}
				MdLog.logDebug(LOG, "readRepositories exit -> return null");
				return null;
			}
		}
		return null;
	}

	/**
	 * Reads one serialized object and casts it to Repositories, so a file holding any other type
	 * throws ClassCastException; deserialize() runs after the streams are closed.
	 */
	public static Repositories readRepositoriesOld(String inputFilePath) throws IOException, ClassNotFoundException {
		Repositories repositories = null;
		FileInputStream fis = new FileInputStream(inputFilePath);
		ObjectInputStream ois = new ObjectInputStream(fis);
		Object inputObject = ois.readObject();
		MdLog.logDebug(LOG, "inputObject: " + inputObject.getClass().getName());
		repositories = (Repositories) inputObject;
		ois.close();
		fis.close();
		repositories.deserialize();
		return repositories;
	}

	/**
	 * Parses blocks in which field lines follow REPOSITORY_START in STORED_FIELD_LIST order. For
	 * example, START, line one (field 0), line two (field 1), then END adds the repository and
	 * resets the counter to 0.
	 */
	public static Repositories readRepositoriesNew(File inputFile) throws IOException {
		Repositories repositories = new Repositories();
		List<String> inputLines = FileUtils.readLines(inputFile, StandardCharsets.UTF_8);
		Repository repository = null;
		int fieldCounter = 0;
		for (String line : inputLines) {
			if (line.startsWith("REPOSITORY_START")) {
				MdLog.logDebug(LOG, "read repository: " + line);
				repository = new Repository();
			} else if (line.startsWith("REPOSITORY_END")) {
				repositories.getRepositories().add(repository);
				fieldCounter = 0;
			} else {
				try {
					// A line before any START, where repository is null, or a line past the end of
					// STORED_FIELD_LIST throws; this is logged, the line is skipped and the
					// counter does not advance.
					repository.read(line, Repository.STORED_FIELD_LIST.get(fieldCounter));
					fieldCounter++;
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
		}
		// For RSE connections, the fields in RSE_NON_EDITABLE_FIELD_LIST are locked and hidden
		// after parsing.
		for (Repository repo : repositories.getRepositories()) {
			if (repo.isRSEConnection()) {
				for (String key : Repository.RSE_NON_EDITABLE_FIELD_LIST) {
					repo.getFieldsField(key).setEditable("false");
					repo.getFieldsField(key).setVisible("false");
				}
			}
		}
		return repositories;
	}


	/**
	 * Writes the list into the default new-format file; the preference is set only when that write
	 * reports success, so a failed conversion is retried on the next read.
	 */
	private static void convertToNewRepository(Repositories repositories) {
		try {
			MdLog.logDebug(LOG, "write new repositories entered");
			if (writeRepositoriesNew(null, repositories)) {
				PreferenceHelper.setPreference("migratedToNewRepositoryFile", true);
			}
		} catch (Exception e) {
			MdLog.logError(LOG, "New repository not supported yet", e);
		}
		MdLog.logDebug(LOG, "write new repositories exit");
	}
	
	/**
	 * A null export path means the plug-in's own new-format file. A non-empty list is written
	 * repository by repository with a 1-based counter. A null or empty list deletes an existing
	 * file and returns false.
	 */
	private static boolean writeRepositoriesNew(String exportFilePath, Repositories repositories) {
		MdLog.logDebug(LOG, "writeRepositories entered");
		try {
			String repositoryPath = exportFilePath;
			if (repositoryPath == null) {
				repositoryPath = MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + MdPlugin.REPOSITORY_FILE_NAME_NEW;
			}
			File outputFile = new File(repositoryPath);
			if (repositories != null && !repositories.getRepositories().isEmpty()) {
				if (outputFile.exists()) {
					// An existing file is emptied rather than deleted, so it still exists for the
					// check below.
					FileUtils.write(outputFile, "", StandardCharsets.UTF_8);
				} else {
					if (outputFile.createNewFile()) {
						MdLog.logDebug(LOG, "new file created: " + repositoryPath);
					} else {
						MdLog.logDebug(LOG, "new file not created: " + repositoryPath);
					}
				}
				if (outputFile.exists()) {
					int counter = 0;
					for (Repository repository : repositories.getRepositories()) {
						counter++;
						repository.writeToFile(outputFile, counter);
					}
					MdLog.logDebug(LOG, "writeRepositories exit -> true");
					return true;
				}
			} else {
				// Saving an empty list removes the file, so the next readAllRepositories falls to
				// the old-format branch if not migrated, or returns null.
				if (outputFile.exists()) {
					FileUtils.forceDelete(outputFile);
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		MdLog.logDebug(LOG, "writeRepositories exit -> false");
		return false;
	}

	/**
	 * Writes the same layout as writeRepositoriesNew to a new timestamped .mdopen file in the save
	 * folder; an empty list writes nothing and returns false.
	 */
	public static synchronized boolean writeRepositoriesSaveNew(Repositories repositories) {
		MdLog.logDebug(LOG, "writeRepositoriesSaveNew entered");
		try {
			// Two saves that get the same timestamp share one file name; the second empties the
			// file and rewrites it.
			String repositoryPath = MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separator + "repository_save_" + DateTimeUtil.getCurrentDateTimeIntern() + ".mdopen";
			File outputFile = new File(repositoryPath);
			if (repositories != null && !repositories.getRepositories().isEmpty()) {
				if (outputFile.exists()) {
					FileUtils.write(outputFile, "", StandardCharsets.UTF_8);
				} else {
					if (outputFile.createNewFile()) {
						MdLog.logDebug(LOG, "new file created: " + repositoryPath);
					} else {
						MdLog.logDebug(LOG, "new file not created: " + repositoryPath);
					}
				}
				if (outputFile.exists()) {
					int counter = 0;
					for (Repository repository : repositories.getRepositories()) {
						counter++;
						repository.writeToFile(outputFile, counter);
					}
					MdLog.logDebug(LOG, "writeRepositoriesSaveNew exit -> true");
					return true;
				}
			}
		} catch (Exception e) {
			MdLog.logError(LOG, e);
		}
		MdLog.logDebug(LOG, "writeRepositoriesSaveNew exit -> false");
		return false;
	}

	/**
	 * Rereads the stored list and adds the repository unless an equal one is already stored. A new
	 * default clears the default flag on stored entries, but these changes are written only when
	 * the add happens. A negative index appends; an index beyond the list size throws
	 * IndexOutOfBoundsException. The method always returns true.
	 */
	public static boolean addRepository(Repository repository, int addIndex) {
		boolean alreadyAdded = false;
		Repositories repositories = RepositoryController.readAllRepositories(null);
		if (repositories != null) {
			for (Repository repo : repositories.getRepositories()) {
				if (repository.isDefaultRepository()) {
					repo.setDefaultRepository(false);
				}
				if (repo.equals(repository)) {
					alreadyAdded = true;
				}
			}
		} else {
			repositories = new Repositories();
		}
		if (!alreadyAdded) {
			if (addIndex >= 0) {
				repositories.getRepositories().add(addIndex, repository);
			} else {
				repositories.getRepositories().add(repository);
			}
			// Passing changed=false leaves the active-sort marker untouched.
			RepositoryController.writeRepositoriesBoth(repositories, false);
		}
		return true;
	}

	/**
	 * Removes the first stored repository equal to the argument and returns its index; with no
	 * match, r ends equal to the list size and the unchanged list is written back. The stored list
	 * must be readable, since a null result is dereferenced.
	 */
	public static int removeRepository(Repository repository) {
		Repositories repositories = RepositoryController.readAllRepositories(null);
		int r = 0;
		for (Repository repo : repositories.getRepositories()) {
			if (repo.equals(repository)) {
				repositories.getRepositories().remove(r);
				// Leaving the loop right after remove keeps the iterator from touching the
				// modified list.
				break;
			}
			r++;
		}
		RepositoryController.writeRepositoriesBoth(repositories, false);
		return r;
	}

	/**
	 * Returns true when another repository already holds newValue in the named field, ignoring
	 * case, and that value is not the edited repository's oldValue. Example: stored PROD and TEST;
	 * "prod" with oldValue null gives true; "prod" with oldValue "Prod" gives false. Every
	 * repository must have the field.
	 */
	public static boolean checkForDuplicate(List<Repository> repositoriesToCheck, String fieldName, String newValue, String oldValue) {
		if (repositoriesToCheck == null) {
			repositoriesToCheck = RepositoryController.getRepositoriesAll(null);
		}
		if (repositoriesToCheck != null) {
			for (Repository repository : repositoriesToCheck) {
				String currentValue = repository.getFields().get(fieldName).getValue();
				if (newValue.equalsIgnoreCase(currentValue)) {
					if (oldValue == null) {
						return true;
					} else {
						if (!oldValue.equalsIgnoreCase(currentValue)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Boolean variant: true when some repository has newValue and the edited one's oldValue
	 * differs from it. When newValue equals oldValue it never reports a duplicate.
	 */
	public static boolean checkForDuplicate(List<Repository> repositoriesToCheck, String fieldName, boolean newValue, boolean oldValue) {
		if (repositoriesToCheck == null) {
			repositoriesToCheck = RepositoryController.getRepositoriesAll(null);
		}
		if (repositoriesToCheck != null) {
			for (Repository repository : repositoriesToCheck) {
				boolean currentValue = repository.isFieldValue(fieldName);
				if (newValue == currentValue && oldValue != currentValue) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads the legacy RepositoryLocations object from the old file; a missing file, or one
	 * holding the Repositories object that writeRepositoriesOld writes there, fails the cast and
	 * yields null.
	 */
	public static synchronized RepositoryLocations readRepositoryLocationsOld() {
		MdLog.logDebug(LOG, "readRepositoryLocations entered");
		try {
			FileInputStream fis = new FileInputStream(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + MdPlugin.REPOSITORY_FILE_NAME_OLD);
			ObjectInputStream ois = new ObjectInputStream(fis);
			RepositoryLocations repos = (RepositoryLocations) ois.readObject();
			ois.close();
			fis.close();
			MdLog.logDebug(LOG, "readRepositoryLocations -> return repos");
			return repos;
		} catch (Exception e) {
			MdLog.logInfo(LOG, e);
			MdLog.logDebug(LOG, "readRepositoryLocations -> return null");
			return null;
		}
	}

	/**
	 * Main save path. changed=true first writes the active-sort marker, so later loads keep the
	 * stored order. On success a save copy is written here in addition to the one
	 * writeRepositoriesBothNew already writes.
	 */
	public static synchronized boolean writeRepositoriesBoth(Repositories repositories, boolean changed) {
		if (changed) {
			RepositoryController.writeActiveSort();
		}
		boolean returnResult = false;
		returnResult = writeRepositoriesBothNew(repositories);
		if (returnResult) {
			RepositoryController.writeRepositoriesSaveNew(repositories);
		}
		return returnResult;
	}

	/**
	 * Serializes into the default old-format file.
	 */
	public static synchronized boolean writeRepositoriesBothOld(Repositories repositories) {
		return RepositoryController.writeRepositoriesOld(null, repositories);
	}
	
	public static synchronized boolean exportRepositoriesOld(String exportFilePath, Repositories repositories) {
		return RepositoryController.writeRepositoriesOld(exportFilePath, repositories);
	}

	public static synchronized boolean writeRepositoriesBothNew(Repositories repositories) {
		boolean returnResult = RepositoryController.writeRepositoriesNew(null, repositories);
		if (returnResult) {
			RepositoryController.writeRepositoriesSaveNew(repositories);
		}
		return returnResult;
	}

	public static synchronized boolean exportRepositoriesNew(String exportFilePath, Repositories repositories) {
		return RepositoryController.writeRepositoriesNew(exportFilePath, repositories);
	}

	/**
	 * Only whether the marker file exists matters, not its content.
	 */
	public static boolean hadActiveSort() {
		File file = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + MdPlugin.REPO_ACTIVE_SORT_FILE_NAME);
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Overwrites the marker with "true"; a failure is only logged, and then later loads keep
	 * moving the default first.
	 */
	private static void writeActiveSort() {
		try {
			FileUtils.write(new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + MdPlugin.REPO_ACTIVE_SORT_FILE_NAME) , "true", StandardCharsets.UTF_8, false);
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
	}

	/**
	 * prepareToSerialize runs before the object is written, and outside the try, so a null
	 * argument throws instead of returning false; any stream failure returns false.
	 */
	public static synchronized boolean writeRepositoriesOld(String exportFilePath, Repositories repositories) {
		MdLog.logDebug(LOG, "writeRepositories entered");
		repositories.prepareToSerialize();
		try {
			String repositoryPath = exportFilePath;
			if (repositoryPath == null) {
				repositoryPath = MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separator + MdPlugin.REPOSITORY_FILE_NAME_OLD;
			}
			FileOutputStream fos = new FileOutputStream(repositoryPath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			MdLog.logDebug(LOG, "writeObject: " + repositories);
			oos.writeObject(repositories);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			MdLog.logError(e);
			MdLog.logDebug(LOG, "writeRepositories exit -> false");
			return false;
		}
		MdLog.logDebug(LOG, "writeRepositories exit -> true");
		return true;
	}
	
	/**
	 * Serializes a timestamped .mdcms copy into the save folder.
	 */
	public static synchronized boolean writeRepositoriesSaveOld(Repositories repositories) {
		MdLog.logDebug(LOG, "writeRepositoriesSave entered");
		repositories.prepareToSerialize();
		try {
			FileOutputStream fos = new FileOutputStream(MdPlugin.MDCMS_FOLDER_PATH_SAVE + File.separator + "repository_save_" + DateTimeUtil.getCurrentDateTimeIntern() + ".mdcms");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			MdLog.logDebug(LOG, "writeObjectSave: " + repositories);
			oos.writeObject(repositories);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			MdLog.logError(e);
			MdLog.logDebug(LOG, "writeRepositoriesSave exit -> false");
			return false;
		}
		MdLog.logDebug(LOG, "writeRepositoriesSave exit -> true");
		return true;
	}

	/**
	 * Applies a connection state change. stayDisconnected must be non-null. "true" clears the job,
	 * the session and the session id (-1). Otherwise, on connect, a PendingObject is added as a
	 * placeholder child, and a repository still without children gets view input built, opening
	 * the view if needed. Unless the call comes from a cancel, the stored entry equal to it is
	 * updated and the list saved.
	 */
	public static void fixRepository(Repository repository, boolean fromCancelConnection, String stayDisconnected, boolean fromConnect) {
		MdLog.logDebug(LOG, "fixRepository entered");
		repository.setStayDisconnected(stayDisconnected);
		if (stayDisconnected.equals("true")) {
			repository.setJobNumber(null);
			repository.setiSeriesSession(null);
			repository.setSessionId(-1);
		} else {
			if (fromConnect) {
				if (!repository.hasChildren()) {
					MdLog.logDebug(LOG, "fromConnect");
					MdLog.logDebug(LOG, "add PendingObject");
					// With the placeholder added, hasChildren is true, so the view branch below is
					// skipped on connect.
					repository.add(new PendingObject());
					repository.showChildren();
				}
			}
			if (!repository.hasChildren()) {
				MdLog.logDebug(LOG, "repository has no children");
				try {
					MdLog.logDebug(LOG, "try to get MdRepositoryView");
					IMdView view = ViewController.findView("com.md.mdcms.views.MdRepositoryView", null);
					if (view != null) {
						MdLog.logDebug(LOG, "MdRepositoryView found -> createInput");
						((MdRepositoryView)view).createInput(repository);
					} else {
						MdLog.logDebug(LOG, "try to get MdRepositoryView over showView()");
						// showView opens or activates the view by id; the cast requires that part
						// to be an MdRepositoryView, and any failure is only logged.
						IViewPart viewPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.md.mdcms.views.MdRepositoryView");
						if (viewPart != null) {
							view = (MdRepositoryView)viewPart;
							if (view != null) {
								MdLog.logDebug(LOG, "MdRepositoryView found -> createInput");
								((MdRepositoryView)view).createInput(repository);
							}
						}
					}
				} catch (Exception e) {
					MdLog.logError(LOG, e);
				}
			}
			MdLog.logDebug(LOG, "fixRepository exit");
		}
		if (!fromCancelConnection) {
			MdLog.logDebug(LOG, "!fromCancelConnection");
			// When a stored list exists it is read a second time, and that second list, with the
			// matching entry updated through setRepository, is the one saved; otherwise a new list
			// holding only this repository is written.
			Repositories repositories = RepositoryController.readAllRepositories(null);
			List<Repository> repositoryList = null;
			if (repositories != null) {
				repositoryList = RepositoryController.readAllRepositories(null).getRepositories();
				for (Repository repo : repositoryList) {
					if (repo.equals(repository)) {
						repo.setRepository(repository);
					}
				}
			} else {
				repositories = new Repositories();
				repositoryList = new ArrayList<Repository>();
				repositoryList.add(repository);
			}
			repositories.setRepositories(repositoryList);
			RepositoryController.writeRepositoriesBoth(repositories, false);
		}
	}

	/**
	 * Matches by uniqueId across getRepositoriesAll's result and saves the whole list in that
	 * order, so any normalisation, default-first ordering or legacy merge done during loading is
	 * stored too.
	 */
	public static void changePassword(Repository repositoryToChangePassword) {
		MdLog.logDebug(LOG, "changePassword entered");
		List<Repository> repositories = RepositoryController.getRepositoriesAll(null);
		List<Repository> repositoriesToWrite = new ArrayList<Repository>();
		for (ITreeObject iTreeObject : repositories) {
			Repository repository = (Repository) iTreeObject;
			if (repositoryToChangePassword.getUniqueId().equals(repository.getUniqueId())) {
				repository.setPassword(repositoryToChangePassword.getPassword());
			}
			repositoriesToWrite.add(repository);
		}
		Repositories repos = new Repositories();
		repos.setRepositories(repositoriesToWrite);
		RepositoryController.writeRepositoriesBoth(repos, false);
		MdLog.logDebug(LOG, "changePassword exit");
	}

	/**
	 * Same flow as changePassword, also copying the user id.
	 */
	public static void changeUserAndPassword(Repository newRepository) {
		List<Repository> repositories = RepositoryController.getRepositoriesAll(null);
		List<Repository> repositoriesToWrite = new ArrayList<Repository>();
		for (ITreeObject iTreeObject : repositories) {
			Repository repository = (Repository) iTreeObject;
			if (newRepository.getUniqueId().equals(repository.getUniqueId())) {
				repository.setPassword(newRepository.getPassword());
				repository.setUserId(newRepository.getUserId());
			}
			repositoriesToWrite.add(repository);
		}
		Repositories repos = new Repositories();
		repos.setRepositories(repositoriesToWrite);
		RepositoryController.writeRepositoriesBoth(repos, false);
	}

	/**
	 * Draws candidates until one is absent from storage; each attempt rereads the stored file.
	 */
	public static String getRandomUniqueId() {
		Random randomGenerator = new Random();
		boolean invalid = true;
		int randomInt = 0;
		do {
			// The bound is exclusive, so ids range from 0 to 999998 and have at most six digits.
			randomInt = randomGenerator.nextInt(999999);
			if (RepositoryController.checkIsUnique(randomInt)) {
				invalid = false;
			}
		} while (invalid);
		return String.valueOf(randomInt);
	}

	/**
	 * Only stored repositories are compared, as strings; unreadable storage counts as unique, so
	 * ids of repositories not yet written are not seen.
	 */
	public static boolean checkIsUnique(int randomInt) {
		String uniqueIdToCheck = String.valueOf(randomInt);
		Repositories repositories = RepositoryController.readAllRepositories(null);
		if (repositories != null) {
			List<Repository> repos = repositories.getRepositories();
			for (Repository repo : repos) {
				if (repo.getUniqueId() != null && repo.getUniqueId().equals(uniqueIdToCheck)) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * The argument is compared with each uniqueId as text, so 123 matches "123"; returns null when
	 * nothing matches.
	 */
	public static Repository getRepository(Integer sessionId) {
		List<Repository> repositoryList = RepositoryController.getRepositoriesAll(null);
		if (repositoryList != null && !repositoryList.isEmpty()) {
			for (Repository repository : repositoryList) {
				if (repository.getUniqueId().equals(String.valueOf(sessionId))) {
					return repository;
				}
			}
		}
		return null;
	}

	/**
	 * Export always uses the new-format file.
	 */
	public static void exportRepositoryFile() {
		RepositoryController.exportRepositoryFileNew();
	}

	/**
	 * Copies the old-format file to the chosen path, keeping its modification date; cancelling the
	 * dialog does nothing, and a copy failure builds an MdMessage carrying the exception.
	 */
	public static void exportRepositoryFileOld() {
		Shell shell =  MdUtil.getShellWithLocation();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.mdcms" });
		dialog.setFileName("repository_save_" + DateTimeUtil.getCurrentDateTimeIntern() + ".mdcms");
		String selectedPath = dialog.open();
		MdLog.logDebug(LOG, "selected path: " + selectedPath);
		// The shell is disposed as soon as the dialog returns, before any copying.
		shell.dispose();
		if (selectedPath != null) {
			File srcFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + MdPlugin.REPOSITORY_FILE_NAME_OLD);
			File destFile = new File(selectedPath);
			try {
				FileUtils.copyFile(srcFile, destFile, true);
			} catch (IOException e) {
				MdMessage errorMessage = new MdMessage(null, 30, "Export Repository File failed", e, true);
			}
		}
	}

	/**
	 * Same as the old export but for the new-format file and the .mdopen extension.
	 */
	public static void exportRepositoryFileNew() {
		Shell shell =  MdUtil.getShellWithLocation();
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.mdopen" });
		dialog.setFileName("repository_save_" + DateTimeUtil.getCurrentDateTimeIntern() + ".mdopen");
		String selectedPath = dialog.open();
		MdLog.logDebug(LOG, "selected path: " + selectedPath);
		shell.dispose();
		if (selectedPath != null) {
			File srcFile = new File(MdPlugin.MDCMS_FOLDER_PATH_PERM + File.separatorChar + MdPlugin.REPOSITORY_FILE_NAME_NEW);
			File destFile = new File(selectedPath);
			try {
				FileUtils.copyFile(srcFile, destFile, true);
			} catch (IOException e) {
				MdMessage errorMessage = new MdMessage(null, 30, "Export Repository File failed", e, true);
			}
		}
	}

	/**
	 * Shows an open dialog filtered to .mdopen, starting in filePath when given, and returns the
	 * chosen path or null on cancel; reading the file is left to the caller, for example through
	 * getRepositoriesAll, which never writes an imported file back.
	 */
	public static String importRepositoryFile(String filePath) {
		Shell shell =  MdUtil.getShellWithLocation();
		FileDialog dialog = new FileDialog(shell);
		if (filePath != null) {
			dialog.setFilterPath(filePath);
		}
		dialog.setFilterExtensions(new String[] { "*.mdopen" });
		String selectedPath = dialog.open();
		MdLog.logDebug(LOG, "selected path: " + selectedPath);
		shell.dispose();
		if (selectedPath != null) {
			return selectedPath;
		} else {
			return null;
		}
	}
}
