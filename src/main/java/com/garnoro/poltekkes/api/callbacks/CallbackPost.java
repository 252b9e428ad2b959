package com.garnoro.poltekkes.api.callbacks;

import java.io.Serializable;

/**
 * data holds the server's message; status starts as an empty string.
 */
public class CallbackPost implements Serializable {

    public String status = "";

    public String data;

}
