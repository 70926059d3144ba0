/*
 * Rounded-rectangle target shape that outlines a view with a margin of j on every side. prepare()
 * fixes the unscaled bounds f and the centre g_4 from the view's window position. update() scales
 * f into e and rebuilds the path k from e, and updateRipple() scales f into h for the ripple drawn
 * behind the outline. prepare() and update() must both run before draw() or getPath() can use k.
 */
package q.a.a.a.o.h;

import android.content.res.Resources;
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

// Abstract: R8 dropped prepare(PromptOptions, float, float) from it; the tours use RectanglePromptFocal.
public abstract class b_2 extends PromptFocal {
    public Paint c_3;

    public RectF h;
    public RectF e;
    public RectF f;

    public float m;
    public float l;

    public int i;
    public int d;

    public PointF g_4;

    public float j;

    public Path k;

    public b_2() {
        c_3 = new Paint();
        c_3.setAntiAlias(true);

        e = new RectF();
        f = new RectF();
        g_4 = new PointF();

        h = new RectF();

        float density = Resources.getSystem().getDisplayMetrics().density;

        // Corner radii and the margin are given in dp and converted with the system display
        // density, so at density 2 the corners are 4 px and j is 16 px.
        m = 2f * density;
        l = 2f * density;

        j = 8f * density;
    }

    @Override
    public boolean contains(float x, float y) {
        return e.contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawRipple) {
            int alpha = c_3.getAlpha();
            int color = c_3.getColor();
            if (color == 0) c_3.setColor(0xFFffffff);
            c_3.setAlpha(d);
            // l is the horizontal corner radius and m the vertical one; the outline path uses the
            // same pair.
            canvas.drawRoundRect(h, l, m, c_3);
            c_3.setColor(color);
            c_3.setAlpha(alpha);
        }
        canvas.drawPath(k, c_3);
    }

    @Override
    public void update(PromptOptions host, float scale, float alpha) {
        PromptUtils.scale(g_4, f, e, scale, true);
        k = new Path();
        // The path and the hit test in contains() both read e, so e must be updated before this line.
        k.addRoundRect(e, l, m, Path.Direction.CW);
    }

    @Override
    public RectF getBounds() {
        return f;
    }

    @Override
    public Path getPath() {
        return k;
    }

    @Override
    public void prepare(PromptOptions host, View view, int[] hostOffset) {
        int[] position = new int[2];
        view.getLocationInWindow(position);

        // Subtracting the host offset puts the view in the host's coordinates rather than the
        // window's.
        float x = position[0] - hostOffset[0];
        float y = position[1] - hostOffset[1];
        int w = view.getWidth();
        int h = view.getHeight();

        // With the view at x = 100, width 50 and j = 16, the bounds run from 84 to 166.
        f.left = x - j;
        f.top = y - j;
        f.right = x + w + j;
        f.bottom = y + h + j;

        // w / 2 is integer division, so an odd width of 51 puts the centre 25 px in, not 25.5.
        g_4.x = x + w / 2;
        g_4.y = y + h / 2;
    }

    @Override
    public void setColour(int color) {
        c_3.setColor(color);
        i = Color.alpha(color);
        c_3.setAlpha(i);
    }

    @Override
    public void updateRipple(float scale, float alpha) {
        // h is recomputed from the unscaled f on each call, so successive scales do not compound.
        PromptUtils.scale(g_4, f, h, scale, true);
        d = (int) (mBaseRippleAlpha * alpha);
    }
}
