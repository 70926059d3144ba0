/*
 * Holds a category in the shape Gson reads and writes, with each field mapped to the JSON key
 * named in its @SerializedName. The nested Cycle, ContentItem and the two enums are stored inside
 * it as plain values. The public no-arg constructor lets Gson build empty instances whose lists
 * start empty. The other constructor and the id accessors can be reached only from this package.
 */
package app.it23.plantodo.system.repository;

import app.it23.plantodo.system.ColorStyle;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryGson {
    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("colorStyle")
    private ColorStyle colorStyle;
    @SerializedName("cycle")
    private Cycle cycle;
    @SerializedName("properties")
    private final List<CategoryProperty> properties = new ArrayList<>();
    @SerializedName("contentItems")
    public final List<ContentItem> contentItems = new ArrayList<>();

    public CategoryGson(){ }
    /**
     * An explicit null varargs array leaves properties empty, and calling with no properties gives
     * an empty array with the same result. The id stays null until setId is called.
     */
    CategoryGson(String name, ColorStyle colorStyle, Cycle cycle, CategoryProperty... properties) {
        this.name = name;
        this.colorStyle = colorStyle;
        if (properties != null) {
            for(CategoryProperty property : properties) {
                this.properties.add(property);
            }
        }
        this.cycle = cycle;
    }

    /**
     * Public alias for the package-private getId, returning the same possibly null id.
     */
    public Long getCategoryId() {
        return getId();
    }

    public ColorStyle getColorStyle() {return colorStyle;}
    /**
     * Gives the constant's name, or null when no style is set.
     */
    String getColorStyleText() { return colorStyle == null ? null : colorStyle.name(); }

    public Cycle getCycle() {
        return cycle;
    }

    Long getId() {
        return id;
    }
    public String getName() {return name;}

    public List<CategoryProperty> getProperties() {
        return properties;
    }

    public void setColorStyle(ColorStyle colorStyle) {
        this.colorStyle = colorStyle;
    }

    public void setCycle(Cycle cycle) {
        this.cycle = cycle;
    }

    void setId(Long id) {
        this.id = id;
    }
    public void setName(String name) {this.name = name;}

    public enum CategoryProperty {
        HOME, TEST }
    public static class ContentItem {
        public ContentItem(){}
        public ContentItem(ContentType type, long id) {
            this.type = type;
            this.id = id;
        }

        @SerializedName("type")
        private ContentType type;
        public ContentType getType() { return type; }

        @SerializedName("id")
        private long id;
        public long getId2() { return id; }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            ContentItem contentItem = (ContentItem)obj;
            // Two items are equal only when both the type and the id match, so the same id under
            // PLAN and under TASK stays distinct.
            return id == contentItem.id && type == contentItem.type;
        }

        @Override
        public int hashCode() {
            int result = type == null ? 0 : type.hashCode();
            // Folds the 64-bit id into 32 bits by XOR of its two halves. For example, type null
            // and id 5 give 0 * 31 + 5 = 5, which agrees with equals treating two null types as
            // the same.
            result = 31 * result + (int) (id ^ (id >>> 32));
            return result;
        }
    }
    public enum ContentType {
        PLAN, TASK
    }

    public static class Cycle {
        /**
         * Gson fills the fields directly after this constructor, so the fallback to 1 in the other
         * constructor does not apply to parsed data; a cycleValue of 0 in JSON stays 0.
         */
        public Cycle(){}
        /**
         * beginDate and cycleUnit are stored exactly as given, without checks; for example,
         * cycleValue -3 ends up as 1.
         */
        public Cycle(String beginDate, org.b.a.d.b_2 cycleUnit, int cycleValue) {
            this.beginDate = beginDate;
            this.cycleUnit = cycleUnit;
            this.cycleValue = cycleValue;
            // a non-positive cycle length falls back to 1
            if (this.cycleValue <= 0) {
                this.cycleValue = 1;
            }
        }

        @SerializedName("beginDate")
        private String beginDate;
        public String getBeginDate() {
            return beginDate;
        }

        @SerializedName("cycleUnit")
        private org.b.a.d.b_2 cycleUnit;
        public org.b.a.d.b_2 getCycleUnit() {
            return cycleUnit;
        }

        @SerializedName("cycleValue")
        private int cycleValue;
        public int getCycleValue() {
            return cycleValue;
        }
    }
}
