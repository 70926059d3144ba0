/*
 * Holds one task as Gson maps it to and from JSON: its id, description, colour style, the later
 * and close flags, a done time, the create and update times in milliseconds, a list of time-spent
 * entries and a list of image strings. The colour style and done time are kept as plain text.
 * Typed getters convert that text when read and return null if it cannot be converted. Setters
 * turn typed values back into text, so what is serialized stays plain strings.
 */
package app.it23.plantodo.system.repository;

import app.it23.plantodo.system.ColorStyle;
import app.it23.plantodo.system.Constants;
import com.google.gson.annotations.SerializedName;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 任务 */
public class TaskGson {
    /** 花费时间 */
    public static class Consumption {
        /** 开始时间 */
        @SerializedName("begin")
        public long begin;
        /** 结束时间 */
        @SerializedName("end")
        public long end;
        /** 日志 */
        @SerializedName("info")
        public String info;
        
        /**
         * Leaves begin and end at 0 and info null until they are assigned.
         */
        public Consumption() {
 
        }
        
        public Consumption(long begin, long end, String info) {
            this.begin = begin;
            this.end = end;
            this.info = info;
        }
    }
    
    public TaskGson() {
        
    }
    
    /**
     * Package-private, so only code in this package can build a task with its id and timestamps
     * already set; doneTime must already be in the Constants.TimestampFormat text form.
     */
    TaskGson(Long id,
             String description,
             boolean later,
             String colorStyle,
             String doneTime,
             boolean close,
             long createTimeInMillis,
             long updateTimeInMillis,
             List<Consumption> consumptions,
             List<String> images) {
        
        this.id = id;
        this.description = description;
        this.colorStyle = colorStyle;
        this.later = later;
        this.close = close;
        this.doneTime = doneTime;
        
        // The list fields are final and already empty, so the entries are copied in; later changes
        // to the caller's list do not reach this task, and a null list leaves the field empty.
        if (consumptions != null) {
            this.consumptions.addAll(consumptions);
        }
        
        if (images != null) {
            this.images.addAll(images);
        }
        
        this.createTimeInMillis = createTimeInMillis;
        this.updateTimeInMillis = updateTimeInMillis;
    }
    
    /** ID */
    @SerializedName("id")
    private Long id;
    /** 任务描述 */
    @SerializedName("description")
    private String description;
    /** 颜色样式 */
    @SerializedName("colorStyle")
    private String colorStyle;
    /** 以后处理 */
    @SerializedName("later")
    private boolean later;
    /** 取消任务 */
    @SerializedName("close")
    private boolean close;

    /** 完成时间 */
    @SerializedName("doneTime")
    String doneTime;
    /** 创建时间 */
    @SerializedName("createTimeInMillis")
    private long createTimeInMillis;
    /** 已完成（由完成时间取代） */
    @Deprecated
    @SerializedName("done")
    private boolean done;
    /** 更新时间 */
    @SerializedName("updateTimeInMillis")
    private long updateTimeInMillis;
    /** 花费时间 */
    @SerializedName("consumptions")
    public final List<Consumption> consumptions = new ArrayList<>();
    /** 图片 */
    @SerializedName("images")
    public final List<String> images = new ArrayList<>();

    /**
     * valueOf throws on a null name or on a name that matches no constant; both cases return null,
     * so a missing or unknown style in stored JSON reads as no style.
     */
    public ColorStyle getColorStyle() {
        try {
            return ColorStyle.valueOf(colorStyle);
        } catch (Exception e) {
            return null;
        }
    }

    String getColorStyleText() {
        return colorStyle;
    }

    /**
     * Returns the live list, so adding to it changes this task directly.
     */
    public List<Consumption> getConsumptions() {
        return consumptions;
    }

    public long getCreateTimeInMillis() {
        return createTimeInMillis;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null both when no done time is set and when the stored text does not match the
     * format, so isDone can be true while this returns null.
     */
    public Date getDoneTime() {
        if (doneTime == null) {
            return null;
        } else {
            try {
                return Constants.TimestampFormat.parse(doneTime);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    String getDoneTimeText() {
        return doneTime;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also the live list, not a copy.
     */
    public List<String> getImages() {
        return images;
    }

    public long getUpdateTimeInMillis() {
        return updateTimeInMillis;
    }

    public boolean isClose() {
        return close;
    }

    public boolean isDone() {
        // Looks only at whether text is present, not whether it parses as a date.
        return doneTime != null;
    }

    public boolean isLater() {
        return later;
    }

    public void setClose(boolean close) {
        this.close = close;
    }

    public void setColorStyle(ColorStyle colorStyle) {
        // Stores the constant's name so that valueOf in getColorStyle maps it back to the same
        // constant.
        this.colorStyle = colorStyle == null ? null : colorStyle.name();
    }

    void setCreateTimeInMillis(long createTimeInMillis) {
        this.createTimeInMillis = createTimeInMillis;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDone(Date date) {
        // Passing null clears the done time, so the task reads as not done again.
        this.doneTime = date != null ? Constants.TimestampFormat.format(date) : null;
    }

    void setId(Long id) {
        this.id = id;
    }

    public void setLater(boolean later) {
        this.later = later;
    }

    void setUpdateTimeInMillis(long updateTimeInMillis) {
        this.updateTimeInMillis = updateTimeInMillis;
    }
}
