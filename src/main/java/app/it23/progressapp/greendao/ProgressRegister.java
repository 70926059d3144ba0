package app.it23.progressapp.greendao;

/**
 * Entity of table "PROGRESS_REGISTER_ORM": a row id and the time it was registered.
 */
public class ProgressRegister {
    private Long id;
    private long createTimeInMillis;

    /** Used to resolve relations; set when the entity is attached to its DAO. */
    private transient DaoSession daoSession;

    public ProgressRegister(Long id, long createTimeInMillis) {
        this.id = id;
        this.createTimeInMillis = createTimeInMillis;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateTimeInMillis() {
        return createTimeInMillis;
    }

    public void setCreateTimeInMillis(long createTimeInMillis) {
        this.createTimeInMillis = createTimeInMillis;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
