/*
 * Response for get_bank: a status string, empty by default, and the Bank list.
 */
package com.garnoro.poltekkes.api.callbacks;

import com.garnoro.poltekkes.api.models.Bank;

import java.io.Serializable;
import java.util.List;

public class CallbackBank implements Serializable {

    public String status = "";

    public List<Bank> data;

}
