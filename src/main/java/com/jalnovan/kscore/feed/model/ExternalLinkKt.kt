/*
 * Maps a string to Place by its exact enum name; otherwise IN gives description, OUT gives button,
 * and anything else gives none.
 */
package com.jalnovan.kscore.feed.model

fun String.toPlace() : Place
{
    return try
    {
        Place.valueOf(this)
    }catch (exp : Exception)
    {
        if (this == "IN")
            Place.description
        else if (this == "OUT")
            Place.button
        else
            Place.none
    }
}
