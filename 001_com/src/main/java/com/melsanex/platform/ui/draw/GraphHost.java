package com.melsanex.platform.ui.draw; public interface GraphHost {}
