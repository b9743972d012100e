/*
 * A data holder that Gson fills from the menu JSON, one object per drawer entry. SectionsAdapter
 * copies each field into the extras that start MainActivity, joining the endpoint onto the API
 * host and version to make the section's URL.
 */
package net.renvivex.android.bo.activity.commons.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of the app's drawer, as the news API gives it.
 */
public class Section implements Serializable {

    private String name;
    private String endpoint;
    private String category;
    private String code;
    private String color;
    private boolean grouped;
    private boolean programs;
    /**
     * Stays 0 when the JSON has no type key.
     */
    private int type;
    private String gaScreenName;
    private String gaSection;
    private String gaSubSection;
    /**
     * Null when the JSON has no widgets array.
     */
    private ArrayList<String> widgets;

    public String getName() {
        return name;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getColor() {
        return color;
    }

    public boolean isGrouped() {
        return grouped;
    }

    public boolean isPrograms() {
        return programs;
    }

    public int getType() {
        return type;
    }

    public String getGaScreenName() {
        return gaScreenName;
    }

    public String getGaSection() {
        return gaSection;
    }

    public String getGaSubSection() {
        return gaSubSection;
    }

    public ArrayList<String> getWidgets() {
        return widgets;
    }
}
