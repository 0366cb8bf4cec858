// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.context;

/** The signed-in user's context; a caller sets the user as a login would. */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private String userId;

    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
