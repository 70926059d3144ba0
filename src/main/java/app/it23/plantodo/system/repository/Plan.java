package app.it23.plantodo.system.repository;

/**
 * A plan row as the lists read it.
 */
public class Plan extends PlanEntity {
    public Long getId() {return id;}
    public String getName() {return name;}
    public String getTitle() {return name;}
    /** The unit name of the job values. */
    public String getDescription() {return jobUnitName;}
    public String getNote() {return jobUnitName;}
    /** ColorStyle constant name. */
    public String getStyle() {return colorStyle;}
    public String getType() {return colorStyle;}
    /** yyyy-MM-dd text. */
    public String getStartDate() {return beginDate;}
    public String getStartTime() {return beginDate;}
    public String getEndDate() {return endDate;}
    public String getEndTime() {return endDate;}
    /**
     * Plans carry no priority of their own in this data: all rank the same, so the stack widget's
     * sort (which swaps only on a strict difference) keeps the repository order.
     */
    public int getPriority() {return 0;}
}
