/*
 * Loads images by path and keeps each result in a shared map, so later requests for the same path
 * get the same Image object, placeholder included. The path is tried first as a class-path
 * resource and then as a file relative to the working directory.
 */
package com.melsanex.common.ui;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/**
 * Loads images by their path, from the class path first and then from the working directory, and
 * keeps each one once loaded. A missing image is a blank placeholder.
 */
public class ImageLoader
{
  /** The size of the blank placeholder that stands in for a missing image. */
  private static final int PLACEHOLDER_SIZE = 16;
  /**
   * Keyed by the path exactly as given, so "/a.png" and "a.png" become two entries.
   */
  private static final Map<String, Image> cache = new ConcurrentHashMap<>();

  /** The image at the path, such as images/logos/name.png, or a transparent placeholder. */
  public static Image getImage(String path)
  {
    // A failed load stores its placeholder too, so a missing image is not looked for again.
    return cache.computeIfAbsent(path, ImageLoader::load);
  }

  private static Image load(String path)
  {
    // The leading slash is dropped because ClassLoader.getResourceAsStream takes names without
    // one; the same trimmed name also serves as the file path.
    String name = path.startsWith("/") ? path.substring(1) : path;
    try (InputStream in = ImageLoader.class.getClassLoader().getResourceAsStream(name)) {
      if (in != null) {
        Image image = new Image(in);
        if (!image.isError()) return image;
      }
    }
    catch (Exception e) {
      // Tried next from the working directory.
    }
    File file = new File(name);
    if (file.isFile()) {
      Image image = new Image(file.toURI().toString());
      if (!image.isError()) return image;
    }
    // A new WritableImage starts fully transparent.
    return new WritableImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE);
  }
}
