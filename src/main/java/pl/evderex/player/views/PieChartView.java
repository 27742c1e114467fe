/*
 * Draws a pie chart from a list of slices, then overlays a darkening radial shadow. setGeometry
 * stores the size and gaps, builds the slice bounds and renders the shadow bitmap. setData stores
 * the slices and the total that their percent values are divided by, and marks the chart as
 * drawable. onDraw paints nothing until setData has run, and setGeometry must come before the
 * first draw after that, because the bounds and the shadow bitmap are only created there.
 */
package pl.evderex.player.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * PieChartView displays pie chart. The slices are drawn on each onDraw() call and covered
 * with a cached radial shadow bitmap.
 *
 */
public class PieChartView extends View {

	private enum ChartState {
		NotReady, ReadyToDraw, Ready
	}

	static final private int MAX_DEGREES = 360;
	static final private int LINE_COLOR = Color.BLACK;
	static final private float STROKE_WIDTH = 1.0f;
	/**
	 * Angle in degrees where the first slice starts; canvas angles begin at the positive x axis
	 * and grow clockwise.
	 */
	static final private float START_INC = 30f;

	private float startPoint, sweep;

	private ChartState chartState = ChartState.NotReady;

	private Paint backgroundPaint = new Paint(), linePaint = new Paint(), viewBackgroundPaint = new Paint();

	private RectF ovals;

	private List<PieChartItem> chartItems;

	private int maxConnection;

	private int gapLeft, gapRight, gapTop, gapBottom, width, height;

	private Bitmap shadowBitmap = null;

	public PieChartView(Context context) {
		super(context);
		preparePaints();
	}

	public PieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preparePaints();
	}

	private void preparePaints() {
		viewBackgroundPaint.setColor(Color.TRANSPARENT);
		viewBackgroundPaint.setStyle(Paint.Style.FILL);
		viewBackgroundPaint.setAntiAlias(true);

		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.TRANSPARENT);
		backgroundPaint.setStrokeWidth(STROKE_WIDTH);

		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(STROKE_WIDTH);
	}

	/**
	 * Renders the shadow on a square whose side is the larger dimension, then stretches it to the
	 * requested size, so a non-square view gets an elliptical shadow.
	 */
	private Bitmap getShadowBitmap(int widthLocal, int heightLocal) {
		int maxLocal = 0;
		if (widthLocal > heightLocal)
			maxLocal = widthLocal;
		else
			maxLocal = heightLocal;

		// The gradient radius is the full side, but the circle below has half that radius, so only
		// the inner stops show: for a side of 200 it stays transparent out to 76 px and darkens
		// toward the 0.6 stop until the circle ends at 100 px.
		RadialGradient gradient = new RadialGradient(maxLocal / 2, maxLocal / 2, maxLocal, new int[] { 0, 0xAA000000, 0xFFFFFFFF },
				new float[] { 0.38f, 0.6f, 0.9f }, Shader.TileMode.CLAMP);

		Paint aPaint = new Paint();
		aPaint.setShader(gradient);
		Bitmap shadowBitmapLocal = Bitmap.createBitmap(maxLocal, maxLocal, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(shadowBitmapLocal);
		c.drawCircle(maxLocal / 2, maxLocal / 2, maxLocal / 2, aPaint);
		return Bitmap.createScaledBitmap(shadowBitmapLocal, widthLocal, heightLocal, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both ReadyToDraw and Ready repaint the slices, so a chart stays visible on later
		// redraws.
		if (chartState != ChartState.NotReady) {
			startPoint = START_INC;
			for (PieChartItem item : chartItems) {
				backgroundPaint.setColor(item.color);
				// The sweep is the slice's share of maxConnection, so percent 25 with a total of
				// 100 gives 90 degrees, and the next slice starts where this one ends.
				sweep = MAX_DEGREES * (item.percent / (float) maxConnection);
				canvas.drawArc(ovals, startPoint, sweep, true, backgroundPaint);
				// The same wedge is stroked after the fill so that each slice gets a black
				// outline.
				canvas.drawArc(ovals, startPoint, sweep, true, linePaint);
				startPoint += sweep;
			}
			canvas.drawPaint(viewBackgroundPaint);
			// Drawn last so the shadow covers the slices.
			canvas.drawBitmap(shadowBitmap, 0, 0, null);
			chartState = ChartState.Ready;
		}
	}

	// Initialize geometry
	public void setGeometry(int widthNew, int heightNew, int gapLeftNew, int gapRightNew, int gapTopNew, int gapBottomNew) {
		width = widthNew;
		height = heightNew;
		gapLeft = gapLeftNew;
		gapRight = gapRightNew;
		gapTop = gapTopNew;
		gapBottom = gapBottomNew;

		shadowBitmap = getShadowBitmap(width, height);
		// Slice bounds are the view area inset by the four gaps.
		ovals = new RectF(gapLeft, gapTop, width - gapRight, height - gapBottom);
	}

	public void setData(List<PieChartItem> dataNew, int maxConnectionNew) {
		chartItems = dataNew;
		maxConnection = maxConnectionNew;
		chartState = ChartState.ReadyToDraw;
	}

	public void setState(ChartState stateNew) {
		chartState = stateNew;
	}

}
