package com.melsanex.platform.ui.component;

public class ServiceStatusBar extends javafx.scene.layout.HBox
{
}
