package com.melsanex.platform.ui.draw.component.graph; public class ValueScale {}
