/*
 * Reports the platform version from the package's Implementation-Version, falling back to a fixed
 * label when none is set.
 */
package com.melsanex.platform.common;

/** The version of the platform, as the jar's manifest states it. */
public class VersionInfo {
  /** The Implementation-Version of the jar; "development" when running from classes. */
  public static String getVersion() {
    String v = VersionInfo.class.getPackage().getImplementationVersion();
    return v == null ? "development" : v;
  }
}
