/*
 * Growable list of primitive ints kept in an array, where count is the number of slots in use and
 * capacity is the array length. add grows the array when it is full, and removal shifts later
 * items left so the used slots stay together at the front.
 */
package com.quanetro.pwp.util;

import com.quanetro.pwp.error.PWPException;

import java.util.Arrays;

/**
 * This class takes the place of the ArrayList<Int> but uses less storage and
 * time to manipulate the collection.
 */
public class IntList {
    private int[] items = new int[0];
    private int count = 0;
    private int capacity = 0;

    public IntList() {
    }

    public IntList(int c) {
        ensureCapacity(c);
    }

    /**
     * Runs only when the list is full; otherwise it throws PWPException 5001. Capacity goes from 0
     * to 10 and then doubles, so 10 becomes 20 and 20 becomes 40, copying the count used slots
     * each time.
     */
    private void grow() {
        if (count != capacity) {
            throw new PWPException(5001);
        }

        int newCapacity;
        if (count == 0) {
            newCapacity = 10;
        } else {
            newCapacity = count * 2;
        }

        int[] newItems = new int[newCapacity];
        System.arraycopy(items, 0, newItems, 0, count);
        capacity = newCapacity;
        items = newItems;
    }

    public int size() {
        return count;
    }

    public void add(int id) {
        if (count >= capacity) {
            grow();
        }
        items[count++] = id;
    }

    public void setAt(int id, int idx) {
        items[idx] = id;
    }

    public void copyTo(int[] array) {
        System.arraycopy(items, 0, array, 0, count);
    }

    public int get(int idx) {
        return items[idx];
    }

    public int[] toArray() {
        int[] rVal = new int[count];
        copyTo(rVal);
        return rVal;
    }

    /**
     * Removes only the first occurrence found by indexOf and reports whether one was found.
     */
    public boolean remove(int id) {
        boolean rVal = false;
        int idx = indexOf(id);
        if (idx != -1) {
            removeAt(idx);
            rVal = true;
        }
        return rVal;
    }

    /**
     * Shifts the items after idx left by one: with count 5 and idx 1, the three items at 2..4 move
     * to 1..3. Removing the last item only lowers count.
     */
    public void removeAt(int idx) {
        if (idx + 1 < count) {
            System.arraycopy(items, idx + 1, items, idx, count - (idx + 1));
        }
        count--;
    }

    /**
     * Sets count directly after enlarging the array; slots exposed this way keep their earlier
     * contents, or zero in newly allocated space.
     */
    public void setSize(int c) {
        ensureCapacity(c);
        this.count = c;
    }

    /**
     * Compares only the in-use items through toArray, so capacity does not affect equality.
     */
    @Override
    public boolean equals(Object other) {
        boolean rVal = false;

        if (!(other instanceof IntList)) {
            rVal = false;
        } else {
            IntList otherList = (IntList) other;
            int[] otherArray = otherList.toArray();
            int[] thisArray = toArray();
            rVal = Arrays.equals(thisArray, otherArray);
        }
        return rVal;
    }

    public int indexOf(int id) {
        int idx = -1;
        int size = count;
        int[] ids = items;
        for (int ii = 0; ii < size; ii++) {
            if (ids[ii] == id) {
                idx = ii;
                break;
            }
        }
        return idx;
    }

    public boolean contains(int id) {
        return indexOf(id) != -1;
    }

    public void ensureCapacity(int c) {
        if (c > capacity) {
            int[] newItems = new int[c];
            System.arraycopy(items, 0, newItems, 0, count);
            capacity = c;
            items = newItems;
        }
    }

    @Override
    public int hashCode() {
        throw new UnsupportedOperationException();
    }

}
