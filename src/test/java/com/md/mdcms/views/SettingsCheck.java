/*
 * Drives the workbench's repository settings views from a test thread. For each settings list it
 * opens the view, selects a row as a click does and runs an item of the row's context menu. It
 * then answers whatever dialogs open by typing their fields and pressing a button, and prints what
 * was shown together with the rows after a refresh. The core is the static job(Control, Runnable,
 * String, String...): it queues the selection and the menu click on the SWT display thread with
 * asyncExec, then polls from the calling thread, answering one dialog per round. The other job
 * overloads adapt list views and tree views to it, while rows, cells, select and expand read and
 * drive the SWT items through StandInCheck.ui. Every section shares the StandInCheck's workbench
 * page and repository, so the order matters: later steps select rows that earlier steps added, or
 * act on the part that an earlier step activated.
 */
package com.md.mdcms.views;

import static com.md.mdcms.views.StandInCheck.print;
import static com.md.mdcms.views.StandInCheck.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

import com.md.mdcms.dialogs.Widgets;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;

/**
 * The repository settings jobs, run in the workbench of WorkbenchIT after StandInCheck
 * connected the repository "stand-in": each settings view opened from its node or from its parent's
 * context menu, the codes of its context menu run on a row as a click on the menu item does, the
 * dialogs they open answered from this thread (fields typed, a button pressed), the list shown again
 * after its Refresh. Prints "STANDIN-CHECK settings-...: the dialogs shown > the rows".
 */
class SettingsCheck {

	/**
	 * Gives every step the workbench page, the repository view and repository node, and
	 * open(node), which opens a settings list by its node code.
	 */
	private final StandInCheck check;

	SettingsCheck(StandInCheck check) {
		this.check = check;
	}

	/**
	 * The sections run in this order, and each one acts on the repository as the sections before
	 * it left it. The typed add of levels runs last, on a newly opened levels list.
	 */
	void run() throws Exception {
		hierarchy();
		levels();
		attributes();
		scripts();
		locations();
		servers();
		folders();
		imports();
		reports();
		print("settings-levels typed", typed(check.open("LVLLST")));
	}

	/** Add of the levels as a user types it: the application chosen among the proposals of Ctrl+Space; the levels after. */
	private String typed(MdBasicListView levels) throws Exception {
		// TypedDialog.click and TypedDialog.answer take their own answer strings, not the
		// "FIELD=value;...>Button" form of answerDialog. The result is what the answered dialog
		// showed, then " => " and the levels after Refresh.
		TypedDialog.click(levels, "ORD", "Add");
		return TypedDialog.answer("OK", "MDAGP=I>INV", "MDLVL=UAT", "MDDESC=User acceptance") + " => " + refreshed(levels);
	}

	/** Levels: add, copy, delete, a level's wildcards (add, copy, delete), its editor. */
	private void levels() throws Exception {
		MdBasicListView levels = check.open("LVLLST");
		// Each answer string serves one dialog in turn: the fields before '>' are typed, separated
		// by ';', and the button named after '>' is pressed. Here the Add dialog gets three fields
		// and OK, and the refreshed rows follow " => ".
		print("settings-levels add", job(levels, "ORD", "Add", "MDAGP=INV;MDLVL=TST;MDDESC=Test>OK") + " => " + refreshed(levels));
		// If a dialog is still open after OK, the second answer ">" + "Cancel" types nothing and
		// presses its Cancel. Without that answer, the fallback of answerDialog would press Cancel
		// anyway; the explicit answer documents the intent.
		print("settings-levels add without description", job(levels, "ORD", "Add", "MDAGP=INV;MDLVL=TST>OK", ">Cancel"));
		print("settings-levels copy", job(levels, "INV", "Copy", "MDLVL=PRD;MDDESC=Production>OK") + " => " + refreshed(levels));
		// The key "INV|PRD" selects the first row whose cells, joined by '|', start with
		// "INV|PRD|" or equal "INV|PRD". This is the row that the copy on the line before added.
		print("settings-levels delete", job(levels, "INV|PRD", "Delete", ">OK") + " => " + refreshed(levels));
		print("settings-levels editor", edit(levels, "ORD|QA", "MDDESC", "Quality assurance, changed") + " => " + refreshed(levels));
		// With no answers, every dialog that opens gets ">": nothing is typed, and Cancel, Close
		// or OK is pressed, whichever it has first in that order. activeRows then reads the part
		// that the menu item opened.
		print("settings-levels wildcards", job(levels, "ORD|DEV", "Custom level wildcards") + " => " + activeRows());
		// Casts the active part, so it throws ClassCastException unless the menu item of the line
		// before opened a list view. The wildcard steps below run on that view.
		MdBasicListView wildcards = active();
		print("settings-wildcards add", job(wildcards, "ORD", "Add", "MDWILD=ORDX*;MDDESC=Order extensions>OK") + " => " + refreshed(wildcards));
		print("settings-wildcards copy", job(wildcards, "ORDX*", "Copy", "MDWILD=ORDY*>OK") + " => " + refreshed(wildcards));
		print("settings-wildcards delete", job(wildcards, "ORDY*", "Delete", ">OK") + " => " + refreshed(wildcards));
		// job(list, ...) activates the levels list before it selects a row, so the menu used here
		// is the levels list's own, although the wildcards view was active.
		print("settings-levels attributes", job(levels, "ORD|DEV", "Object attributes") + " => " + activeRows());
		print("settings-levels packages", job(levels, "ORD|PRD", "Release packages") + " => " + activeRows());
	}

