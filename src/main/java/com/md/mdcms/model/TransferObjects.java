/*
 * Lets lists of application models move through SWT drag-and-drop and clipboard transfers as one
 * custom registered type. javaToNative writes each model, in list order, into a single Java object
 * stream and hands the bytes to ByteArrayTransfer. nativeToJava reads the objects back in the same
 * order until the stream ends, and refuses any class outside java.* and com.md.mdcms.*. Everyone
 * shares one instance from getInstance, and both validate and javaToNative accept only a non-empty
 * list.
 */
package com.md.mdcms.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public class TransferObjects extends ByteArrayTransfer {

	private static final String MYTYPENAME = "ModelTypes"; //$NON-NLS-1$
	/**
	 * The id is registered by name once, when the class loads, and it is the only id reported by
	 * getTypeIds.
	 */
	private static final int MYTYPEID = registerType(MYTYPENAME);

	// Singleton
	private static TransferObjects _instance = new TransferObjects();

	// Fetch the singleton instance
	public static TransferObjects getInstance() {
		return _instance;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { MYTYPEID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { MYTYPENAME };
	}

	@Override
	public void javaToNative(Object object, TransferData transferData) {
		// First, check that the transfer instance and data are an allowed
		// combination.
		if (!checkType(object) || !isSupportedType(transferData)) {
			// DND.error throws, so invalid input never reaches the serialization below.
			DND.error(DND.ERROR_INVALID_DATA);
		}
		@SuppressWarnings("unchecked")
		List<IModel> models = (List<IModel>) object;
		try {
			// Here we do the conversion to a byte array
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream writeOut = new ObjectOutputStream(out);

			// Write the data in some predetermined order. i.e. order doesn't
			// matter as long as the reader knows what to expect
			for (IModel iModel : models) {
				writeOut.writeObject(iModel);
			}
			
			writeOut.flush();

			// Closing the object stream pushes its buffered data into out before the bytes are
			// taken from it.
			writeOut.close();
			out.flush();
			out.close();

			byte[] buffer = out.toByteArray();

			// Call the superclass implementation to do platform-specific
			// conversions.
			super.javaToNative(buffer, transferData);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object nativeToJava(TransferData transferData) {
		List<IModel> models = new ArrayList<IModel>();
		if (isSupportedType(transferData)) {
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			if (buffer == null)
				return null;

			// Here we do the conversion back to a Java object
			IModel model = null;
			ByteArrayInputStream in = new ByteArrayInputStream(buffer);
			ObjectInputStream readIn = null;
			try {
				// resolveClass runs for every class descriptor in the stream, so a class that is
				// not allowed stops the read before that class is loaded.
				readIn = new ObjectInputStream(in) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						if (!isAllowedClass(desc.getName())) {
							throw new InvalidClassException(desc.getName(),
									"Class not allowed for transfer"); //$NON-NLS-1$
						}
						return super.resolveClass(desc);
					}
				};
				// Read the data in the same order by which it was written.
				while ((model = (IModel) readIn.readObject()) != null) {
					models.add(model);
				}
				readIn.close();
				in.close();
				// Return the list of models
				return models;
			} catch (EOFException ex) { // This exception will be caught when
										// EOF is reached
				System.out.println("End of file reached.");
				ex.printStackTrace();
				return models;
			} catch (IOException ex) {
				ex.printStackTrace();
				return models;
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
				return null;
			}
		} else {
			// The datatype is wrong. Return the empty list.
			return models;
		}
	}

	// only application model classes, JDK classes and arrays of them may be read
	private static boolean isAllowedClass(String name) {
		String n = name;
		boolean array = false;
		while (n.startsWith("[")) { //$NON-NLS-1$
			n = n.substring(1);
			array = true;
		}
		if (array) {
			if (n.length() == 1)
				return true;
			if (n.startsWith("L") && n.endsWith(";")) //$NON-NLS-1$ //$NON-NLS-2$
				n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("java.") || n.startsWith("com.md.mdcms."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// check that the object is a non-empty list of models
	boolean checkType(Object object) {
		// Check that object is not null and not empty
		if (object != null) {
			@SuppressWarnings("unchecked")
			List<IModel> models = (List<IModel>) object;
			if(!models.isEmpty()){
				return true;
			}else {
				return false;
			}
		} else
			return false;
	}

	@Override
	protected boolean validate(Object object) {
		// Check that the object being transferred is the right type.
		return checkType(object);
	}
}
