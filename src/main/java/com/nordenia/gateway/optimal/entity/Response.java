package com.nordenia.gateway.optimal.entity;

import com.google.gson.annotations.Expose;

/**
 * Reply of the Optimal gateway: the transaction id, or an error.
 */
public class Response {

    @Expose
    public String id;

    @Expose
    public Error error;

    public static class Error {

        @Expose
        public String code;

        @Expose
        public String message;
    }
}
