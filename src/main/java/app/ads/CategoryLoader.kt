/*
 * Returns the stored category, or the default config's category when none is stored.
 */
package app.ads

class CategoryLoader(private val owner: GamServiceImpl) {

    suspend fun load(): String? {
        val category = owner.categoryStorage.loadUserData()
        return category ?: owner.defaultConfig.category
    }
}
