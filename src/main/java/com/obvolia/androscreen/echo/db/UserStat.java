/*
 * Keeps a first-time flag in a static field that starts true. setFirstTime changes the flag and
 * writes 1 or 0 to the table's firstTime column, while isFirstTime reads only the field.
 */
package com.obvolia.androscreen.echo.db;

import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Update;

@Table(name = "UserStats")
public class UserStat extends Model {
    @Column(name = "firstTime", notNull = true)
    public static boolean firstTime = true;

    public static boolean isFirstTime() {
        return firstTime;
    }

    public static void setFirstTime(boolean first) {
        firstTime = first;
        Log.d("androlog", "UserStat setFirstTime");
        // This update has no where clause, so it writes every row of UserStats.
        new Update(UserStat.class)
                .set("firstTime = ?", first ? 1 : 0)
                .execute();
    }
}
