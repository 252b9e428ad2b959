/*
 * Account data returned by login, held as five public String fields.
 */
package com.garnoro.poltekkes.api.models;

import java.io.Serializable;

public class Account implements Serializable {

    public String auth;

    public String nama;

    public String level;

    public String id_dept;

    public String dept;

}
