package app.repository2

interface UserRepository2 {
    /** Fetches the user from the server and stores it; true on success. */
    suspend fun updateUserData(): Boolean
}
