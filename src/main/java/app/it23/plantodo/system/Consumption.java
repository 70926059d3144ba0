package app.it23.plantodo.system;

/**
 * A span of time spent on a task or job, in epoch milliseconds, with a note.
 */
public class Consumption implements android.os.Parcelable {
    private final long begin;
    private long end;
    private String info;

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

    /** The older screens' names: begin, end and info under their callers' names. */
    public long getStartTime() {
        return begin;
    }

    public long getEndTime() {
        return end;
    }

    public void setEndTime(long end) {
        this.end = end;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(begin);
        dest.writeLong(end);
        dest.writeString(info);
    }

    public static final Creator<Consumption> CREATOR = new Creator<Consumption>() {
        @Override
        public Consumption createFromParcel(android.os.Parcel in) {
            return new Consumption(in.readLong(), in.readLong(), in.readString());
        }

        @Override
        public Consumption[] newArray(int size) {
            return new Consumption[size];
        }
    };
}
