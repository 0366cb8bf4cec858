// Stand-in of the host business platform (kd.bos), written for this project: only what the module calls.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void error(String message, Throwable error);
}