	/** Object attributes: add, copy, delete, their data group fields and linked attributes; attribute commands and pipelines. */
	private void attributes() throws Exception {
		MdBasicListView attributes = check.open("ATRLST");
		// The attribute is added to application ORD at level QA. The copy and delete below find it
		// by the key "ORD|QA|RPGLE", the first three cells of its row.
		print("settings-attributes add", job(attributes, "RPGLE", "Add", "MDAGP=ORD;MDLVL=QA;MDOBJA=RPGLE;ILILIB=ORDQA;MDOBJT=*PGM;MDDESC=ILE RPG programs>OK") + " => "
				+ refreshed(attributes));
		// A refused OK leaves the dialog open for the second answer, which cancels it. The printed
		// text includes the dialog's ERROR field when one is shown.
		print("settings-attributes add without library", job(attributes, "RPGLE", "Add", "MDAGP=ORD;MDLVL=QA;MDOBJA=PF>OK", ">Cancel"));
		print("settings-attributes copy", job(attributes, "ORD|QA|RPGLE", "Copy", "MDOBJA=SQLRPGLE;MDDESC=SQL RPG programs>OK") + " => " + refreshed(attributes));
		print("settings-attributes delete", job(attributes, "ORD|QA|SQLRPGLE", "Delete", ">OK") + " => " + refreshed(attributes));
		// A data group attribute opens its field list. That list becomes the active part, which
		// the next line takes for the data group steps.
		print("settings-attributes data group", job(attributes, "ORD|DEV|ORDDTA", "Data group fields") + " => " + activeRows());
		MdBasicListView fields = active();
		print("settings-datagroup add", job(fields, "ORD", "Add", "MDFILE=ORDLIN;ILILIB=ORDDEVDTA;MDFLD1=ORDNO;MDFLD2=LINNO>OK") + " => " + refreshed(fields));
		print("settings-datagroup copy", job(fields, "ORD|DEV|ORDDTA|ORDLIN", "Copy", "MDFILE=ORDTXT>OK") + " => " + refreshed(fields));
		print("settings-datagroup delete", job(fields, "ORD|DEV|ORDDTA|ORDTXT", "Delete", ">OK") + " => " + refreshed(fields));
		print("settings-attributes linked", job(attributes, "ORD|DEV|RPGLE", "Linked attributes") + " => " + activeRows());
		MdBasicListView linked = active();
		print("settings-linked add", job(linked, "ORD", "Add", "MDLATR=CLLE;MDDESC=Programs with their CL>OK") + " => " + refreshed(linked));
		print("settings-linked copy", job(linked, "ORD|DEV|RPGLE|CLLE", "Copy", "MDLATR=SQLRPGLE>OK") + " => " + refreshed(linked));
		print("settings-linked delete", job(linked, "ORD|DEV|RPGLE|SQLRPGLE", "Delete", ">OK") + " => " + refreshed(linked));
		// The commands of all attributes are opened here; the line after the existing comment
		// below replaces this view with the one opened from an attribute.
		MdBasicListView commands = check.open("CMDALST");
		print("settings-commands add", job(commands, "ORD", "Add", "MDAGP=ORD;MDLVL=DEV;MDOBJA=CLLE;MTCMDT=*AFTER;MTSEQ=20;MDCMDS=CHGPGM PGM(&LIB/&OBJ) USRPRF(*OWNER)>OK") + " => "
				+ refreshed(commands));
		print("settings-commands add without command", job(commands, "ORD", "Add", "MDAGP=ORD;MDLVL=DEV;MDOBJA=CLLE;MTCMDT=*BEFORE;MTSEQ=10>OK", ">Cancel"));
		// an attribute's commands (their view copies the attribute's keys of its list into a row's)
		print("settings-attributes commands", job(attributes, "ORD|DEV|CLLE", "Attribute commands") + " => " + activeRows());
		// From here on, commands refers to the view that "Attribute commands" opened for
		// ORD|DEV|CLLE, so Copy and Delete act on that attribute's list.
		commands = active();
		print("settings-commands copy", job(commands, "ORD|DEV|CLLE", "Copy", "MTSEQ=30>OK") + " => " + refreshed(commands));
		// Five key parts are needed because a command row is identified by application, level,
		// attribute, command type and sequence. Here the key is the copy with sequence 30 made on
		// the line before.
		print("settings-commands delete", job(commands, "ORD|DEV|CLLE|*AFTER|30", "Delete", ">OK") + " => " + refreshed(commands));
		MdBasicListView pipelines = check.open("PIPELST");
		print("settings-pipelines add", job(pipelines, "ORD", "Add", "MDAGP=ORD;MDLVL=DEV;MDOBJA=AZBUILD;MDRFPP=DEPLOY;MDRSVR=AZURE;MDDESC=Deploy the programs>OK") + " => "
				+ refreshed(pipelines));
		print("settings-attributes pipelines", job(attributes, "ORD|DEV|AZBUILD", "Attribute pipelines") + " => " + activeRows());
		// The pipelines view opened from AZBUILD replaces the list of all pipelines for the copy,
		// delete and editor steps below.
		pipelines = active();
		// A pipeline's cell reads like "DEPLOY-Deploy pipeline", so the key carries that whole
		// text as its fourth part.
		print("settings-pipelines copy", job(pipelines, "ORD|DEV|AZBUILD|DEPLOY-Deploy pipeline", "Copy", "MDRFPP=TEST>OK") + " => " + refreshed(pipelines));
		print("settings-pipelines delete", job(pipelines, "ORD|DEV|AZBUILD|TEST-Test pipeline", "Delete", ">OK") + " => " + refreshed(pipelines));
		print("settings-pipelines editor", edit(pipelines, "ORD|DEV|AZBUILD|BUILD-Build pipeline", "Description", "Build all programs") + " => " + refreshed(pipelines));
		// the lists of More settings, of all attributes: Copy and Delete act on the row's own attribute
		MdBasicListView allCommands = check.open("CMDALST");
		// "MTSEQ:=20" has no "...", so answerDialog passes it to type with the name "MTSEQ:". That
		// name matches a Text whose fieldName is MTSEQ, and the value is typed into it with key
		// events rather than set.
		print("settings-commands list copy", job(allCommands, "ORD|DEV|RPGLE", "Copy", "MTSEQ:=20>OK") + " => " + refreshed(allCommands));
		print("settings-commands list delete", job(allCommands, "ORD|DEV|CLLE|*AFTER|20", "Delete", ">OK") + " => " + refreshed(allCommands));
		MdBasicListView allPipelines = check.open("PIPELST");
		print("settings-pipelines list copy", job(allPipelines, "ORD|DEV|AZBUILD|BUILD-Build pipeline", "Copy", "MDRFPP=TEST>OK") + " => " + refreshed(allPipelines));
		print("settings-pipelines list delete", job(allPipelines, "ORD|DEV|AZBUILD|DEPLOY-Deploy pipeline", "Delete", ">OK") + " => " + refreshed(allPipelines));
	}

