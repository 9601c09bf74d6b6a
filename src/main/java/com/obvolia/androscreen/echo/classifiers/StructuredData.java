/*
 * One labeled row filled by GenClassifier.loadDataset; its fields are public and set without
 * validation.
 */
package com.obvolia.androscreen.echo.classifiers;

public class StructuredData {
    public String pkgname;
    public String appcategory;
    public Boolean isimportant;
}
