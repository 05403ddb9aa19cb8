/*
 * Fills a list from the cached study catalogue, filtered to one kind and to supported studies, and
 * returns what is selected when the dialog closes; strategies allow a single pick, indicators
 * several.
 */
package studies;

import com.melsanex.platform.databean.StudyInfo;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

/**
 * Lets the user pick studies from those installed: one strategy, or any number of indicators.
 * Only supported studies are offered. A double click picks the study under the mouse.
 */
public class StudySelectDialog extends BaseDialog
{
  /**
   * Loaded once for the class from the studies.strings bundle; if the bundle is missing,
   * initializing the class fails.
   */
  private static final ResourceBundle STRINGS = ResourceBundle.getBundle("studies.strings");

  private final ListView<StudyInfo> list = new ListView<>();

  /** Offers the strategies when strategies is set, else the indicators. */
  public StudySelectDialog(boolean strategies)
  {
    super(true);
    setTitle(STRINGS.getString(strategies ? "TITLE_SELECT_STRATEGY" : "TITLE_SELECT_INDICATOR"));
    for (StudyInfo si : AppDirectory.getStudies())
      if (si.isStrategy() == strategies && si.isSupported()) list.getItems().add(si);
    list.getSelectionModel().setSelectionMode(strategies ? SelectionMode.SINGLE : SelectionMode.MULTIPLE);
    list.setPlaceholder(new Label(STRINGS.getString("MSG_NO_STUDIES")));
    list.setPrefSize(scale(300), scale(350));
    list.setOnMouseClicked(e -> {
      // Single clicks stay free for selecting; a double click with nothing selected does nothing.
      if (e.getClickCount() == 2 && !list.getSelectionModel().isEmpty()) close(false);
    });
    setContent(list);
    setButtons(createOkButton(), createCancelButton());
    // Closing the window by its frame counts as cancelling.
    setCancelled(true);
  }

  /** The studies picked, in the order of the list. */
  public List<StudyInfo> getSelectedStudies()
  {
    // Copied, because the selection model's list is live and changes with the selection.
    return new ArrayList<>(list.getSelectionModel().getSelectedItems());
  }
}
