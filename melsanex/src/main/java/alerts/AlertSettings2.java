/*
 * Settings subclass whose fields all come from one shared static AlertSettingsDefinition.
 */
package alerts;

import com.melsanex.platform.databean.Settings;

public class AlertSettings2 extends Settings {
    @Override
    protected Definition getDefinition() {
        return definition;
    }

    private static Definition definition = new AlertSettingsDefinition();

}
