/*
 * Holds one number-coloring puzzle. loadPuzzle parses the '@'-separated data string into a square
 * grid of Cells and builds, per distinct color, the set of cell indexes that must be painted with
 * it. restoreProgress applies a saved state of painted cells and works out which colors, and
 * whether the whole picture, are complete, so it must run after loadPuzzle. renderPicture draws
 * each cell's base tint into a thumbnail bitmap and drawProgress paints filled cells over it, so
 * drawProgress needs renderPicture first.
 */
package com.jalsatix.numbercoloring.pixelart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class PixelArt {

	// Grid
	public Cell[][] cells;

	// Board info
	public int gridSize;
	public float cellSize;

	// What do we expect to be painted for each color key, as cell's indexes?
	public ArrayList<Set<Integer>> expectedCells;
	// What is painted for each color key, as cell's indexes?
	public ArrayList<Set<Integer>> paintedCells;
	// Distinct colors used by the puzzle
	public ArrayList<Integer> colorKeys;
	public ArrayList<Boolean> colorDone;

	public String data;
	public String savedState;

	public boolean hasProgress = false;
	public boolean isNew = false;
	public boolean complete = false;

	public int kind = 0;

	public Bitmap bitmap;

	public int id;

	MainActivity activity;

	public PixelArt(MainActivity activity, int id, String data) {
		this.activity = activity;
		this.data = data;
		this.id = id;
	}

	// Pairs a cell's coordinates into a unique index
	public int cellIndex(int x, int y) {
		// Cantor pairing: x=2, y=1 gives (3*4)/2+2 = 8, while x=1, y=2 gives 6+1 = 7, so swapped
		// coordinates get different indexes.
		return ((x + y) * (x + y + 1)) / 2 + x;
	}

	/**
	 * The first '@' field of data is a kind flag and each later field is one cell, either X for an
	 * empty white cell or colon-separated numbers.
	 */
	public void loadPuzzle() {

		String parts[] = data.split("@");
		// The field count includes the kind flag, and the square root is truncated, so 17 fields
		// give gridSize 4.
		gridSize = (int) Math.sqrt(parts.length);
		cellSize = PixelArtConfig.gridPixelWidth / gridSize;

		colorKeys = new ArrayList<Integer>();
		colorDone = new ArrayList<Boolean>();

		// Flag s or v sets kind 2; any other flag gives 0.
		if (parts[0].equals("s") || parts[0].equals("v")) {
			kind = 2;
		} else {
			kind = 0;
		}

		cells = new Cell[gridSize][gridSize];

		int colorKey, r, g, b, tint_r, tint_g, tint_b, color, tint;

		for (int i = 1; i < parts.length; i++) {
			int cellI = i - 1;
			// Without explicit coordinates cells fill row by row: with gridSize 4 the sixth cell
			// (cellI 5) lands at x=1, y=1.
			int cellX = cellI / gridSize;
			int cellY = cellI % gridSize;

			// Empty cells get number -1 and white color and tint, and are left out of the color
			// keys and sets below.
			if (parts[i].equals("X")) {
				colorKey = -1;
				r = 255;
				g = 255;
				b = 255;
				tint_r = 255;
				tint_g = 255;
				tint_b = 255;
			} else {
				String parts2[] = parts[i].split(":");
				// Nine fields carry x, y, key, color and tint explicitly and override the
				// row-by-row position.
				if (parts2.length == 9) {
					cellX = Integer.parseInt(parts2[0]);
					cellY = Integer.parseInt(parts2[1]);
					colorKey = Integer.parseInt(parts2[2]);
					r = Integer.parseInt(parts2[3]);
					g = Integer.parseInt(parts2[4]);
					b = Integer.parseInt(parts2[5]);
					tint_r = Integer.parseInt(parts2[6]);
					tint_g = Integer.parseInt(parts2[7]);
					tint_b = Integer.parseInt(parts2[8]);
				} else {
					// Short form: key, RGB color and one value used for all three tint channels,
					// giving a gray tint.
					colorKey = Integer.parseInt(parts2[0]);
					r = Integer.parseInt(parts2[1]);
					g = Integer.parseInt(parts2[2]);
					b = Integer.parseInt(parts2[3]);
					tint_r = Integer.parseInt(parts2[4]);
					tint_g = Integer.parseInt(parts2[4]);
					tint_b = Integer.parseInt(parts2[4]);
				}
			}

			color = Color.rgb(r, g, b);
			tint = Color.rgb(tint_r, tint_g, tint_b);

			cells[cellX][cellY] = new Cell();
			// x is the row and y the column, so centerX derives from y and centerY from x; y=2
			// with cellSize 10 gives centerX 25.
			cells[cellX][cellY].centerX = (float) (cellY * cellSize + cellSize / 2);
			cells[cellX][cellY].centerY = (float) (cellX * cellSize + cellSize / 2);
			cells[cellX][cellY].number = colorKey;
			cells[cellX][cellY].color = color;
			cells[cellX][cellY].baseColor = tint;
			cells[cellX][cellY].painted = false;

			if (cells[cellX][cellY].number == -1) {
				continue;
			}

			// colorKeys gathers distinct colors in first-seen order; every cell number must stay
			// below their count, since the sets below are indexed by that number and get would
			// throw otherwise.
			if (!colorKeys.contains(color)) {
				colorKeys.add(color);
				colorDone.add(false);
			}
		}

		// Create sets
		expectedCells = new ArrayList<Set<Integer>>();
		paintedCells = new ArrayList<Set<Integer>>();

		// One expected and one painted TreeSet per distinct color, at the same position as that
		// color in colorKeys.
		for (int i = 0; i < colorKeys.size(); i++) {
			Set<Integer> cellsWithKeyColor = new TreeSet<Integer>();
			expectedCells.add(cellsWithKeyColor);
			Set<Integer> paintedCellsOfKeyColor = new TreeSet<Integer>();
			paintedCells.add(paintedCellsOfKeyColor);
		}

		// Fill color key sets
		for (int i = 0; i < gridSize; i++) {
			for (int j = 0; j < gridSize; j++) {
				Cell cell = cells[i][j];

				// If empty
				if (cell.number == -1) {
					continue;
				}

				int cellIndex = cellIndex(i, j);
				expectedCells.get(cell.number).add(cellIndex);
			}
		}

	}

	/**
	 * savedState must not be null and loadPuzzle must have run; an empty string leaves all
	 * progress untouched.
	 */
	public void restoreProgress() {
		if (savedState.equals("")) {
			return;
		}

		// Same layout as data: a kind flag, then x:y:color fields, one per stored cell.
		String parts[] = savedState.split("@");

		if (parts[0].equals("s") || parts[0].equals("v")) {
			kind = 2;
		} else {
			kind = 0;
		}

		for (int i = 1; i < parts.length; i++) {
			String parts2[] = parts[i].split(":");
			int x = Integer.parseInt(parts2[0]);
			int y = Integer.parseInt(parts2[1]);
			int paintedColor = Integer.parseInt(parts2[2]);

			this.cells[x][y].fillColor = paintedColor;
			// Only a nonzero fill marks the cell painted; 0 leaves the painted flag as it was.
			if (this.cells[x][y].fillColor != 0) {
				this.cells[x][y].painted = true;
			}

			// Any stored cell field, even with fill 0, counts as progress.
			hasProgress = true;
		}

		for (int i = 0; i < gridSize; i++) {
			for (int j = 0; j < gridSize; j++) {
				Cell cell = cells[i][j];

				// If empty
				if (cell.number == -1) {
					continue;
				}

				// If we have a successful progress
				if (cell.painted && cell.fillColor == cell.color) {
					int cellIndex = cellIndex(i, j);
					paintedCells.get(cell.number).add(cellIndex);
				}

			}
		}

		// Check if completed
		for (int i = 0; i < colorKeys.size(); i++) {

			// Color i is done once its painted set equals its expected set; the size test is a
			// cheap check before comparing elements.
			if (expectedCells.get(i).size() == paintedCells.get(i).size() && expectedCells.get(i).equals(paintedCells.get(i))) {
				colorDone.set(i, true);
			}
		}

		// Check if "100%"
		complete = true;
		for (int i = 0; i < colorDone.size(); i++) {
			if (!colorDone.get(i)) {
				complete = false;
			}
		}
	}

	/**
	 * Builds a new thumbnail bitmap showing every cell's base tint, with empty cells drawn white.
	 */
	public void renderPicture() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// Each cell is drawn as a square of thumbnailSize / gridSize pixels, so the whole bitmap is
		// about thumbnailSize pixels across.
		float cellSizeRendered = PixelArtConfig.thumbnailSize / gridSize;

		// Width and height are truncated to whole pixels, so the bitmap can fall a little short of
		// thumbnailSize.
		bitmap = Bitmap.createBitmap((int) (gridSize * cellSizeRendered), (int) (gridSize * cellSizeRendered), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		for (int i = 0; i < gridSize; i++) {
			for (int j = 0; j < gridSize; j++) {
				paint.setColor(cells[i][j].baseColor);
				// Column j maps to x and row i to y, matching the center layout in loadPuzzle.
				canvas.drawRect(j * cellSizeRendered, i * cellSizeRendered, j * cellSizeRendered + cellSizeRendered, i * cellSizeRendered + cellSizeRendered, paint);
			}
		}
	}

	/**
	 * Paints each painted cell's fill color over the existing bitmap; unpainted cells keep their
	 * tint from renderPicture.
	 */
	public void drawProgress() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		Canvas canvas = new Canvas(bitmap);

		// Same cell size as renderPicture, so filled squares line up with the tint squares.
		float cellSizeRendered = PixelArtConfig.thumbnailSize / gridSize;

		for (int i = 0; i < gridSize; i++) {
			for (int j = 0; j < gridSize; j++) {
				Cell cell = cells[i][j];

				if (cell.painted) {
					paint.setColor(cell.fillColor);
					canvas.drawRect(j * cellSizeRendered, i * cellSizeRendered, j * cellSizeRendered + cellSizeRendered, i * cellSizeRendered + cellSizeRendered, paint);
				}
			}
		}
	}
}
