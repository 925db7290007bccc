/*
 * Writes log entries into one SQLite table through a SQLiteOpenHelper. insert builds a LogEntry
 * stamped with the current time, turns it into column values and adds one row. The database file
 * and table are created the first time the database opens. Version 1 has no upgrade steps.
 */
package me.melvinor.smsgateway.modules.logs

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import me.melvinor.smsgateway.modules.logs.db.LogEntry
import org.json.JSONObject

/**
 * Stores log entries in the SQLite database "logs.db". Safe to call from background threads.
 */
class LogsService(context: Context) {
    /**
     * Uses the application context, so the helper, which lives as long as this service, holds no
     * activity; the database opens on the first writableDatabase call.
     */
    private val helper = object : SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "priority TEXT, " +
                    "module TEXT, " +
                    "message TEXT, " +
                    "context TEXT, " +
                    "createdAt INTEGER)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    /**
     * The context map is stored as a JSON object string, null values as JSON null.
     */
    fun insert(
        priority: LogEntry.Priority,
        module: String,
        message: String,
        context: Map<String, Any?> = emptyMap(),
    ) {
        val entry = LogEntry(
            priority = priority,
            module = module,
            message = message,
            context = JSONObject(context.mapValues { it.value ?: JSONObject.NULL }).toString(),
            createdAt = System.currentTimeMillis(),
        )
        val values = ContentValues().apply {
            // The enum is stored by name, e.g. "WARN".
            put("priority", entry.priority.name)
            put("module", entry.module)
            put("message", entry.message)
            put("context", entry.context)
            put("createdAt", entry.createdAt)
        }
        helper.writableDatabase.insert(TABLE, null, values)
    }

    companion object {
        private const val DATABASE_NAME = "logs.db"
        private const val DATABASE_VERSION = 1
        private const val TABLE = "logs"
    }
}
