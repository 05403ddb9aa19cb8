package app.bean;

import com.melsanex.common.CommonUtil;

/**
 * A group of properties and a set of convenience methods to get and set them.
 *
 */
public interface PropertyHolder {
    /**
     * Returns the key of this holder.
     *
     * @return The string form of this holder by default
     */
    default String getKey() {
        // Follows toString, so overriding toString changes the key.
        return toString();
    }

    /**
     * Sets the property value
     *
     * @param key   Property key
     * @param value Property value
     * @return true if the property was set, false if setting it failed
     */
    default public boolean setProperty(String key, Object value) {
        // Writes without comparing to the current value, and turns any exception into false.
        try {
            CommonUtil.setProperty(this, key, value);
            return true;
        } catch (Exception e)  {
            return false;
        }
    }

    /**
     * Gets a property value
     *
     * @param key Property key
     * @return Value of the property
     */
    default public Object getProperty(String key) {
        // Any exception reads as null, so a missing property and a null value look the same.
        try {
            return CommonUtil.getProperty(this, key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tests if this holder contains the specified property
     *
     * @param key Property key
     * @return True if the property exists, false otherwise
     */
    default public boolean hasProperty(String key) {
        try {
            return CommonUtil.hasProperty(this, key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Formatted string for the value of this property
     *
     * @return The value of the property formatted as a string
     */
    default public String format(String key) {
        // Same result as getString by default.
        return CommonUtil.asString(getProperty(key));
    }

    /**
     * Formats a float.
     *
     * @return The converted value
     */
    default public String format(float d) {
        return CommonUtil.formatDouble(d);
    }

    /**
     * Formats a price.
     *
     * @return The converted value
     */
    default public String formatPrice(float d) {
        // Formats exactly like format(float); there is no price-specific rule here.
        return CommonUtil.formatDouble(d);
    }

    /**
     * Formats a double.
     *
     * @return The converted value
     */
    default public String format(double d) {
        return CommonUtil.formatDouble(d);
    }

    /**
     * Returns a formatted property value as a String.
     *
     * @return A formatted property value as a String
     */
    default public String getString(String key) {
        return CommonUtil.asString(getProperty(key));
    }

    /**
     * Return the double version of the property
     *
     * @return the double version of the property
     */
    default public Double getDouble(String key) {
        // A null property returns null rather than a converted default; getFloat, getLong and
        // getInteger follow the same rule.
        Object o = getProperty(key);
        if (o == null) {
            return null;
        }
        return CommonUtil.toDouble(o);
    }

    /**
     * Return the float version of the property
     *
     * @return the float version of the property
     */
    default public Float getFloat(String key) {
        Object o = getProperty(key);
        if (o == null) {
            return null;
        }
        return CommonUtil.toFloat(o);
    }

    /**
     * Return the long version of the property
     *
     * @return the long version of the property
     */
    default public Long getLong(String key) {
        Object o = getProperty(key);
        if (o == null) {
            return null;
        }
        return CommonUtil.toLong(o);
    }

    /**
     * Return the boolean version of the property
     *
     * @return the boolean version of the property
     */
    default public boolean getBoolean(String key) {
        // Unlike the numeric getters, null is passed straight to toBoolean; BasePropertyBean
        // overrides this to return false.
        return CommonUtil.toBoolean(getProperty(key));
    }

    /**
     * Return the integer version of the property
     *
     * @return the integer version of the property
     */
    default public Integer getInteger(String key) {
        Object o = getProperty(key);
        if (o == null) {
            return null;
        }
        return CommonUtil.toInt(o);
    }
}
