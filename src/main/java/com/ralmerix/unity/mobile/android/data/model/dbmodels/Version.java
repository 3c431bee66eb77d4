/*
 * Holds an id and a num string, with no accessors or XML mapping.
 */
package com.ralmerix.unity.mobile.android.data.model.dbmodels;

public class Version {
    private int id;
    private String num;
}
