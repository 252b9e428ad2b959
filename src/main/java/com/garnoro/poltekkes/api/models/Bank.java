/*
 * Entry in the get_bank list: id and tempat, both kept as Strings.
 */
package com.garnoro.poltekkes.api.models;

import java.io.Serializable;

public class Bank implements Serializable {

    public String id;

    public String tempat;

}
