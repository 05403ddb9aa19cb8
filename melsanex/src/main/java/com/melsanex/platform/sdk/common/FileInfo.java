/*
 * Holds a File setting keyed by its path.
 */
package com.melsanex.platform.sdk.common;

import java.io.File;

/**
 * A file setting with its enabled flag.
 */
public class FileInfo extends BaseInfo {
  private final File value;

  public FileInfo(File value) {
    // The one-argument form is enabled.
    this(value, true);
  }

  public FileInfo(File value, boolean enabled) {
    super(Util.encode(value == null ? null : value.getPath(), enabled), enabled);
    this.value = value;
  }

  public File getValue() { return value; }

  /** Reverses toJson: a missing text keeps def. */
  public static FileInfo parse(Object json, FileInfo def) {
    String[] f = fields(json, 1);
    if (f == null) return def;
    // A blank path reads back as no file, not as a File with an empty path. A null file is encoded
    // as a null path.
    return new FileInfo(Util.isBlank(f[0]) ? null : new File(f[0]), enabled(f, 1));
  }
}
