// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.org.model;

import java.util.Objects;

/** A duty of an org unit. */
public class OrgParam {

    private long id;
    private long duty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDuty() {
        return duty;
    }

    public void setDuty(long duty) {
        this.duty = duty;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OrgParam && ((OrgParam) other).id == id && ((OrgParam) other).duty == duty;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, duty);
    }
}
