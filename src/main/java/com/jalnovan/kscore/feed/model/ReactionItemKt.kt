/*
 * Defines the Room table name used by ReactionItem's Entity annotation.
 */
@file:JvmName("ReactionItemKt")

package com.jalnovan.kscore.feed.model

const val reactionTable = "reaction_table"
