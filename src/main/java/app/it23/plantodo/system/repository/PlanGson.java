/*
 * Carries a plan and its jobs in the form Gson reads and writes, keeping dates, the color style,
 * job values and done times as text. Typed getters parse that text on each call, and setters
 * format typed values back into it, so the JSON always holds strings. When parsing fails, the
 * getters return null rather than throw, after printing or logging the error. Jobs, and each job's
 * consumptions and image strings, live in public final lists that callers fill and read directly.
 */
package app.it23.plantodo.system.repository;

import app.it23.plantodo.system.ColorStyle;
import app.it23.plantodo.system.Helper;
import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanGson {
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("beginDate")
    private String beginDate;
    @SerializedName("endDate")
    private String endDate;
    @SerializedName("colorStyle")
    private String colorStyle;
    @SerializedName("unitName")
    private String unitName;
    @SerializedName("createTimeInMillis")
    private long createTimeInMillis;
    @SerializedName("updateTimeInMillis")
    private long updateTimeInMillis;
    @SerializedName("jobs")
    public final List<Job> jobs = new ArrayList<>();

    public PlanGson(){ }
    /**
     * The given jobs are copied into this object's own list, so later changes to the caller's list
     * do not reach it. A null list leaves jobs empty. The date and style strings are stored
     * unparsed.
     */
    PlanGson(Long id, String name, String beginDate, String endDate, String colorStyle, List<Job> jobs, String unitName, long createTimeInMillis, long updateTimeInMillis) {
        this.id = id;
        this.name = name;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.colorStyle = colorStyle;
        this.unitName = unitName;
        if (jobs != null) {
            this.jobs.addAll(jobs);
        }
        this.createTimeInMillis = createTimeInMillis;
        this.updateTimeInMillis = updateTimeInMillis;
    }

    /**
     * Parses beginDate on every call by passing it through Helper.GsonDateFormat.a and then
     * org.b.a.g.a. Any exception is printed and yields null, so null means either no date or text
     * that could not be read.
     */
    public org.b.a.g getBeginDate() {
        if (beginDate == null) {
            return null;
        } else {
            org.b.a.g date = null;
            try {
                date = org.b.a.g.a(Helper.GsonDateFormat.a((CharSequence) beginDate));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return date;
        }
    }
    String getBeginDateText() { return beginDate; }
    /**
     * valueOf throws both for a null field and for text that names no constant, and both cases are
     * swallowed here. A missing or unknown style therefore comes back as null.
     */
    public ColorStyle getColorStyle() {
        ColorStyle style = null;
        try {
            style = ColorStyle.valueOf(colorStyle);
        } catch (Exception ex) {
        }
        return style;
    }
    String getColorStyleText() { return colorStyle; }
    public long getCreateTimeInMillis() {return createTimeInMillis;}
    /**
     * Same parsing and null rules as getBeginDate, applied to endDate.
     */
    public org.b.a.g getEndDate() {
        if (endDate == null) {
            return null;
        } else {
            org.b.a.g date = null;
            try {
                date = org.b.a.g.a(Helper.GsonDateFormat.a((CharSequence) endDate));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return date;
        }
    }
    String getEndDateText() { return endDate; }
    public Long getId() {return id;}

    /**
     * Returns the live list, not a copy, so changes made through it change this plan.
     */
    public List<Job> getJobs() {
        return jobs;
    }
    public String getName() {
        return name;
    }
    public String getUnitName() {return unitName;}
    public long getUpdateTimeInMillis() {return updateTimeInMillis;}

    /**
     * Null clears the stored text; otherwise the text comes from Helper.GsonDateFormat.a.
     */
    public void setBeginDate(org.b.a.g date) { beginDate = date == null ? null : Helper.GsonDateFormat.a(date);}
    /**
     * Stores the constant's name so getColorStyle can turn it back with valueOf. The style must
     * not be null, since name() is called on it.
     */
    public void setColorStyle(ColorStyle style) { colorStyle = style.name(); }
    void setCreateTimeInMillis(long value) {createTimeInMillis = value;}
    public void setEndDate(org.b.a.g date) { endDate = date == null ? null : Helper.GsonDateFormat.a(date);}
    void setId(Long id) {this.id = id;}
    public void setName(String name) {this.name = name;}
    public void setUnitName(String value) {unitName = value;}
    void setUpdateTimeInMillis(long value) {updateTimeInMillis = value;}

    /**
     * One job of a plan; like the plan, it keeps value and doneTime as strings and converts them
     * in its accessors.
     */
    public static class Job {
        @SerializedName("id")
        private Long id;
        @SerializedName("description")
        private String description;
        @SerializedName("value")
        private String value;
        @SerializedName("priority")
        private int priority;
        @SerializedName("doneTime")
        private String doneTime;
        @SerializedName("close")
        private boolean close;
        @SerializedName("later")
        private boolean later;
        @SerializedName("createTimeInMillis")
        private long createTimeInMillis;
        @SerializedName("consumptions")
        public final List<Consumption> consumptions = new ArrayList<>();
        @SerializedName("images")
        public final List<String> images = new ArrayList<>();

        public Long getId3() {return id;}
        public void setPriority(int value) {priority = value;}
        void setCreateTimeInMillis2(long value) {this.createTimeInMillis = value;}
        void setId2(Long id) {this.id = id;}
        public void setDescription(String value) {this.description = value;}
        /**
         * toPlainString avoids exponent notation: new BigDecimal("1E+3") is stored as "1000",
         * which getValue parses back to an equal number. Null clears the value.
         */
        public void setValue(BigDecimal value) {this.value = value == null ? null : value.toPlainString();}
        /**
         * Setting null both clears the time and makes isDone false, since done is derived from
         * whether this text is present.
         */
        public void setDoneTime(Date v) {this.doneTime = v == null ? null : Helper.TimestampFormat.format(v);}
        public void setClose(boolean value) {close = value;}
        public String getDescription() {return description;}
        public void setLater(boolean value) {later = value;}
        /**
         * Builds a new BigDecimal from the stored text on each call; text it cannot parse is
         * printed and yields null.
         */
        public BigDecimal getValue() {
            if (this.value == null) {
                return null;
            } else {
                BigDecimal value = null;
                try {
                    value = new BigDecimal(this.value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return value;
            }
        }
        String getValueText() {return value; }

        public int getPriority() {return priority;}
        /**
         * True whenever doneTime holds any text, even text getDoneTime cannot parse, so isDone can
         * be true while getDoneTime returns null.
         */
        public boolean isDone() {return doneTime != null;}

        /**
         * Parses with Helper.TimestampFormat. A failure is printed and passed to Crashlytics.log,
         * with the class's simple name as the tag and the unparsed text in the message, and then
         * yields null.
         */
        public Date getDoneTime() {
            if (doneTime == null) {
                return null;
            } else {
                Date date = null;
                try {
                    date = Helper.TimestampFormat.parse(doneTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.log(6, getClass().getSimpleName(), "getDoneTime exception:doneTime:" + doneTime + ", Exception:" + ex.getMessage());
                    return null;
                }
                return date;
            }
        }
        String getDoneTimeText() { return doneTime; }
        public boolean isClose() {return close;}
        public boolean isLater() {return later;}
        public List<Consumption> getConsumptions() {return consumptions;}
        public List<String> getImages() {return images;}
        public long getCreateTime() {return createTimeInMillis;}

        /**
         * A span with begin and end timestamps plus free text. The fields are public and set as
         * given, with no check that begin comes before end.
         */
        public static class Consumption {
            public Consumption() {
            }
            public Consumption(long beginTimestamp, long endTimestamp, String info) {
                begin = beginTimestamp;
                end = endTimestamp;
                this.info = info;
            }
            @SerializedName("begin")
            public long begin;
            @SerializedName("end")
            public long end;
            @SerializedName("info")
            public String info;
        }
    }
}
