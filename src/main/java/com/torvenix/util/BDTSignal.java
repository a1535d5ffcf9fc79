/*
 * Lets one thread wait for another's notification and learn whether it was woken by a notification
 * or by timeout, interrupt or reset. The obtained flag is set only when a notification arrives
 * while a waiter is registered, so a notification sent before the wait starts is lost.
 */
package com.torvenix.util;

/**
 * 
 * BDT-Java的同步工具类
 */
public class BDTSignal {

	private boolean isWaiting = false;
	private boolean isSignalObtained = false;
	private Object attachedData = null;

	// 信号量
	private Object signal = new Object();

	public void resetSignal() {
		synchronized (signal) {
			// A woken waiter reacquires the monitor only after this block clears the flag, so it
			// returns false.
			signal.notifyAll();

			isWaiting = false;
			isSignalObtained = false;
			attachedData = null;
		}
	}

	/**
	 * 请在操作信号量之前先加锁，并将返回值更新到自己的缓存中
	 */
	public synchronized boolean waitSignal() {
		// The method lock on this stays held while signal.wait releases only the signal monitor,
		// so a second waitSignal caller blocks until the first returns.
		synchronized (signal) {
			isWaiting = true;
			isSignalObtained = false;
			try {
				signal.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// The interrupt status is restored, and the method returns false because no
				// notification set the flag.
				Thread.currentThread().interrupt();
			}
			isWaiting = false;
			// 注意：虽然返回值是false，但是在返回值为false的情况下，waitSignal()返回了
			// 原因可能是：中断waitSignal()会导致直接返回
			// 如果真是此种情况，返回false，那么waitSignal返回后，也不应该执行后续操作

			return isSignalObtained;
		}
	}

	/**
	 * miniSeconds=0 等价于waitSignal
	 */
	public synchronized boolean waitSignal(long milliSeconds) {

		synchronized (signal) {
			isWaiting = true;
			isSignalObtained = false;
			try {
				// Per Object.wait, zero waits with no timeout; a timeout returns false because
				// only a notification sets the flag.
				signal.wait(milliSeconds);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			isWaiting = false;
			return isSignalObtained;
		}
	}

	// 外界通过 notifySignal向waitSignal发送信号
	/**
	 * toAll可以向所有waitSignal发送信号 一般情况下不用toAll，也就是说toAll基本都为false
	 */

	public void notifySignal(boolean toAll) {
		synchronized (signal) {
			// With no waiter the flag stays false, so the notification has no lasting effect.
			if (isWaiting) {
				isSignalObtained = true;
			}
			if (toAll)
				signal.notifyAll();
			else
				signal.notify();
		}
	}

	/**
	 * 也是向waitSignal发送信号 并且toAll=false
	 */
	public void setSignal() {
		synchronized (signal) {
			if (isWaiting) {
				isSignalObtained = true;
			}
			signal.notify();
		}
	}

	public BDTSignal() {
	}

	public Object getAttachedData() {
		return attachedData;
	}

	public void setAttachedData(Object attachedData) {
		this.attachedData = attachedData;
	}
}
