import java.util.ArrayDeque;

/** The result messages that wait to be sent to the server. */
class ResultQueue {

	private final ArrayDeque<String> messages = new ArrayDeque<>();

	void addResult(String message) {
		messages.add(message);
	}

	/** The pending result message, or null. */
	String pollResult() {
		// Oldest first; null when none is waiting.
		return messages.poll();
	}
}
