/*
 * Plot state for one line: its color, y history, fill count and newest scaled height.
 */
package MelvaVo;

import java.awt.Color;

public class GraphSeries
{
	public int values [];
	public int valueCount;
	public Color color;
	
	public int baseline;
	
	public GraphSeries (Color color)
	{
		this.color = color;
	}
}
