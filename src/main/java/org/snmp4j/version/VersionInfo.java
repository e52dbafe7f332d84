package org.snmp4j.version;

/**
 * Provides version information. The version of the SNMP4J library can
 * be compared in the form:
 * <p/>
 * <pre>
 * <code>
 * if (VersionInfo.getVersion().compareTo("1.6.0") >= 0) {
 * // supplied SNMP4J version is 1.6.0 or higher
 * }
 * </code>
 * </pre>
 * <p/>
 * <p>
 * Note that the version is not equivalent in case of string comparisons (i.e.
 * "1.8.05" &lt; "1.8.5" and "1.8.05" &lt; "1.8.5.SNAPSHOT" but
 * VersionInfo.isVersionAtLeast("1.8.5.SNAPSHOT", "1.8.05") is <code>true</code>).
 * </p>
 */
public class VersionInfo {

  /** VERSION is set at build time to major.minor.update to reflect
    * the version of the API.  This value should be updated whenever
    * incompatible API or protocol level changes are made.  It has
    * no relation to JAR, etc. version numbers. */
  public static final int    MAJOR = 2;
  public static final int    MINOR = 3;
  public static final int    UPDATE = 4;
  public static final String PATCH = "";

  public static final String VERSION = MAJOR+"."+MINOR+"."+UPDATE+PATCH;

  /**
   * Gets the major.minor.update-patch formatted version info.
   *
   * @return
   *    MAJOR . MINOR . UPDATE [ PATCH ]
   */
  public static String getVersion() {
    return VERSION;
  }

  private VersionInfo() {}
}
