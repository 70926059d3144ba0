/*
 * Gson model of a category with an id, a name, a color style and a list of Environment flags. It
 * also holds an optional CycleConfig and a list of ContentItem entries that refer to plans or
 * tasks by type and id. CycleConfig and ContentItem are plain holders that Gson fills through
 * their SerializedName keys. ContentItem defines equality on type plus id, so two items with the
 * same pair compare equal.
 */
package app.it23.progressapp.v600data;

import app.data.store.ColorStyle;

import com.google.gson.annotations.SerializedName;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class CategoryGson {
    @SerializedName(value = "id")
    private Long id;

    /**
     * 名称
     */
    @SerializedName(value = "name")
    private String name;

    /**
     * 配色
     */
    @SerializedName(value = "colorStyle")
    private ColorStyle colorStyle;

    /**
     * Final and created empty. The constructor appends to this list rather than replacing it, and
     * getProperties hands out this same list.
     */
    @SerializedName(value = "properties")
    private final List<Environment> properties = new ArrayList<>();

    public enum Environment{
        /** 家 */
        HOME,
        /** 测试 */
        TEST
    }

    public static class CycleConfig {
        @SerializedName(value = "beginDate")
        private String beginDate;

        /**
         * Paired with cycleUnit. Both are stored exactly as given, with no range check, so 0 or
         * negative values pass through.
         */
        @SerializedName(value = "cycleValue")
        private int cycleValue;

        /**
         * Gson writes and reads the ChronoUnit enum by its constant name, such as DAYS.
         */
        @SerializedName(value = "cycleUnit")
        private ChronoUnit cycleUnit;

        public CycleConfig() {
        }

        public CycleConfig(String beginDate, ChronoUnit cycleUnit, int cycleValue) {
            this.beginDate = beginDate;
            this.cycleUnit = cycleUnit;
            this.cycleValue = cycleValue;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public ChronoUnit getCycleUnit() {
            return cycleUnit;
        }

        public int getCycleValue() {
            return cycleValue;
        }
    }

    @SerializedName(value = "cycle")
    private CycleConfig cycle;

    public enum ContentType {
        PLAN,
        TASK
    }

    public static class ContentItem {
        @SerializedName("id")
        private long id;

        public ContentItem() {
        }

        public ContentItem(ContentType type, long id) {
            this.type = type;
            this.id = id;
        }

        public long getId() {
            return id;
        }

        @SerializedName("type")
        private ContentType type;

        public ContentType getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            //如果地址相同，那么两个对象肯定相同。
            if (this == o) {
                return true;
            }

            //两个对象的类型必须相同、调用者不能为null
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ContentItem that = (ContentItem) o;

            // Equal only when both id and type match; a null type is equal only to another null
            // type.
            return (id == that.id && type == that.type);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, and a null type adds 0. Example: id 5 with type
            // null gives 31 * Long.hashCode(5) = 31 * 5 = 155.
            return 31 * Long.hashCode(id) + (type != null ? type.hashCode() : 0);
        }
    }

    @SerializedName(value = "contentItems")
    public final List<ContentItem> contentItems =new ArrayList<>();


    public CategoryGson() {
    }

    public CategoryGson(String name,
                        ColorStyle colorStyle,
                        CycleConfig cycle,
                        Environment... properties) {
        this.name = name;
        this.colorStyle = colorStyle;
        // An explicit null array adds nothing. Repeated values among the arguments are all kept,
        // since this is a list.
        if (properties != null) {
            for (Environment envItem : properties) {
                this.properties.add(envItem);
            }
        }
        this.cycle = cycle;
    }

    /**
     * Returns the same value as getId, which is null until an id is set or read from JSON.
     */
    public Long getCategoryId() {
        return getId();
    }

    public ColorStyle getColorStyle() {
        return colorStyle;
    }

    public String getColorStyleText() {
        // Null when no color style is set; otherwise the enum constant name.
        return colorStyle == null ? null : colorStyle.name();
    }

    public CycleConfig getCycle() {
        return cycle;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Environment> getProperties() {
        return properties;
    }

    public void setColorStyle(ColorStyle colorStyle) {
        this.colorStyle = colorStyle;
    }

    public void setCycle(CycleConfig cycle) {
        this.cycle = cycle;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
