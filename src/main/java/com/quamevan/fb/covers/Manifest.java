/*
 * Holds the app's cloud-to-device messaging permission name as a constant.
 */
package com.quamevan.fb.covers;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.quamevan.fb.covers.permission.C2D_MESSAGE";
  }
}
