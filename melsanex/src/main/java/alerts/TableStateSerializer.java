/*
 * SettingsProvider the history window uses to serialize its table state.
 */
package alerts;

import com.melsanex.platform.common.SettingsProvider;

class TableStateSerializer implements SettingsProvider {

}
