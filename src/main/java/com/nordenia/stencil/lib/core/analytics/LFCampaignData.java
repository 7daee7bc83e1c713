/*
 * Declares one lookup that returns a campaign value by name and may throw any Exception.
 */
package com.nordenia.stencil.lib.core.analytics;

public interface LFCampaignData {
    
    public String getCampaignValue(String name) throws Exception;
}
