package com.md.mdcms.git;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.egit.ui.internal.repository.tree.FolderNode;
import org.eclipse.egit.ui.internal.repository.tree.TagNode;
import org.eclipse.egit.ui.internal.repository.tree.WorkingDirNode;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.tigris.subversion.subclipse.core.ISVNRepositoryLocation;
import org.tigris.subversion.subclipse.core.resources.RemoteFolder;
import org.tmatesoft.svn.core.io.SVNRepository;

import com.md.mdcms.controller.AddController;
import com.md.mdcms.controller.ConnectionController;
import com.md.mdcms.controller.RepositoryController;
import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.git.actions.CommitActionGitDef;
import com.md.mdcms.git.actions.CommitActionGitIndDef;
import com.md.mdcms.git.actions.GitRequestAction;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.MdSVNRepository;
import com.md.mdcms.model.Repositories;
import com.md.mdcms.popup.actions.RequestAction;
import com.md.mdcms.svn.LocalSVNRepository;
import com.md.mdcms.svn.subclipse.actions.SVNTRequestAction;

/**
 * Runs in the workbench of WorkbenchIT after StandInCheck connected the repository "stand-in":
 * makes it the default repository, makes a JGit repository with a commit and an annotated tag in a
 * temp folder and runs the Git hand-over actions on its nodes as the popup menu does
 * (selectionChanged, run): GitRequestAction on the tag and on a folder, CommitActionGitDef on the
 * working tree (with a file not in Git yet), CommitActionGitIndDef on it with one file staged and one
 * not; then RequestAction on a folder of a workspace
 * project, once for its sources and once for objects (chosen in the first dialog, checked with
 * Verify); then, with the url of a local svnkit repository added as the stand-in's SVN repository,
 * SVNTRequestAction on its trunk folder and on a tag. Each dialog that opens is answered as its button does (the request dialogs' Next, else
 * Request, else OK). Prints
 * "STANDIN-CHECK job: the dialogs shown, a message's text, the button pressed" per job.
 */
public class HandOverCheck {

	/** The dialog found open at the last look. */
	private static Shell seen;

