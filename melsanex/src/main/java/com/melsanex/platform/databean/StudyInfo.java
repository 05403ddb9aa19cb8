/*
 * Describes a study that can be added to charts and tells whether its class can be made by
 * reflection. The class is the identity: the id, equality and hash all come from it, and the name
 * is only shown.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.sdk.study.Study;

/**
 * A study (indicator or strategy) the program can add to charts: the class that computes it, its
 * name, and whether it is a strategy. Its id, the class name, is what settings save to find it
 * again. A study is supported when its class can be made here: a public class with a public
 * constructor without arguments.
 */
public class StudyInfo
{
  private final Class<? extends Study> studyClass;
  private final String name;
  private final boolean strategy;

  public StudyInfo(Class<? extends Study> studyClass, String name, boolean strategy)
  {
    this.studyClass = studyClass;
    this.name = name;
    this.strategy = strategy;
  }

  public String getId() { return studyClass.getName(); }
  public String getName() { return name; }
  public Class<? extends Study> getStudyClass() { return studyClass; }
  public boolean isStrategy() { return strategy; }

  public boolean isSupported()
  {
    // Only a public, concrete class passes; an abstract class could not be made even with a public
    // constructor.
    if (!java.lang.reflect.Modifier.isPublic(studyClass.getModifiers()) || java.lang.reflect.Modifier.isAbstract(studyClass.getModifiers())) return false;
    try {
      // getConstructor finds only public constructors and throws when there is no public one
      // without arguments, so that case ends in the catch.
      return java.lang.reflect.Modifier.isPublic(studyClass.getConstructor().getModifiers());
    }
    catch (NoSuchMethodException e) {
      return false;
    }
  }

  @Override
  public boolean equals(Object o)
  {
    // Equality ignores the name and the strategy flag, so two infos for the same class under
    // different names are equal.
    return o instanceof StudyInfo && ((StudyInfo)o).studyClass == studyClass;
  }

  @Override
  public int hashCode() { return studyClass.hashCode(); }

  @Override
  public String toString() { return name; }
}
