/*
 * Room entity that stores one reaction per vcmId, which is the primary key, along with its url;
 * the reaction defaults to like.
 */
package com.jalnovan.kscore.feed.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.jalnovan.kscore.helpers.Reaction

@Entity(tableName = reactionTable)
data class ReactionItem (
    @PrimaryKey val vcmId: String,
    @ColumnInfo val url: String,
    @ColumnInfo val reaction: Reaction = Reaction.like

)
