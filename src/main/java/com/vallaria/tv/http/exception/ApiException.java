package com.vallaria.tv.http.exception;

/**
 * A request error with a message to show the user.
 */
public class ApiException extends RuntimeException {

    private final String displayMessage;

    public ApiException(String displayMessage) {
        super(displayMessage);
        this.displayMessage = displayMessage;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }
}
