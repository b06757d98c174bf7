package com.brinemex.pdfone;

import com.brinemex.pdfone.readers.TtcReader;

import java.util.Vector;

/**
 * Represents a class for viewer history implementation. used in
 * {@link PdfViewer} This class keeps a collection of the pages you display and
 * ensures that the same page is not added repeatedly while the user clicks the
 * same link n number of times. This class also provides features for moving to
 * the next/previous item in the list, which gets called when you hit the back
 * and forward buttons. When the user clicks the link on any page, then the
 * forward pages in the list are all deleted and the new page is added.
 *
 */
class NavigationHistory {

    private int currentIndex;
    private Vector history;
    private int historyLimit;

    /**
     * Returns the previous history item.
     *
     * @return previous history item.
     */
    public synchronized Object getPreviousView() {
        if (hasPreviousView()) {
            currentIndex--;
            return (history.get(currentIndex));
        }
        return null;
    }

    /**
     * Check if any items are there in the navigation history list
     *
     * @return <code>true</code> if the list is emtpy
     */
    public synchronized boolean isEmpty() {
        return history.isEmpty();
    }

    /**
     * Clears all history items
     */
    public synchronized void clear() {
        history.clear();
        currentIndex = -1;
    }

    /**
     * Checks if previous entry is available.
     *
     * @return <code>true</code> if previous history item exists.
     */
    public synchronized boolean hasPreviousView() {
        if (((currentIndex - 1) < 0) || ((currentIndex - 1) >= history.size())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the current history item index from history list.
     *
     * @return current history index.
     */
    public synchronized int getCurrentHistoryItemIndex() {
        return currentIndex;
    }

    /**
     * Represents the default constructor. Instantiates the object with 20 as
     * the default history limit. The user can change this default behaviour by
     * using the constructor which takes the input, i.e. the required length for
     * the history.
     */
    public NavigationHistory() {
        historyLimit = 20;
        history = new Vector();
        currentIndex = -1;
    }

    /**
     * Returns the next history item. If no next history item exists returns
     * null.
     *
     * @return next history item, or null.
     */
    public synchronized Object getNextView() {
        if (hasNextView()) {
            currentIndex++;
            return (history.get(currentIndex));
        }
        return null;
    }

    /**
     * This method set the required length of history.
     *
     * @param historyLength
     */
    public synchronized void setHistoryItemsLimit(int historyLength) {
        historyLimit = historyLength;
    }

    /**
     * This is an over loaded constructor which takes the input as the history
     * length.
     *
     * @param historyLength
     */
    public NavigationHistory(int historyLength) {
        historyLimit = historyLength;
        history = new Vector();
        currentIndex = -1;
    }

    /**
     * Check if navigation history list is full.
     *
     * @return <code>true</code> if list is full
     */
    public synchronized boolean isFull() {
        if (history.size() == historyLimit) {
            return true;
        }
        return false;
    }

    /**
     * Returns the history size limit.
     *
     * @return history limit.
     */
    public synchronized int getHistoryItemsLimit() {
        return historyLimit;
    }

    /**
     * Checks if next history item exists.
     *
     * @return <code>true</code> if next history item exists.
     */
    public synchronized boolean hasNextView() {
        if ((currentIndex + 1) < history.size()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the string value.
     *
     * @return string values.
     */
    @Override
    public String toString() {
        int i;
        int index;
        StringBuffer sb;
        int value;
        sb = new StringBuffer();

        if (history.size() > 0) {
            sb.append(TtcReader.decodeText(""));
            index = 0;
            for (i = index; i < history.size(); i = index) {
                value = ((PageLocation) history.get(index)).getPageNum();
                sb.append(String.valueOf(value) + ArithmeticIntegerDecoder.h(""));
                index++;
            }
            sb.append("]");
            return sb.toString();
        }
        return super.toString();
    }

    /**
     * Adds the view at the "currentIndex" position in history. If the addition
     * to the current position is beyond the history limit then the first view
     * in the history are removed and the new one is added.
     *
     * @param item
     */
    public synchronized void addView(Object item) {
        PageLocation tempEntry;
        int lastIndex;
        int removeIndex;

        if (!isEmpty()) {
            tempEntry = (PageLocation) history.get(currentIndex);
            if (tempEntry.equals(item)) {
                return;
            }
        }
        currentIndex++;
        if (currentIndex >= historyLimit) {
            history.remove(0);
            currentIndex--;
            history.add(currentIndex, item);
            return;
        }
        history.add(currentIndex, item);
        removeIndex = history.size() - 1;
        for (lastIndex = removeIndex; lastIndex >= (currentIndex + 1); lastIndex = removeIndex) {
            history.remove(removeIndex--);
        }
    }
}
