/*
 * Holds per-input optimization ranges as untyped settings; getDefinition hands every instance the
 * same definition, whose empty mapping leaves the keys to whatever input ids are stored.
 */
package com.melsanex.platform.ui.strategy_analysis;

import com.melsanex.platform.databean.Settings;

/**
 * The optimization settings of a strategy analysis: the range tried for each of the strategy's
 * inputs, kept under the input's id. A new strategy starts with none, so nothing carries over from
 * the strategy chosen before.
 */
public class StrategyOptimizeSettings extends Settings
{
  @Override
  protected Definition getDefinition() { return def; }

  /** No key is declared in advance: the keys are the ids of the strategy's inputs. */
  private static Definition def = new Definition() {
    @Override
    protected void doMapping()
    {
    }
  };
}
