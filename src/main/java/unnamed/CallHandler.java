/*
 * Handles one decoded method call and answers through result.
 */
package unnamed;

public interface CallHandler {
    void onMethodCall(ResultSink result, MethodInvocation call);
}
