/*
 * Declares the alert history settings keys: "table" as a JSONObject and "bounds" as a Rectangle2D,
 * both mapped with null.
 */
package alerts;

import com.melsanex.platform.databean.Settings;

import javafx.geometry.Rectangle2D;

import org.json.JSONObject;

class AlertSettingsDefinition extends Settings.Definition {
    @Override
    protected void doMapping() {
        map("table", (JSONObject)null);
        map("bounds", (Rectangle2D)null);
    }

}
