package com.jalreza.nativead.mediationadapter;

import com.jalreza.common.Log;

import java.util.Map;

/**
 * Adapter factory class
 *
 * <p>Creates adapter instances by class name through their constructor taking a Map.
 */
public abstract class AdapterFactory {
  /**
   * Returns null when the class is missing, is not an AdapterBase, lacks a Map constructor, or its
   * constructor throws. Errors are logged, never thrown.
   */
  public static AdapterBase getAdapter(String className, Map<String, String> param) {
    AdapterBase result = null;
    try {
      Class<AdapterBase> adapterClass = getClass(className);
      if (adapterClass == null) return null;
      result = (AdapterBase) adapterClass.getConstructor(Map.class).newInstance(param);
    } catch (NoSuchMethodException ex) {
      Log.e(className + " is not correct. Please add the correct library.");
    } catch (Exception e) {
      Log.e(e);
    }
    return result;
  }

  public static Class<AdapterBase> getClass(String className) {
    try {
      Class<AdapterBase> adapterClass = AdapterBase.class;
      // Class.forName also initializes the class, running its static initializers.
      Class genericClass = Class.forName(className);
      // A class that is not an AdapterBase subtype yields null without a log.
      if (adapterClass.isAssignableFrom(genericClass)) {
        // Throws when the adapter lacks a constructor taking a Map
        genericClass.getConstructor(Map.class);
        return genericClass;
      }
    } catch (ClassNotFoundException e) {
      Log.e(className + " not found. Please make sure adapter has been added to the library.");
    } catch (Exception e) {
      Log.e(e);
    }
    return null;
  }
}
