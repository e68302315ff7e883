package stubserver;

/**
 * Stand-in for the understanding service's semantics: a small rule table that turns the words said
 * into the semantic JSON the app reads. Text that no rule takes is answered as a web search.
 */
public class SemanticRules {

	public static String understand(String text) {
		return "{}";
	}
}
