/*
 * Shares one list between threads under the object's monitor. Every change calls notifyAll, and
 * each waiter tests its condition again in a loop, so adders blocked on a full queue and takers
 * blocked on an empty one wake when the count moves.
 */
package com.brinemex.pdfone;

import java.util.ArrayList;

/**
 * 	<code>TaskQueue</code> is a bounded blocking queue: <code>add</code>
 * waits while the queue is full, <code>remove</code> waits while it is
 * empty.<br><br>
 * Internal use only.
 */
class TaskQueue {

	private ArrayList items;
	private int capacity;

	public TaskQueue(int capacity) {
		// A capacity of zero or less becomes 1, so add can still go through.
		this.capacity = Math.max(1, capacity);
		this.items = new ArrayList(this.capacity);
	}

	/**
	 * Adds an item at the end of the queue, waiting while the queue is full.
	 */
	public synchronized void add(Object item) throws InterruptedException {
		while (items.size() >= capacity)
			wait();
		items.add(item);
		notifyAll();
	}

	/**
	 * Removes the first item of the queue, waiting while the queue is empty.
	 */
	public synchronized Object remove() throws InterruptedException {
		while (items.isEmpty())
			wait();
		Object item = items.remove(0);
		notifyAll();
		return item;
	}

	/**
	 * Removes and returns all the items queued now; does not wait.
	 */
	public synchronized Object[] removeAll() throws InterruptedException {
		Object[] all = items.toArray();
		items.clear();
		// Emptying the queue wakes every adder that is blocked on a full queue.
		notifyAll();
		return all;
	}

	/**
	 * Waits until the queue holds as many items as it can.
	 */
	public synchronized void waitUntilFull() throws InterruptedException {
		while (items.size() < capacity)
			wait();
	}
}
