package cn.gardario.understander;

/**
 * The understanding server's answer, as its JSON text.
 */
public class USCUnderstanderResult {

	/**
	 * Kept as the text the server gave; it is not parsed here.
	 */
	private String stringResult;

	public USCUnderstanderResult(String stringResult) {
		this.stringResult = stringResult;
	}

	public String getStringResult() {
		return stringResult;
	}
}
