/*
 * Gson model of a task: a description, a color style name, later and close flags, and a done time
 * as legacyDateTime text. It also holds create and update timestamps, a list of TaskConsumption
 * time spans and a list of image strings. As in PlanGson, the color and done time are kept as text
 * and converted on access, and failed conversions give null. A task counts as done only when
 * doneTime is non-null.
 */
package app.it23.progressapp.v600data;

import app.data.store.ColorStyle;
import app.data.store.DateFormats;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskGson {

    /**
     * Same shape as PlanGson.PlanJob.JobConsumption: begin and end longs and an info note, all
     * stored as given.
     */
    public static class TaskConsumption {
        @SerializedName(value = "info")
        public String info;

        @SerializedName(value = "begin")
        public long begin;

        @SerializedName(value = "end")
        public long end;

        public TaskConsumption() {
        }

        public TaskConsumption(long begin, long end, String info) {
            this.begin = begin;
            this.end = end;
            this.info = info;
        }
    }

    @SerializedName(value = "consumptions")
    public final List<TaskConsumption> consumptions = new ArrayList<>();

    @SerializedName(value = "images")
    public final List<String> images = new ArrayList<>();

    @SerializedName(value = "id")
    private Long id;

    /** 名称/描述 */
    @SerializedName(value = "description")
    private String description;
    /** 配色 */
    @SerializedName(value = "colorStyle")
    private String colorStyle;

    @SerializedName(value = "later")
    private boolean later;

    @SerializedName(value = "close")
    private boolean close;

    @Deprecated //已弃用。被`doneTime`替代。
    @SerializedName(value = "done")
    private boolean done;

    /**
     * 格式：见`DateFormats.legacyDateTime`<br>
     * null: 表示进行中<br>
     * 不为null：表达已经完成
     */
    @SerializedName(value = "doneTime")
    public String doneTime;

    @SerializedName(value = "createTimeInMillis")
    private long createTimeInMillis;

    @SerializedName(value = "updateTimeInMillis")
    private long updateTimeInMillis;

    public TaskGson() {
    }

    /**
     * colorStyle and doneTime are taken as text with no check. A null list leaves the matching
     * final list empty; a non-null one has its elements added to it.
     */
    public TaskGson(Long id,
                    String description,
                    boolean later,
                    String colorStyle,
                    String doneTime, boolean close,
                    long createTimeInMillis, long updateTimeInMillis,
                    List<TaskConsumption> consumptions,
                    List<String> images) {
        this.id = id;
        this.description = description;
        this.colorStyle = colorStyle;
        this.later = later;
        this.close = close;
        this.doneTime = doneTime;

        if (consumptions != null) {
            this.consumptions.addAll(consumptions);
        }

        if (images != null) {
            this.images.addAll(images);
        }

        this.createTimeInMillis = createTimeInMillis;
        this.updateTimeInMillis = updateTimeInMillis;
    }

    public long getCreateTimeInMillis() {
        return createTimeInMillis;
    }

    public ColorStyle getColorStyle() {
        try {
            // A null or unknown name makes valueOf throw; that is caught and gives null.
            return ColorStyle.valueOf(colorStyle);
        } catch (Exception ex) {
            return null;
        }
    }

    public String getColorStyleText() {
        return colorStyle;
    }

    public List<TaskConsumption> getConsumptions() {
        return consumptions;
    }

    public String getDescription() {
        return description;
    }

    public Date getDoneTime() {
        if (doneTime == null) {
            return null;
        }
        try {
            // Only ParseException is caught, so unparseable text prints the exception and gives
            // null, while any other exception propagates.
            return DateFormats.legacyDateTime.parse(doneTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getDoneTimeText() {
        return doneTime;
    }

    public Long getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public long getUpdateTimeInMillis() {
        return updateTimeInMillis;
    }

    public boolean isClose() {
        return close;
    }

    /**
     * Depends on doneTime alone; the deprecated done field is not read, and an unparseable
     * doneTime still counts as done.
     */
    public boolean isDone() {
        return doneTime != null;
    }

    public boolean isLater() {
        return later;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public void setColorStyle(ColorStyle colorStyle) {
        // Null clears the style, after which getColorStyle returns null.
        this.colorStyle = (colorStyle == null ? null : colorStyle.name());
    }

    public void setCreateTimeInMillis(long createTimeInMillis) {
        this.createTimeInMillis = createTimeInMillis;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Despite the name, this stores a time. Null marks the task in progress; any date marks it
     * done and is formatted with legacyDateTime so that getDoneTime can parse it back.
     */
    public void setDone(Date doneTime) {
        this.doneTime = (doneTime == null ? null : DateFormats.legacyDateTime.format(doneTime));
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLater(boolean later) {
        this.later = later;
    }

    public void setUpdateTimeInMillis(long updateTimeInMillis) {
        this.updateTimeInMillis = updateTimeInMillis;
    }
}