	public static void run() throws Exception {
		Repositories repositories = RepositoryController.readAllRepositories(null);
		repositories.getRepositories().forEach(r -> r.setDefaultRepository("stand-in".equals(r.getNickname())));
		RepositoryController.writeRepositoriesBoth(repositories, true);
		ConnectionController.getRepositoriesWithSession().values().forEach(r -> r.setDefaultRepository(true)); // the view's copy, which it writes back
		File dir = Files.createTempDirectory("handover").toFile();
		try (Git git = Git.init().setDirectory(dir).call()) {
			File folder = new File(dir, "QRPGLESRC");
			folder.mkdirs();
			Files.writeString(new File(folder, "ORD100.RPGLE").toPath(), "     C                   SETON                                        LR\n");
			// Everything under the folder is committed, so the tag and the folder both reach the
			// one file.
			git.add().addFilepattern(".").call();
			git.commit().setMessage("Order entry").setAuthor("tester", "tester@example.org").setCommitter("tester", "tester@example.org").call();
			Ref tag = git.tag().setName("V1").setMessage("Release 1").setTagger(new PersonIdent("tester", "tester@example.org")).call();
			Repository repository = git.getRepository();
			print("git tag request", runAction(new GitRequestAction(), new TagNode(repository, tag)));
			print("git folder request", runAction(new GitRequestAction(), new FolderNode(repository, folder)));
			Files.writeString(new File(folder, "ORD110.RPGLE").toPath(), "     C                   RETURN\n"); // in the working tree only
			print("git commit", runAction(new CommitActionGitDef(), new WorkingDirNode(repository)));
			Files.writeString(new File(folder, "ORD120.RPGLE").toPath(), "     C                   RETURN\n");
			Files.writeString(new File(folder, "ORD130.RPGLE").toPath(), "     C                   RETURN\n"); // not staged
			// Only ORD120 is staged, so the indexed commit sees one staged file and one unstaged
			// file.
			git.add().addFilepattern("QRPGLESRC/ORD120.RPGLE").call();
			print("git indexed commit", runAction(new CommitActionGitIndDef(), new WorkingDirNode(repository)));
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("handover");
		// create fails if the project already exists, so run() can only pass once per workspace.
		project.create(null);
		project.open(null);
		IFolder folder = project.getFolder("QRPGLESRC");
		folder.create(true, true, null);
		folder.getFile("ORD100.RPGLE").create(new ByteArrayInputStream("     C                   SETON                                        LR\n".getBytes()), true, null);
		print("workspace request", runAction(new RequestAction(), folder));
		// In the first dialog the objects box is checked and Verify pressed, and the second dialog
		// gets Next; any later dialog gets the default answer.
		print("workspace objects request", runAction(new RequestAction(), folder, "REQOBJ+Verify", "Next"));
		LocalSVNRepository svn = new LocalSVNRepository(Files.createTempDirectory("handover-svn").toFile());
		ISVNRepositoryLocation location = () -> svn.url;
		// The Runnable cannot throw checked exceptions, so a reflective failure is rethrown
		// unchecked.
		Display.getDefault().syncExec(() -> {
			try {
				IModel record = AddController.preAdd(ConnectionController.getRepositoriesWithSession().values().iterator().next(), MdSVNRepository.class);
				record.setFieldValue("MDURL", svn.url.toString());
				AddController.postAddNew2(record); // the stand-in's SVN repository for the url
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		SVNRepository repository = svn.clientManager.createRepository(svn.url, true);
		// Revision -1 asks for the latest revision; the root has no parent, and trunk and tags
		// hang below it.
		RemoteFolder root = new RemoteFolder(location, null, repository.info("", -1));
		print("svn trunk request", runAction(new SVNTRequestAction(), new RemoteFolder(location, root, repository.info("trunk", -1))));
		RemoteFolder tags = new RemoteFolder(location, root, repository.info("tags", -1));
		print("svn tag request", runAction(new SVNTRequestAction(), new RemoteFolder(location, tags, repository.info("tags/v1", -1))));
	}

	/**
	 * Runs the action on the node; answers its dialogs until no job runs and no dialog is open, the
	 * first ones with the given answers; the dialogs' titles and messages.
	 */
	private static String runAction(IObjectActionDelegate action, Object node, String... answers) throws Exception {
		Deque<String> toGive = new ArrayDeque<>(Arrays.asList(answers));
		List<String> shown = new ArrayList<>();
		// asyncExec keeps this thread free to poll and answer the modal dialogs the action opens;
		// syncExec would block on the first one.
		Display.getDefault().asyncExec(() -> {
			action.selectionChanged(null, new StructuredSelection(node));
			action.run(null);
		});
		int quiet = 0;
		// There are at most 60 looks of 250 ms (15 s), ending early after 6 quiet looks in a row
		// (1.5 s).
		for (int i = 0; i < 60 && quiet < 6; i++) {
			Thread.sleep(250);
			AtomicReference<String> answered = new AtomicReference<>();
			Display.getDefault().syncExec(() -> answered.set(answerDialog(toGive)));
			// An answered dialog may start more work, so the quiet count starts again.
			if (answered.get() != null) {
				shown.add(answered.get());
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md."))) {
				quiet++;
			}
		}
		return String.join(" > ", shown);
	}

	/**
	 * Presses the Next (else Request, OK, Cancel, Close) button of the open dialog, a message first,
	 * or as the next answer says ("CHECKBOX+Button": the check box of that field chosen first, as a
	 * click does); its class, title (a message's text), revision range, the check boxes chosen before
	 * an answer and the button, or null.
	 */
	private static String answerDialog(Deque<String> answers) {
		Shell shell = com.md.mdcms.dialogs.Widgets.dialog();
		if (shell != seen) {
			// answered at the next look, after the work its opening queued (e.g. a table's column sizes)
			seen = shell;
			return null;
		}
		if (shell == null) {
			return null;
		}
		// JFace stores the Dialog as its shell's data.
		Dialog dialog = (Dialog) shell.getData();
		String text = dialog.getClass().getSimpleName() + " " + shell.getText() + (dialog instanceof MessageDialog ? ": " + labels(shell) : "");
		for (String range : new String[] { "MDREVF", "MDREVT" }) {
			Control field = control(shell, range);
			// A revision field is reported only when it is not empty.
			text += field instanceof Text && !((Text) field).getText().isEmpty() ? " " + range + "=" + ((Text) field).getText() : "";
		}
		Button button = null;
		// Answers are never spent on a message dialog; they wait for the next non-message dialog.
		if (!answers.isEmpty() && !(dialog instanceof MessageDialog)) {
			List<String> checked = new ArrayList<>();
			for (String box : new String[] { "REQOBJ", "REQSRC" }) {
				if (control(shell, box) instanceof Button && ((Button) control(shell, box)).getSelection()) {
					checked.add(box);
				}
			}
			text += " checked=" + checked;
			// For example, "REQOBJ+Verify" checks REQOBJ and presses Verify, while "Next" only
			// presses Next.
			String[] answer = answers.poll().split("\\+");
			if (answer.length > 1) {
				Button box = (Button) control(shell, answer[0]);
				// setSelection sends no event, so the dialog's listener is notified by hand.
				box.setSelection(true);
				box.notifyListeners(SWT.MouseUp, new Event());
			}
			button = button(shell, answer[answer.length - 1]);
		}
		// The button named by an answer wins; otherwise the first enabled match in this order is
		// pressed.
		for (String label : new String[] { "Next", "Request", "OK", "Cancel", "Close" }) {
			button = button != null ? button : button(shell, label);
		}
		text += " [" + button.getText() + "]";
		button.notifyListeners(SWT.Selection, new Event());
		return text;
	}

	public static String labels(Control control) {
		return Widgets.all(control, Label.class).stream().map(l -> l.getText().replace('\n', ' ')).filter(t -> !t.isEmpty()).collect(Collectors.joining(" "));
	}

	/** The dialog's control of the given field. */
	private static Control control(Control control, String field) {
		return Widgets.find(control, Control.class, c -> field.equals(c.getData("fieldName")));
	}

	public static Button button(Control control, String label) {
		// Mnemonic ampersands are dropped and disabled buttons skipped, so a disabled Next falls
		// through to Request.
		return Widgets.find(control, Button.class, b -> b.getText().replace("&", "").startsWith(label) && b.isEnabled());
	}

	private static void print(String step, String text) {
		System.out.println("STANDIN-CHECK " + step + ": " + text);
	}
}
