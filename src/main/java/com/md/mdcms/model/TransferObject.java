package com.md.mdcms.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

public class TransferObject extends ByteArrayTransfer {
	
	private static final String MYTYPENAME = "ModelType"; //$NON-NLS-1$
	private static final int MYTYPEID = registerType(MYTYPENAME);
	// only the classes a model's serialized form holds may be read: the model classes and these JDK classes
	private static final ObjectInputFilter MODEL_FILTER = ObjectInputFilter.Config.createFilter("com.md.mdcms.model.*;java.lang.Object;java.lang.String;" //$NON-NLS-1$
			+ "java.lang.Integer;java.lang.Number;java.util.ArrayList;java.util.Arrays$ArrayList;java.util.HashMap;java.util.HashSet;java.util.LinkedHashMap;" //$NON-NLS-1$
			+ "java.util.Map$Entry;java.util.UUID;!*"); //$NON-NLS-1$

	// Singleton
	private static TransferObject _instance = new TransferObject();

	// Fetch the singleton instance
	public static TransferObject getInstance() {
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
			DND.error(DND.ERROR_INVALID_DATA);
		}
		IModel model = (IModel) object;
		try {
			// Here we do the conversion to a byte array
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream writeOut = new ObjectOutputStream(out);

			// Write the data in some predetermined order. i.e. order doesn't
			// matter as long as the reader knows what to expect
			writeOut.writeObject(model);
			writeOut.flush();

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

	public byte[] toByteArray(IModel model) {
		try {
			// Here we do the conversion to a byte array
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream writeOut = new ObjectOutputStream(out);

			// Write the data in some predetermined order. i.e. order doesn't
			// matter as long as the reader knows what to expect
			writeOut.writeObject(model);
			writeOut.flush();

			writeOut.close();
			out.flush();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Object nativeToJava(TransferData transferData) {
		if (isSupportedType(transferData)) {
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			if (buffer == null)
				return null;

			IModel model = null;
			try {
				// Here we do the conversion back to a Java object
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				ObjectInputStream readIn = new ObjectInputStream(in);
				readIn.setObjectInputFilter(MODEL_FILTER);

				// Read the data in the same order by which it was written.
				try {
					model = (IModel) readIn.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				readIn.close();

				// Return the model object
				return model;

			} catch (IOException ex) {
				ex.printStackTrace();
				return null;
			}
		} else {
			// The datatype is wrong. Return null.
			return null;
		}
	}

	public IModel fromByteArray(byte[] bufferInput) {
		IModel model = null;
		try {
			// Here we do the conversion back to a Java object
			ByteArrayInputStream in = new ByteArrayInputStream(bufferInput);
			ObjectInputStream readIn = new ObjectInputStream(in);
			readIn.setObjectInputFilter(MODEL_FILTER);

			// Read the data in the same order by which it was written.
			try {
				model = (IModel) readIn.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			readIn.close();

			// Return the model object
			return model;

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// check that the object is a model with fields
	boolean checkType(Object object) {
		// Check that object is not null and is of type IModel
		if (object != null && object instanceof IModel) {
			IModel model = (IModel) object;
			if (model != null) {
				if(!model.getFields().isEmpty()){
					return true;
				}else {
					return false;
				}
			} else
				return false;
		} else
			return false;
	}

	@Override
	protected boolean validate(Object object) {
		// Check that the object being transferred is the right type.
		return checkType(object);		
	}
}