	/** Attribute scripts and reusable object commands and scripts: add, copy, delete, a script's contents. */
	private void scripts() throws Exception {
		MdBasicListView scripts = check.open("SCRALST");
		print("settings-scripts add", job(scripts, "ORD", "Add", "MDAGP=ORD;MDLVL=DEV;MDOBJA=CLLE;MSSEQ=20;MSSCRP=/MDCMS/SCRIPTS/deploy.sh;MDDESC=Deploy again>OK") + " => "
				+ refreshed(scripts));
		print("settings-scripts add without script", job(scripts, "ORD", "Add", "MDAGP=ORD;MDLVL=DEV;MDOBJA=CLLE;MSSEQ=30>OK", ">Cancel"));
		// A new attributes list is opened because the one of attributes() is no longer in reach.
		// Its "Attribute scripts" item opens the scripts of ORD|DEV|CLLE.
		print("settings-attributes scripts", job(check.open("ATRLST"), "ORD|DEV|CLLE", "Attribute scripts") + " => " + activeRows());
		scripts = active();
		print("settings-scripts copy", job(scripts, "ORD|DEV|CLLE|20", "Copy", "MSSEQ=30>OK") + " => " + refreshed(scripts));
		print("settings-scripts delete", job(scripts, "ORD|DEV|CLLE|30", "Delete", ">OK") + " => " + refreshed(scripts));
		// Script contents opens an editor, not a list, so the active editor's site id and title
		// are printed.
		print("settings-scripts contents", job(scripts, "ORD|DEV|CLLE|10", "Script contents") + " => " + activeEditor());
		MdBasicListView allScripts = check.open("SCRALST");
		// A null label makes the click itself the whole job: button 1 is pressed, row
		// ORD|DEV|CLLE|20 is selected and the button is released. The editor that this opens is
		// then read for the text of its MSSCRP field.
		print("settings-scripts list click", job(control(allScripts), click(control(allScripts), () -> select(allScripts, "ORD|DEV|CLLE|20")), null) + " => " + activeEditor("MSSCRP"));
		MdBasicListView commands = check.open("RCMDLST");
		print("settings-reusable-commands add", job(commands, "*PGM", "Add", "MOTPCD=*SRVPGM;MTSEQ=10;MDCMDS=GRTOBJAUT OBJ(&LIB/&OBJ) OBJTYPE(*SRVPGM) USER(*PUBLIC) AUT(*USE)>OK")
				+ " => " + refreshed(commands));
		print("settings-reusable-commands copy", job(commands, "*SRVPGM", "Copy", "MTSEQ=20>OK") + " => " + refreshed(commands));
		print("settings-reusable-commands delete", job(commands, "*SRVPGM|20", "Delete", ">OK") + " => " + refreshed(commands));
		MdBasicListView reusable = check.open("RSCRLST");
		// Reusable scripts are keyed by object type and sequence, so "*SRVPGM|20" selects the copy
		// made with MSSEQ=20.
		print("settings-reusable-scripts add", job(reusable, "*PGM", "Add", "MOTPCD=*SRVPGM;MSSEQ=10;MSSCRP=/MDCMS/SCRIPTS/deploy.sh>OK") + " => " + refreshed(reusable));
		print("settings-reusable-scripts copy", job(reusable, "*SRVPGM", "Copy", "MSSEQ=20>OK") + " => " + refreshed(reusable));
		print("settings-reusable-scripts delete", job(reusable, "*SRVPGM|20", "Delete", ">OK") + " => " + refreshed(reusable));
		print("settings-reusable-scripts contents", job(reusable, "*PGM", "Script contents") + " => " + activeEditor());
	}

	/** Locations: add, copy, rename, delete, export, distribution settings and queues, the queues' attributes; location groups. */
	private void locations() throws Exception {
		MdBasicListView locations = check.open("SYNCLST");
		print("settings-locations add", job(locations, "LOCAL", "Add", "RLKEY=BACKUP;RLDSC=Backup system;RLSYS=BACKUP1>OK") + " => " + refreshed(locations));
		print("settings-locations copy", job(locations, "BACKUP", "Copy", "RLKEY=BACKUP2>OK") + " => " + refreshed(locations));
		// Rename asks for the new key in NEWLOC; the row BACKUP2 from the copy above becomes
		// STANDBY, which the next step deletes.
		print("settings-locations rename", job(locations, "BACKUP2", "Rename", "NEWLOC=STANDBY>OK") + " => " + refreshed(locations));
		print("settings-locations delete", job(locations, "STANDBY", "Delete", ">OK") + " => " + refreshed(locations));
		// Export is run without answers, so each dialog it shows is closed by Cancel, Close or OK;
		// the printed dialogs tell the REMOTE case from the BRANCH one.
		print("settings-locations export", job(locations, "REMOTE", "Export"));
		print("settings-locations export without file", job(locations, "BRANCH", "Export"));
		// Distribution settings opens an editor. save types OPERATOR into its MDUSER field, saves
		// it and reports dirty before and after.
		print("settings-locations distribution", job(locations, "REMOTE", "Distribution settings") + " => " + save("MDUSER", "OPERATOR"));
		print("settings-locations queues", job(locations, "REMOTE", "Distribution queues") + " => " + activeRows());
		MdBasicListView queues = check.open("DSTQLST");
		print("settings-queues add", job(queues, "REMOTE", "Add", "RLKEY=REMOTE;MDAGP=INV;MDLVL=DEV;MDDSTQ=INVREMQ;DQTADR=remote1.example>OK") + " => " + refreshed(queues));
		print("settings-queues copy", job(queues, "REMOTE|INV", "Copy", "MDLVL=QA;MDDSTQ=INVREMQ2>OK") + " => " + refreshed(queues));
		print("settings-queues delete", job(queues, "REMOTE|INV|QA", "Delete", ">OK") + " => " + refreshed(queues));
		// attributeOptions prints each attribute of the queue as "attribute=option", read from the
		// first two table columns.
		print("settings-queues attributes", job(queues, "REMOTE|ORD", "Attributes") + " => " + attributeOptions());
		// The whole cell edit runs on the display thread. The first row whose column 0 reads PF is
		// selected, and its option cell is opened as a CCombo child of the table. The combo's
		// first item is chosen and committed with DefaultSelection. findFirst().get() throws when
		// there is no PF row or no combo.
		print("settings-queues option", ui(() -> {
			MdDistributionQueueAttributeDetailView view = (MdDistributionQueueAttributeDetailView) check.page.getActivePart();
			TableItem pf = Arrays.stream(view.g_tableViewer.getTable().getItems()).filter(i -> i.getText(0).equals("PF")).findFirst().get();
			view.g_tableViewer.setSelection(new StructuredSelection(pf.getData()));
			view.g_tableViewer.editElement(pf.getData(), 1); // the option's cell, as a click does
			org.eclipse.swt.custom.CCombo combo = (org.eclipse.swt.custom.CCombo) Arrays.stream(view.g_tableViewer.getTable().getChildren())
					.filter(c -> c instanceof org.eclipse.swt.custom.CCombo).findFirst().get();
			combo.select(0);
			combo.notifyListeners(SWT.DefaultSelection, new Event());
			return "PF=" + combo.getItem(0);
		}) + " => " + attributeOptions());
		MdBasicListView groups = check.open("LGRPLST");
		print("settings-groups add", job(groups, "ALL", "Add", "MDGRP=BRANCHES;MDDESC=Branch offices>OK") + " => " + refreshed(groups));
		print("settings-groups copy", job(groups, "BRANCHES", "Copy", "MDGRP=OFFICES>OK") + " => " + refreshed(groups));
		// Rename shows no dialog to answer here. save types SITES into NEWGRP of the active editor
		// and saves it, and the refreshed groups follow.
		print("settings-groups rename", job(groups, "OFFICES", "Rename") + " => " + save("NEWGRP", "SITES") + " => " + refreshed(groups));
		print("settings-groups delete", job(groups, "SITES", "Delete") + " => " + refreshed(groups));
		// "@BRANCH:Select" ticks the Select box of every row of the dialog's tables that shows
		// BRANCH. Add is then pressed.
		print("settings-groups add locations", job(groups, "ALL", "Add locations", "@BRANCH:Select>Add") + " => " + refreshed(groups));
		print("settings-groups remove", job(groups, "BRANCH", "Remove from group") + " => " + refreshed(groups));
	}

