package com.melsanex.platform.ui.strategy_analysis; public class StrategyOptimizeSettings {}
