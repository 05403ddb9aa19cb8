/*
 * Draws a small coloured symbol for a flag identifier, centred in the cell. Flag.get resolves the
 * identifier, and the symbol's type picks one of the fixed shapes, drawn about a 12 to 16 unit box
 * around the centre. setFlag marks the renderer updated only when the identifier changes, and
 * clear resets it to null.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Flag;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.shape.StrokeLineCap;

public class FlagRenderer extends TextRenderer {
	private String flagId;
	
	@Override
	protected void draw() {
		Flag flag = Flag.get(this.flagId);
		GraphicsContext gc = getGC();
		// The canvas is cleared before the null checks, so an unknown flag or one without a type
		// leaves the cell blank.
		gc.clearRect(0, 0, getWidth(), getHeight());
		if (flag == null || flag.getType() == null) return;
		
		this.drawBG();
		this.drawHighlightColor();
		var offX = getWidth() / 2d;
		var offY = getHeight() / 2d;
		gc.setFill(flag.getColor());
		// Shapes use coordinates relative to the centre; for example SQUARE fills from (-6,-6)
		// with size 12.
		gc.translate(offX, offY);
		try {
			switch (flag.getType()) {
				case CIRCLE -> gc.fillOval(-6, -6, 12, 12);
				case SQUARE -> gc.fillRect(-6, -6, 12, 12);
				case TRIANGLE -> gc.fillPolygon(new double[] {0, -8, 8}, new double[] {-6, 6, 6}, 3);
				case OCTOGON -> gc.fillPolygon(new double[] {-2.5, 2.5, 6, 6, 2.5, -2.5, -6, -6}, new double[] {-6, -6, -2.5, 2.5, 6, 6, 2.5, -2.5}, 8);
				case FLAG -> {
	        		gc.beginPath();
	        		gc.moveTo(-7, -6);
	        		gc.lineTo(7, -6);
	        		gc.lineTo(2, 0);
	        		gc.lineTo(7, 6);
	        		gc.lineTo(-7, 6);
	        		gc.closePath();
	        		gc.fill();
				}
				case STAR -> {
	        		gc.beginPath();
					gc.moveTo(0, -7);
					gc.lineTo(2, -1.5);
					gc.lineTo(7, -1.5);
					gc.lineTo(3, 2);
					gc.lineTo(5, 7);
					gc.lineTo(0, 4);
					gc.lineTo(-5, 7);
					gc.lineTo(-3, 2);
					gc.lineTo(-7, -1.5);
					gc.lineTo(-2, -1.5);
					gc.closePath();
					gc.fill();
				}
				case CHECK -> {
					// CHECK is stroked rather than filled, with a 3 unit round-capped line in the
					// flag colour.
					gc.setLineWidth(3);
					gc.setLineCap(StrokeLineCap.ROUND);
					gc.setStroke(flag.getColor());
					gc.strokeLine(-5, 0, -1, 5);
					gc.strokeLine(-1, 5, 6, -5);
				}
			}
		} finally {
			// In finally so the canvas transform is restored even if drawing throws, keeping later
			// draws unshifted.
			gc.translate(-offX, -offY);
		}
	}
	
	@Override
	public void clear() {
		this.setFlag(null);
		super.clear();
	}

	public void setFlag(String flag) {
		// Setting the same identifier leaves the updated flag alone, so no redraw is triggered.
		if (CommonUtil.isEqual(flag, this.flagId)) return;
		this.flagId = flag;
		updated = true;
	}
}
