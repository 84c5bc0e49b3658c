/*
 * Wraps a fixed string as an Eclipse storage editor input. The text editor reads the content
 * through an in-memory storage that encodes it as UTF-8 and reports UTF-8, so the bytes and the
 * declared charset agree. Name, tooltip, session and editable flag are set after construction, and
 * equals and hashCode decide whether the workbench reuses an editor that is already open for an
 * equal input.
 */
package com.md.mdcms.editors.provider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

/**
 * Editor input whose content is a string, e.g. a spool file or report output read from the
 * server. A text editor shows it through {@link #getStorage()}; it is read-only unless made
 * editable. Two inputs of the same session and name are the same editor, unless one is marked to
 * open in a new tab.
 */
public class StringEditorInput implements IStorageEditorInput {

	private final String content;
	private String name = "";
	private String toolTipText;
	private Integer sessionId;
	private boolean editable = true;
	private boolean openInNewTab;

	public StringEditorInput(String content) {
		// A null content becomes "", so getContents never has to deal with null.
		this.content = content == null ? "" : content;
	}

	@Override
	public IStorage getStorage() {
		// Each call builds a new storage that reads the current name and editable fields, so a
		// later setName or setEditable shows up in storages obtained afterwards.
		return new IEncodedStorage() {
			@Override
			public InputStream getContents() {
				// A new stream on every call, so the editor can read the content more than once.
				return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public String getCharset() {
				return StandardCharsets.UTF_8.name();
			}

			@Override
			public IPath getFullPath() {
				// There is no workspace path, because the content lives only in memory.
				return null;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public boolean isReadOnly() {
				return !editable;
			}

			@Override
			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		};
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		// Without its own tooltip, the input shows its name.
		return toolTipText == null ? name : toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	public Integer getSessionId() {
		return sessionId;
	}

	public void setSessionId(Integer sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setOpenInNewTab(boolean openInNewTab) {
		this.openInNewTab = openInNewTab;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// If either input is marked for a new tab, the two are unequal unless they are the same
		// object, so the workbench opens a second editor.
		if (openInNewTab || !(obj instanceof StringEditorInput)) {
			return false;
		}
		StringEditorInput other = (StringEditorInput) obj;
		return !other.openInNewTab && Objects.equals(sessionId, other.sessionId) && Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		// Built only from session and name, the fields equals compares, so equal inputs always get
		// equal hash codes.
		return Objects.hash(sessionId, name);
	}
}
