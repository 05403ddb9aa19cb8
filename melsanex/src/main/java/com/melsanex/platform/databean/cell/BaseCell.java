/*
 * Table cell that draws its value through a TextRenderer set as its only graphic. In updateIndex
 * each cell registers with the BaseProperty of its current row, so a property change reaches
 * updated and then updateItem without waiting for the table to refresh. updateItem resets the text
 * colour from the theme and the row selection and applies any RowFormat from the RowFormatSource.
 * It then hands non-empty values to format, which subclasses override, using stripe and the colour
 * helpers. destroy detaches the cell from its property and from the row-selection listeners.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.Destroyable;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import java.awt.FontMetrics;

import javax.swing.SwingConstants;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.paint.Color;

public class BaseCell extends TableCell implements Destroyable, BaseProperty.ByPassListener
{
	/**
	 * Factor passed to UIUtil.darken for the darker of the two alternating row stripes.
	 */
	public static final double STRIPE_FACTOR = 0.85;

	public BaseCell( TableColumnInfo info, RowFormatSource formatSrc)
	{
		this.info = info;
		// createRenderer is called from this constructor, so a subclass override runs before that
		// subclass's own fields are set and before formatSrc is assigned here.
		renderer = createRenderer();
    this.formatSrc = formatSrc;
		// Only LEFT, CENTER and RIGHT from SwingConstants set an alignment; any other value keeps
		// the renderer's default.
		switch( info.getAlign())
		{
			case SwingConstants.LEFT: renderer.setAlignment( Pos.CENTER_LEFT); break;
			case SwingConstants.CENTER: renderer.setAlignment( Pos.CENTER); break;
			case SwingConstants.RIGHT: renderer.setAlignment( Pos.CENTER_RIGHT); break;
		}
		renderer.setFont( getFont());
		// A font change is copied to the renderer and drops the cached FontMetrics, so getFM
		// measures with the new font.
		fontProperty().addListener( (observable, oldValue, newValue) -> {
		  renderer.setFont( getFont());
		  fm = null;
		});
    // GRAPHIC_ONLY hides the cell's own text, so only the renderer is visible.
    setContentDisplay( ContentDisplay.GRAPHIC_ONLY);
		setGraphic( renderer);
		// In the dark theme isDark is always true and text stays white whether or not the row is
		// selected, so selection tracking is only hooked up in the light theme.
		if (!UIUtil.darkTheme) tableRowProperty().addListener( rowListener);
	}

	/**
	 * A fixed text colour tc overrides the theme and selection colours in updateItem and stops
	 * selectedListener from changing the text.
	 */
	public BaseCell( TableColumnInfo info, Color bg1, Color bg2, Color tc, RowFormatSource formatSrc)
	{
	  this( info, formatSrc);
	  bgColor1 = bg1;
	  bgColor2 = bg2;
	  textColor = tc;
	}

	@Override
	public void destroy()
	{
		if (propertyBean != null) propertyBean.removeByPassListener( this);
		propertyBean = null;
		ReadOnlyObjectProperty rop = tableRowProperty();
		if (rop != null)
		{
			rop.removeListener( rowListener);
			if (rop.get() != null)
			{
				TableRow tr = (TableRow)rop.get();
				tr.selectedProperty().removeListener( selectedListener);
			}
		}
	}

  protected boolean isDark()
  {
    // Selected rows count as dark, so their text is drawn white just as in the dark theme.
    return UIUtil.darkTheme || getTableRow().isSelected();
  }

	@Override
	public void updateIndex( int index)
	{
		super.updateIndex( index);
		// A negative index means the cell holds no row; the cell then stops listening to its
		// previous property.
		if (index >= 0)
		{
			BaseProperty val = (BaseProperty)getTableColumn().getCellObservableValue( index);
			// The same property as before is already registered, so nothing needs to change.
			if (val == propertyBean) return;
			if (propertyBean != null) propertyBean.removeByPassListener( this);
			if (val != null) val.addByPassListener( this);
			propertyBean = val;
		}
		else if (propertyBean != null)
		{
			propertyBean.removeByPassListener( this);
			propertyBean = null;
		}
	}

	@Override
	public final void updated( Object newValue)
	{
		// A null value is passed as empty, which clears the renderer.
		updateItem( newValue, newValue == null);
	}

	@Override
	protected void updateItem( Object item, boolean empty)
	{
		super.updateItem( item, empty);
		// Colours are set in a fixed order so that later steps win: the theme or selection
		// default, then the fixed textColor, then the RowFormat foreground, or a contrast of its
		// background when no foreground is set.
		TableRow tr = getTableRow();
		if (tr == null)
		{
			renderer.clear();
			return;
		}
	    RowFormat format = formatSrc == null ? null : formatSrc.getFormat( tr);
		if (isDark())
			renderer.setTextWhite();
		else
		renderer.setTextBlack();
		renderer.setBGColor( null);
		if (textColor != null) renderer.setTextColor( textColor);
		if (format != null)
		{
		  // The RowFormat style is set on the whole row and cleared when the source gives no
		  // format, since JavaFX reuses rows for other items.
		  tr.setStyle( format.getStyle());
			if (format.getForeground() != null)
			{
				renderer.setTextColor( format.getForeground());
			}
			else if (format.getBackground() != null)
			{
				renderer.setTextColor( CommonUtil.getContrastColor( format.getBackground()));
			}
		}
		else
		{
		  tr.setStyle( null);
		}
		if (item != null && !empty)
		{
			PropertyHolder bean = (PropertyHolder)tr.getItem();
			if (bean == null)
			{
				renderer.clear();
				return;
			}
			// A failure in a subclass's format is printed rather than passed on to the table, and
			// the renderer keeps the colours set above.
			try
			{
				format( bean, item);
			}
			catch( Exception e)
			{
        e.printStackTrace();
			}
		}
		else
		{
			renderer.clear();
		}
	}

	/**
	 * Default rendering: the text comes from the static format below, then the renderer is asked
	 * to post its update.
	 */
	protected void format( PropertyHolder bean, Object value)
	{
		String txt = format( info, bean, value);
		renderer.setText( txt);
		renderer.postUpdate();
	}

	/**
	 * The text of a value: a column of type Long holds a time in milliseconds, shown as date and
	 * time in the program's time zone (none when 0); other values as the bean formats them.
	 */
	static String format( TableColumnInfo info, PropertyHolder bean, Object value)
	{
		if (info.getType() != Long.class || !(value instanceof Number)) return bean.format( info.getProperty());
		long time = ((Number)value).longValue();
		return time == 0 ? "" : TimeFormatter.formatTime( time, AppConfig.getTimeZone());
	}

	public String getProperty()
	{
		return info.getProperty();
	}

  protected TextRenderer createRenderer()
  {
    return new TextRenderer();
  }

  /**
   * Row stripes: in the light theme, even row indexes keep c and odd ones are darkened by
   * STRIPE_FACTOR, and the dark theme reverses this. For example, row 5 in the light theme gets
   * UIUtil.darken(c, 0.85). A source with striping turned off gets the colour back only converted.
   */
  protected Color stripe( java.awt.Color c)
  {
    if (c == null) return null;
    if (formatSrc != null && !formatSrc.isStripe()) return UIUtil.toFxColor( c);
    if (UIUtil.darkTheme)
      return UIUtil.toFxColor( getTableRow().getIndex() % 2 == 0 ? UIUtil.darken( c, STRIPE_FACTOR) : c);
    return UIUtil.toFxColor( getTableRow().getIndex() % 2 == 0 ? c : UIUtil.darken( c, STRIPE_FACTOR));
  }

  /**
   * Same striping rules as the java.awt overload, applied to JavaFX colours without conversion.
   */
  protected Color stripe( Color c)
  {
    if (formatSrc != null && !formatSrc.isStripe()) return c;
    if (c == null) return null;
    if (UIUtil.darkTheme)
      return getTableRow().getIndex() % 2 == 0 ? UIUtil.darken( c, STRIPE_FACTOR) : c;
    return getTableRow().getIndex() % 2 == 0 ? c : UIUtil.darken( c, STRIPE_FACTOR);
  }

	public static Color getTextColor( Color c)
	{
		// With no background colour, the text follows the theme: white on dark, black on light.
		if (c == null) return UIUtil.darkTheme ? Color.WHITE : Color.BLACK;
		return CommonUtil.getContrastColor( c);
	}

	public static Color getPriceUpColor( boolean preSelect)
	{
		// The up colour is green or blue depending on AppConfig.isBSGreen, and preSelect picks the
		// lighter renderer colour.
		if (AppConfig.isBSGreen())
			return preSelect ? MeterArrowRenderer.LIGHTGREEN : Color.DARKGREEN;
		return preSelect ? MeterArrowRenderer.LIGHTBLUE : Color.DARKBLUE;
	}

	public static Color getPriceUpBgColor( boolean preSelect)
	{
		// Four darker steps turn the foreground up colour into its background shade.
		return getPriceUpColor( preSelect).darker().darker().darker().darker();
	}

	public static Color getPriceDownColor( boolean preSelect)
	{
		return preSelect ? MeterArrowRenderer.PINK : Color.DARKRED;
	}

	public static Color getPriceDownBgColor( boolean preSelect)
	{
		return getPriceDownColor( preSelect).darker().darker().darker().darker();
	}

  protected FontMetrics getFM()
  {
    // Cached until the font listener in the constructor clears it.
    if (fm != null) return fm;
    fm = UIUtil.getFontMetrics( getFont());
    return fm;
  }

  protected int computeWidth( String txt)
  {
    return getFM().stringWidth( txt);
  }

  protected Color textColor;
  protected Color bgColor1;
  protected Color bgColor2;
	protected TextRenderer renderer;
	protected TableColumnInfo info;
	protected RowFormatSource formatSrc;

	/**
	 * The BaseProperty of the current row with which this cell is registered as a bypass listener.
	 */
	private BaseProperty propertyBean;
	private FontMetrics fm;

  private ChangeListener<Boolean> selectedListener = (observable, oldValue, newValue) -> {
    // With a fixed text colour, selection does not change the text.
    if (textColor != null) return;
    if (newValue) renderer.setTextWhite();
    else renderer.setTextBlack();
  };

	/**
	 * Moves selectedListener from the row the cell leaves to the row it joins, so only the current
	 * row's selection drives the text colour.
	 */
	private ChangeListener<TableRow<?>> rowListener = (ov, old, n) -> {
	  TableRow<?> tr = (TableRow<?>)old;
	  TableRow<?> ntr = (TableRow<?>)n;
	  if (tr != null) tr.selectedProperty().removeListener( selectedListener);
	  if (ntr != null) ntr.selectedProperty().addListener( selectedListener);
	};
}
