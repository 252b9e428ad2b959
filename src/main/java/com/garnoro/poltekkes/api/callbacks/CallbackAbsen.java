/*
 * Response holder with a status string and a single Transaksi record.
 */
package com.garnoro.poltekkes.api.callbacks;

import com.garnoro.poltekkes.api.models.Transaksi;

import java.io.Serializable;

public class CallbackAbsen implements Serializable {

    public String status = "";

    public Transaksi data;

}
