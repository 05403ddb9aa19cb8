/*
 * Adapts CommonUtil.format to a JavaFX StringConverter, so report controls can show numbers with a
 * pattern string fixed at construction. toString casts its argument to Number and formats its
 * double value, and fromString hands the text to parseNumber.
 */
package app.strategy.report;

import com.melsanex.common.CommonUtil;

import javafx.util.StringConverter;

class DoubleFormatConverter extends StringConverter
    {
      DoubleFormatConverter(String format)
      {
        super();
        this.pattern = format;
      }

      public String formatNumber(Number value)
      {
        return CommonUtil.format( value.doubleValue(), pattern );
      }

      public Number parseNumber(String text)
      {
        return null;
      }

      @Override
      public String toString(Object value)
      {
        return formatNumber( (Number)value );
      }

      @Override
      public Object fromString(String text)
      {
        return parseNumber( text );
      }

      final String pattern;

    }
