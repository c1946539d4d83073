/*
 * Resolves a mediation adapter class by name through reflection and builds it with its Map
 * constructor. Every failure is logged and turned into a null return rather than an exception.
 */
package com.jalreza.fullscreen.mediationadapter;

import com.jalreza.common.Log;

import java.lang.reflect.Constructor;
import java.util.Map;

public class AdapterFactory {

	public static Class<AdapterBase> getClass(final String className) {
		Class<AdapterBase> clazz = null;
		try {
			Class<?> cls = Class.forName(className);
			// A class that exists but does not extend AdapterBase yields null without any log
			// message.
			if (AdapterBase.class.isAssignableFrom(cls)) {
				@SuppressWarnings("unchecked")
				Class<AdapterBase> clazzObj = (Class<AdapterBase>) cls;
				// Used only as a check: a class without a public (Map) constructor throws
				// NoSuchMethodException here, which the generic catch turns into null.
				clazzObj.getConstructor(new Class[] { Map.class });
				clazz = clazzObj;
			} else {
				clazz = null;
			}
		} catch (ClassNotFoundException e) {
			Log.e(className + " not found. Please make sure adapter has been added to the library.");
			clazz = null;
		} catch (Exception e) {
			Log.e(e);
			clazz = null;
		}
		return clazz;
	}

	public static AdapterBase getAdapter(final String className, final Map<String, String> param) {
		Constructor<AdapterBase> constructor = null;
		AdapterBase adapter = null;
		try {
			Class<AdapterBase> clazz = AdapterFactory.getClass(className);
			if (clazz == null) {
				return null;
			}
			constructor = clazz.getConstructor(new Class[] { Map.class });
			// An exception thrown inside the adapter's constructor arrives wrapped in
			// InvocationTargetException and is logged by the generic catch.
			adapter = constructor.newInstance(new Object[] { param });
		} catch (NoSuchMethodException e) {
			Log.e(className + " is not correct. Please add the correct library.");
			adapter = null;
		} catch (Exception e) {
			Log.e(e);
			adapter = null;
		}
		return adapter;
	}
}
