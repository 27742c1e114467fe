/*
 * Plain holder for one pie slice's color, label, share and count.
 */
package pl.evderex.player.views;

public class PieChartItem {
	public int color;
	public String label;
	public float percent;
	public int count;
}
