package ru.ixbevex.Knock;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ru.ixbevex.Knock";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "1.4.7.6";
}
