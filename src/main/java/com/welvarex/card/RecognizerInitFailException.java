/*
 * Checked exception for when a recognizer instance cannot be created; always carries one fixed
 * message.
 */
package com.welvarex.card;

public class RecognizerInitFailException extends Exception {
    private static final long serialVersionUID = -5328131538799809770L;

    public RecognizerInitFailException() {
        super("Recognizer Cannot Create Instanse");
    }
}
