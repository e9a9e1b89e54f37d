/*
 * Queues paint requests for frames, canvases and components in a fixed ring of 32 slots and paints
 * them on one background thread, about one pass every 50 ms. Callers add targets through notify,
 * which blocks while the ring is full; when sync is set it also takes displaylock before queueing
 * and again after releasing mutex, and the painting thread unlocks displaylock at the end of each
 * pass. Queue fields are guarded by mutex with a full and an empty condition, each paint runs
 * under paintlock (which lock and unlock expose), and flush paints every queued entry on the
 * caller's thread.
 */
package com.ixvano.ui;

class ScreenUpdater implements Runnable {

	private static final int BUFSIZE = 32;

	private static ScreenUpdater instance = new ScreenUpdater();
	private final Mutex mutex = new Mutex();
	private final Mutex paintlock = new Mutex();
	private final Mutex displaylock = new Mutex();
	private final Condition fulllock = new Condition(mutex);
	private final Condition emptylock = new Condition(mutex);
	private Object[] buffer;
	/**
	 * The x, y, w, h rectangle for each slot, read only when that slot holds a Canvas.
	 */
	private int[][] region;
	/**
	 * start is the head slot, end the next free slot and count the number queued, so end equals
	 * (start + count) % BUFSIZE.
	 */
	private int start = 0;
	private int end = 0;
	private int count = 0;

	private Thread thread;
	private boolean shutdown;

	ScreenUpdater() {
		buffer = new Object[BUFSIZE];
		region = new int[BUFSIZE][4];

		Thread thread = new Thread(this);
		// Priority 3 is below Thread.NORM_PRIORITY (5), so painting yields to normal-priority
		// threads.
		thread.setPriority(3);
		this.thread = thread;
	}

	static ScreenUpdater getInstance() {
		return instance;
	}

	static void start() {
		instance._start();
	}

	static void notify(Object target, boolean sync) {
		instance._notify(target, sync);
	}

	static void notify(Object target, int x, int y, int w, int h, boolean sync) {
		instance._notify(target, x, y, w, h, sync);
	}

	static void flush() {
		instance._flush();
	}

	static void lock() {
		instance._lock();
	}

	static void unlock() {
		instance._unlock();
	}

	void _start() {
		thread.start();
	}

	/**
	 * Wakes a run loop blocked waiting for an entry so it sees shutdown and returns; run also
	 * checks the flag at the top of each pass.
	 */
	void _stop() {
		shutdown = true;
		emptylock.monitorNotify();
	}

	void _flush() {
		try {
			mutex.lock();
			paintlock.lock();
			// The loop bounds come from this snapshot while the loop itself advances start and
			// decrements count per entry.
			int start = this.start;
			int queued = this.count;

			for (int i = 0; i < queued; i++) {
				int index = (start + i) % BUFSIZE;
				Object object = buffer[index];
				if (object instanceof Frame) {
					if (object instanceof Canvas) {
						int[] region = this.region[index];
						((CanvasImpl) ((Canvas) object).impl).paint(region[0], region[1], region[2], region[3]);
					} else {
						((Frame) object).impl.paint();
					}
				} else if (object instanceof Component) {
					((Component) object).paint();
				}
				// Slots nulled by a superseding notify fail every instanceof test above but are
				// still consumed here.
				buffer[index] = null;
				this.start = (this.start + 1) % BUFSIZE;
				this.count--;
			}
		} catch (InterruptedException e) {
		} finally {
			paintlock.unlock();
			mutex.unlock();
		}
	}

	void _lock() {
		try {
			paintlock.lock();
		} catch (InterruptedException e) {
			// ignore
		}
	}

	void _unlock() {
		paintlock.unlock();
	}

	void _notify(Object target, boolean sync) {
		_notify(target, 0, 0, 0, 0, sync);
	}

	void _notify(Object target, int x, int y, int w, int h, boolean sync) {
		try {
			mutex.lock();
			if (sync) {
				displaylock.lock();
			}

			// Blocks until run frees slots and signals fulllock.
			while (count >= BUFSIZE) {
				fulllock.monitorWait();
			}
			// a newer request for the same non-canvas target supersedes queued ones
			if (!(target instanceof Canvas)) {
				// Superseded entries are nulled rather than removed so ring indices stay valid;
				// e.g. with a component queued at slots 3 and 5, both become null and only the new
				// slot paints it.
				for (int i = 0; i < count; i++) {
					int index = (start + i) % BUFSIZE;
					if (buffer[index] == target) {
						buffer[index] = null;
					}
				}
			}
			buffer[end] = target;
			int[] region = this.region[end];
			region[0] = x;
			region[1] = y;
			region[2] = w;
			region[3] = h;
			end = (end + 1) % BUFSIZE;
			count++;
			// Wakes the painting thread if it is waiting in run for an entry.
			emptylock.monitorNotifyAll();
		} catch (InterruptedException e) {
			// ignore
		} finally {
			mutex.unlock();
			// This second lock cannot be taken until displaylock is unlocked, which run does after
			// a pass, so a synchronous caller returns only after painting has run.
			if (sync) {
				try {
					displaylock.lock();
				} catch (InterruptedException e) {
					// ignore
				} finally {
					displaylock.unlock();
				}
			}
		}
	}

	public void run() {
		while (true) {
			try {
				if (shutdown) {
					break;
				}

				long start = System.currentTimeMillis();

				mutex.lock();
				while (count < 1) {
					emptylock.monitorWait();
					if (shutdown) {
						mutex.unlock();
						return;
					}
				}
				// Snapshot the head and count, then release mutex so notify can keep queueing
				// during the pass; entries added meanwhile wait for the next pass.
				int head = this.start;
				int count = this.count;
				final int max = count;
				mutex.unlock();

				try {
					for (int i = 0; i < max; i++) {
						int index = (head + i) % BUFSIZE;
						Object object = buffer[index];
						if (object instanceof Frame) {
							if (object instanceof Canvas) {
								int[] region = this.region[index];
								CanvasImpl impl = (CanvasImpl) ((Canvas) object).impl;
								try {
									paintlock.lock();
									impl.paint(region[0], region[1], region[2], region[3]);
								} finally {
									paintlock.unlock();
								}
							} else {
								try {
									paintlock.lock();
									((Frame) object).impl.paint();
								} finally {
									paintlock.unlock();
								}
							}
						} else if (object instanceof Component) {
							Component c = (Component) object;
							try {
								paintlock.lock();
								c.paint();
							} finally {
								paintlock.unlock();
							}
						}
						buffer[index] = null;
						count--;
					}

					mutex.lock();
					this.start = (this.start + max) % BUFSIZE;
					// The loop ends with the local count at zero, so this subtracts max; e.g. with
					// max 3 and two entries added during the pass, this.count goes from 5 to 2.
					this.count -= max - count;
					if (max > 0) {
						fulllock.monitorNotifyAll();
					}
					mutex.unlock();
				} catch (Throwable t) {
					// Any error from a paint is printed and, when an application is current, that
					// application exits with status -1.
					t.printStackTrace();
					if (IApplication.getCurrentApp() != null) {
						IApplication.exit(-1);
					}
				}
				// Paces passes to about 50 ms: a 20 ms pass sleeps 30 ms, while a 60 ms pass only
				// yields.
				int sleep = 50 - (int) (System.currentTimeMillis() - start);
				if (sleep > 0) {
					Thread.sleep(sleep);
				} else {
					Thread.yield();
				}
				// Releases a synchronous notify waiting on its second displaylock.
				displaylock.unlock();
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
