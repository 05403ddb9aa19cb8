package com.melsanex.platform.ui.draw.component; public class ChartComponent {}
