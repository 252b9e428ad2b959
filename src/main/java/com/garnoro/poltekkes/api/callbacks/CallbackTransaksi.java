/*
 * Response for get_transaksi: a status string, an int total alongside the list, and the Transaksi
 * records for the requested page.
 */
package com.garnoro.poltekkes.api.callbacks;

import com.garnoro.poltekkes.api.models.Transaksi;

import java.io.Serializable;
import java.util.List;

public class CallbackTransaksi implements Serializable {

    public String status = "";

    public int total;

    public List<Transaksi> data;

}
