/*
 * Declares a single static constant holding the base URL of the API.
 */
package com.garnoro.poltekkes;

public class Config {
    public static final String baseUrl = "https://203.0.113.10/banksampah/api/";
}
