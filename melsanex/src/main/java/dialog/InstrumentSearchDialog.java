/*
 * Searches for instruments by text and optional type, and shows the matches in a list. search runs
 * find on a background thread and numbers each search with searchId. When a result arrives on the
 * JavaFX thread, it is shown only if no newer search started in the meantime. find merges matches
 * from every connected service with matching known instruments, keyed by instrument key so each
 * appears once. select copies the list selection and closes the dialog. getSelectedInstruments
 * returns that copy, or an empty list after a cancel.
 */
package dialog;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.srvc.TradingService;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

/**
 * Finds instruments by symbol or description: among the instruments the platform knows already,
 * and through each connected service's search for the text. The user picks one or several of the
 * results; getSelectedInstruments gives them once the dialog is closed with OK.
 */
public class InstrumentSearchDialog extends BaseDialog {
  private final TextField searchField;
  private final ComboBox<InstrumentType> typeBox;
  private final ListView<MWInstrument> resultList;
  private final Label statusLabel = new Label();
  private List<MWInstrument> selected = new ArrayList<>();
  /**
   * Changed and compared only on the JavaFX thread, so a plain int is enough.
   */
  private int searchId;

  public InstrumentSearchDialog() {
    super(true);
    setTitle(getString("TITLE_SEARCH_INSTRUMENT"));
    searchField = createInputField("", false);
    searchField.setOnAction(e -> search());
    List<InstrumentType> types = new ArrayList<>();
    // The null entry stands for all types; typeCell shows it with its own label, and find treats
    // null as no filter.
    types.add(null);
    types.addAll(Arrays.asList(AppServices.getInstrumentTypes()));
    typeBox = createComboBox(types);
    typeBox.setButtonCell(typeCell());
    typeBox.setCellFactory(l -> typeCell());
    Button searchButton = createButton("BTN_SEARCH", e -> search());

    resultList = createListView(420, 260, true);
    resultList.setCellFactory(l -> new ListCell<MWInstrument>() {
      @Override
      protected void updateItem(MWInstrument item, boolean empty) {
        super.updateItem(item, empty);
        if (empty || item == null) setText(null);
        else {
          String desc = item.getTitle();
          String exch = item.getExchange();
          setText(item.getSymbolDisplay() + (CommonUtil.isEmpty(exch) ? "" : "  " + exch) + (CommonUtil.isEmpty(desc) ? "" : "  " + desc));
        }
      }
    });
    resultList.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
      // A double click on a selected row picks it, like OK.
      if (UIUtil.isDoubleClick(e) && !resultList.getSelectionModel().isEmpty()) select();
    });

    setContent(createPane(createRow(createLabel("LBL_SYMBOL"), searchField, typeBox, searchButton), statusLabel, resultList));
    setButtons(createOkButton(e -> select()), createCancelButton());
    addRefreshAction(() -> {
      searchButton.setDisable(CommonUtil.isEmpty(searchField.getText().trim()));
      okButton.setDisable(resultList.getSelectionModel().isEmpty());
    });
    focusOn(searchField);
  }

  private ListCell<InstrumentType> typeCell() {
    return new ListCell<InstrumentType>() {
      @Override
      protected void updateItem(InstrumentType item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty ? null : item == null ? getString("LBL_ALL_TYPES") : item.toString());
      }
    };
  }

  /** The instruments picked when the dialog was closed with OK; empty when it was cancelled. */
  public List<MWInstrument> getSelectedInstruments() {
    // A new list is returned each time, so callers can't change the dialog's selection.
    return isCancelled() ? new ArrayList<>() : new ArrayList<>(selected);
  }

  private void select() {
    selected = new ArrayList<>(resultList.getSelectionModel().getSelectedItems());
    // With nothing selected, the dialog stays open.
    if (!selected.isEmpty()) close(false);
  }

  /**
   * Looks the text up off the JavaFX thread, as a service's lookup may wait on its server; only
   * the answer of the latest search is shown.
   */
  private void search() {
    String text = searchField.getText().trim();
    if (text.isEmpty()) return;
    InstrumentType type = typeBox.getValue();
    // A slower earlier search finishing after a later one is dropped, because its id no longer
    // matches.
    int id = ++searchId;
    statusLabel.setText(getString("MSG_SEARCHING"));
    AsyncRunner.execute(() -> {
      List<MWInstrument> found = find(text, type);
      UIUtil.runLater(() -> {
        if (id != searchId) return;
        resultList.getItems().setAll(found);
        // The first result is preselected, so OK works right away.
        if (!found.isEmpty()) resultList.getSelectionModel().select(0);
        statusLabel.setText(getString("MSG_INSTRUMENTS_FOUND", found.size()));
      });
    });
  }

  /** The known instruments whose symbol starts with the text or whose description holds it, and the services' matches. */
  static List<MWInstrument> find(String text, InstrumentType type) {
    Map<String, MWInstrument> found = new LinkedHashMap<>();
    for (Object o : AppServices.getConnectedServices()) {
      try {
        // Services get the text in upper case; their results are still filtered by type here.
        for (Object i : ((TradingService)o).findInstruments(text.toUpperCase(), type)) {
          MWInstrument inst = (MWInstrument)i;
          if (type == null || inst.getType() == type) found.put(inst.getKey(), inst);
        }
      }
      catch (Exception e) {
        // A failing service is logged and skipped, so the other services' results still count.
        CommonUtil.logger.warning("InstrumentSearchDialog::find() " + text + " error: " + e.getMessage());
      }
    }
    String upper = text.toUpperCase();
    List<MWInstrument> known = new ArrayList<>();
    for (MWInstrument inst : MWInstrument.getAll()) {
      if (type != null && inst.getType() != type) continue;
      String symbol = inst.getSymbolDisplay() == null ? "" : inst.getSymbolDisplay().toUpperCase();
      String desc = inst.getTitle() == null ? "" : inst.getTitle().toUpperCase();
      // The symbol must start with the text, while the description only has to contain it; for
      // example, "AB" finds symbol ABC and the description "Crab Co".
      if (symbol.startsWith(upper) || desc.contains(upper)) known.add(inst);
    }
    // Instruments are sorted by symbol; a null symbol is compared as the text "null".
    known.sort(Comparator.comparing(i -> String.valueOf(i.getSymbolDisplay())));
    // Service results were entered first, so a known instrument with the same key doesn't replace
    // them, and the service order comes before the known ones.
    for (MWInstrument inst : known) found.putIfAbsent(inst.getKey(), inst);
    return new ArrayList<>(found.values());
  }
}
