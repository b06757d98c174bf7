/*
 * A FontException that keeps the constructor's string and returns it from both getMessage and
 * toString.
 */
package com.brinemex.pdfone;

class MessageException extends FontException {
    private String message;
    private static final long serialVersionUID = 1L;

    public MessageException(String message) {
        this.message = message;
    }

    public String toString() {
        return this.message;
    }

    public String getMessage() {
        return this.message;
    }
}
