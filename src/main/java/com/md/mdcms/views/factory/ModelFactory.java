/*
 * Copies model objects by reflection. getModel and getTreeObject build a new instance of the
 * input's runtime class, copy every bean property across with BeanUtils, and attach the given
 * operation as the response operation. If one of the four caught reflection exceptions occurs,
 * they log it and return null. setModel instead takes the field map chosen by the operation's
 * FUNCTION value and puts it on the input model, together with the operation's request codes and
 * thread, letting reflection exceptions reach the caller.
 */
package com.md.mdcms.views.factory;

import com.md.mdcms.MdConstants;
import com.md.mdcms.MdLog;
import com.md.mdcms.model.Container;
import com.md.mdcms.model.Field;
import com.md.mdcms.model.IModel;
import com.md.mdcms.model.ITreeObject;
import com.md.mdcms.model.Operation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class ModelFactory implements MdConstants {

	public static IModel getModel(IModel inputModel, Operation operation) {
		IModel workModel = null;
		try {
			// The copy has the same concrete class as the input, so a subclass model stays a
			// subclass; newInstance needs an accessible no-argument constructor.
			workModel = (IModel) Class.forName(inputModel.getClass().getName()).newInstance();
			BeanUtils.copyProperties(workModel, inputModel);
			workModel.setResponseOperation(operation);
		} catch (InstantiationException e) {
			workModel = null;
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			workModel = null;
			MdLog.logError(e);
		} catch (ClassNotFoundException e) {
			workModel = null;
			MdLog.logError(e);
		} catch (InvocationTargetException e) {
			workModel = null;
			MdLog.logError(e);
		}
		return workModel;
	}

	public static ITreeObject getTreeObject(IModel inputModel, Operation operation) {
		ITreeObject workObject = null;
		try {
			// The input's class must also implement ITreeObject; otherwise this cast throws a
			// ClassCastException, which none of the catch blocks below handle.
			workObject = (ITreeObject) Class.forName(inputModel.getClass().getName()).newInstance();
			BeanUtils.copyProperties(workObject, inputModel);
			workObject.setResponseOperation(operation);
		} catch (InstantiationException e) {
			workObject = null;
			MdLog.logError(e);
		} catch (IllegalAccessException e) {
			workObject = null;
			MdLog.logError(e);
		} catch (ClassNotFoundException e) {
			workObject = null;
			MdLog.logError(e);
		} catch (InvocationTargetException e) {
			workObject = null;
			MdLog.logError(e);
		}
		return workObject;
	}

	public static void setModel(IModel inputModel, Operation operation) throws ClassNotFoundException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		String function = operation.getContainer("GLOBAL").getField("FUNCTION").getValue();
		Class<?> modelClass = Class.forName(inputModel.getClass().getName());
		Constructor<?> constructor = null;
		// getConstructors returns only public constructors, so a model class without a public
		// no-argument constructor makes the method do nothing and leaves inputModel unchanged.
		Constructor<?>[] constructors = modelClass.getConstructors();
		// look for the no-argument constructor
		for (int j = 0; j < constructors.length; j++) {
			@SuppressWarnings("rawtypes")
			Class[] modelClassConstructor = constructors[j].getParameterTypes();
			if (modelClassConstructor.length == 0) {
				constructor = constructors[j];
				break;
			}
		}
		if (constructor != null) {
			IModel model = (IModel) constructor.newInstance();
			BeanUtils.copyProperties(model, inputModel);
			Container container = operation.getContainer("SCREEN");
			@SuppressWarnings("unchecked")
			Map<String, Field> fields = container.getFieldMap(function);
			model.setFields(fields);
			model.setRequestCodes(operation.getRequestCodes());
			model.setThread(operation.getThread());
			// Apply the same values to the caller's object so they are visible outside this method.
			inputModel.setFields(fields);
			inputModel.setRequestCodes(operation.getRequestCodes());
			inputModel.setThread(operation.getThread());
		}
	}

}
