/*
 * Edits order fields in place inside a table row. startEdit runs the table, column and order
 * checks plus isCellEditable, then createEditor builds a combo box, quantity editor or price
 * spinner chosen by the column's property. commitEdit writes the value back to the order for that
 * same property. One editor field is shared by these methods and by delayed callbacks on other
 * threads; it is set when an edit starts and cleared on commit or cancel, so late callbacks find
 * it null. The "action" column draws an up/down marker from whether the order is a buy.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.service.AppServices;

import controls.QuantityEditor;

import java.util.Collection;
import java.util.List;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.input.KeyCode;

public class OrderTableCell extends BaseCell
{
  public OrderTableCell(TableColumnInfo info, RowFormatSource formatSrc)
  {
    super(info, formatSrc);
  }

  @Override
  public void destroy()
  {
    super.destroy();
    editor = null;
  }

  @Override
  protected TextRenderer createRenderer()
  {
    if (CommonUtil.isEqual(getProperty(), "action"))
      return new UpDownCellRenderer();
    return super.createRenderer();
  }

  @Override
  public void startEdit()
  {
    // Editing proceeds only if the cell, its table and its column are all editable, the row holds
    // an order that is modifiable, order editing is enabled through DataFeatures, and the property
    // rule in isCellEditable passes.
    if (!isEditable() || !getTableView().isEditable() || !getTableColumn().isEditable())
      return;

    MWOrder order = (MWOrder)getTableRow().getItem();
    if (order == null)
      return;
    if (!order.isModifiable() || !DataFeatures.isOrderEditingEnabled())
      return;
    if (!isCellEditable(order))
      return;

    super.startEdit();
    // super.startEdit can leave the cell out of editing mode, and then no editor is built.
    if (!isEditing()) return;

    editor = createEditor(order);
    // A null editor leaves the current text and graphic as they are.
    if (editor == null) return;
    setText(null);
    setGraphic(editor);
    editor.requestFocus();
    // Opening the popup or focusing the quantity field waits 50 ms and then runs on the FX thread,
    // so the node is already in the scene. The getParent check skips the popup if the combo is no
    // longer shown by then.
    if (editor instanceof ComboBox)
      AsyncRunner.schedule(() -> Platform.runLater(() -> { if (editor != null && editor.getParent() != null) ((ComboBox)editor).show(); }), 50);
    else if (editor instanceof QuantityEditor)
      AsyncRunner.schedule(() -> Platform.runLater(() -> { if (editor instanceof QuantityEditor) ((QuantityEditor)editor).focus(); }), 50);
  }

  @Override
  public void cancelEdit()
  {
    super.cancelEdit();
    // The renderer comes back only if super actually ended the edit.
    if (!isEditing())
    {
      setGraphic(renderer);
      // Clearing the editor makes later callbacks from the cancelled editor return at the null check.
      editor = null;
    }
  }

  @Override
  public void commitEdit(Object newValue)
  {
    // Commits that arrive after a cancel or an earlier commit are ignored, because both clear
    // editor. This stops a focus-loss listener firing after Enter has already committed.
    if (editor == null) return;

    MWOrder order = (MWOrder)getTableRow().getItem();
    if (order == null) return;

    // Each order field below is read from the editor node, not from newValue.
    super.commitEdit(newValue);
    setGraphic(renderer);

    if (info.hasProperty("accountID"))
      OrderUtil.setAccountIdRecursive(order, ((ComboBox<Account>)editor).getSelectionModel().getSelectedItem().getAccountID());
    else if (info.hasProperty("adjustedExpires"))
    {
      Object val = ((ComboBox<Object>)editor).getSelectionModel().getSelectedItem();
      if (val != null)
        order.setAdjustedExpires(val);
    }
    else if (info.hasProperty("action"))
    {
      Object val = ((ComboBox<Enums.OrderAction>)editor).getSelectionModel().getSelectedItem();
      if (val != null)
        order.setAction((Enums.OrderAction)val);
    }
    else if (info.hasProperty("adjustedQuantity"))
      order.setAdjustedQuantity(((QuantityEditor)editor).getValue());
    else if (info.hasProperty("adjustedLimitPrice"))
    {
      // The limit price is written only for limit or trigger-limit orders, the same test
      // createEditor uses; other order types are left unchanged.
      if (order.isTriggerLimit() || order.isLimit())
      {
        order.setAdjustedLimitPrice(CommonUtil.toFloat(((Spinner)editor).getValue()));
      }
    }
    else if (info.hasProperty("adjustedAuxPrice"))
    {
      if (order.isTrigger() || order.isTriggerLimit() || order.isTrail())
      {
        order.setAdjustedAuxPrice(CommonUtil.toFloat(((Spinner)editor).getValue()));
      }
    }
    else if (info.hasProperty("orderPrice"))
    {
      order.setOrderPrice(CommonUtil.toFloat(((Spinner)editor).getValue()));
    }
    else if (info.hasProperty("stopTrailOrderPrice"))
    {
      MWOrder o = order.getStopTrailOrder();
      if (o == null) return;
      o.setAdjustedAuxPrice(CommonUtil.toFloat(((Spinner)editor).getValue()));
    }
    else if (info.hasProperty("limitOrderPrice"))
    {
      MWOrder o = order.getLimitOrder();
      if (o == null) return;
      o.setAdjustedLimitPrice(CommonUtil.toFloat(((Spinner)editor).getValue()));
    }

    // Clearing editor makes later commits from this editor's key or focus handlers return at the
    // first check. updateItem then shows the renderer.
    editor = null;
    updateItem(newValue, false);
  }

  @Override
  protected void updateItem(Object item, boolean empty)
  {
    super.updateItem(item, empty);
    // Empty rows show nothing. While an edit is in progress the editor stays as the graphic, so a
    // refresh during editing does not replace it.
    if (isEmpty())
    {
      setText(null);
      setGraphic(null);
    } else if (isEditing() && editor != null)
    {
      setGraphic(editor);
    } else
    {
      setGraphic(renderer);
    }
  }

  @Override
  protected void format(PropertyHolder ph, Object value)
  {
    super.format(ph, value);
    if (CommonUtil.isEqual(getProperty(), "action"))
    {
      // The cast holds because createRenderer returns an UpDownCellRenderer for this property. A
      // buy order gives direction true, any other order false, and a missing row null.
      UpDownCellRenderer r = (UpDownCellRenderer)renderer;
      MWOrder order = (MWOrder)ph;
      if (order == null)
        r.setDirection(null);
      else
        r.setDirection(order.isBuy());
      r.postUpdate();
    }
  }

  Node createEditor(MWOrder order)
  {
    MWInstrument inst = order.getAcctInstrument();
    Ticker ticker = order.getTicker();
    // Properties are tested in the same order as in isCellEditable and commitEdit, and the first
    // match wins. The account combo needs more than one account and a non-replay order; otherwise
    // this column matches no other branch and gets no editor.
    if (info.hasProperty("accountID") && AppServices.getAccounts().size() > 1 && !order.isReplay())
    {
      if (!order.isNew()) return null;
      return combo(AppServices.getAccounts(), order.getAccount());
    }
    else if (info.hasProperty("adjustedExpires"))
    {
      // When the account allows both, expiry dates are offered in preference to time-in-force
      // values.
      if (AppServices.canAdjustExpiry(order.getAccount()))
      {
        List vals = TimeFormatter.getExpiryOptions(order.getAdjustedExpiryDate(), order.getAccount(), inst);
        return combo(vals,  order.getAdjustedExpiryDate());
      }
      else if (AppServices.canAdjustTif(order.getAccount()))
      {
        List vals = CommonUtil.toList(AppServices.getAllowedTifs(order.getAccount(), inst, order.getType()));
        // CommonUtil.toList gives the list these removals work on, so GTD and GTD_PLUS are never
        // offered in this combo.
        vals.remove(Enums.TIF.GTD);
        vals.remove(Enums.TIF.GTD_PLUS);
        return combo(vals, order.getAdjustedTif());
      }
    }
    else if (info.hasProperty("action"))
    {
      if (!order.isNew()) return null;
      return combo(Enums.OrderAction.OPTIONS, order.getAction());
    }
    else if (info.hasProperty("type") && typeEnabled)
    {
      if (!order.isNew()) return null;
      ComboBox<Enums.OrderType> combo = combo(AppServices.getAllowedOrderTypes(order.getAccount(), order.getInstrument()), order.getType());
      // This handler replaces the one combo() installs, so picking a type does not commit. It
      // reprices the order for the new type, sets the type and notifies OrderDirectory, and the
      // edit stays open until focus loss cancels it.
      combo.setOnAction(ae ->
      {
        // The editor field holds this combo once startEdit has stored it.
        final Enums.OrderType nt = ((ComboBox<Enums.OrderType>)editor).getSelectionModel().getSelectedItem();
        order.setPrices(nt);
        order.setType(nt);
        OrderDirectory.orderModified(order.getOrderId());
      });
      return combo;
    }
    else if (info.hasProperty("adjustedQuantity"))
    {
        // The local editor shadows the field of the same name.
        QuantityEditor editor = new QuantityEditor(inst);
        editor.setValue(order.getAdjustedQuantity());
        editor.getEditor().setOnKeyReleased((e) -> {
          if (e.getCode() == KeyCode.ESCAPE)
          {
            cancelEdit();
            e.consume();
          }
        });
      // Each value change commits at once. Later changes are ignored because commitEdit clears the
      // field.
      editor.valueProperty().addListener((ov,o,n) -> commitEdit(editor.getValue()));
      // The focus listener is attached after 100 ms so the focus changes while the editor opens do
      // not commit. After that, losing focus commits the current value.
      AsyncRunner.schedule(() -> editor.editorFocusedProperty().addListener((ov, o, n) -> { if (!editor.isEditorFocused()) commitEdit(editor.getValue()); }), 100);
      return editor;
    }
    else if (info.hasProperty("adjustedLimitPrice"))
    {
      if (order.isTriggerLimit() || order.isLimit())
      {
        if (order.isAdjustedUsePips())
          return pipsEditor(order.getAdjustedLimitPrice());
        else
          return priceSpinner(order.getAdjustedLimitPrice(), ticker);
      }
    }
    else if (info.hasProperty("adjustedAuxPrice"))
    {
      if (order.isTrigger() || order.isTriggerLimit() || order.isTrail())
      {
        if (order.isAdjustedUsePips())
          return pipsEditor(order.getAdjustedAuxPrice());
        else
          return priceSpinner(order.getAdjustedAuxPrice(), ticker);
      }
    }
    else if (info.hasProperty("orderPrice"))
    {
      if (order.isMarket()) return null;
      if (order.isAdjustedUsePips())
        return pipsEditor(order.getOrderPrice());
      else
        return priceSpinner(order.getOrderPrice(), ticker);
    }
    else if (info.hasProperty("stopTrailOrderPrice"))
    {
      MWOrder o = order.getStopTrailOrder();
      if (o == null) return null;
      if (o.isAdjustedUsePips())
        return pipsEditor(o.getAdjustedAuxPrice());
      else
        return priceSpinner(o.getAdjustedAuxPrice(), o.getTicker());
    }
    else if (info.hasProperty("limitOrderPrice"))
    {
      MWOrder o = order.getLimitOrder();
      if (o == null) return null;
      if (o.isAdjustedUsePips())
        return pipsEditor(o.getAdjustedLimitPrice());
      else
        return priceSpinner(o.getAdjustedLimitPrice(), o.getTicker());
    }
    return null;
  }

  private Spinner pipsEditor(double pips)
  {
    // The value is rounded to one decimal and clamped to ±9999. The range covers only the sign
    // side of the start value. For example, 12.34 becomes 12.3 with range 0..9999, -3 gets range
    // -9999..0, and 0 gets 0..9999. The step is 0.1.
    pips = CommonUtil.round(pips, 1);
    if (pips > 9999) pips = 9999;
    if (pips < -9999) pips = -9999;
    Spinner<Double> spinner = new Spinner<Double>(pips >= 0 ? 0 : -9999, pips >= 0 ? 9999 : 0, pips, 0.1);
    spinner.getEditor().setAlignment(Pos.CENTER_RIGHT);
    // Escape cancels; Enter or Tab commits the spinner value. As with the price spinner, focus
    // loss commits after a 100 ms delay.
    spinner.setOnKeyReleased((e) -> {
      if (e.getCode() == KeyCode.ESCAPE)
      {
        cancelEdit();
        e.consume();
      }
      else if (e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.TAB)
      {
        commitEdit(spinner.getValue());
        e.consume();
      }
    });
    AsyncRunner.schedule(() -> spinner.focusedProperty().addListener((ov, o, n) -> { if (!spinner.isFocused()) commitEdit(spinner.getValue()); }), 100);
    return spinner;
  }

  protected Spinner priceSpinner(float val, Ticker ticker)
  {
    // The step is the ticker's tick size. The upper bound is 999999 unless the tick is at most
    // 0.0001, in which case it is 9999; for example, a tick of 0.00005 with a value of 12000
    // starts at 9999. The value is rounded to eight decimals.
    double incr = ticker.getTickSize();
    double sval = CommonUtil.round(val, 8);
    double max = 999999.0;
    if (incr <= 0.0001) max = 9999.0;
    if (val > max) sval = max;

    Spinner spinner = new Spinner(0.0, max, 0.0, incr);
    spinner.getEditor().setAlignment(Pos.CENTER_RIGHT);
    ChartLinkHandler.bindToTicker(spinner, ticker);
    // The real start value is set only after binding to the ticker; the spinner is built at 0.0.
    spinner.getValueFactory().setValue(sval);
    spinner.setOnKeyReleased((e) -> {
      if (e.getCode() == KeyCode.ESCAPE)
      {
        cancelEdit();
        e.consume();
      }
      else if (e.getCode() == KeyCode.ENTER || e.getCode() == KeyCode.TAB)
      {
        commitEdit(spinner.getValue());
        e.consume();
      }
    });
    AsyncRunner.schedule(() -> spinner.focusedProperty().addListener((ov, o, n) -> { if (!spinner.isFocused()) commitEdit(spinner.getValue()); }), 100);
    return spinner;
  }

  /**
   * The current value is selected, or the first item when there is none. Choosing a non-null item
   * commits it.
   */
  protected ComboBox combo(Object[] items, Object currentValue)
  {
    ComboBox combo = new ComboBox();
    combo.getStyleClass().add("combo-box-compact");
    combo.getItems().setAll(items);
    if (currentValue != null)
      combo.getSelectionModel().select(currentValue);
    else
      combo.getSelectionModel().select(0);
    combo.setOnAction(ae -> {
      final Object nt = combo.getSelectionModel().getSelectedItem();
      if (nt == null) return;
      commitEdit(nt);
      ae.consume();
    });
    // cancel on loss of focus
    AsyncRunner.schedule(() -> combo.focusedProperty().addListener((ov,o,n) -> { if (!combo.isFocused()) cancelEdit(); }), 100);
    return combo;
  }

  protected ComboBox combo(Collection items, Object currentValue)
  {
    return combo(items.toArray(), currentValue);
  }

  public boolean isTypeEnabled() { return typeEnabled; }
  public void setTypeEnabled(boolean typeEnabled) { this.typeEnabled = typeEnabled; }

  /**
   * This mirrors the branches and conditions of createEditor, so startEdit begins only when an
   * editor can be built. The quantity column is editable for every order; any property not listed
   * is never editable.
   */
  boolean isCellEditable(MWOrder order)
  {
    if (info.hasProperty("accountID"))
      return AppServices.getAccounts().size() > 1 && !order.isReplay() && order.isNew();
    else if (info.hasProperty("adjustedExpires"))
    {
      // only enable if account supports TIF/Expiry adjustments
      return (AppServices.canAdjustExpiry(order.getAccount()) || AppServices.canAdjustTif(order.getAccount()));
    }
    else if (info.hasProperty("action"))
      return order.isNew();
    else if (info.hasProperty("type") && typeEnabled)
      return order.isNew();
    else if (info.hasProperty("adjustedQuantity"))
      return true;
    else if (info.hasProperty("adjustedLimitPrice"))
      return order.isTriggerLimit() || order.isLimit();
    else if (info.hasProperty("adjustedAuxPrice"))
      return order.isTrigger() || order.isTriggerLimit() || order.isTrail();
    else if (info.hasProperty("orderPrice"))
      return !order.isMarket();
    else if (info.hasProperty("stopTrailOrderPrice"))
      return order.getStopTrailOrder() != null;
    else if (info.hasProperty("limitOrderPrice"))
      return order.getLimitOrder() != null;
    return false;
  }

  /**
   * The node of the current edit, or null when no edit is active.
   */
  private Node editor;
  /**
   * When false, the type column cannot be edited.
   */
  private boolean typeEnabled = true;
}
