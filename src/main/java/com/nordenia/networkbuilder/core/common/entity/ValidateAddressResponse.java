/*
 * An address check reply: its ResultAddr entries and the reply's ResponseStatus.
 */
package com.nordenia.networkbuilder.core.common.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ValidateAddressResponse {

    @Expose
    public List<ResultAddr> ResultAddr;

    @Expose
    public ResponseStatus ResponseStatus;
}
