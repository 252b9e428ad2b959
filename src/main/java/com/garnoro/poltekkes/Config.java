package com.garnoro.poltekkes;

public class Config {
    public static final String baseUrl = "http://203.0.113.10/banksampah/api/";
}
