/*
 * Adapts CommonUtil.formatDecimal to a JavaFX StringConverter, with the count of decimal places
 * fixed at construction. toString casts its argument to Number and formats its double value, and
 * fromString hands the text to parseNumber.
 */
package app.strategy.report;

import com.melsanex.common.CommonUtil;

import javafx.util.StringConverter;

class IntegerFormatConverter extends StringConverter
    {
      IntegerFormatConverter( int decp )
      {
        super();
        this.decp = decp;
      }

      public String formatNumber( Number value )
      {
        return CommonUtil.formatDecimal( value.doubleValue(), decp );
      }

      public Number parseNumber( String text )
      {
        return null;
      }

      @Override
      public String toString( Object value )
      {
        // A value that is not a Number fails here with a ClassCastException.
        return formatNumber( (Number)value );
      }

      @Override
      public Object fromString( String text )
      {
        return parseNumber( text );
      }

      final int decp;

    }
