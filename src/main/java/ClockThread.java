/**
 * A player's clock: after the delay, and then each second, it counts the remaining
 * seconds down by one and hands them to the panel, until stopped or at zero.
 */
class ClockThread extends Thread {

	private final PlayerPanel panel;
	private final int delay;
	private int remaining;
	private boolean running = true;

	ClockThread(PlayerPanel panel, int remaining, int delay) {
		this.panel = panel;
		this.remaining = remaining;
		this.delay = delay;
	}

	public void run() {
		try {
			// The first tick comes after the given delay, then one each second. The loop ends when
			// the count reaches zero.
			for (int wait = delay; remaining > 0; wait = 1000) {
				sleep(wait);
				// This shares the lock with stopClock, so no tick can pass the running check once
				// stopClock has returned.
				synchronized (this) {
					if (!running) return;
					panel.setRemaining(--remaining);
				}
			}
		} catch (InterruptedException e) {
			// Stopped.
		}
	}

	/** Stops the clock; once this returns, it hands on no more seconds. */
	synchronized void stopClock() {
		running = false;
		// Wakes a sleeping tick so the thread ends now rather than at the next second.
		interrupt();
	}
}
