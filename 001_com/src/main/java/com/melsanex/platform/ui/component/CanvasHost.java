package com.melsanex.platform.ui.component;

public abstract class CanvasHost extends javafx.scene.layout.Pane
{
}
