/*
 * Refreshes an IMdView whenever one named file in a directory is modified. The thread registers
 * the directory with a java.nio WatchService and blocks for batches of events. On each
 * ENTRY_MODIFY whose file name matches fileToWatch, it runs the view's refresh on the SWT UI
 * thread; create, delete and overflow events are ignored. It ends when interrupted while waiting
 * or when the directory key becomes invalid.
 */
package com.md.mdcms;

import com.md.mdcms.views.IMdView;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class FileWatcher extends Thread {

	private static Logger LOG = LogManager.getLogger(FileWatcher.class);

	private String directoryToWatch;
	/**
	 * Compared with the event context, which is a name relative to the watched directory, so this
	 * must be a bare file name, not a path.
	 */
	private String fileToWatch;
	private IMdView viewToUpdate;

	public FileWatcher(String directoryToWatch, String fileToWatch, IMdView viewToUpdate) {
		super();
		this.directoryToWatch = directoryToWatch;
		this.fileToWatch = fileToWatch;
		this.viewToUpdate = viewToUpdate;
	}

	@Override
	public void run() {
		try {
			// The watch service is closed when the thread is interrupted (its view disposed).
			WatchService watchService = FileSystems.getDefault().newWatchService();
			Path directory = Paths.get(directoryToWatch);
			directory.register(watchService, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE,
					StandardWatchEventKinds.ENTRY_MODIFY);

			MdLog.logDebug(LOG, "Watch Service registered for dir: " + directory.getFileName());
			boolean watch = true;
			while (watch) {
				WatchKey key = null;
				try {
					key = watchService.take();
				} catch (InterruptedException e) {
					// the view was disposed: the watch ends
					watchService.close();
					break;
				}
				for (WatchEvent<?> event : key.pollEvents()) {
					WatchEvent.Kind<?> kind = event.kind();
					@SuppressWarnings("unchecked")
					Path fileName = ((WatchEvent<Path>) event).context();
					if (kind == StandardWatchEventKinds.OVERFLOW) {
						// do nothing
					} else if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
						// do nothing
					} else if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
						// do nothing
					} else if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
						if (fileName.toString().equals(fileToWatch)) {
							// syncExec makes the watcher wait until the refresh has run before it
							// handles the next event.
							Display.getDefault().syncExec(new Runnable() {

								@Override
								public void run() {
									MdLog.logDebug(LOG, "Refresh: " + viewToUpdate.getClass().getSimpleName());
									viewToUpdate.refresh();
								}
							});
						}
					}
				}
				// reset re-arms the key for further events; false means the directory can no
				// longer be watched, so the loop stops.
				boolean valid = key.reset();
				if (!valid) {
					break;
				}
			}
		} catch (IOException e) {
			MdLog.logError(LOG, e);
		}
	}

}
