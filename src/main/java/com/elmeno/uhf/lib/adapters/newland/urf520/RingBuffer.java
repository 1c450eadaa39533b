package com.elmeno.uhf.lib.adapters.newland.urf520;

/**
 * Fixed-size FIFO between one producer thread (the reader's receive loop) and one consumer.
 * put drops nothing while there is room and reports false when full; take never blocks and
 * returns null when the buffer is empty.
 */
public class RingBuffer<T> {
    private final Object[] items;
    private int head;
    private int tail;
    private int count;

    public RingBuffer(int capacity) {
        items = new Object[capacity];
    }

    public synchronized boolean put(T item) {
        if (count == items.length) {
            return false;
        }
        items[tail] = item;
        tail = (tail + 1) % items.length;
        count++;
        return true;
    }

    @SuppressWarnings("unchecked")
    public synchronized T take() {
        if (count == 0) {
            return null;
        }
        T item = (T) items[head];
        items[head] = null;
        head = (head + 1) % items.length;
        count--;
        return item;
    }

    public synchronized int available() {
        return count;
    }

    public synchronized int remainingCapacity() {
        return items.length - count;
    }

    public synchronized void reset() {
        java.util.Arrays.fill(items, null);
        head = 0;
        tail = 0;
        count = 0;
    }
}
