package q.a.a.a.o.h;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import uk.co.samuelwall.materialtaptargetprompt.extras.PromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptUtils;

/**
 * Circular target shape centred on i. The path k is rebuilt only in update(), so prepare() and
 * update() must run before draw() or getPath().
 */
public class a extends PromptFocal {

    public Paint c_3;

    public float e;
    public float f;
    public float g_4;
    public RectF j;

    public int h;
    public int d;

    public PointF i;
    public Path k;


    public a() {
        c_3 = new Paint();
        c_3.setAntiAlias(true);
        i = new PointF();
        j = new RectF();
    }

    @Override
    public boolean contains(float x, float y) {
        return PromptUtils.isPointInCircle(x, y, i, e);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawRipple) {
            int alpha = c_3.getAlpha();
            int color = c_3.getColor();
            // A colour of 0 is fully transparent, so the ripple falls back to opaque white rather
            // than drawing nothing.
            if (color == 0) c_3.setColor(0xFFffffff);
            // Alpha is set after the colour because setColor also overwrites alpha.
            c_3.setAlpha(d);
            canvas.drawCircle(i.x, i.y, g_4, c_3);
            // Colour is restored before alpha for the same reason, so the outline path keeps the
            // alpha set by update() or setColour().
            c_3.setColor(color);
            c_3.setAlpha(alpha);
        }
        canvas.drawPath(k, c_3);
    }

    @Override
    public void update(PromptOptions host, float scale, float alpha) {
        // Scales the base alpha kept by setColour(). With h = 255 and alpha 0.5 this gives 127, because
        // the cast truncates.
        c_3.setAlpha((int) (h * alpha));
        // The hit test in contains() uses this scaled radius, so hits follow the animated size.
        e = f * scale;
        // A new Path each call leaves any path already returned by getPath() unchanged.
        k = new Path();
        k.addCircle(i.x, i.y, e, Path.Direction.CW);
    }

    // Point at the given angle (degrees), the bounds' width plus the given distance away from the centre.
    @Override
    public PointF calculateAngleEdgePoint(float angle, float radius) {
        // The bounds from prepare() are 2f wide. With f = 40, a distance of 10 gives a point 90 from the
        // centre.
        radius += j.width();
        float x = (float) Math.cos(Math.toRadians(angle)) * radius + j.centerX();
        float y = radius * (float) Math.sin(Math.toRadians(angle)) + j.centerY();
        return new PointF(x, y);
    }

    @Override
    public RectF getBounds() {
        return j;
    }

    @Override
    public Path getPath() {
        return k;
    }

    @Override
    public void prepare(PromptOptions host, View view, int[] rootRect) {
        int[] position = new int[2];
        view.getLocationInWindow(position);
        // The centre is in the host's coordinates. Integer halving rounds down, so a width of 101
        // offsets by 50.
        prepare(host, position[0] - rootRect[0] + view.getWidth() / 2,
                position[1] - rootRect[1] + view.getHeight() / 2);
    }

    @Override
    public void setColour(int color) {
        c_3.setColor(color);
        // The colour's own alpha becomes the base that update() scales.
        h = Color.alpha(color);
        c_3.setAlpha(h);
    }

    @Override
    public void updateRipple(float scale, float alpha) {
        // The ripple radius comes from the unscaled f, independent of e.
        g_4 = f * scale;
        d = (int) (mBaseRippleAlpha * alpha);
    }

    /**
     * Sets a square of side 2f around the point, but does not rebuild k; call update() afterwards.
     */
    @Override
    public void prepare(PromptOptions host, float x, float y) {
        i.x = x;
        i.y = y;
        j.left = x - f;
        j.top = y - f;
        j.right = x + f;
        j.bottom = y + f;
    }
}
