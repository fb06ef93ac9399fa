package unnamed;

public final class MethodInvocation {
    public final String method;
    /**
     * A Map (standard codec) or a JSONObject (JSON codec), or null.
     */
    public final Object arguments;

    public MethodInvocation(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
