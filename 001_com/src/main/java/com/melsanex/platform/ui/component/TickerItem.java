package com.melsanex.platform.ui.component;

public class TickerItem extends javafx.scene.layout.HBox
{
}
