/*
 * Holds one name and value pair that MultipartUploader uses for both form fields and cookies;
 * toString renders it as name:value for logging.
 */
package com.alrarex.bbiservice.service;

public class FormField {

    final MultipartUploader owner;

    private String name;
    private String value;

    public FormField(MultipartUploader owner, String name, String value) {
        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return getName() + ":" + getValue();
    }
}
