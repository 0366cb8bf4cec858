// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.exception;

/** A business error shown to the user. */
public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