	/** Remote servers (add, its values kept after the refused Rename of the new server, copy, rename, delete, test connection) and services. */
	private void servers() throws Exception {
		MdBasicListView servers = check.open("RSRVLST");
		// The ":=" values type with key events. The first answer presses Rename and the second,
		// for the dialog after it, presses Save, so the new server's values have to survive the
		// Rename to be saved.
		print("settings-servers add", job(servers, "FTP1", "Add", "MDRSVR:=FTP2;MDDESC:=Second FTP server;MDTYPE=FTP;MDHOST:=ftp2.example;MDUSER:=DEPLOY>Rename", ">Save") + " => "
				+ refreshed(servers));
		print("settings-servers copy", job(servers, "FTP2", "Copy", "MDRSVR=FTP3>Save") + " => " + refreshed(servers));
		// NEWSVR holds the new name; FTP3, copied on the line before, becomes FTP4 and is then
		// deleted.
		print("settings-servers rename", job(servers, "FTP3", "Rename", "NEWSVR=FTP4>Rename") + " => " + refreshed(servers));
		print("settings-servers delete", job(servers, "FTP4", "Delete", ">OK") + " => " + refreshed(servers));
		print("settings-servers test", job(servers, "FTP1", "Test connection"));
		print("settings-servers test without host", job(servers, "SFTP1", "Test connection"));
		MdBasicListView services = check.open("SVCLLST");
		// The menu is only shown and read, not clicked: each item's text, with "(disabled)" after
		// the items that can't be used on MAIL.
		print("settings-services", rows(services) + " menu: " + menu(control(services), () -> select(services, "MAIL")));
		print("settings-services editor", edit(services, "MAIL", "MDDESC", "Mail service, changed") + " => " + refreshed(services));
		print("settings-services logs", job(services, "MAIL", "Logs") + " => " + activeRows());
	}

