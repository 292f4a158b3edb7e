// Stand-in for the platform's logger: {} placeholders, a trailing Throwable is logged with its stack.
package kd.bos.logging;

public interface Log {
    void error(String format, Object... args);

    void warn(String format, Object... args);
}
