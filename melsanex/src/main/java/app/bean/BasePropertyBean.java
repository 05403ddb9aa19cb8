package app.bean;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.common.util.Destroyable;
import com.melsanex.common.util.ValueFormatter;

/**
 * Base property bean functionality
 *
 * @see PropertyBean
 */
public class BasePropertyBean implements PropertyHolder, Destroyable, ValueFormatter {

    /**
     * Sets the property value
     *
     * @param key   Property key
     * @param value Property value
     * @return false if the value was unchanged, true otherwise
     */
    @Override
    public boolean setProperty(String key, Object value) {
        // A property already equal to the new value, by CommonUtil.isEqual, is not written, and
        // the call returns false.
        try {
            // Check for change
            if (CommonUtil.isEqual(CommonUtil.getProperty(this, key), value)) {
                return false;
            }
            CommonUtil.setProperty(this, key, value);
        } catch (MWException e) {
            CommonUtil.logger.warning("BasePropertyBean::setProperty() " + e.getMessage());
        }
        return true;
    }

    /**
     * Gets a property value
     *
     * @param key Property key
     * @return Value of the property
     */
    @Override
    public Object getProperty(String key) {
        try {
            return CommonUtil.getProperty(this, key);
        } catch (MWException e) {
        }
        return null;
    }

    /**
     * Tests if this holder contains the specified property
     *
     * @param key Property key
     * @return True if the property exists, false otherwise
     */
    @Override
    public boolean hasProperty(String key) {
        try {
            return CommonUtil.hasProperty(this, key);
        } catch (MWException e) {
            CommonUtil.logger.warning("BasePropertyBean::hasProperty() " + e.getMessage());
        }
        return false;
    }

    /**
     * Return a formatted version of the property as a String
     *
     * @return Formatted version of the property as a String
     */
    @Override
    public String format(String key) {
        // Routes through getString, so any override of getString also changes what format returns
        // here.
        return getString(key);
    }

    /**
     * Return a boolean version of the property
     *
     * @return a boolean version of the property
     */
    @Override
    public boolean getBoolean(String key) {
        Object o = getProperty(key);
        // A null or unreadable property reads as false without passing null to toBoolean; the
        // PropertyHolder default does pass it on.
        if (o == null) {
            return false;
        }
        return CommonUtil.toBoolean(o);
    }

    /**
     * Object.clone is shallow, so referenced field values are shared with the copy. Returns null
     * after logging if cloning throws.
     */
    @Override
    public BasePropertyBean clone() {
        try {
            return (BasePropertyBean) super.clone();
        } catch (Exception e) {
            CommonUtil.logger.warning("BasePropertyBean::clone() " + e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the PropertyHolder defaults, so numbers on these beans are formatted with asString.
     */
    @Override
    public String format(float value) {
        return CommonUtil.asString(value);
    }

    @Override
    public String format(double value) {
        return CommonUtil.asString(value);
    }

}
