/*
 * Holds a StudyInfo, a Study created from it through AppDirectory when it is supported, and the
 * value descriptors found on that study by reflection at construction. The values are read once,
 * so later changes to the study don't change them.
 */
package widgets;

import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;
import com.melsanex.platform.sdk.study.Study;

import studies.AppDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * The study a custom watch-list column runs on each ticker: the study chosen, an instance of it,
 * and the values that instance offers to columns. A column keeps its own ColumnStudy as long as
 * the same study stays chosen.
 */
public class ColumnStudy {
  private final StudyInfo studyInfo;
  private final Study study;
  private final List<ValueDescriptor> values;

  public ColumnStudy(StudyInfo studyInfo) {
    this.studyInfo = studyInfo;
    // An unsupported study gets no instance, and so offers no values.
    this.study = studyInfo.isSupported() ? AppDirectory.createStudy(studyInfo) : null;
    this.values = readValues(study);
  }

  public StudyInfo getStudyInfo() {
    return studyInfo;
  }

  /** The values the study offers, in its order. */
  public List<ValueDescriptor> getValues() {
    // Returns a copy, so callers can't alter the stored list.
    return new ArrayList<>(values);
  }

  /**
   * The values a study offers. The SDK's Study interface names no values, so a study that
   * offers values does so through a public getValues() returning its value descriptors; a study
   * without one offers none.
   */
  private static List<ValueDescriptor> readValues(Study study) {
    List<ValueDescriptor> list = new ArrayList<>();
    if (study == null) return list;
    try {
      // getMethod finds only public methods, inherited ones included, here one taking no
      // arguments.
      Object result = study.getClass().getMethod("getValues").invoke(study);
      if (result instanceof Iterable) {
        // A result that isn't Iterable gives an empty list; elements that aren't ValueDescriptors
        // are skipped.
        for (Object o : (Iterable<?>)result) if (o instanceof ValueDescriptor) list.add((ValueDescriptor)o);
      }
    }
    catch (NoSuchMethodException e) {
      // The study offers no values.
    }
    catch (ReflectiveOperationException e) {
      // Other reflective failures, such as getValues itself throwing, are printed and the list
      // stays empty.
      e.printStackTrace();
    }
    return list;
  }
}
