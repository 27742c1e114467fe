package pl.mivelio.evderex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Pie chart view that draws graph of data on the canvas.
 */
public class PieChartView extends View {

    /**
     * All possible states of the chart.
     */
    private static enum ChartState {
        /**
         * Only NotReady blocks drawing; ReadyToDraw and Ready both draw the same way.
         */
        NotReady, // Chart is not ready - was not set or set incorrectly.
        ReadyToDraw, // Chart data is prepared but did not drew the chart on the screen.
        Ready; // Chart data is prepared and drew the chart on the screen.
    }

    /**
     * Maximum of degrees to display graph.
     */
    private static final int  MAX_DEGREES   = 360;

    /**
     * Angle to start drawing first arc.
     */
    private static final float START_INC    = 30.0f;

    /**
     * Stroke width of the lines around the pie chart.
     */
    private static final float STROKE_WIDTH = 1.0f;

    /**
     * Color of the lines around the pie chart.
     */
    private static final int   LINE_COLOR   = Color.BLACK;

    /**
     * {@link ChartState} of the pie chart. Is
     * {@link pl.mivelio.evderex.views.PieChartView.ChartState#NotReady} by default.
     */
    private ChartState         chartState   = ChartState.NotReady;

    /**
     * Paint used to fill colors of pie chart's elements.
     */
    private Paint              backgroundPaint;

    /**
     * Paint used to create lines around elements of the pie chart.
     */
    private Paint              linePaint;

    /**
     * Paint used to fill the whole view.
     */
    private Paint              viewBackgroundPaint;

    /**
     * Width of the pie chart.
     */
    private int                width;

    /**
     * Height of the pie chart.
     */
    private int                height;

    /**
     * Left gap used to set pie chart's geometry.
     */
    private int                gapLeft;

    /**
     * Right gap used to set pie chart's geometry.
     */
    private int                gapRight;

    /**
     * Top gap used to set pie chart's geometry.
     */
    private int                gapTop;

    /**
     * Bottom gap used to set pie chart's geometry.
     */
    private int                gapBottom;

    /**
     * List with {@link PieChartItem}s which are represent elements of the pie chart.
     */
    private List<PieChartItem> chartItems;

    /**
     * Max of connections used to calculate angles of pie chart elements.
     */
    private int                maxConnection;

    /**
     * Rectangle that represents geometry of drawing oval.
     */
    private RectF              ovals;

    /**
     * Angle used to start pie chart element drawing on the screen.
     */
    private float              startPoint;

    /**
     * Angle used to draw pie chart element on the screen.
     */
    private float              sweep;

    /**
     * Bitmap to set shadow effect around the pie chart.
     */
    private Bitmap             shadowBitmap = null;

    public PieChartView(Context context) {
        super(context);
        preparePaints();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preparePaints();
    }

    /**
     * Prepares {@link Paint}s used in drawing pie chart.
     */
    private void preparePaints() {
        backgroundPaint = new Paint();
        linePaint = new Paint();
        viewBackgroundPaint = new Paint();

        viewBackgroundPaint.setColor(Color.TRANSPARENT);
        viewBackgroundPaint.setStyle(Style.FILL);
        viewBackgroundPaint.setAntiAlias(true);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setColor(Color.TRANSPARENT);
        backgroundPaint.setStrokeWidth(STROKE_WIDTH);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Style.STROKE);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * Creates shadow effect on the {@link PieChartView}.
     * 
     * @param width
     *            width of the shadow to build.
     * @param height
     *            height of the shadow to build.
     * @return {@link Bitmap} with shadow effect.
     */
    private Bitmap getShadowBitmap(int width, int height) {
        int maxDim = Math.max(width, height);
        // Circle of radius maxDim centred at half of maxDim. Stops at 0.38, 0.6 and 0.9 of that
        // radius go from transparent to translucent black to white. With maxDim 200 the colour is
        // transparent out to 76 px, reaching white at 180 px.
        RadialGradient radialGradient = new RadialGradient(maxDim / 2, maxDim / 2, maxDim,
                new int[] {
                        0, 0xAA000000, Color.WHITE
                }, new float[] {
                        0.38f, 0.6f, 0.9f
                }, Shader.TileMode.CLAMP);
        Paint radialPaint = new Paint();
        radialPaint.setShader(radialGradient);
        // Drawn square on the larger side, then scaled to width x height, so for a non-square view
        // the shadow is stretched into an ellipse.
        Bitmap radialBitmap = Bitmap.createBitmap(maxDim, maxDim,
                Bitmap.Config.ARGB_8888);
        Canvas radialCanvas = new Canvas(radialBitmap);
        radialCanvas.drawCircle(maxDim / 2, maxDim / 2, maxDim / 2,
                radialPaint);

        return Bitmap.createScaledBitmap(radialBitmap, width,
                height, true);
    }

