/*
 * Login response: status and message strings, both empty by default, plus the returned Account.
 */
package com.garnoro.poltekkes.api.callbacks;

import com.garnoro.poltekkes.api.models.Account;

import java.io.Serializable;

public class CallbackAccount implements Serializable {

    public String status = "";

    public String message = "";

    public Account data;

}
