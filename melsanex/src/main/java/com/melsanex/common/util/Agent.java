/*
 * Keeps one URLClassLoader, created on the first call with the calling thread's context loader as
 * its parent, and adds each jar's URL to it. Every call also makes that loader the calling
 * thread's context loader. The method is synchronized, so the loader is created only once.
 */
package com.melsanex.common.util;

import com.melsanex.common.CommonUtil;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

/**
 * Adds jars to the running class path, as the add-on jars of ext/ or lib/.
 *
 * The jars go into a class loader kept here, on top of the application's, which is made the
 * context class loader of the calling thread; threads started later from it, the JavaFX threads
 * among them, inherit it, so lookups through the context loader (ServiceLoader, FXMLLoader,
 * resources) find the jars' classes.
 */
public class Agent {
  private static JarLoader loader;

  /** Adds the jar to the class path of the running program. */
  public static synchronized void appendJarFile(JarFile jar) throws IOException {
    // The parent is the context loader of the first caller; later calls from any thread add to
    // this same loader.
    if (loader == null) loader = new JarLoader(Thread.currentThread().getContextClassLoader());
    // Only the jar's file name is used, turned into a file URL; the JarFile itself is not read.
    loader.add(new File(jar.getName()).toURI().toURL());
    Thread.currentThread().setContextClassLoader(loader);
    CommonUtil.logger.fine("Agent::appendJarFile() " + jar.getName());
  }

  /** A class loader that jars can be added to. */
  private static class JarLoader extends URLClassLoader {
    JarLoader(ClassLoader parent) {
      super(new URL[0], parent);
    }

    void add(URL url) throws MalformedURLException {
      addURL(url);
    }
  }
}
