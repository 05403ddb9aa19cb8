/*
 * Draws one cell of a tree table, with separate paths for leaf rows and group rows. Each leaf row
 * is drawn by a TextRenderer graphic, coloured from the theme, the row's selection and an optional
 * RowFormat. Each group row shows its name in the first column through a label that may spill
 * across the row. updateIndex registers the cell as a bypass listener on the BaseProperty for its
 * row, so updated() can redraw it through updateItem. destroy() undoes that registration and the
 * row-selection listeners.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.Destroyable;
import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import java.awt.Color;

import javax.swing.SwingConstants;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableRow;
import javafx.scene.image.ImageView;

public class BaseTreeCell extends TreeTableCell implements Destroyable, BaseProperty.ByPassListener {
  /**
   * Sits inside a Group, which sizes its children to their preferred size rather than to the cell,
   * so a long group name is not cut at the column width.
   */
  private Label overflowLabel=new Label();
  private Group overflowGroup=new Group(overflowLabel);

  protected TableColumnInfo info;
  protected TextRenderer renderer;
  protected RowFormatSource formatSrc;
  private BaseProperty propertyBean;

  /**
   * Attached only in light theme; gives white text on a selected row and black text otherwise.
   */
  private ChangeListener selectedListener=(observable, oldValue, newValue) -> {
    if(((Boolean)newValue)) renderer.setTextWhite();
    else renderer.setTextBlack();
  };

  /**
   * Cells are reused across rows, so the selection listener moves from the old row to the new one
   * and only the current row drives the text colour.
   */
  private ChangeListener rowListener=(observable, oldValue, newValue) -> {
    if(oldValue!=null) ((TreeTableRow)oldValue).selectedProperty().removeListener(selectedListener);
    if(newValue!=null) ((TreeTableRow)newValue).selectedProperty().addListener(selectedListener);
  };

  public BaseTreeCell(TableColumnInfo col, RowFormatSource formatSrc) {
    this.info=col;
    renderer=createRenderer();    
    this.formatSrc=formatSrc;

    // Keeps an assigned clip only on leaf rows so group names can overflow; clearing it fires this
    // listener again with null, which the null check ignores.
    clipProperty().addListener((ChangeListener)(observable, oldValue, newValue) -> {
      if(newValue!=null) setClip(isLeaf() ? (Node)newValue : null);
    });

    // Maps Swing constants to vertically centred FX positions; any other value leaves the
    // renderer's own alignment.
    switch(col.getAlign()) {
      case SwingConstants.CENTER: renderer.setAlignment(Pos.CENTER); break;
      case SwingConstants.LEFT: renderer.setAlignment(Pos.CENTER_LEFT); break;
      case SwingConstants.RIGHT: renderer.setAlignment(Pos.CENTER_RIGHT); break;
    }
    setGraphic(renderer);
    // The cell's own text is never drawn; everything visible comes from the renderer or the
    // overflow group.
    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    renderer.setFont(getFont());
    fontProperty().addListener((ChangeListener)(observable, oldValue, newValue) -> renderer.setFont(getFont()));
    // In dark theme text is always white (see isDark), so selection is not tracked.
    if(!UIUtil.darkTheme) tableRowProperty().addListener(rowListener);
  }

  @Override
  public void destroy() {
    // Drops the bean's reference to this cell and detaches both listeners from the row it is
    // currently on.
    if(propertyBean!=null) propertyBean.removeByPassListener(this);
    propertyBean=null;
    ReadOnlyObjectProperty prop=tableRowProperty();
    if(prop!=null) {
      prop.removeListener(rowListener);
      if(prop.get()!=null) ((TreeTableRow)prop.get()).selectedProperty().removeListener(selectedListener);
    }
  }

  boolean isLeaf() {
    TreeItem item=getTableRow().getTreeItem();
    // A row with no tree item counts as a leaf, so its clip is kept.
    return item==null || item.isLeaf();
  }

  /**
   * Rebinds the bypass listener to the bean this column exposes at the new index; the same bean
   * returns early so it is not registered twice, and a negative index releases the bean.
   */
  public void updateIndex(int index) {
    super.updateIndex(index);
    if(index>=0) {
      BaseProperty bean=(BaseProperty)getTableColumn().getCellObservableValue(index);
      if(bean==propertyBean) return;
      if(propertyBean!=null) propertyBean.removeByPassListener(this);
      if(bean!=null) bean.addByPassListener(this);
      propertyBean=bean;
    } else if(propertyBean!=null) {
      propertyBean.removeByPassListener(this);
      propertyBean=null;
    }
  }

  /**
   * Dark theme always counts as dark; in light theme only a selected row does, and a cell without
   * a row does not.
   */
  protected boolean isDark() { return UIUtil.darkTheme ? true : (getTableRow()==null ? false : getTableRow().isSelected()); }

  /**
   * Bypass callback from the bound bean; a null value is drawn as an empty cell.
   */
  @Override public void updated(Object item) { updateItem(item, item==null); }

  protected void updateItem(Object item, boolean empty) {
    super.updateItem(item, empty);
    TreeTableRow row=getTableRow();
    TreeItem ti=row.getTreeItem();

    // Reset on every update because a previous group row may have swapped the graphic for the
    // overflow group or null.
    setGraphic(renderer);
    setBackground(null);
    if(empty || ti==null) {
      row.setStyle(null);
      renderer.clear();
    } else {
      Object value=ti.getValue();
      if(ti.isLeaf()) {
        // Text colour is set in order: theme or selection first, then the format's foreground,
        // else a contrast colour for the format's background, e.g. a format with only a background
        // gets its contrast colour.
        RowFormat formatRow=formatSrc==null ? null : formatSrc.getFormat(row);

        if(isDark()) renderer.setTextWhite();
        else renderer.setTextBlack();
        renderer.setBGColor(null);
        // A row format overrides the default text color
        if(formatRow!=null)  {
          row.setStyle(formatRow.getStyle());
          if(formatRow.getForeground()!=null) renderer.setTextColor(formatRow.getForeground());
          else if(formatRow.getBackground()!=null) renderer.setTextColor(CommonUtil.getContrastColor(formatRow.getBackground()));
        } else row.setStyle(null);

        // value is the row's bean and item this column's value; if either is null the cell is
        // blanked.
        if(value==null || item==null) renderer.clear();
        else formatLeaf(value, item);
      } else updateGroup(value);
    }
  }

  protected void formatLeaf(Object value, Object item) {
    PropertyHolder bean=(PropertyHolder)value;
    // Text comes from BaseCell.format using the column info, the bean and the cell value;
    // postUpdate follows once the text is set.
    renderer.setText(BaseCell.format(info, bean, item));
    renderer.postUpdate();
  }

  protected void updateGroup(Object value) {
    // Position of this column in the tree table; only the first column draws the group label.
    int index=getTreeTableView().getColumns().indexOf(getTableColumn());
    TreeTableRow row=getTableRow();

    if(value instanceof GroupInfo) {
      GroupInfo gi=(GroupInfo)value;
      if(!gi.isDefaultColors()) {
        Color color=gi.getBackground();
        // AWT colour components 0 to 255 go straight into CSS, e.g. (255,128,0) gives
        // rgb(255,128,0).
        row.setStyle("-fx-background-color: rgb("+color.getRed()+","+color.getGreen()+","+color.getBlue()+");");
      } else row.setStyle(null);
      // The group name is only drawn in the first column and may overflow into the others
      if(index==0) {
        setClip(null);
        overflowLabel.setText(gi.getName());
        overflowLabel.setStyle("-fx-padding: 0 0 0 20;");
        if(gi.getLink()!=null) overflowLabel.setGraphic(new ImageView(gi.getLink().getFXIcon()));
        else overflowLabel.setGraphic(null);
        if(!gi.isDefaultColors()) UIUtil.setTextColor(overflowLabel, gi.getForeground());
        else overflowLabel.setTextFill(javafx.scene.paint.Color.WHITE);
        setGraphic(overflowGroup);
      } else setGraphic(null);
    } else {
      // A non-leaf value that is not a GroupInfo gets a blank cell and no row style.
      row.setStyle(null);
      setGraphic(null);
    }
  }

  public String getProperty() { return info.getProperty(); }

  /**
   * Factory hook called once from the constructor, before formatSrc is assigned; subclasses return
   * their own renderer.
   */
  protected TextRenderer createRenderer() { return new TextRenderer(); }
}
