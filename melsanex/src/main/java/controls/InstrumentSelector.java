/*
 * Wraps an editable combo box: typed text is matched against all known instruments by search, and
 * the chosen instrument feeds the instrument property. The box's value and the instrument property
 * mirror each other. The filling flag marks changes the code makes itself, so they are not taken
 * as user input. The no-argument form adds a ticker list with add, remove and move buttons. The
 * other forms show only the box, and one of them is bound both ways to an outside property until
 * destroy is called.
 */
package controls;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

/**
 * Picks an instrument by typing: the box offers the known instruments whose symbol or title holds
 * the text. Made with an instrument (or a property to follow both ways) it is a single picker;
 * made without, it also edits a list of tickers, to which the picked instruments are added.
 */
public class InstrumentSelector extends VBox {
  private static final int MAX_OFFERED = 50;

  private final ObjectProperty<MWInstrument> instrument = new SimpleObjectProperty<>();
  private final ComboBox<MWInstrument> box = new ComboBox<>();
  /**
   * Kept only so that destroy can undo the bidirectional binding.
   */
  private ObjectProperty<MWInstrument> followed;
  private ListView<LiveTicker> tickerList;
  /**
   * True while the code itself sets the box's value, items or text, so the value and text
   * listeners ignore those changes.
   */
  private boolean filling;

  /** A picker that edits a list of tickers. */
  public InstrumentSelector() {
    build();
    tickerList = new ListView<>();
    tickerList.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    Button add = new Button(BaseDialog.getString("BTN_ADD"));
    add.setOnAction(e -> addTicker(instrument.get()));
    add.disableProperty().bind(instrument.isNull());
    box.getEditor().setOnKeyPressed(e -> {
      if (e.getCode() == KeyCode.ENTER && instrument.get() != null) addTicker(instrument.get());
    });
    Button remove = new Button(BaseDialog.getString("BTN_REMOVE"));
    // The selection is copied first, because removing items changes the live selection list being
    // read.
    remove.setOnAction(e -> tickerList.getItems().removeAll(new ArrayList<>(tickerList.getSelectionModel().getSelectedItems())));
    remove.disableProperty().bind(tickerList.getSelectionModel().selectedItemProperty().isNull());
    Button up = new Button(BaseDialog.getString("TIP_MOVE_SELECTED_UP"));
    up.setOnAction(e -> com.melsanex.common.ui.UIUtil.moveSelectedUp(tickerList));
    Button down = new Button(BaseDialog.getString("TIP_MOVE_SELECTED_DOWN"));
    down.setOnAction(e -> com.melsanex.common.ui.UIUtil.moveSelectedDown(tickerList));
    // The move buttons follow the Remove button's state, so they work only while something is
    // selected.
    up.disableProperty().bind(remove.disableProperty());
    down.disableProperty().bind(remove.disableProperty());
    HBox.setHgrow(box, Priority.ALWAYS);
    HBox row = new HBox(6, box, add, remove, up, down);
    row.setAlignment(Pos.CENTER_LEFT);
    VBox.setVgrow(tickerList, Priority.ALWAYS);
    setSpacing(6);
    getChildren().setAll(row, tickerList);
  }

  /** A picker showing the instrument. */
  public InstrumentSelector(MWInstrument instrument) {
    build();
    setInstrument(instrument);
    getChildren().setAll(box);
  }

  /** A picker kept in step both ways with the property, until destroy. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public InstrumentSelector(ObjectProperty property) {
    build();
    followed = property;
    instrument.bindBidirectional(property);
    getChildren().setAll(box);
  }

  private void build() {
    box.setEditable(true);
    box.setMaxWidth(Double.MAX_VALUE);
    box.setPromptText(BaseDialog.getString("LBL_ENTER_SYMBOL"));
    box.setConverter(new StringConverter<MWInstrument>() {
      @Override
      public String toString(MWInstrument i) {
        return i == null ? "" : i.getSymbolDisplay();
      }

      @Override
      public MWInstrument fromString(String text) {
        return find(text);
      }
    });
    // The choice in the box is the picked instrument; the box shows the picked one when it changes
    // elsewhere.
    box.valueProperty().addListener((o, old, value) -> {
      // A null value, as when the box is cleared, does not clear the instrument; only an actual
      // choice sets it.
      if (!filling && value != null) instrument.set(value);
    });
    instrument.addListener((o, old, value) -> {
      // Skipped when the box already holds the instrument; otherwise filling keeps the box's own
      // value listener from setting the instrument again.
      if (box.getValue() != value) {
        filling = true;
        box.setValue(value);
        filling = false;
      }
    });
    box.getEditor().textProperty().addListener((o, old, text) -> {
      // Only typing in the focused editor refreshes the offered list; text set by code, or in an
      // unfocused box, is ignored.
      if (filling || !box.getEditor().isFocused()) return;
      offer(text);
      if (!box.getItems().isEmpty() && !box.isShowing()) box.show();
    });
    box.setOnShowing(e -> {
      // Opening the popup before any typing fills it from the current text; empty text offers
      // every instrument, up to MAX_OFFERED.
      if (box.getItems().isEmpty()) offer(box.getEditor().getText());
    });
    setFillWidth(true);
  }

  /** The instrument whose symbol or key is the text (ignoring case), or else the first offered. */
  private MWInstrument find(String text) {
    // When nothing matches, the current instrument is returned, so committing unmatched text
    // leaves the choice as it was.
    if (text == null || text.trim().isEmpty()) return null;
    String t = text.trim();
    MWInstrument byKey = MWInstrument.getByKey(t);
    if (byKey != null) return byKey;
    List<MWInstrument> matches = search(t);
    for (MWInstrument i : matches) if (t.equalsIgnoreCase(i.getSymbolDisplay())) return i;
    return matches.isEmpty() ? instrument.get() : matches.get(0);
  }

