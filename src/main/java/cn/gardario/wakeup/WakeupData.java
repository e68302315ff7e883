package cn.gardario.wakeup;

import java.util.ArrayList;
import java.util.List;

/**
 * The command words, the grammar and vocabulary built from them, the model file they are compiled
 * into, and whether they changed since they were last compiled.
 */
public class WakeupData {

	private final String wakeupModelFile;
	private List<String> commands = new ArrayList<String>();
	private String jsgf = "";
	private String vocab = "";
	/**
	 * Volatile and outside the lock, so one thread can set the flag and another read it without
	 * synchronizing.
	 */
	private volatile boolean changed;

	WakeupData(String wakeupModelFile) {
		this.wakeupModelFile = wakeupModelFile;
	}

	/** Takes the words: one grammar rule over the slot "command", one vocabulary line a word. */
	synchronized void setCommands(List<String> words) {
		// A copy, so later changes to the caller's list do not change the words kept here.
		commands = new ArrayList<String>(words);
		StringBuilder sb = new StringBuilder();
		for (String word : commands) {
			sb.append("<command>").append(word).append("\n");
		}
		// The grammar is the same for any words; only the vocabulary carries them. For ["a", "b"]
		// the vocabulary is "<command>a\n<command>b\n".
		jsgf = "#JSGF V1.0;\ngrammar wakeup;\npublic <wakeup> = <command>;";
		vocab = sb.toString();
	}

	synchronized List<String> getCommands() {
		// A copy, so callers cannot change the list outside the lock.
		return new ArrayList<String>(commands);
	}

	public synchronized String getJsgf() {
		return jsgf;
	}

	public synchronized String getVocab() {
		return vocab;
	}

	public String getWakeupModelFile() {
		return wakeupModelFile;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChangedFlag(boolean changed) {
		this.changed = changed;
	}
}
