/*
 * Gson model of a plan: a name, begin and end dates, a color style, a unit name, create and update
 * timestamps, and a list of PlanJob entries. Dates are kept as text in DateFormats.dateFormatter
 * form and converted on each get and set. The color style is kept as the enum name and looked up
 * again on read, and failed conversions give null. PlanJob likewise keeps its amount as plain
 * decimal text and its completion time as legacyDateTime text, and each job carries JobConsumption
 * records of begin, end and info.
 */
package app.it23.progressapp.v600data;

import app.data.store.ColorStyle;
import app.data.store.DateFormats;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 目标、计划
 */
public class PlanGson {
    @SerializedName(value = "id")
    private Long id;

    /**
     * 名称
     */
    @SerializedName(value = "name")
    private String name;

    /** 起始日期 */
    @SerializedName(value = "beginDate")
    private String beginDate;
    /**
     * Returns the stored text without parsing it.
     */
    public String getBeginDateText() {
        return beginDate;
    }
    /**
     * Null clears the date. Otherwise the date is formatted with DateFormats.dateFormatter, the
     * same formatter getBeginDate parses with, so the value round-trips.
     */
    public void setBeginDate(LocalDate beginDate) {
        if (beginDate == null) {
            this.beginDate = null;
        } else {
            this.beginDate = DateFormats.dateFormatter.format(beginDate);
        }
    }

    /** 结束日期 */
    @SerializedName(value = "endDate")
    private String endDate;
    public String getEndDateText() {
        return endDate;
    }
    /**
     * Uses the same null handling and formatter as setBeginDate, matched by getEndDate.
     */
    public void setEndDate(LocalDate endDate) {
        if (endDate == null) {
            this.endDate = null;
        } else {
            this.endDate = DateFormats.dateFormatter.format(endDate);
        }
    }

    /** 配色 */
    @SerializedName(value = "colorStyle")
    private String colorStyle;
    public String getColorStyleText() {
        return colorStyle;
    }
    /**
     * Precondition: colorStyle must not be null, because name() is called on it directly.
     */
    public void setColorStyle(ColorStyle colorStyle) {
        this.colorStyle = colorStyle.name();
    }

    /** 计量单位 */
    @SerializedName(value = "unitName")
    private String unitName;

    /** 计划的进度项 */
    @SerializedName(value = "jobs")
    public final List<PlanJob> jobs = new ArrayList<>();

    @SerializedName(value = "createTimeInMillis")
    private long createTimeInMillis;

    @SerializedName(value = "updateTimeInMillis")
    private long updateTimeInMillis;

    public PlanGson() {
    }

