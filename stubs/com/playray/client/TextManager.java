// Stand-in for the framework's texts (com.playray.client.TextManager), which can't be had: it holds
// no texts, so a key gives the key and its arguments.
package com.playray.client;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class TextManager {

	public String get(String key, String... args) {
		StringBuilder text = new StringBuilder(key);
		for (String arg : args) {
			text.append(text.length() > 0 ? " " : "").append(arg);
		}
		return text.toString();
	}

	public String getTime(int seconds) {
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	public String getCurrentDateAndClock(boolean withSeconds) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(withSeconds ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm"));
	}
}
