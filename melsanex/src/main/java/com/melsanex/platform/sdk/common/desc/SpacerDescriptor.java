/*
 * A settings entry with no input that only reserves layout space. It hides its label, builds an
 * empty JavaFX Region sized by minimum width and height, and reads nothing back from JSON.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;
import javafx.scene.layout.Region;

/**
 * Basically an empty descriptor used for displaying extra space
 */
public class SpacerDescriptor extends SettingDescriptor {
	private double width;
	/**
	 * In JavaFX this value means USE_PREF_SIZE, so the minimum height follows the preferred height
	 * unless a height is given.
	 */
	private double height = Double.NEGATIVE_INFINITY;
	
	/**
	 * The single size sets only the width.
	 */
	public SpacerDescriptor(int size) {
		super("", "", null);
		width = size;
		setShowLabel(false);
	}
	
	public SpacerDescriptor(double width, double height) {
		super("", "", null);
		this.width = width;
		this.height = height;
		setShowLabel(false);
	}

	@Override
	public Object fromJson(Object o) {
		return null;
	}

	@Override
	public Node createInputFX(Settings settings, boolean liveMode) {
		Region spacer = new Region();
		spacer.setMinWidth(width);
		spacer.setMinHeight(height);
		return spacer;
	}
}
