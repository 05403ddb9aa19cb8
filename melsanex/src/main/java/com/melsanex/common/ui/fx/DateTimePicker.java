/*
 * Keeps the full value in the dateTime property and mirrors its date into the DatePicker value.
 * Two listeners keep the two in step. The converter writes date and time into the editor and
 * parses typed text back into dateTime. Typed text counts when the editor loses the focus, and a
 * date picked in the calendar keeps the time of day. The constructor fills the first value through
 * setTime.
 */
package com.melsanex.common.ui.fx;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.DatePicker;
import javafx.util.StringConverter;

/**
 * A date picker that also edits the time of day. The calendar changes the date and keeps the time;
 * the text field takes both, as yyyy-MM-dd HH:mm (with seconds where asked).
 */
public class DateTimePicker extends DatePicker
{
  private final ObjectProperty<LocalDateTime> dateTime = new SimpleObjectProperty<>(this, "dateTime");
  private final DateTimeFormatter formatter;

  public DateTimePicker(long time)
  {
    this(time, false);
  }

  public DateTimePicker(long time, boolean showSeconds)
  {
    // Without seconds the text shows the time to the minute only, and text parsed back sets the
    // seconds to zero.
    formatter = DateTimeFormatter.ofPattern(showSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm");
    getStyleClass().add("date-time-picker");
    setConverter(new StringConverter<LocalDate>() {
      @Override
      public String toString(LocalDate date)
      {
        // Formats dateTime, not the date passed in, so the text carries the time of day as well.
        LocalDateTime t = dateTime.get();
        return t == null ? "" : t.format(formatter);
      }

      @Override
      public LocalDate fromString(String text)
      {
        // Blank text changes nothing, so clearing the field does not clear the value.
        if (text == null || text.isBlank()) return getValue();
        try {
          dateTime.set(LocalDateTime.parse(text.trim(), formatter));
        }
        catch (DateTimeParseException e) {
          // Text that does not parse leaves the value as it was.
        }
        // Setting dateTime above has already updated the picker's value through its listener, and
        // returning the same date leaves that value as it is.
        return dateTime.get() == null ? null : dateTime.get().toLocalDate();
      }
    });
    // A date chosen in the calendar keeps the time of day.
    valueProperty().addListener((o, old, date) -> {
      LocalDateTime t = dateTime.get();
      // An equal date changes nothing, which ends the round trip started when the dateTime
      // listener sets the value; a first date gets midnight.
      if (date == null) dateTime.set(null);
      else if (t == null || !t.toLocalDate().equals(date)) dateTime.set(date.atTime(t == null ? LocalTime.MIDNIGHT : t.toLocalTime()));
    });
    dateTime.addListener((o, old, t) -> {
      setValue(t == null ? null : t.toLocalDate());
      // The editor text is rewritten on every change, even when only the time changed and the date
      // stayed the same.
      getEditor().setText(getConverter().toString(getValue()));
    });
    // Typed text counts once the field loses the focus, as it does on Enter.
    getEditor().focusedProperty().addListener((o, old, focused) -> {
      if (!focused) getConverter().fromString(getEditor().getText());
    });
    setTime(time);
  }

  public ObjectProperty<LocalDateTime> dateTimeProperty()
  {
    return dateTime;
  }

  /** The date and time in milliseconds since the epoch, in the system's zone; 0 when empty. */
  public long getTimeMillis()
  {
    LocalDateTime t = dateTime.get();
    // An empty value gives 0, the same number as the epoch itself.
    return t == null ? 0 : t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  public void setTime(long time)
  {
    dateTime.set(LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault()));
  }
}
