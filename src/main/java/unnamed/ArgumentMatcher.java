package unnamed;

public interface ArgumentMatcher {
    boolean matches(Object subject);

    // the data of the last match
    Object extract();
}
