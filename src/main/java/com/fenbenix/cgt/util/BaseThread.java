package com.fenbenix.cgt.util;

import android.os.Handler;
import android.os.Message;

/**
 * A worker thread whose results go to the Handler it was built with. It counts as going from
 * start() until runThread() returns or interrupt() is called.
 */
public abstract class BaseThread extends Thread {

	private Handler handler;
	private volatile boolean isThreadGoing = false;

	public BaseThread(Handler handler) {
		this.handler = handler;
	}

	/** The thread's work. */
	public abstract void runThread();

	@Override
	public synchronized void start() {
		isThreadGoing = true;
		super.start();
	}

	@Override
	public void run() {
		try {
			runThread();
		} finally {
			isThreadGoing = false;
		}
	}

	@Override
	public void interrupt() {
		isThreadGoing = false;
		super.interrupt();
	}

	public boolean getIsThreadGoing() {
		return isThreadGoing;
	}

	public Message obtainMessage() {
		return handler.obtainMessage();
	}

	public void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}
}
