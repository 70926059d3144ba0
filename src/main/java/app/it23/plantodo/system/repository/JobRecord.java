package app.it23.plantodo.system.repository;

/**
 * A job row as the lists read it.
 */
public class JobRecord extends JobEntity {
    public Long getId() {return id;}
    public String getName() {return description;}
    public int getOrder() {return priority;}
    public int getPosition() {return priority;}
    /** The value as decimal text, or null. */
    public String getAmount() {return value;}
    public String getEstimate() {return value;}
    public boolean isDone() {return done;}
    public String getDate() {return doneTime;}
    public String getDoneTime() {return doneTime;}
    public boolean isClosed() {return close;}
    public boolean isLater() {return later;}
    /** The time used on the job, in milliseconds: the category list reads it so. */
    public long getRank() {return consumeTime;}
    public long getTimestamp() {return createTime;}
}
