package app.it23.plantodo.system.repository;

/**
 * A task row as the lists read it.
 */
public class TaskRecord extends TaskEntity {
    public Long getId() {return id;}
    public String getTitle() {return description;}
    public String getName() {return description;}
    public boolean isDone() {return done;}
    public String getDoneTime() {return doneTime;}
    public String getDate() {return doneTime;}
    public boolean isClosed() {return close;}
    public boolean isLater() {return later;}
    /** ColorStyle constant name. */
    public String getKind() {return colorStyle;}
    public String getStyle() {return colorStyle;}
    public String getImageUri() {return image;}
    public String getUri() {return image;}
    /** Both the time used on the task, in milliseconds: the home and category lists read them so. */
    public long getUpdated() {return consumeTime;}
    public long getRank() {return consumeTime;}
}