  /** The known instruments whose symbol or title holds the text, symbols that start with it first. */
  static List<MWInstrument> search(String text) {
    String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    List<MWInstrument> list = new ArrayList<>();
    for (MWInstrument i : MWInstrument.getAll()) {
      String symbol = i.getSymbolDisplay() == null ? "" : i.getSymbolDisplay().toLowerCase(Locale.ROOT);
      String title = i.getTitle() == null ? "" : i.getTitle().toLowerCase(Locale.ROOT);
      if (t.isEmpty() || symbol.contains(t) || title.contains(t)) list.add(i);
    }
    // Sorting puts false before true, so symbols that start with the text come first, then all by
    // symbol; for "ab", ABC comes before ABD and both come before XAB.
    list.sort(Comparator.comparing((MWInstrument i) -> i.getSymbolDisplay() == null || !i.getSymbolDisplay().toLowerCase(Locale.ROOT).startsWith(t))
        .thenComparing(i -> i.getSymbolDisplay() == null ? "" : i.getSymbolDisplay()));
    // The sublist is copied so that the returned list is not a view of the full list.
    return list.size() > MAX_OFFERED ? new ArrayList<>(list.subList(0, MAX_OFFERED)) : list;
  }

  private void offer(String text) {
    filling = true;
    try {
      // Replacing the items can change the editor's text, so the typed text and a caret at its end
      // are put back afterwards.
      String typed = box.getEditor().getText();
      box.getItems().setAll(search(text));
      box.getEditor().setText(typed);
      box.getEditor().positionCaret(typed == null ? 0 : typed.length());
    }
    finally {
      filling = false;
    }
  }

  private void addTicker(MWInstrument i) {
    if (i == null || tickerList == null) return;
    LiveTicker t = LiveTicker.get(i);
    // LiveTicker.get may give null, and a ticker already in the list is not added twice.
    if (t != null && !tickerList.getItems().contains(t)) tickerList.getItems().add(t);
    // Clearing the instrument and the text readies the box for the next pick; through its binding,
    // the Add button is disabled again.
    instrument.set(null);
    box.getEditor().clear();
  }

  public ObjectProperty<MWInstrument> instrumentProperty() {
    return instrument;
  }

  public MWInstrument getInstrument() {
    return instrument.get();
  }

  public void setInstrument(MWInstrument i) {
    instrument.set(i);
  }

  /** The tickers of the list, in their order. */
  public List<LiveTicker> getTickers() {
    // Returns a copy, so callers cannot change the list's items; a single picker returns an empty
    // list.
    return tickerList == null ? new ArrayList<>() : new ArrayList<>(tickerList.getItems());
  }

  public void setTickers(List<LiveTicker> tickers) {
    // Null clears the list, and a picker without a ticker list ignores the call.
    if (tickerList != null) tickerList.getItems().setAll(tickers == null ? List.of() : tickers);
  }

  /** Offers the instruments known now, such as those a connection has loaded since. */
  public void refresh() {
    offer(box.getEditor().getText());
  }

  /** Puts the focus in the text of the box. */
  @Override
  public void requestFocus() {
    box.getEditor().requestFocus();
    box.getEditor().selectAll();
  }

  /** Stops following the property it was made with. */
  @SuppressWarnings("unchecked")
  public void destroy() {
    // Clearing followed makes a second call do nothing.
    if (followed != null) instrument.unbindBidirectional(followed);
    followed = null;
  }
}
