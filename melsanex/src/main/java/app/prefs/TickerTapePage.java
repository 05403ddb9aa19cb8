/*
 * Builds the ticker tape tab with an instrument list editor on the left and a grid of font, speed
 * and display options on the right. Font, speed and the three check boxes write to AppConfig as
 * soon as they change, while the instrument list is written only by the apply action. The change
 * check compares the editor's list with the stored watched instruments to tell whether there are
 * unsaved edits.
 */
package app.prefs;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;

import cu.FontChangeListener;
import cu.InstrumentListEditor;
import cv.PageValidator;
import cv.SettingsTab;
import cv.TabHost;
import com.melsanex.common.CommonUtil;

import java.awt.Font;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class TickerTapePage extends SettingsTab {

  public TickerTapePage(TabHost tabHost) {
    super(tabHost, "TITLE_TICKER_TAPE", "MSG_TICKER_TAPE");
  }

  @Override
  protected void createContent() {
    InstrumentListEditor tape = new InstrumentListEditor();
    // The editor starts from the stored watched instruments, the same list the change check
    // compares against.
    tape.setInstruments(AppConfig.getWatchedInstruments());

    GridPane checks = createGridPane();
    // rowIndex advances per rowIndex. The check boxes go in column 1 so they line up under the other
    // controls.
    checks.addRow(rowIndex++, createLabel("LBL_FONT"), createFontPicker(AppConfig.getChartFont(), (FontChangeListener<Font>) f -> AppConfig.setChartFont(f)));
    checks.addRow(rowIndex++, createLabel("LBL_TICKER_TAPE_SPEED"), createComboBox(Enums.Speed.values(), AppConfig.getTickerTapeSpeed(), (FontChangeListener<Enums.Speed>) s -> AppConfig.setTickerTapeSpeed(s)));
    checks.add(createCheckBox("LBL_TICKER_TAPE_SHOW", AppConfig.isTickerTapeEnabled(), b -> AppConfig.setTickerTapeEnabled(b)), 1, rowIndex++);
    checks.add(createCheckBox("LBL_TICKER_TAPE_SHOW_CHANGE", AppConfig.isTickerTapeChange(), b -> AppConfig.setTickerTapeChange(b)), 1, rowIndex++);
    checks.add(createCheckBox("LBL_TICKER_TAPE_SHOW_CHANGE_PER", AppConfig.isTickerTapeChangePer(), b -> AppConfig.setTickerTapeChangePer(b)), 1, rowIndex++);

    // The editor takes all spare width, while the option grid keeps its own width with a right
    // margin of 15.
    HBox.setHgrow(tape, Priority.ALWAYS);
    HBox.setMargin(checks, insets(0, 15, 0, 0));
    setCenter(createSpacedRow(15, tape, checks));

    // Saves the edited list and fires a TICKER_TAPE update so listeners pick up the new
    // instruments.
    addApplyAction(() -> {
      AppConfig.setWatchedInstruments(tape.getInstruments());
      AppConfig.fireConfigUpdated(Enums.ConfigOption.TICKER_TAPE);
    });

    // Reports a pending change whenever the edited list differs from the stored watched
    // instruments.
    setChangeCheck((PageValidator) () -> {
      return !CommonUtil.isSameList(tape.getInstruments(), AppConfig.getWatchedInstruments());
    });
  }
}
