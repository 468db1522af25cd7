/*
 * Declares the Room database at schema version 4, with five entity tables, and exposes one
 * abstract DAO getter per entity; Room generates the implementations. The companion holds
 * hand-written migrations from 1 to 2, 2 to 3 and 3 to 4. Each migration only creates the tables
 * introduced at that version and changes no existing table. A version-2 file therefore reaches
 * version 4 by running migration2To3 and then migration3To4.
 */
package com.obrino

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.dao.ChatRoomDao
import app.chat.db.ChatMessageDao
import app.data.dao.NewChatDao
import dao.TranslationDao
import app.data.entity.ChatEntity
import app.data.entity.NewChatEntity
import app.data.entity.RoomEntity
import app.chat.data.LorvaRioChatEntity
import app.data.dao.ChatLocalSource
import translation.TranslationHistory

@Database(
    entities = [
        ChatEntity::class,
        RoomEntity::class,
        NewChatEntity::class,
        TranslationHistory::class,
        LorvaRioChatEntity::class
    ],
    version = 4
)
/**
 * Abstract so that Room can generate the concrete class and the DAO getter bodies.
 */
abstract class ObriNoDatabase : RoomDatabase() {
    /**
     * Each getter returns the DAO of the table its name gives.
     */
    abstract fun getChatDao(): ChatLocalSource
    abstract fun getRoomDao(): ChatRoomDao
    abstract fun getTranslationDao(): TranslationDao
    abstract fun getStatsDao(): NewChatDao
    abstract fun getLorvaRioChatDao(): ChatMessageDao
    companion object {
        /**
         * Adds room and new_chat. After migrating, Room compares every column name, type,
         * nullability and key with the entities and fails to open on any mismatch.
         */
        val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS means the statement does not fail when the table is already there.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `room` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `roomId` TEXT NOT NULL,
                        `topicId` TEXT NOT NULL,
                        `name` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `updatedAt` INTEGER NOT NULL
                    )
                """.trimIndent())
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `new_chat` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `chatId` TEXT NOT NULL,
                        `roomId` TEXT NOT NULL,
                        `message` TEXT NOT NULL,
                        `isUser` INTEGER NOT NULL,
                        `createdAt` INTEGER NOT NULL
                    )
                """.trimIndent())
            }
        }

        val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // targetMessage is the only nullable column, so the matching entity field has to
                // allow null.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `translation` (
                      `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                      `chatId` TEXT NOT NULL,
                      `sourceLanguageCode` TEXT NOT NULL,
                      `targetLanguageCode` TEXT NOT NULL,
                      `sourceMessage` TEXT NOT NULL,
                      `targetMessage` TEXT,
                      `createdAt` INTEGER NOT NULL
                    )
                """.trimIndent())
            }
        }

        val migration3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // ai_friend_chat repeats the column layout of new_chat, but it is a separate
                // table.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS `ai_friend_chat` (
                      `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                      `chatId` TEXT NOT NULL,
                      `roomId` TEXT NOT NULL,
                      `message` TEXT NOT NULL,
                      `isUser` INTEGER NOT NULL,
                      `createdAt` INTEGER NOT NULL
                    )
                """.trimIndent())
            }
        }
    }
}
