/*
 * Keeps all alert state in static lists shared across the application. Each list is a
 * CopyOnWriteArrayList, so loops walk a snapshot while other calls add or remove. update adds an
 * alert and watches its instrument's ticker; each ticker event reaches tickerChanged, which tests
 * that instrument's alerts and hands those that cross to fire. fire removes the alert, runs its
 * action, records the history, may send e-mail, then tells both kinds of listener.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.service.AppServices;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listeners.AlertDirectoryListener;
import listeners.AlertListener;
import mail.EmailSender;

/**
 * The active alerts and the history of those that fired. The directory watches the tickers of the
 * alerts' instruments; when a new value makes an alert fire, the alert leaves the active list, does
 * what it is set to do, and a history record is kept. Panels (AlertListener) and history windows
 * (AlertDirectoryListener) are told of every change.
 */
public class AlertDirectory
{
  private static final List<Alert> alerts = new CopyOnWriteArrayList<>();
  private static final List<AlertHistory> history = new CopyOnWriteArrayList<>();
  private static final List<AlertListener> listeners = new CopyOnWriteArrayList<>();
  private static final List<AlertDirectoryListener> historyListeners = new CopyOnWriteArrayList<>();
  /**
   * Each ticker is added once and given the shared listener once; remove leaves it here and still
   * listened to.
   */
  private static final List<LiveTicker> watched = new CopyOnWriteArrayList<>();

  /** Hears the watched tickers and tests the alerts of their instruments. */
  private static final PropertyChangeListener tickerListener = AlertDirectory::tickerChanged;

  public static List<Alert> getAll() { return new ArrayList<>(alerts); }

  /** The history records, oldest first; clearing this list clears the history. */
  public static List<AlertHistory> getHistory() { return history; }

  /** Adds the alert when it is new, else tells the listeners that it changed. */
  public static void update(Alert alert)
  {
    if (alert == null) return;
    if (!alerts.contains(alert))
    {
      alerts.add(alert);
      // The current value sets the side the alert watches from, so it fires only when a later
      // value crosses the target.
      alert.updateLastValue();
      watch(alert.getInstrument());
      for (AlertListener l : listeners) l.alertAdded(alert);
    }
    else
    {
      // An edited alert may have a new instrument, so that ticker is watched too; lastValue is
      // left as it was.
      watch(alert.getInstrument());
      for (AlertListener l : listeners) l.alertChanged(alert);
    }
    // History listeners hear a null record for adds, edits and removals; only fire passes a
    // record.
    for (AlertDirectoryListener l : historyListeners) l.onAlertChanged(alert, null);
  }

  public static void remove(Alert alert)
  {
    if (alert == null || !alerts.remove(alert)) return;
    for (AlertListener l : listeners) l.alertRemoved(alert);
    for (AlertDirectoryListener l : historyListeners) l.onAlertChanged(alert, null);
  }

  private static void watch(MWInstrument inst)
  {
    if (inst == null) return;
    LiveTicker t = LiveTicker.get(inst);
    // contains uses equals, so a ticker already watched doesn't get the listener a second time.
    if (watched.contains(t)) return;
    watched.add(t);
    t.addPropertyChangeListener(tickerListener);
  }

  private static void tickerChanged(PropertyChangeEvent e)
  {
    if (!(e.getSource() instanceof LiveTicker)) return;
    MWInstrument inst = ((LiveTicker)e.getSource()).getInstrument();
    for (Alert a : alerts)
    {
      // Instruments compare by identity, so an alert holding a different MWInstrument object isn't
      // tested by this ticker.
      if (a.getInstrument() != inst) continue;
      Double v = a.currentValue();
      if (v != null && a.test(v)) fire(a, v);
    }
  }

  /** The alert fired at the value: it leaves the active list and its record joins the history. */
  private static void fire(Alert alert, double value)
  {
    // Removed before execute, so the alert is already off the active list when listeners hear of
    // it. The loop in tickerChanged walks a snapshot and goes on unaffected.
    alerts.remove(alert);
    alert.execute();
    AlertHistory h = new AlertHistory(alert, AppServices.getCurrentTime(), value);
    history.add(h);
    // Sent as the Alerts preferences say; EmailSender sends nothing while e-mail is not set up.
    if (AppConfig.getAlertSettings().isSendEmail() && !alert.isReplay()) {
      MWInstrument inst = alert.getInstrument();
      // Without an instrument the symbol is empty and the value prints as a plain double.
      String symbol = inst == null ? "" : inst.getSymbolDisplay(), price = inst == null ? String.valueOf(value) : inst.formatPrice((float)value);
      String body = LogMessages.get("EMAIL_ALERT_BODY", CommonUtil.formatTime(AppServices.getCurrentTime()), alert.getName(), symbol, price);
      // The send is handed to AsyncRunner rather than made inside the ticker listener.
      AsyncRunner.execute(() -> EmailSender.send(AppConfig.getSmtpTo(), LogMessages.get("EMAIL_ALERT_SUBJECT") + " " + alert.getName(), body));
    }
    for (AlertListener l : listeners) l.alertTriggered(alert, h);
    for (AlertDirectoryListener l : historyListeners)
    {
      l.onAlertChanged(alert, h);
      l.onHistoryChanged();
    }
  }

  public static void addListener(AlertListener l) { if (!listeners.contains(l)) listeners.add(l); }
  public static void removeListener(AlertListener l) { listeners.remove(l); }
  public static void addListener(AlertDirectoryListener l) { if (!historyListeners.contains(l)) historyListeners.add(l); }
  public static void removeListener(AlertDirectoryListener l) { historyListeners.remove(l); }
}
