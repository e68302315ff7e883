package cn.gardario.common;

/**
 * An error reported to a listener: its code and a message. Success is reported as null.
 */
public class USCError {

	public int code;
	public String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
