/*
 * Holds the value one alert condition targets and whether it follows the target input. equals and
 * hashCode both use the two fields, so two conditions with the same target and the same flag
 * compare equal and can stand in for each other in sets and lists.
 */
package com.melsanex.platform.databean;

import java.util.Objects;

/**
 * One condition of an alert: the value the alert's input is to reach. A condition that uses the
 * target input follows a chart component's value instead of a fixed value.
 */
public class AlertCondition
{
  private double targetValue;
  private boolean useTargetInput;

  public double getTargetValue() { return targetValue; }
  public void setTargetValue(double v) { targetValue = v; }
  public boolean isUseTargetInput() { return useTargetInput; }
  public void setUseTargetInput(boolean b) { useTargetInput = b; }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof AlertCondition)) return false;
    AlertCondition c = (AlertCondition)o;
    return targetValue == c.targetValue && useTargetInput == c.useTargetInput;
  }

  @Override
  public int hashCode() { return Objects.hash(targetValue, useTargetInput); }
}
