package unnamed;

/**
 * The answer to one method call: exactly one of these, once.
 */
public interface ResultSink {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
