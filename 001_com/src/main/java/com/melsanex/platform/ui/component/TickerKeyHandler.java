package com.melsanex.platform.ui.component;

class TickerKeyHandler implements javafx.event.EventHandler<javafx.scene.input.KeyEvent>
{
 public void handle(javafx.scene.input.KeyEvent e) {}
}
