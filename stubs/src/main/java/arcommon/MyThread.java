package arcommon;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: a thread that calls
 * doLoop() again and again until requestToStop() is called. A subclass that overrides run() keeps
 * its own loop.
 */
public class MyThread extends Thread {
	private volatile boolean stopRequested;

	public MyThread() {
	}

	public MyThread(String name) {
		super(name);
	}

	public void run() {
		while (!stopRequested) {
			doLoop();
		}
	}

	protected void doLoop() {
	}

	public void requestToStop() {
		stopRequested = true;
	}
}
