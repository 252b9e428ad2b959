/*
 * Record in transaction lists and CallbackAbsen; every field, ids and timestamps too, is a String,
 * so callers must parse numbers or dates themselves.
 */
package com.garnoro.poltekkes.api.models;

import java.io.Serializable;

public class Transaksi implements Serializable {

    public String id;

    public String id_user;

    public String tgl_input;

    public String tempat_sampah;

    public String jenis_sampah;

    public String keterangan;

    public String status;

    public String foto;

    public String created;

    public String updated;

}
