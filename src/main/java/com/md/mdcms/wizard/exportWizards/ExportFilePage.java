/*
 * Wizard page where the user picks the target file for an export through a folder button that
 * opens a save dialog. The chosen path is placed in a text field that getExportFileName reads
 * back. The page stays incomplete until the dialog returns a non-empty path. The type argument
 * picks the filter and proposed name: "repository" gives a .mdopen name, and any other value gives
 * a .zip preferences name.
 */
package com.md.mdcms.wizard.exportWizards;

import com.md.mdcms.DateTimeUtil;
import com.md.mdcms.MdConstants;
import com.md.mdcms.MdPlugin;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ExportFilePage extends WizardPage implements MdConstants {

	private Composite container;

	private Text exportFileText;

	/**
	 * Read only in the button handler; any value other than "repository" takes the .zip branch.
	 */
	private String type;

	protected ExportFilePage(final String title, final String description,
			final String type) {
		super("Choose file to export");
		setTitle(title);
		setDescription(description);
		// This warning stays until a file is chosen through the dialog.
		setMessage("No export file choosen", IMessageProvider.WARNING);
		this.type = type;
	}

	public void createControl(final Composite parent) {
		container = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout();
		// Three columns hold the label, the path field and the browse button in one row.
		layout.numColumns = 3;
		container.setLayout(layout);

		final Label label1 = new Label(container, SWT.NONE);
		label1.setText("Export file: ");
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		label1.setLayoutData(gd);

		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.BEGINNING;
		// Together with grabExcessHorizontalSpace this keeps the path field at least 600 pixels
		// wide so long paths stay visible.
		gd.minimumWidth = 600;
		exportFileText = new Text(container, SWT.NONE);
		exportFileText.setText("");
		exportFileText.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		final Button button = new Button(container, SWT.PUSH);
		button.setText("");
		final ImageDescriptor descriptor = MdPlugin
				.getImageDescriptor("icons/folder.gif");
		button.setImage(descriptor.createImage());
		button.setLayoutData(gd);

		// Each press opens a new save dialog, and its result alone decides whether the page is
		// complete.
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent event) {
				final FileDialog fileDialog = new FileDialog(getShell(),
						SWT.SAVE);
				if (type.equals("repository")) {
					fileDialog.setFilterExtensions(new String[] { "*.mdopen" });
					// The current date-time stamp in the proposed name makes repeated exports
					// suggest distinct files.
					fileDialog.setFileName("repository_save_"
							+ DateTimeUtil.getCurrentDateTimeIntern()
							+ ".mdopen");
				} else {
					fileDialog.setFilterExtensions(new String[] { "*.zip" });
					fileDialog.setFileName("MDOpen_preferences_save_"
							+ DateTimeUtil.getCurrentDateTimeIntern() + ".zip");
				}
				final String exportFile = fileDialog.open();
				// A cancelled dialog returns null, which resets the warning and marks the page
				// incomplete, so the wizard cannot finish until a file is picked again.
				if (exportFile != null && !exportFile.equals("")) {
					exportFileText.setText(exportFile);
					setMessage(null);
					setPageComplete(true);
				} else {
					setMessage("No export file choosen", IMessageProvider.WARNING);
					setPageComplete(false);
				}
			}
		});

		setControl(container);
		// The shell is resized to the size computed for 800 by 300 each time this control is
		// created.
		final Point ps = getShell().computeSize(800, 300);
		getShell().setSize(ps);
		// Starting incomplete keeps Finish disabled until the dialog supplies a path.
		setPageComplete(false);
	}

	/**
	 * The field is editable, so typed text is returned too, though typing alone never marks the
	 * page complete.
	 */
	public String getExportFileName() {
		return exportFileText.getText();
	}

}
