package com.melsanex.common.util;

import com.melsanex.common.CommonUtil;
import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

/**
 * Adds jars to the running class path, as the add-on jars of ext/ or lib/.
 *
 * When the program is started with this class as its agent (the jar manifest's
 * Launcher-Agent-Class, or -javaagent), the jars go onto the system class path through the
 * Instrumentation the JVM hands over. Otherwise they go into a class loader kept here, on top of the
 * application's and is made the context class loader of the calling thread; threads started later
 * from it, the JavaFX threads among them, inherit it, so lookups through the context loader
 * (ServiceLoader, FXMLLoader, resources) find the jars' classes.
 */
public class Agent {
  private static volatile Instrumentation instrumentation;
  private static JarLoader loader;

  /** Called by the JVM when this class is the agent given on the command line. */
  public static void premain(String args, Instrumentation inst) {
    instrumentation = inst;
  }

  /** Called by the JVM when this class is the jar manifest's Launcher-Agent-Class. */
  public static void agentmain(String args, Instrumentation inst) {
    instrumentation = inst;
  }

  /** Adds the jar to the class path of the running program. */
  public static synchronized void appendJarFile(JarFile jar) throws IOException {
    if (instrumentation != null) {
      instrumentation.appendToSystemClassLoaderSearch(jar);
      return;
    }
    if (loader == null) loader = new JarLoader(Thread.currentThread().getContextClassLoader());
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
