package cn.gardario.nlu;

/**
 * What an understanding request reports, on its worker thread: the server's answer, then the end
 * code (0 for no error).
 */
public interface USCNluListener {

	/**
	 * Called only when the server gave an answer; onEnd follows in either case.
	 */
	void onResult(String result);

	void onEnd(int error);
}
