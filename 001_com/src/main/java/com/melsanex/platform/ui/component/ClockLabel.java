package com.melsanex.platform.ui.component;

public class ClockLabel extends javafx.scene.layout.HBox
{
}
