package com.nordenia.stencil.lib.core.assets.entity;

import java.io.Serializable;

/**
 * One file the feeds deliver. contentPath is the local file once it is downloaded; the custom
 * fields carry labelled values such as "Name: Spring" (custom1) or the type (custom4).
 */
public class Asset implements Serializable {
    public String assetId;
    public String assetname;
    public String contentPath;
    public String custom1;
    public String custom3;
    public String custom4;
    public String custom9;
}
