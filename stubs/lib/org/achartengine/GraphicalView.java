// Stands in for the AChartEngine chart library: a plain view that keeps the chart data it is given
// and draws its simplest form: the title and one filled arc per pie slice or one line per series.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private Object mData;
	private DefaultRenderer mRenderer;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, Object data, DefaultRenderer renderer) {
		super(context);
		mData = data;
		mRenderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		canvas.drawColor(mRenderer.isApplyBackgroundColor() ? mRenderer.getBackgroundColor() : Color.BLACK);
		mPaint.setColor(Color.LTGRAY);
		mPaint.setTextSize(mRenderer.getChartTitleTextSize());
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mRenderer.getChartTitle(), w / 2, mRenderer.getChartTitleTextSize(), mPaint);
		if (mData instanceof CategorySeries) {
			CategorySeries series = (CategorySeries) mData;
			double total = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				total += series.getValue(i);
			}
			float r = Math.min(w, h) * 0.4f, angle = mRenderer.getStartAngle();
			RectF oval = new RectF(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
			for (int i = 0; i < series.getItemCount(); i++) {
				float sweep = (float) (series.getValue(i) * 360 / total);
				mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
				canvas.drawArc(oval, angle, sweep, true, mPaint);
				angle += sweep;
			}
		} else {
			XYMultipleSeriesDataset dataset = (XYMultipleSeriesDataset) mData;
			XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) mRenderer;
			double yMin = renderer.getYAxisMin(), yRange = renderer.getYAxisMax() - yMin;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			for (int s = 0; s < dataset.getSeriesCount(); s++) {
				TimeSeries series = dataset.getSeriesAt(s);
				int n = series.getItemCount();
				Path path = new Path();
				for (int i = 0; i < n; i++) {
					// Points are spread evenly by index across the width, ignoring their dates and
					// the X axis bounds, whereas the library places each point at its date.
					float x = w * i / Math.max(1, n - 1), y = (float) (h - h * (series.getY(i) - yMin) / yRange);
					if (i == 0) {
						path.moveTo(x, y);
					} else {
						path.lineTo(x, y);
					}
				}
				mPaint.setColor(renderer.getSeriesRendererAt(s).getColor());
				canvas.drawPath(path, mPaint);
			}
		}
	}
}
