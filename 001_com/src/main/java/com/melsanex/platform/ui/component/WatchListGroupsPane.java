package com.melsanex.platform.ui.component;

public class WatchListGroupsPane extends javafx.scene.layout.HBox
{
}
