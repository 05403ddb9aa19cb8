package com.melsanex.platform.ui.component;

public class ChartSearchPanel extends javafx.scene.layout.HBox
{
}