    @Override
    protected void onDraw(Canvas chartCanvas) {
        super.onDraw(chartCanvas);
        // setData must run before drawing, or chartItems is null. setGeometry must also have run
        // first, or ovals and shadowBitmap are null and drawBitmap throws.
        if (chartState != ChartState.NotReady) {
            startPoint = START_INC;
            for (PieChartItem item : chartItems) {
                // Draw one pie chart element.
                backgroundPaint.setColor(item.color);
                // The element's connection count is divided by the total maxConnection. For example,
                // count 25 with maxConnection 100 gives 90 degrees.
                // If maxConnection is 0 the division gives Infinity or NaN.
                sweep = MAX_DEGREES * ((float) item.count / maxConnection);
                chartCanvas.drawArc(ovals, startPoint, sweep, true, backgroundPaint);
                // The same wedge is drawn twice, filled and then outlined, so the black border
                // sits on top of the fill.
                chartCanvas.drawArc(ovals, startPoint, sweep, true, linePaint);
                // Wedges are laid end to end starting at 30 degrees, so they fill the full circle
                // only when the counts add up to maxConnection.
                startPoint += sweep;
            }

            // The paint is fully transparent, so this fill leaves the wedges visible.
            chartCanvas.drawPaint(viewBackgroundPaint);

            // Draw the shadow of the pie chart.
            chartCanvas.drawBitmap(shadowBitmap, 0, 0, null);

            // Set after drawing, but it does not stop later redraws.
            chartState = ChartState.Ready;

        }
    }

    /**
     * Sets {@link PieChartView}'s geometry and shadow data.
     * 
     * @param width
     *            width of {@link PieChartView}.
     * @param height
     *            height of {@link PieChartView}.
     * @param gapLeft
     *            gap of left border of the pie chart.
     * @param gapRight
     *            gap of right border of the pie chart.
     * @param gapTop
     *            gap of top border of the pie chart.
     * @param gapBottom
     *            gap of bottom border of the pie chart.
     */
    public void setGeometry(int width, int height, int gapLeft, int gapRight, int gapTop,
            int gapBottom) {
        this.width = width;
        this.height = height;
        this.gapLeft = gapLeft;
        this.gapRight = gapRight;
        this.gapTop = gapTop;
        this.gapBottom = gapBottom;

        // A new bitmap is made on every call, so call this only when the size changes. A zero
        // width or height makes bitmap creation throw.
        this.shadowBitmap = getShadowBitmap(this.width, this.height);

        // The oval is inset by the gaps; gaps larger than the size give an inverted rectangle.
        this.ovals = new RectF(this.gapLeft, this.gapTop, this.width - this.gapRight, this.height
                - this.gapBottom);
    }

    /**
     * Sets data of {@link PieChartView} for drawing.
     * 
     * @param chartItems
     *            {@link PieChartItem}'s which represent elements on {@link PieChartView}.
     * @param maxConnection
     *            max connections used to count {@link PieChartItem}'s angle.
     */
    public void setData(List<PieChartItem> chartItems, int maxConnection) {
        // The list is held by reference, so later changes to it show up on the next draw.
        this.chartItems = chartItems;
        this.maxConnection = maxConnection;
        this.chartState = ChartState.ReadyToDraw;
    }

    /**
     * Sets {@link ChartState} of the {@link PieChartView}.
     * 
     * @param state
     *            state to set.
     */
    public void setState(ChartState state) {
        this.chartState = state;
    }
}
