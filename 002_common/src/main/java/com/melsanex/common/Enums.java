package com.melsanex.common;

public class Enums {
  public enum Icon {}
  public enum DayOfWeek {}
  public enum TabLocation {}
  public static class Text { public enum Outline {} }
}
