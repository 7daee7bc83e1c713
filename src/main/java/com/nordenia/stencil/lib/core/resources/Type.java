/*
 * Resource kinds; DOCUMENT_AND_VIDEO is the filter value that matches both kinds.
 */
package com.nordenia.stencil.lib.core.resources;

public enum Type {
    DOCUMENT, VIDEO, DOCUMENT_AND_VIDEO
}
