// Stand-in for the Vuforia Engine's ObjectTracker (not available here).
package com.vuforia;

/** Tracks the image targets of the active data sets. */
public class ObjectTracker extends Tracker {
    private static final Type CLASS_TYPE = new Type();

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    public DataSet createDataSet() {
        return new DataSet();
    }

    public boolean destroyDataSet(DataSet dataSet) {
        return false;
    }

    public boolean activateDataSet(DataSet dataSet) {
        return false;
    }

    public boolean deactivateDataSet(DataSet dataSet) {
        return false;
    }

    public DataSet getActiveDataSet(int index) {
        return null;
    }
}