    /**
     * The strings are stored as given, with no check of the date format or color name; they are
     * only checked when getBeginDate, getEndDate or getColorStyle parse them. A null jobs list
     * leaves jobs empty.
     */
    public PlanGson(Long planId, String title, String beginDate, String endDate,
                    String colorStyle, List<PlanJob> jobs, String unitName,
                    long createTimeInMillis, long updateTimeInMillis) {
        this.id = planId;
        this.name = title;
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

    public long getCreateTimeInMillis() {
        return createTimeInMillis;
    }

    public LocalDate getBeginDate() {
        if (beginDate == null) {
            return null;
        }
        try {
            // Text that fails to parse, or that holds no full date for LocalDate.from, prints the
            // exception and returns null, the same result as a missing date.
            return LocalDate.from(DateFormats.dateFormatter.parse(beginDate));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public ColorStyle getColorStyle() {
        try {
            // valueOf throws for a null or unknown name; both cases are caught and give null.
            return ColorStyle.valueOf(colorStyle);
        } catch (Exception ex) {
            return null;
        }
    }

    public LocalDate getEndDate() {
        if (endDate == null) {
            return null;
        }
        try {
            return LocalDate.from(DateFormats.dateFormatter.parse(endDate));
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public Long getId() {
        return id;
    }

    public List<PlanJob> getJobs() {
        return jobs;
    }

    public String getName() {
        return name;
    }

    public String getUnitName() {
        return unitName;
    }

    public long getUpdateTimeInMillis() {
        return updateTimeInMillis;
    }

    public void setCreateTimeInMillis(long createTimeInMillis) {
        this.createTimeInMillis = createTimeInMillis;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUpdateTimeInMillis(long updateTimeInMillis) {
        this.updateTimeInMillis = updateTimeInMillis;
    }

    public static class PlanJob {

        /**
         * A single span with a note; begin and end are raw longs, and no order between them is
         * checked.
         */
        public static class JobConsumption {
            @SerializedName(value = "info")
            public String info;

            @SerializedName(value = "begin")
            public long begin;

            @SerializedName(value = "end")
            public long end;

            public JobConsumption() {
            }

            public JobConsumption(long begin, long end, String info) {
                this.begin = begin;
                this.end = end;
                this.info = info;
            }
        }

        @SerializedName(value = "id")
        private Long id;

        @SerializedName(value = "value")
        private String value;

        @Deprecated //已弃用。被`doneTime`替代。
        @SerializedName(value = "done")
        private boolean done;

        /**
         * 格式：见`DateFormats.legacyDateTime`<br>
         * null: 表示进行中<br>
         * 不为null：表达已经完成
         */
        @SerializedName(value = "doneTime")
        private String doneTime;

        @SerializedName(value = "description")
        private String description;

        @SerializedName(value = "priority")
        private int priority;

        /**
         * 结案标记
         */
        @SerializedName(value = "close")
        private boolean close;

        @SerializedName(value = "later")
        private boolean later;

        @SerializedName(value = "createTimeInMillis")
        private long createTimeInMillis;

        @SerializedName(value = "consumptions")
        public final List<JobConsumption> consumptions = new ArrayList<>();

        @SerializedName(value = "images")
        public final List<String> images = new ArrayList<>();

        public String getDescription() {
            return description;
        }

        // Written by the older version's plan editor and lists (app.it23.plantodo.system).
        public Long getId() {return id;}
        public void setId(Long id) {this.id = id;}
        public long getCreateTimeInMillis() {return createTimeInMillis;}
        public void setCreateTimeInMillis(long value) {createTimeInMillis = value;}
        public void setDescription(String value) {description = value;}
        /** Stored without exponent, so "1000" rather than "1E+3"; null clears it. */
        public void setValue(BigDecimal value) {this.value = value == null ? null : value.toPlainString();}
        public void setPriority(int value) {priority = value;}
        public void setClose(boolean value) {close = value;}
        public void setLater(boolean value) {later = value;}
        /** Null marks the job in progress; other dates are stored in DateFormats.legacyDateTime text. */
        public void setDoneTime(Date value) {doneTime = value == null ? null : DateFormats.legacyDateTime.format(value);}
        /**
         * Completion depends on doneTime alone; the deprecated done field is not read.
         */
        public boolean isDone() {return doneTime != null;}
        public String getDoneTimeText() {return doneTime;}
        public String getValueText() {return value;}
        // The older hourmeter's names (HourmeterActivity).
        public Long getId3() {return id;}
        /**
         * Unlike getValueAsBigDecimal, text that is not a valid number throws
         * NumberFormatException here instead of giving null.
         */
        public BigDecimal getValue() {return value == null ? null : new BigDecimal(value);}
        public List<JobConsumption> getConsumptions() {return consumptions;}

        public Date getDoneTime() {
            if (doneTime == null) {
                return null;
            }
            try {
                // Parses with legacyDateTime, the format setDoneTime writes. Text that fails to
                // parse prints the exception and gives null, while isDone still returns true.
                return DateFormats.legacyDateTime.parse(this.doneTime);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public int getPriority() {
            return priority;
        }

        public BigDecimal getValueAsBigDecimal() {
            if (value == null) {
                return null;
            }
            try {
                // Example: stored "1000" gives 1000, while stored "abc" prints the exception and
                // gives null.
                return new BigDecimal(value);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public boolean isClose() {
            return close;
        }

        public boolean isLater() {
            return later;
        }

        @Override
        public String toString() {
            // Delegates to Object.toString, so the result is the class name and hash code, not the
            // field values.
            return super.toString();
        }
    }
}
