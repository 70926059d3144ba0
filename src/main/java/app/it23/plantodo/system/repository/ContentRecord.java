package app.it23.plantodo.system.repository;

/**
 * The place of a plan or task in its category.
 */
public class ContentRecord extends ContentByCategoryEntity {
    /** The category the item is in (the key its savePlan/saveTask take). */
    public Long getId() {return categoryId;}
    public Long getCategoryId() {return categoryId;}
    /** "plan" or "task". */
    public String getType() {return contentType;}
    public long getItemId() {return contentId;}
    public int getOrder() {return order;}
}
