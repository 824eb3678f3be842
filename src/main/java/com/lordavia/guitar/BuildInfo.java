/*
 * Compile-time constants for this build: a release build with debugging off, its application and
 * flavor identifiers, version code and name, and the pro package identifier.
 */
package com.lordavia.guitar;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.realclassicalguitar.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "2.0.14";
  public static final String FLAVOR_SUFFIX = "";
  public static final String PRO_APPLICATION_ID = "com.example.realclassicalguitar.pro";
}
