/*
 * Moves one model object of a fixed type through SWT drag and drop by Java serialization. A
 * subclass passes the type to the constructor, which derives and registers the transfer's type
 * name. javaToNative writes the object's bytes. nativeToJava reads them back through a stream that
 * resolves only JDK and plug-in classes, and it drops a result of the wrong type.
 */
package com.md.mdcms.model;

import com.md.mdcms.MdLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drag-and-drop transfer of one serializable model object of the given type. The drop side gets
 * a copy of the dragged object, rebuilt from its serialized bytes.
 */
abstract class SerializedTransfer extends ByteArrayTransfer {

	private final Class<? extends Serializable> type;
	private final String typeName;
	private final int typeId;

	protected SerializedTransfer(Class<? extends Serializable> type) {
		this.type = type;
		// Two transfers whose types share a simple name get the same type name, and so the same
		// registered id.
		this.typeName = "com.md.mdcms." + type.getSimpleName();
		// Registered once per instance; getTypeNames and getTypeIds must report this same pair for
		// SWT to match the data.
		this.typeId = registerType(typeName);
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { typeName };
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { typeId };
	}

	/**
	 * Objects of another type are not transferred.
	 */
	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		// A transfer data type the platform does not support also leaves the data untouched.
		if (!type.isInstance(object) || !isSupportedType(transferData)) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			// After a write failure nothing is handed to the platform, so the drop side sees no
			// data.
			MdLog.logError(e);
			return;
		}
		super.javaToNative(bytes.toByteArray(), transferData);
	}

	/**
	 * The transferred object, or null when there is none or it cannot be read.
	 */
	@Override
	public Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Every class in the stream, nested field types included, passes this check before
				// it is loaded. A refused name ends reading with InvalidClassException, which the
				// catch below takes as an IOException and turns into null.
				if (!isAllowedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "class not allowed in transfer");
				}
				return super.resolveClass(desc);
			}
		}) {
			Object result = in.readObject();
			return type.isInstance(result) ? result : null;
		} catch (IOException | ClassNotFoundException e) {
			MdLog.logError(e);
			return null;
		}
	}

	/**
	 * Array names are unwrapped first: "[[Lcom.md.mdcms.model.Item;" loses two brackets, the L and
	 * the semicolon, leaving com.md.mdcms.model.Item. An array of primitives such as "[I" ends
	 * right after its letter and is allowed, while a name made only of brackets is refused.
	 */
	private static boolean isAllowedClass(String name) {
		int i = 0;
		while (i < name.length() && name.charAt(i) == '[') {
			i++;
		}
		if (i > 0) {
			if (i >= name.length() || name.charAt(i) != 'L') {
				return i == name.length() - 1;
			}
			name = name.substring(i + 1, name.length() - 1);
		}
		// Only names under java. or com.md.mdcms. pass; javax.swing, for example, fails because
		// its fifth character is x, not a dot.
		return name.startsWith("java.") || name.startsWith("com.md.mdcms.");
	}
}
