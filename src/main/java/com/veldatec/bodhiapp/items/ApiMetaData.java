/*
 * Bundles a link, a file name and a numeric data type for one request; it has no behaviour.
 */
package com.veldatec.bodhiapp.items;

// Generic item class for api calling
public class ApiMetaData {
    public String link;
    public String filename;
    public Integer dataType;

    public ApiMetaData(String link, String filename, Integer dataType) {
        this.link = link;
        this.filename = filename;
        this.dataType = dataType;
    }
}
