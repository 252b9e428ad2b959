/*
 * Response for get_mahasiswa: a status string, empty by default, and the list of Mahasiswa
 * records.
 */
package com.garnoro.poltekkes.api.callbacks;

import com.garnoro.poltekkes.api.models.Mahasiswa;

import java.io.Serializable;
import java.util.List;

public class CallbackMahasiswa implements Serializable {

    public String status = "";

    public List<Mahasiswa> data;

}
