/*
 * Named grid that places child regions into cells, each given by four shorts: column, row, column
 * span and row span. layoutChildren picks one of three sets of column count, row count and cell
 * table from the renderer's square and landscape flags. It then sizes equal cells separated by a
 * scaled padding, and gives zero bounds to any child beyond the table.
 */
package unnamed;

import java.util.Vector;

public class GridLayout {
	String name;
	int columnsPortrait;
	int columnsLandscape;
	short [] cellWeightsPortrait;
	int rowsPortrait;
	int rowsLandscape;
	short [] cellWeightsLandscape;
	int rowsAlt;
	int columnsAlt;
	short [] cellWeightsAlt;

	public GridLayout(String name_, int columnsPortrait_, int columnsLandscape_,
		short [] cellWeightsPortrait_, 
		int rowsPortrait_, int rowsLandscape_,
		short [] cellWeightsLandscape_,
		int rowsAlt_, int columnsAlt_,
		short [] cellWeightsAlt_) {
		name = name_;
		columnsPortrait = columnsPortrait_;
		columnsLandscape = columnsLandscape_;
		cellWeightsPortrait = cellWeightsPortrait_;
		rowsPortrait = rowsPortrait_;
		rowsLandscape = rowsLandscape_;
		cellWeightsLandscape = cellWeightsLandscape_;
		rowsAlt = rowsAlt_;
		columnsAlt = columnsAlt_;
		cellWeightsAlt = cellWeightsAlt_;
	}

	/**
	 * Cell width is (width - (columns-1)*padding)/columns, so width 300 with 3 columns and padding
	 * 2 gives 98, and a cell at column 1 starts 100 pixels in. A cell that reaches the last column
	 * or row of an area over 100 pixels takes all the remaining space, so column 1 with span 2
	 * gets width 200. Returns how many children were placed.
	 */
	public int layoutChildren(int x, int y, int width, int height, Vector children) {
		boolean landscape = ScreenRenderer.landscape;
		boolean square = ScreenRenderer.square;
		int columns = square ? rowsPortrait
			: (landscape ? rowsAlt : columnsPortrait);
		int rows = square ? rowsLandscape
			: (landscape ? columnsAlt : columnsLandscape);
		short [] cellWeights = square ? this.cellWeightsLandscape
			: (landscape ? cellWeightsAlt : cellWeightsPortrait);
		int padding = ScreenRenderer.scale(2);
		int cellWidth = (width - (columns - 1) * padding) / columns;
		int cellHeight = (height - (rows - 1) * padding) / rows;
		int cellNum = 0;
		for (int i = 0; i < children.size(); i++) {
			Region2 child = (Region2) children.elementAt(i);
			int cellStart = cellNum << 2;
			if ( cellStart >= cellWeights.length)
				break;
			int x0 = cellWeights[cellStart];
			cellStart++;
			int y0 = cellWeights[cellStart];
			cellStart++;
			int weightX = cellWeights[cellStart];
			cellStart++;
			int weightY = cellWeights[cellStart];
			int x1 = x0 * (cellWidth + padding);
			int y1 = y0 * (cellHeight + padding);
			int x2 = x + x1;
			int y2 = y + y1;
			int width2 = x0 + weightX == columns && width > 100 ? width - x1
					: weightX * (cellWidth + padding) - padding;
			int height2 = weightY * (cellHeight + padding) - padding;
			if (y0 + weightY == rows && height > 100) {
				height2 = height - y1;
			}
			child.setBounds(x2, y2, width2, height2);
			cellNum++;
		}
		for ( int j = cellNum; j < children.size(); j++) {
			Region2 child = (Region2) children.elementAt(j);
			child.setBounds( 0, 0, 0, 0);
		}
		return cellNum;
	}

	public String getName() {
		return name;
	}
}
