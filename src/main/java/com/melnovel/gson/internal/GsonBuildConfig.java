package com.melnovel.gson.internal;

/**
 * Contains build config values for the project.
 */
public final class GsonBuildConfig {

  /**
   * Private constructor because the class only holds constants and is never instantiated.
   */
  private GsonBuildConfig() {}

  public static final String VERSION = "2.13.2";
}
