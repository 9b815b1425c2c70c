package com.jalsatix.numbercoloring.pixelart;

/**
 * One square of a puzzle grid, as PixelArt.loadPuzzle fills it and the views draw it.
 */
public class Cell {
	// Centre of the cell in grid pixels
	public float centerX, centerY;
	// Colour key, or -1 for an empty cell
	public int number;
	// Expected colour, the faint base shade, and the colour painted so far
	public int color, baseColor, fillColor;
	/**
	 * painted is set by any paint, even a see-through wrong colour; selected is set when the
	 * cell's number is the chosen swatch.
	 */
	public boolean painted, selected;
}
