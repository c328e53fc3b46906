package com.zalrodor.provider.mpg.model;

import com.zalrodor.provider.core.model.Model;

public final class ProviderInfo extends Model {

    private final String name;


    private final String logo;

    /**
     * Empty defaults stand when the response lacks a name or logo.
     */
    public ProviderInfo() {
        logo = "";
        name = "";
    }

    public String getLogo() {
        return logo;
    }

    /**
     * The PSP's logo, as the gateway activity shows it.
     */
    public String value() {
        return logo;
    }
}
