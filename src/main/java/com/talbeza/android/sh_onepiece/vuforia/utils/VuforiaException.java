package com.talbeza.android.sh_onepiece.vuforia.utils;

public class VuforiaException extends Exception
{
    public static final long   serialVersionUID = 2L;
    public String              errorMessage     = "";


    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public VuforiaException(int code, String message) {
        // The code argument is not stored. The message is kept both here and as the exception
        // message.
        super(message);
        errorMessage = message;
    }


    public String getErrorMessage() {
        return errorMessage;
    }
}
