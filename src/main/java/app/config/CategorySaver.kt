/*
 * Hands one category string to the client's category storage for saving.
 */
package app.config

import com.telnotra.dmpclient.DMPClient

suspend fun CategorySaver(category: String){
    val storage = DMPClient.categoryStorage
    storage.saveUserData(category)

}
