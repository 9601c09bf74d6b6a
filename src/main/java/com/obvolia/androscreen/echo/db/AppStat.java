/*
 * ActiveAndroid model that stores one category per app package in the AppStats table. Its static
 * helpers look up rows by the packageID column.
 */
package com.obvolia.androscreen.echo.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "AppStats")
public class AppStat extends Model {
    public static String CATEGORY_UNKNOWN = "UNKNOWN";
    /**
     * Because the column is unique with REPLACE, saving a second row for the same package
     * overwrites the first. Each package therefore has at most one row.
     */
    @Column(name = "packageID", notNull = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String name;

    @Column(name = "category", notNull = true)
    public String category;

    public AppStat() {}

    public AppStat(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public static List<AppStat> getAllByPackage(String packageName) {
        // Since packageID is unique, the returned list has at most one element.
        return new Select().from(AppStat.class).where("packageID = ?", packageName).orderBy("packageID ASC").execute();
    }

    public static String getCategoryByPackage(String packageName) {
        AppStat stat = new Select().from(AppStat.class).where("packageID = ?", packageName).executeSingle();
        // When no row exists, this returns CATEGORY_UNKNOWN instead of null.
        return stat == null ? CATEGORY_UNKNOWN : stat.category;
    }

    public static AppStat getOneByPackage(String packageName) {
        // Returns null when the package has no row.
        return new Select().from(AppStat.class).where("packageID = ?", packageName).executeSingle();
    }
}