	/** Email bodies and remote server scripts (files of IFS folders): add (and edit), create folder, copy (a script first into a missing folder), rename, delete. */
	private void folders() throws Exception {
		// Both file lists work the same way; only the file names and the text typed differ by
		// node, chosen by the node code.
		for (String node : List.of("MBDYLST", "SCRPLST")) {
			MdBasicListView files = check.open(node);
			String name = node.equals("MBDYLST") ? "Welcome.htm" : "build.sh";
			// Add opens the new file's editor. typeAndSave types the content into its multi-line
			// text and saves it before the list is refreshed.
			print("settings-" + node + " add", job(files, node.equals("MBDYLST") ? "WorkflowTask.htm" : "deploy.sh", "Add", "MDFILE=" + name + ">OK") + " => "
					+ typeAndSave(node.equals("MBDYLST") ? "<p>Welcome</p>" : "echo build") + " => " + refreshed(files));
			print("settings-" + node + " edit", job(files, node.equals("MBDYLST") ? "RfpInstalled.htm" : "deploy.sh", "View/Edit") + " => " + activeEditor());
			print("settings-" + node + " add without name", job(files, name, "Add", ">OK", ">Cancel"));
			// The folder "old" made here is the one that the SCRPLST copy targets on its second
			// try and the IFS tree expands further down.
			print("settings-" + node + " create folder", job(files, name, "Create folder", "MDFILE=old>OK") + " => " + refreshed(files));
			if (node.equals("SCRPLST")) {
				// Two answers for the copy: the first names a folder path, and if a dialog
				// follows, the second names the folder "old".
				print("settings-SCRPLST copy into folder", job(files, "deploy.sh", "Copy", "MDPATH:=/MDCMS/SCRIPTS/new>OK", "MDPATH:=/MDCMS/SCRIPTS/old>OK") + " => " + refreshed(files));
			}
			print("settings-" + node + " copy", job(files, name, "Copy", "MDFILE=Copy of " + name + ">OK") + " => " + refreshed(files));
			print("settings-" + node + " rename", job(files, "Copy of " + name, "Rename", "NEWFIL=Renamed " + name + ">OK") + " => " + refreshed(files));
			print("settings-" + node + " delete", job(files, "Renamed " + name, "Delete", ">OK") + " => " + refreshed(files));
		}
		MdBasicListView ifs = check.open("IFSDLST");
		print("settings-ifs", rows(ifs));
		for (String folder : List.of("MDCMS", "SCRIPTS", "old")) {
			// Each expansion is posted to the display thread. The folders must go in this order,
			// since a folder's tree item exists only after its parent was expanded.
			Display.getDefault().asyncExec(() -> {
				TreeItem item = treeItems(ifs.g_treeViewer.getTree().getItems(), new ArrayList<>()).stream().filter(i -> cells(i).contains(folder)).findFirst().get();
				Event event = new Event();
				event.item = item;
				ifs.g_treeViewer.getTree().notifyListeners(SWT.Expand, event); // a click on its twisty
			});
			// A no-op select with a null label only waits: it answers any dialog the expansion
			// opens and returns once no dialog and no com.md. job has been seen for four rounds.
			job(control(ifs), () -> {
			}, null);
		}
		print("settings-ifs expanded", rows(ifs));
		// Copy path puts the path on the system clipboard, which is read back as text on the
		// display thread.
		print("settings-ifs copy path", job(ifs, "deploy.sh", "Copy path") + " => " + ui(() -> new org.eclipse.swt.dnd.Clipboard(Display.getDefault())
				.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance())));
		print("settings-ifs refresh", job(ifs, "SCRIPTS", "Refresh MDXREF", ">OK"));
		print("settings-ifs view", job(ifs, "deploy.sh", "View") + " => " + activeEditor());
		print("settings-ifs external references", job(ifs, "deploy.sh", "External references") + " => " + activeRows());
		print("settings-ifs external reference levels", job(ifs, "deploy.sh", "External reference levels") + " => " + activeRows());
		// This value holds "...", so TypedDialog.type types it with the proposals as TypedDialog
		// handles them, and the dialog is then cancelled.
		print("settings-ifs compare folder typed", job(ifs, "deploy.sh", "Compare", "MDPATH2:=/home.../home/src>Cancel"));
		print("settings-ifs compare", job(ifs, "deploy.sh", "Compare", "MDPATH2=/MDCMS/SCRIPTS;MDFILE2=grant.sh>Compare") + " => " + compared());
		// Prints the labels and the fits flag of the last dialog that answerDialog answered, which
		// is the Compare dialog of the line before.
		print("settings-ifs compare dialog", answered);
		// " & " selects both rows together before the menu is opened, so the item acts on the
		// pair.
		print("settings-ifs compare with each other", job(ifs, "deploy.sh & grant.sh", "Compare with each other") + " => " + compared());
		// Request source shows two steps in turn: the first answer presses Next, the second
		// Request.
		print("settings-ifs request source", job(ifs, "deploy.sh", "Request source", ">Next", ">Request"));
	}

	/** Source import definitions (add, copy, delete, the source listing for import) and file extensions with their system types. */
	private void imports() throws Exception {
		MdBasicListView definitions = check.open("SIDLST");
		print("settings-imports add", job(definitions, "ORD", "Add", "MDAGP=INV;MDLVL=DEV;MDSID=INVOLD;MDDESC=Old invoicing;MDILIB=INVOLD;MDISFL=QRPGLESRC>OK") + " => "
				+ refreshed(definitions));
		print("settings-imports copy", job(definitions, "INV", "Copy", "MDSID=INVOLD2>OK") + " => " + refreshed(definitions));
		print("settings-imports delete", job(definitions, "INV|DEV|INVOLD2", "Delete", ">OK") + " => " + refreshed(definitions));
		print("settings-imports editor", edit(definitions, "ORD|DEV|ORDOLD", "Description", "Sources of the old order system, changed") + " => " + refreshed(definitions));
		// The listing is opened by a left click in the status column, not from the menu. The
		// runnable selects the row, sets the clicked column and calls the view's handler, so a
		// null label suffices.
		print("settings-imports listing", job(control(definitions), () -> {
			select(definitions, "ORD|DEV|ORDOLD");
			definitions.g_selectedColumnName = "MDBSTS"; // a click in the status column
			try {
				((MdSourceImportDefinitionsView) definitions).processLeftMouseClick(definitions.getSelectedObjectInView());
			} catch (ReflectiveOperationException e) {
				// Rethrown unchecked, so the job's asyncExec catches it and reports it as the
				// step's result.
				throw new IllegalStateException(e);
			}
		}, null, "@ORD010:Import>Import", ">Close") + " => " + refreshed(definitions));
		MdBasicListView extensions = check.open("ERFELST");
		print("settings-extensions add", job(extensions, "RPGLE", "Add", "MDEXT=SQLRPGLE;MDDESC=SQL RPG source>OK") + " => " + refreshed(extensions));
		print("settings-extensions copy", job(extensions, "SQLRPGLE", "Copy", "MDEXT=SQLC>OK") + " => " + refreshed(extensions));
		print("settings-extensions delete", job(extensions, "SQLC", "Delete", ">OK") + " => " + refreshed(extensions));
		print("settings-extensions types", job(extensions, "RPGLE", "System types") + " => " + activeRows());
		// The system types view opened from RPGLE becomes active, and the add, copy and delete
		// below use it.
		MdBasicListView types = active();
		print("settings-types add", job(types, "RPGLE", "Add", "MDEXT=RPGLE;USRTYP=*SRVPGM;MDDESC=Service program>OK") + " => " + refreshed(types));
		print("settings-types copy", job(types, "RPGLE|*SRVPGM", "Copy", "USRTYP=*CMD>OK") + " => " + refreshed(types));
		print("settings-types delete", job(types, "RPGLE|*CMD", "Delete", ">OK") + " => " + refreshed(types));
	}

	/** Viewed report output (view, copy, delete, print, export) and session spool files (view, delete, export), from the repository's menu. */
	private void reports() throws Exception {
		// Report output is reached from the repository's node in the repository tree: the
		// selection is set on that tree's control before the menu item runs.
		print("settings-reports open", job(check.view.getTreeViewer().getControl(), () -> check.view.getTreeViewer().setSelection(new StructuredSelection(check.repository)),
				"Viewed report output") + " => " + activeRows());
		MdBasicListView reports = active();
		print("settings-reports view", job(reports, "RPT0001", "View/Edit") + " => " + activeEditor());
		print("settings-reports copy", job(reports, "RPT0001", "Copy", "MDRPTO=RPT0003>Copy") + " => " + refreshed(reports));
		// Delete gets no answers, so any confirmation is closed by Cancel, Close or OK, whichever
		// comes first in that order.
		print("settings-reports delete", job(reports, "RPT0003", "Delete") + " => " + refreshed(reports));
		print("settings-reports print", job(reports, "RPT0001", "Print"));
		print("settings-reports export", job(reports, "RPT0001", "Export", "FEUSR=TESTER>Export"));
		// ">Export" with no field is expected to be refused; the second answer then cancels the
		// dialog that stays open.
		print("settings-reports export without user", job(reports, "RPT0002", "Export", ">Export", ">Cancel"));
		print("settings-spool open", job(check.view.getTreeViewer().getControl(), () -> check.view.getTreeViewer().setSelection(new StructuredSelection(check.repository)),
				"Session spool files") + " => " + activeRows());
		MdBasicListView spool = active();
		print("settings-spool view", job(spool, "QPJOBLOG", "View/Edit") + " => " + activeEditor());
		print("settings-spool export", job(spool, "QPJOBLOG", "Export", "FEUSR=TESTER>Export"));
		print("settings-spool delete", job(spool, "QSYSPRT", "Delete") + " => " + refreshed(spool));
	}

	/**
	 * Activates the list on the display thread first, so the menu and selection belong to the part
	 * that the step is about, then delegates with a selection of the key's row.
	 */
	private String job(MdBasicListView list, String key, String label, String... answers) throws Exception {
		ui(() -> {
			check.page.activate(list);
			return null;
		});
		return job(control(list), () -> select(list, key), label, answers);
	}

	/**
	 * Refreshes through StandInCheck, then reads the rows, giving "cell|cell; cell|cell".
	 */
	private String refreshed(MdBasicListView list) throws Exception {
		StandInCheck.refreshed(list);
		return rows(list);
	}

	/** The rows the list shows, each as its cells joined by '|'. */
	private static String rows(MdBasicListView list) throws Exception {
		return ui(() -> {
			List<String> rows = new ArrayList<>();
			if (list.g_treeViewer != null) {
				list.g_treeViewer.expandAll(); // the children loaded (a group's locations)
			}
			for (Item item : list.g_treeViewer != null ? treeItems(list.g_treeViewer.getTree().getItems(), new ArrayList<>()).toArray(new Item[0])
					: list.g_tableViewer.getTable().getItems()) {
				if (item.getData() instanceof IModel && !(item.getData() instanceof com.md.mdcms.model.PendingObject)) {
					rows.add(String.join("|", cells(item)));
				}
			}
			return String.join("; ", rows);
		});
	}

	/** Selects the row as a click does: the first whose cells, joined by '|', start with the key ("ORD|DEV"), else one with a cell equal to it. */
	private static void select(MdBasicListView list, String keys) {
		List<IModel> selected = new ArrayList<>();
		for (String key : keys.split(" & ")) { // rows selected together
			IModel found = null;
			for (Item item : list.g_treeViewer != null ? treeItems(list.g_treeViewer.getTree().getItems(), new ArrayList<>()).toArray(new Item[0])
					: list.g_tableViewer.getTable().getItems()) {
				List<String> cells = cells(item);
				if (String.join("|", cells).startsWith(key + "|") || String.join("|", cells).equals(key)) {
					found = (IModel) item.getData();
					break;
				}
				if (found == null && cells.contains(key)) {
					found = (IModel) item.getData();
				}
			}
			if (found == null) {
				throw new IllegalStateException("no row " + key);
			}
			selected.add(found);
		}
		StandInCheck.select(list, selected);
	}

	/**
	 * Pre-order: each item, then its created children, into the given list, which is returned.
	 */
	private static List<TreeItem> treeItems(TreeItem[] items, List<TreeItem> all) {
		for (TreeItem item : items) {
			all.add(item);
			treeItems(item.getItems(), all);
		}
		return all;
	}

	/** The row's cells: the texts, or, where a column is drawn (no text), the model's field of that column. */
	private static List<String> cells(Item item) {
		List<String> cells = new ArrayList<>();
		int columns = item instanceof TreeItem ? ((TreeItem) item).getParent().getColumnCount() : ((TableItem) item).getParent().getColumnCount();
		for (int c = 0; c < Math.max(columns, 1); c++) {
			String text = item instanceof TreeItem ? ((TreeItem) item).getText(c) : ((TableItem) item).getText(c);
			if (text.isEmpty() && item.getData() instanceof IModel && ((IModel) item.getData()).getField(c) != null) {
				text = ((IModel) item.getData()).getField(c).getValue();
			}
			cells.add(text);
		}
		return cells;
	}

	/** Types the value into the field of the active editor (the text of the field's name) and saves it. */
	private String save(String field, String value) throws Exception {
		return ui(() -> {
			IEditorPart editor = check.page.getActiveEditor();
			StandInCheck.field(editor, field).setText(value);
			boolean dirty = editor.isDirty();
			check.page.saveEditor(editor, false);
			return editor.getSite().getId() + " " + editor.getTitle() + " dirty before=" + dirty + " after=" + editor.isDirty();
		});
	}

	/**
	 * Opens the row's editor with View/Edit, types the value into the field (the text of the field,
	 * or in a table of fields the value cell of the field's label) and saves the editor.
	 */
	private String edit(MdBasicListView list, String key, String field, String value) throws Exception {
		String opened = job(list, key, "View/Edit");
		return opened + ui(() -> {
			IEditorPart editor = check.page.getActiveEditor();
			if (editor instanceof com.md.mdcms.editors.MdEditorOld) {
				// In this editor each field is a row: its label is in column 0, and editElement on
				// column 2 opens a Text cell editor. That is the visible Text child of the table,
				// and DefaultSelection commits the typed value.
				org.eclipse.jface.viewers.TableViewer fields = ((com.md.mdcms.editors.MdEditorOld) editor).getTableViewer();
				TableItem row = Arrays.stream(fields.getTable().getItems()).filter(i -> i.getText(0).equals(field)).findFirst()
						.orElseThrow(() -> new IllegalStateException("no field " + field + " in " + editor.getTitle()));
				fields.editElement(row.getData(), 2);
				Text cell = (Text) Arrays.stream(fields.getTable().getChildren()).filter(c -> c instanceof Text && c.isVisible()).findFirst().get();
				cell.setText(value);
				cell.notifyListeners(SWT.DefaultSelection, new Event());
			} else {
				StandInCheck.field(editor, field).setText(value);
			}
			boolean dirty = editor.isDirty();
			check.page.saveEditor(editor, false);
			return editor.getSite().getId() + " " + editor.getTitle() + " dirty before=" + dirty + " after=" + editor.isDirty();
		});
	}

	/** Types the text into the active editor's text (a script editor) and saves it. */
	private String typeAndSave(String text) throws Exception {
		return ui(() -> {
			IEditorPart editor = check.page.getActiveEditor();
			Text content = Widgets.find(editor.getSite().getShell(), Text.class, // the multi-line text of the active editor
					t -> (t.getStyle() & SWT.MULTI) != 0 && t.isVisible() && t.getEditable());
			if (content == null) {
				return "no text in " + editor.getSite().getId() + " " + editor.getTitle();
			}
			content.setText(text);
			boolean dirty = editor.isDirty();
			check.page.saveEditor(editor, false);
			return editor.getSite().getId() + " " + editor.getTitle() + " dirty before=" + dirty + " after=" + editor.isDirty();
		});
	}

	/**
	 * Throws ClassCastException if the active part is not a list view.
	 */
	private MdBasicListView active() throws Exception {
		return (MdBasicListView) ui(check.page::getActivePart);
	}

	/**
	 * "no editor" when none is open, else the editor's site id and title.
	 */
	private String activeEditor() throws Exception {
		return ui(() -> {
			IEditorPart editor = check.page.getActiveEditor();
			return editor == null ? "no editor" : editor.getSite().getId() + " " + editor.getTitle();
		});
	}

	/** The active editor and the text of its field of the name. */
	private String activeEditor(String field) throws Exception {
		return activeEditor() + ui(() -> " " + field + "=" + StandInCheck.field(check.page.getActiveEditor(), field).getText());
	}

	/** The active editor as ObjectsCheck describes it (a compare editor's two sides). */
	private String compared() throws Exception {
		return ui(() -> check.page.getActiveEditor() == null ? "no editor" : ObjectsCheck.describe(check.page.getActiveEditor()));
	}

	/** The options of the distribution queue attribute view: "attribute=option" each. */
	private String attributeOptions() throws Exception {
		return ui(() -> {
			IWorkbenchPart part = check.page.getActivePart();
			if (!(part instanceof MdDistributionQueueAttributeDetailView)) {
				return String.valueOf(part);
			}
			List<String> rows = new ArrayList<>();
			for (TableItem item : ((MdDistributionQueueAttributeDetailView) part).g_tableViewer.getTable().getItems()) {
				rows.add(item.getText(0) + "=" + item.getText(1));
			}
			return String.join("; ", rows);
		});
	}

	/** The application hierarchy from the repository's menu: add, copy and delete of its nodes, and the lists its nodes open. */
	private void hierarchy() throws Exception {
		print("settings-apptree open", job(check.view.getTreeViewer().getControl(),
				() -> check.view.getTreeViewer().setSelection(new StructuredSelection(check.repository)), "Application hierarchy"));
		MdRepositoryTreeView tree = (MdRepositoryTreeView) ui(check.page::getActivePart);
		print("settings-apptree", nodeText(tree, "ORD/DEV/*PGM") + " => " + treeText(tree));
		print("settings-apptree add", job(tree, "ORD", "Add", "MDAGP=PAY;MDDESC=Payroll>OK") + " => " + treeText(tree));
		print("settings-apptree add without description", job(tree, "ORD", "Add", "MDAGP=HR>OK", ">Cancel"));
		// Only a node's own text and its expanded children are printed, so PAY shows its levels
		// after each level step.
		print("settings-apptree add level", job(tree, "PAY", "Add level", "MDLVL=DEV;MDDESC=Development>OK") + " => " + nodeText(tree, "PAY"));
		print("settings-apptree copy level", job(tree, "PAY/DEV", "Copy", "MDLVL=TST;MDDESC=Test>OK") + " => " + nodeText(tree, "PAY"));
		print("settings-apptree delete level", job(tree, "PAY/TST", "Delete", ">OK") + " => " + nodeText(tree, "PAY"));
		print("settings-apptree add attribute", job(tree, "ORD/DEV", "Add object attribute", "MDOBJA=SQLRPGLE;ILILIB=ORDDEV;MDOBJT=*PGM;MDDESC=SQL RPG>OK") + " => "
				+ nodeText(tree, "ORD/DEV/*PGM"));
		print("settings-apptree copy attribute", job(tree, "ORD/DEV/*PGM/SQLRPGLE", "Copy", "MDOBJA=SQLRPG2>OK") + " => " + nodeText(tree, "ORD/DEV/*PGM"));
		print("settings-apptree delete attribute", job(tree, "ORD/DEV/*PGM/SQLRPG2", "Delete", ">OK") + " => " + nodeText(tree, "ORD/DEV/*PGM"));
		// the new level's object types are those of its attributes: the new attribute is opened from its type's node
		print("settings-apptree add attribute to a new level", job(tree, "PAY/DEV", "Add object attribute", "MDOBJA:=PAYRPG;ILILIB:=PAYDEV;MDOBJT=*PGM;MDDESC:=Payroll programs>OK")
				+ " => " + nodeText(tree, "PAY/DEV/*PGM"));
		Control nodes = tree.getTreeViewer().getControl();
		// The attribute node is opened by a click, expanded along its path; the active editor's
		// MDOBJA text shows which attribute opened.
		print("settings-apptree open attribute", job(nodes, click(nodes, () -> tree.getTreeViewer().setSelection(new StructuredSelection(expand(tree, "PAY/DEV/*PGM/PAYRPG").getData()))), null)
				+ " => " + activeEditor("MDOBJA"));
		print("settings-apptree copy application", job(tree, "PAY", "Copy", "MDAGP=PAY2>OK") + " => " + treeText(tree));
		print("settings-apptree delete application", job(tree, "PAY2", "Delete", ">OK") + " => " + treeText(tree));
		for (String[] list : new String[][] { { "ORD", "Levels" }, { "ORD/DEV", "Object attributes" }, { "ORD/DEV", "Release packages" },
				{ "ORD/PRD", "Release packages to send" },
				{ "ORD/DEV/*DTAGRP/ORDDTA", "Data group fields" }, { "ORD/DEV/*PGM/RPGLE", "Linked attributes" },
				{ "ORD/DEV/*PGM/RPGLE", "Attribute commands" }, { "ORD/DEV/*PGM/CLLE", "Attribute scripts" } }) {
			// job(tree, ...) doesn't activate the tree, and each item opens another part. The tree
			// is therefore activated again, so the next item's menu is the tree's.
			print("settings-apptree " + list[1], job(tree, list[0], list[1]) + " => " + activeRows());
			ui(() -> {
				check.page.activate(tree);
				return null;
			});
		}
	}

	/** The node of the path (expanded) with its children. */
	private static String nodeText(MdRepositoryTreeView tree, String path) throws Exception {
		return ui(() -> {
			TreeItem item = expand(tree, path);
			if (!item.getExpanded()) {
				Event event = new Event();
				event.item = item;
				tree.getTreeViewer().getTree().notifyListeners(SWT.Expand, event);
				item.setExpanded(true);
			}
			return texts(new TreeItem[] { item });
		});
	}

	/** Runs the menu item on the node of the path ("ORD/DEV/*PGM/RPGLE"), its parents expanded as a click on their twisty does. */
	private String job(MdRepositoryTreeView tree, String path, String label, String... answers) throws Exception {
		return job(tree.getTreeViewer().getControl(), () -> {
			TreeItem item = expand(tree, path);
			tree.getTreeViewer().setSelection(new StructuredSelection(item.getData()));
			tree.setRepositorySelection();
		}, label, answers);
	}

	/** The node of the path, each node on the way expanded (an SWT Expand event, then shown expanded). */
	private static TreeItem expand(MdRepositoryTreeView tree, String path) {
		TreeItem[] items = tree.getTreeViewer().getTree().getItems();
		TreeItem item = null;
		for (String name : ("stand-in/" + path).split("/")) {
			if (item != null && !item.getExpanded()) {
				Event event = new Event();
				event.item = item;
				tree.getTreeViewer().getTree().notifyListeners(SWT.Expand, event);
				item.setExpanded(true);
				items = item.getItems();
			} else if (item != null) {
				items = item.getItems();
			}
			TreeItem[] among = items;
			item = Arrays.stream(items).filter(i -> Arrays.asList(i.getText().split(" / ")).contains(name)).findFirst()
					.orElseThrow(() -> new IllegalStateException("no node " + name + " of " + path + " among " + Arrays.stream(among).map(TreeItem::getText).toList()));
		}
		return item;
	}

	/** The nodes shown, each with its shown children. */
	private static String treeText(MdRepositoryTreeView tree) throws Exception {
		return ui(() -> texts(tree.getTreeViewer().getTree().getItems()));
	}

	/**
	 * Only ITreeObject nodes are listed, as "A [B, C], D"; a collapsed node's children are left
	 * out.
	 */
	private static String texts(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			if (item.getData() instanceof ITreeObject) {
				String children = item.getExpanded() ? texts(item.getItems()) : "";
				texts.add(item.getText() + (children.isEmpty() ? "" : " [" + children + "]"));
			}
		}
		return String.join(", ", texts);
	}

	/**
	 * For a list view "title: rows", else the part's title, or "null" with no active part.
	 */
	private String activeRows() throws Exception {
		IWorkbenchPart part = ui(check.page::getActivePart);
		return part instanceof MdBasicListView ? part.getTitle() + ": " + rows((MdBasicListView) part) : String.valueOf(part == null ? null : part.getTitle());
	}

	/**
	 * The viewer control that carries the list's context menu and mouse listeners.
	 */
	private static Control control(MdBasicListView list) {
		return list.g_treeViewer != null ? list.g_treeViewer.getControl() : list.g_tableViewer.getControl();
	}

	/**
	 * The first column's text of the first top-level row, or null for an empty list.
	 */
	private static String firstKey(MdBasicListView list) {
		Item[] items = list.g_treeViewer != null ? list.g_treeViewer.getTree().getItems() : list.g_tableViewer.getTable().getItems();
		if (items.length == 0) {
			return null;
		}
		return items[0] instanceof TreeItem ? ((TreeItem) items[0]).getText(0) : ((TableItem) items[0]).getText(0);
	}

	/** A click on the row or node that the selection selects: the left mouse button pressed, the row selected, the button released. */
	private static Runnable click(Control control, Runnable select) {
		return () -> {
			Event press = new Event();
			press.button = 1;
			control.notifyListeners(SWT.MouseDown, press);
			select.run();
			control.notifyListeners(SWT.MouseUp, press);
		};
	}

	/** The context menu of the selected row (as the right mouse button shows it): its items' texts. */
	private static String menu(Control control, Runnable select) throws Exception {
		return ui(() -> {
			select.run();
			Menu menu = control.getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			List<String> texts = new ArrayList<>();
			for (MenuItem item : menu.getItems()) {
				if ((item.getStyle() & SWT.SEPARATOR) == 0) {
					texts.add(item.getText() + (item.isEnabled() ? "" : "(disabled)"));
				}
			}
			menu.notifyListeners(SWT.Hide, new Event());
			return String.join(",", texts);
		});
	}

	/**
	 * Selects the row, shows the context menu and clicks its item with the label; answers the
	 * dialogs that open in turn ("FIELD=value;...>Button", or "@KEY;...>Button" to tick the rows of a
	 * dialog's table, "FIELD:=start...choice" as TypedDialog types it); the dialogs' class, title and
	 * message or error, and the button pressed.
	 */
	private static String job(Control control, Runnable select, String label, String... answers) throws Exception {
		String[] missing = { null };
		Display.getDefault().asyncExec(() -> {
			try {
				select.run();
			} catch (RuntimeException e) {
				missing[0] = e.toString();
				return;
			}
			if (label == null) {
				return; // the click itself is the job
			}
			Menu menu = control.getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			// Only an enabled item with exactly the label is clicked. The menu is hidden before
			// the item's Selection, as it is when a user clicks.
			MenuItem clicked = Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(label) && i.isEnabled()).findFirst().orElse(null);
			if (clicked == null) {
				missing[0] = "no item " + label + " in " + Arrays.stream(menu.getItems()).map(i -> i.getText() + (i.isEnabled() ? "" : "(disabled)")).toList();
			}
			menu.notifyListeners(SWT.Hide, new Event());
			if (clicked != null) {
				clicked.notifyListeners(SWT.Selection, new Event());
			}
		});
		List<String> shown = new ArrayList<>();
		int next = 0;
		int quiet = 0;
		// Each round sleeps 200 ms and answers at most one dialog. The loop ends after 200 rounds,
		// about 40 s, or after 4 rounds in a row without a dialog or a running com.md. job. An
		// answered dialog resets the count; past the last answer, ">" is used.
		for (int i = 0; i < 200 && quiet < 4; i++) {
			Thread.sleep(200);
			String answer = next < answers.length ? answers[next] : ">";
			String answered = ui(() -> answerDialog(answer));
			if (answered != null) {
				shown.add(answered);
				next++;
				quiet = 0;
			} else if (Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getClass().getName().startsWith("com.md."))) {
				quiet++;
			}
		}
		// The first failure wins over the dialogs shown; otherwise the dialogs are joined as "A >
		// B".
		return missing[0] != null ? missing[0] : String.join(" > ", shown);
	}

	/** The labels that the last dialog answered shows, and whether it fits on the screen (its buttons on it). */
	private static String answered;

	/** Answers the open dialog (a message first): its description and the button pressed, or null without one. */
	private static String answerDialog(String answer) {
		Shell shell = com.md.mdcms.dialogs.Widgets.dialog();
		if (shell == null) {
			return null;
		}
		answered = labels(shell) + " fits=" + shell.getDisplay().getBounds().contains(shell.getBounds().x, shell.getBounds().y + shell.getBounds().height - 1);
		String text = shell.getData().getClass().getSimpleName() + " " + shell.getText();
		if (!(shell.getData() instanceof com.md.mdcms.dialogs.IDialog)) {
			text += ": " + labels(shell); // a message, or the workbench's error dialog
		}
		List<String> rows = new ArrayList<>();
		tableRows(shell, rows);
		if (!rows.isEmpty()) {
			text += " rows: " + String.join("; ", rows);
		}
		String error = errorText(shell);
		if (error != null) {
			text += " error: " + error;
		}
		String[] parts = answer.split(">", 2);
		for (String value : parts[0].split(";")) {
			// "@KEY:Column" ticks rows, "NAME:=...": with "..." goes to TypedDialog, and any other
			// "NAME=value" goes to type; an empty value does nothing.
			if (value.startsWith("@")) {
				tick(shell, value.substring(1).split(":")[0], value.split(":")[1]);
			} else if (value.matches("\\w+:=.*\\.\\.\\..*")) {
				text += " " + TypedDialog.type(shell, value.replaceFirst(":=", "="));
			} else if (value.contains("=")) {
				type(shell, value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
			}
		}
		Button button = Widgets.button(shell, parts[1]);
		if (button == null && !parts[1].isEmpty()) {
			text += " (no " + parts[1] + " among " + Widgets.all(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.PUSH) != 0).map(Button::getText).toList() + ")";
		}
		// A missing or empty button name falls back to the first of Cancel, Close and OK that the
		// shell has. The order matters, since a confirmation with both buttons is cancelled.
		for (String label : new String[] { "Cancel", "Close", "OK" }) {
			button = button != null ? button : Widgets.button(shell, label);
		}
		// A null return leaves the answer unused, so the same answer is tried on the next round.
		if (button == null) {
			return null; // a progress dialog
		}
		text += " [" + button.getText() + "]";
		button.notifyListeners(SWT.Selection, new Event());
		return text;
	}

	/** Types the value into the dialog's field of the name (a text, or a combo's item that starts with the value; "FIELD:=value": a text typed with key events). */
	private static void type(Control control, String name, String value) {
		if (name.equals(control.getData("fieldName") + ":") && control instanceof Text && control.isVisible()) {
			Widgets.type(control, value);
		} else if (name.equals(control.getData("fieldName")) && control.isVisible()) {
			if (control instanceof Text) {
				((Text) control).setText(value);
				control.notifyListeners(SWT.Modify, new Event());
			} else if (control instanceof Combo) {
				Combo combo = (Combo) control;
				for (int i = 0; i < combo.getItemCount(); i++) {
					if (combo.getItem(i).startsWith(value)) {
						combo.select(i);
						combo.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				type(child, name, value);
			}
		}
	}

	/** Ticks the box in the column of the label of the rows of the dialog's table that show the key, as a click on the box does. */
	private static void tick(Control control, String key, String column) {
		if (control instanceof Table) {
			Table table = (Table) control;
			int index = Arrays.asList(table.getColumns()).indexOf(Arrays.stream(table.getColumns()).filter(c -> c.getText().equals(column)).findFirst().orElse(null));
			for (TableItem item : table.getItems()) {
				if (index >= 0 && cells(item).contains(key)) {
					table.setSelection(item); // the press selects the row first
					org.eclipse.swt.graphics.Rectangle cell = item.getBounds(index);
					Event click = new Event();
					click.button = 1;
					click.x = cell.x + cell.width / 2;
					click.y = cell.y + cell.height / 2;
					table.notifyListeners(SWT.MouseDown, click);
					table.notifyListeners(SWT.MouseUp, click);
				}
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				tick(child, key, column);
			}
		}
	}

	/** The rows of the dialog's table (after a select-all row: its data rows), each as its cells joined by '|'. */
	private static void tableRows(Control control, List<String> rows) {
		if (control instanceof Table) {
			for (TableItem item : ((Table) control).getItems()) {
				if (item.getData() instanceof IModel && !String.join("", cells(item)).startsWith("select all") && !cells(item).get(0).equals("all")) {
					rows.add(String.join("|", cells(item)));
				}
			}
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				tableRows(child, rows);
			}
		}
	}

	/**
	 * Depth-first; the first visible, non-empty Text whose fieldName is ERROR gives the text.
	 */
	private static String errorText(Control control) {
		if (control instanceof Text && "ERROR".equals(control.getData("fieldName")) && control.isVisible() && !((Text) control).getText().isEmpty()) {
			return ((Text) control).getText().strip(); // a message ends its line
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				String text = errorText(child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/**
	 * Each label's line breaks, with the spaces around them, become one space; empty labels are
	 * dropped and the rest are joined by spaces.
	 */
	private static String labels(Control control) {
		return Widgets.all(control, Label.class).stream().map(l -> l.getText().replaceAll("\\s*\\n\\s*", " ")).filter(t -> !t.isEmpty()).collect(Collectors.joining(" "));
	}
}
