/*
 * Lets subclasses receive an AppDatabase after construction through setDatabase.
 */
package com.weibo.sinaweather.data.location;

import com.weibo.sinaweather.data.AppDatabase;

public abstract class DatabaseHolder {
    protected AppDatabase database;

    public final void setDatabase(AppDatabase database) {
        this.database = database;
    }
}
