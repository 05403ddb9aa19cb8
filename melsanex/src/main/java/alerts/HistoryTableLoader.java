/*
 * SettingsProvider the history window uses to read its saved table layout.
 */
package alerts;

import com.melsanex.platform.common.SettingsProvider;

class HistoryTableLoader implements SettingsProvider {
    HistoryTableLoader(AlertHistoryWindow alertHistoryWindow) {
    }


}
