package com.melsanex.platform.ui.component;

public class LinkButtonBar extends javafx.scene.layout.HBox
{
}
