package eu.pelnerix.smartloadcell;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "eu.pelnerix.smartloadcell";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.3.6";
  public static final int VERSION_CODE = 2306;
}
