/*
 * Collects static helpers that build strings, style chart limit lines, set view text, log, and
 * compute numeric offsets. Some string helpers create a new StringBuilder; those that take one
 * from the caller mutate it, so its earlier content stays in the result. The class has no fields,
 * so the methods share no state and need no call order.
 */
package app.text;

import android.net.Uri;
import android.util.JsonReader;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.it23.arrange.TrendChartFragment;
import app.it23.arrange.widgets.HourmeterActivity;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.material.textview.MaterialTextView;

import g.a.a.a.d0;
import g.a.a.a.w0.e.q_2;
import g.a.a.a.w0.e.z.b_2;
import g.a.a.a.w0.m.f1;
import g.a.a.a.w0.m.n1.h;
import g.a.a.a.w0.m.n1.k_2;
import g.u.c.j_2;

import java.io.IOException;

import k.q.i;
import k.q.p_2;

import l.c.b.t.d.v;
import l.c.b.t.l.e;

public class TextHelper {

    /**
     * The StringBuilder returned is the one created here, so callers can keep appending to it.
     */
    public static StringBuilder joinWithValue(String prefix, k_2 value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    /**
     * The result comes from a builder seeded with options, given extra, and only then finished
     * with m.
     */
    public static q_2 applyOptions(q_2 options, q_2 extra) {
        q_2.c builder = q_2.y(options);
        builder.k(extra);
        return builder.m();
    }

    /**
     * The fragment's styling runs first, so the colors passed here override any line or text color
     * it set.
     */
    public static void styleLimitLine(TrendChartFragment fragment, LimitLine limitLine, int lineColor, int textColor) {
        fragment.styleLimitLine(limitLine);
        limitLine.setLineColor(lineColor);
        limitLine.setTextColor(textColor);
    }

    /**
     * Loads the string through the activity, so resId must name a string resource or getString
     * throws.
     */
    public static void setTitleFromResource(MaterialTextView view, String fieldName, HourmeterActivity activity, int resId) {
        j_2.e(view, fieldName);
        view.setText(activity.getString(resId));
    }

    /**
     * Mutates the caller's builder; a null fragment is appended as "null" before the whole content
     * is logged at debug level.
     */
    public static void logFragment(StringBuilder builder, Fragment fragment, String tag) {
        builder.append(fragment);
        Log.d(tag, builder.toString());
    }

    /**
     * Appends in argument order to the caller's builder and returns nothing, so the caller reads
     * the result from its own builder.
     */
    public static void appendAll(StringBuilder builder, String first, String second, String third, String fourth) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    public static boolean resolveFlag(d0.a item) {
        return f1.g(item.n().j().b());
    }

    /**
     * With a String argument, String.valueOf resolves to the Object overload, so null counts as
     * "null": ("abc", 2) gives 5, (null, 2) gives 6.
     */
    public static int addLength(String value, int base) {
        return String.valueOf(value).length() + base;
    }

    public static boolean requireBoolean(b_2.b_3 source, int index, String fieldName) {
        Boolean value = source.d(index);
        j_2.e(value, fieldName);
        // Returning unboxes the Boolean, so a null that gets past the preceding call throws
        // NullPointerException.
        return value;
    }

    /**
     * The store write happens before channel.a() is read, so the returned value is fetched after
     * the key is set.
     */
    public static Object putAndGet(Long value, v store, String key, e channel) {
        store.d(key, value);
        return channel.a();
    }

    /**
     * The int only sets the builder's initial capacity and never reaches the text; a negative
     * value throws NegativeArraySizeException.
     */
    public static String concatStringInt(int ignored, String prefix, int value) {
        StringBuilder sb = new StringBuilder(ignored);
        sb.append(prefix);
        sb.append(value);
        return sb.toString();
    }

    public static String concatStringIntStringInt(int ignored, String p0, int n0, String p1, int n1) {
        StringBuilder sb = new StringBuilder(ignored);
        sb.append(p0);
        sb.append(n0);
        sb.append(p1);
        sb.append(n1);
        return sb.toString();
    }

    public static String concatTwoStrings(int ignored, String first, String second) {
        StringBuilder sb = new StringBuilder(ignored);
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String concatThreeStrings(int ignored, String first, String second, String third) {
        StringBuilder sb = new StringBuilder(ignored);
        sb.append(first);
        sb.append(second);
        sb.append(third);
        return sb.toString();
    }

    /**
     * Subtracts before scaling: (10, 4, 0.5, 1) gives (10 - 4) * 0.5 + 1 = 4.
     */
    public static float scaleOffset(float base, float current, float factor, float extra) {
        return (base - current) * factor + extra;
    }

    /**
     * Index counts back from the end, so 1 selects the last entry; with 5 entries, index 2 reads
     * position 3.
     */
    public static float getEntryXFromEnd(LineDataSet dataSet, int index, String fieldName) {
        Entry entry = dataSet.getEntryForIndex(dataSet.getEntryCount() - index);
        j_2.e(entry, fieldName);
        return entry.getX();
    }

    /**
     * JsonReader.nextName throws IllegalStateException when the next token is not a property name.
     */
    public static String readName(JsonReader reader) throws IOException {
        String name = reader.nextName();
        // result unused; the call only fails fast on a null name
        name.hashCode();
        return name;
    }

    /**
     * Returns everything in the builder, including text that was there before this call.
     */
    public static String appendViewInfo(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(recyclerView.B());
        return builder.toString();
    }

    /**
     * String concatenation renders a null prefix as "null" rather than throwing.
     */
    public static String concatIndex(String prefix, int index) {
        return prefix + index;
    }

    public static String concatWithIndex(String prefix, int index, String suffix) {
        return prefix + index + suffix;
    }

    public static String concatIndexPair(String prefix, int i1, String middle, int i2) {
        return prefix + i1 + middle + i2;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatObject(String prefix, Object value) {
        return prefix + value;
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    /**
     * Multiplies before the integer division, so (7, 3, 2, 1) gives 21 / 2 = 10, plus 1 is 11; the
     * product can overflow int, and a zero divisor throws ArithmeticException.
     */
    public static int proportionalOffset(int base, int scale, int divisor, int offset) {
        return (base * scale) / divisor + offset;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendIntAndString(StringBuilder builder, int number, String suffix) {
        builder.append(number);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String left, String right) {
        builder.append(left);
        builder.append(right);
        return builder.toString();
    }

    /**
     * Uses the runtime class of request, so a subclass contributes its own name rather than the
     * declared type's.
     */
    public static String appendRequestClassName(h request, StringBuilder builder) {
        Class<?> clazz = request.getClass();
        builder.append(g.u.c.v.a(clazz));
        return builder.toString();
    }

    public static String appendTypeClassName(k_2 model, StringBuilder builder) {
        Class<?> clazz = model.getClass();
        builder.append(g.u.c.v.a(clazz));
        return builder.toString();
    }

    /**
     * StringBuilder.append returns the same builder, so the caller gets the new builder already
     * holding value.
     */
    public static StringBuilder newBuilderFromChar(char value) {
        StringBuilder builder = new StringBuilder();
        return builder.append(value);
    }

    public static StringBuilder newBuilderFromString(String value) {
        StringBuilder builder = new StringBuilder();
        return builder.append(value);
    }

    public static StringBuilder newBuilderWithInt(String prefix, int value, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(value);
        return builder.append(suffix);
    }

    public static StringBuilder newBuilderWithInts(String first, int second, String third, int fourth, String fifth) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.append(fifth);
    }

    /**
     * The result depends only on event: its zero-based position in its enum's declaration order.
     */
    public static int ordinalOf(p_2 holder, String fieldName, i.a event, String eventName) {
        j_2.f(holder, fieldName);
        j_2.f(event, eventName);
        return event.ordinal();
    }

    public static StringBuilder newBuilderPair(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        return builder.append(second);
    }

    public static StringBuilder newBuilderTriple(String first, String second, String third) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder.append(third);
    }

    /**
     * A null request is appended as "null"; otherwise its toString text sits between prefix and
     * suffix.
     */
    public static StringBuilder newBuilderWithRequest(String prefix, h request, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(request);
        return builder.append(suffix);
    }
}
