package pl.mivelio.evderex.views;

/**
 * 
 * Class that represents one element of {@link PieChartView}.
 * 
 */
public class PieChartItem {

    /**
     * Color of the chart item.
     */
    public int    color;

    /**
     * Count of connections inside element.
     */
    public int    count;

    /**
     * Percent of element inside the chart.
     */
    public float  percent;

    /**
     * Label of the chart element.
     */
    public String label;
}
