package com.md.mdcms.views;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;

import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.OptionListItem;
import com.md.mdcms.model.Repository;

/**
 * Runs in the workbench of WorkbenchIT, connected to the IBM i stand-in that the test started on
 * 127.0.0.1: adds a repository as the add dialog's OK does, connects it with the view's Connect
 * action and opens the list views as the tree's nodes do. Prints one line "STANDIN-CHECK step: what
 * the views show" per step.
 */
public class StandInCheck {

	private final IWorkbenchPage page;
	private MdRepositoryView view;
	private Repository repository;

	public StandInCheck(IWorkbenchPage page) {
		this.page = page;
	}

	public void run() {
		try {
			connect();
			print("tree", ui(() -> {
				view.getTreeViewer().expandAll();
				return texts(view.getTreeViewer().getTree().getItems());
			}));
			print("objects", rows(open("OBJLST", "com.md.mdcms.views.MdObjectView")));
			print("projects", rows(open("PROJLST", "com.md.mdcms.views.MdProjectView")));
			print("tasks", rows(open("TASKLST", "com.md.mdcms.views.MdTaskView")));
		} catch (Throwable e) {
			e.printStackTrace();
			print("failed", e.toString());
		}
	}

	/** The repository view's add (AddModelDialog's OK: plausi, then stored and shown) and Connect. */
	private void connect() throws Exception {
		view = ui(() -> (MdRepositoryView) page.showView(MdRepositoryView.ID));
		repository = ui(() -> {
			Repository added = new Repository();
			added.setNickname("stand-in");
			added.setHost("127.0.0.1");
			added.setUserId("TESTER");
			added.setPassword("secret");
			added.setFieldValue("environment", "PRD");
			added.plausi("Add", null, false);
			if (!added.isOk()) {
				throw new IllegalStateException(added.getErrorMessage());
			}
			added.clean();
			RepositoryController.addRepository(added, -1);
			view.refreshRepository(added);
			view.getTreeViewer().setSelection(new StructuredSelection(added));
			view.actionConnect.run();
			return added;
		});
		print("connected", String.valueOf(repository.hasValidSessionId()));
		waitFor(() -> repository.hasChildren() && repository.getChildren()[0] instanceof OptionListItem, ok -> ok);
	}

	/** Runs the action of the tree node with the given id as a left click does; waits for its view. */
	private MdBasicListView open(String optionId, String viewId) throws Exception {
		ui(() -> {
			OptionListItem item = find(repository, optionId);
			view.g_currentSelectedObject = repository;
			repository.setFilterFields(null);
			repository.setSelectedFilterName(null);
			item.getJfaceAction().run();
			return null;
		});
		return waitFor(() -> {
			for (IViewReference reference : page.getViewReferences()) {
				if (reference.getId().equals(viewId) && reference.getView(false) != null) {
					return (MdBasicListView) reference.getView(false);
				}
			}
			return null;
		}, v -> v != null);
	}

	private static OptionListItem find(ITreeObject parent, String id) {
		for (ITreeObject child : parent.getChildren()) {
			if (child instanceof OptionListItem) {
				OptionListItem item = (OptionListItem) child;
				if (id.equals(item.getId())) {
					return item;
				}
				if (item.hasChildren()) {
					OptionListItem found = find(item, id);
					if (found != null) {
						return found;
					}
				}
			}
		}
		return null;
	}

	/** The rows the list view shows, each as its cells joined by '|'. */
	private String rows(MdBasicListView list) throws Exception {
		return ui(() -> {
			List<String> rows = new ArrayList<>();
			if (list.g_treeViewer != null) {
				list.g_treeViewer.expandAll();
				collect(list.g_treeViewer.getTree().getItems(), list.g_treeViewer.getTree().getColumnCount(), rows);
			} else {
				collect(list.g_tableViewer.getTable().getItems(), list.g_tableViewer.getTable().getColumnCount(), rows);
			}
			return String.join("; ", rows);
		});
	}

	private static void collect(Item[] items, int columns, List<String> rows) {
		for (Item item : items) {
			List<String> cells = new ArrayList<>();
			for (int c = 0; c < Math.max(columns, 1); c++) {
				cells.add(item instanceof TreeItem ? ((TreeItem) item).getText(c) : ((TableItem) item).getText(c));
			}
			rows.add(String.join("|", cells));
			if (item instanceof TreeItem) {
				collect(((TreeItem) item).getItems(), columns, rows);
			}
		}
	}

	private static String texts(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			texts.add(item.getText() + (item.getItemCount() > 0 ? " [" + texts(item.getItems()) + "]" : ""));
		}
		return String.join(", ", texts);
	}

	private static void print(String step, String text) {
		System.out.println("STANDIN-CHECK " + step + ": " + text);
	}

	private static <T> T ui(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Asks the UI thread every half second until the answer passes, for at most 30 seconds. */
	private static <T> T waitFor(Callable<T> call, Predicate<T> done) throws Exception {
		for (int i = 0; i < 60; i++) {
			T value = ui(call);
			if (done.test(value)) {
				return value;
			}
			Thread.sleep(500);
		}
		throw new IllegalStateException("no answer in time");
	}
}
