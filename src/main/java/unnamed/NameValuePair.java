package unnamed;

/**
 * Both fields are final; value may be null, name may not.
 */
public final class NameValuePair {
	public final String name;
	public final String value;

	/**
	 * Creates a name/value pair with the given name and value.
	 *
	 * @param name must not be null
	 * @param value can be null to set no value for the given name
	 */
	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
