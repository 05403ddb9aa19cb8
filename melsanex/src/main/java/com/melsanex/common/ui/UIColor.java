/*
 * Lets the themes build AWT colours under their own type; all behaviour is java.awt.Color's.
 */
package com.melsanex.common.ui;

/**
 * An AWT colour that the themes define by its channels, with an alpha of 0 to 255 where one is
 * given.
 */
public class UIColor extends java.awt.Color
{
  public UIColor(int r, int g, int b)
  {
    super(r, g, b);
  }

  public UIColor(int r, int g, int b, int a)
  {
    super(r, g, b, a);
  }
}
