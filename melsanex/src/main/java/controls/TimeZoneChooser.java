/*
 * Combo box of all time-zone ids in sorted order, with an optional enable check box. The combo
 * holds the chosen id and value holds the matching TimeZone, or null while the zone is switched
 * off. Both listeners write value; the combo's listener stands aside while the box is unticked.
 */
package controls;

import java.util.Arrays;
import java.util.TimeZone;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

/**
 * Chooses a time zone by its id. Where the zone may be switched off, a check box beside it does
 * so: the value is then null until the box is ticked again.
 */
public class TimeZoneChooser extends HBox {
  private final ObjectProperty<TimeZone> value = new SimpleObjectProperty<>();
  private final ComboBox<String> box = new ComboBox<>();
  private CheckBox enabledBox;

  public TimeZoneChooser(TimeZone zone, boolean supportsDisable) {
    String[] ids = TimeZone.getAvailableIDs();
    Arrays.sort(ids);
    box.getItems().setAll(ids);
    box.setVisibleRowCount(15);
    // A null zone still shows an id, the default zone's, so the combo is never empty and ticking
    // the box later yields a zone.
    String id = (zone != null ? zone : TimeZone.getDefault()).getID();
    box.setValue(id);
    // Starts as the argument, null included; the branches below decide whether a null stays.
    value.set(zone);
    box.valueProperty().addListener((o, old, v) -> {
      // While the zone is switched off, picking an id only changes what is shown; value follows
      // again once the box is ticked.
      if (enabledBox == null || enabledBox.isSelected()) value.set(v == null ? null : TimeZone.getTimeZone(v));
    });
    setAlignment(Pos.CENTER_LEFT);
    setSpacing(6);
    getChildren().add(box);
    if (supportsDisable) {
      enabledBox = new CheckBox(BaseDialog.getString("LBL_ENABLED"));
      enabledBox.setSelected(zone != null);
      box.setDisable(zone == null);
      enabledBox.selectedProperty().addListener((o, old, on) -> {
        box.setDisable(!on);
        // Ticking reads whichever id the combo shows at that moment; unticking sets null.
        value.set(on && box.getValue() != null ? TimeZone.getTimeZone(box.getValue()) : null);
      });
      getChildren().add(enabledBox);
    }
    else if (zone == null) value.set(TimeZone.getTimeZone(id));
  }

  public ObjectProperty<TimeZone> valueProperty() {
    return value;
  }
}
