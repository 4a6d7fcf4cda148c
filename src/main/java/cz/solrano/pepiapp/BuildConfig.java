package cz.solrano.pepiapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cz.solrano.clientapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "clientApp";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "3.0";
}
