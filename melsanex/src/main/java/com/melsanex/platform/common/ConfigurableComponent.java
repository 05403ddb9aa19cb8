/*
 * One callback per change names the configuration option that changed, and each implementation
 * decides what to refresh.
 */
package com.melsanex.platform.common;

/**
 * A component that follows the application's settings. Registered with
 * AppConfig.addSettingsListener, it is told which part of the configuration changed.
 */
public interface ConfigurableComponent {
  void updated(Enums.ConfigOption option);
}
