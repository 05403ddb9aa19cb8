package com.melsanex.platform.ui.component;

public class BuySellPanel extends javafx.scene.layout.HBox
{
}
