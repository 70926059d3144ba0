package app.it23.plantodo.system;

/**
 * A span of time spent on a task or job, in epoch milliseconds, with a note.
 */
public class Consumption {
    private final long begin;
    private final long end;
    private final String info;

    public Consumption(long begin, long end, String info) {
        this.begin = begin;
        this.end = end;
        this.info = info;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }

    public String getInfo() {
        return info;
    }

    /**
     * end minus begin in milliseconds; zero or negative when end is not after begin.
     */
    public long getDuration() {
        return end - begin;
    }
}
