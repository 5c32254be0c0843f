package nl.valbenex.android.providers;

/**
 * A header name with its int value, as listed by ValbeNexConfig.
 */
public class NameValuePair {
	private String name;
	private int value;

	public NameValuePair(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}
}
