/*
 * DataStore serializer for one nullable UserData, kept as JSON text through UserDataSerializer in
 * both directions.
 */
package app.storage.datastore

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import app.serialization.UserDataSerializer
import com.telnotra.dmpclient.model.UserData
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** Stores [UserData] as JSON; an unreadable file is reported as corrupt (the store then holds null). */
class JsonSerializer : Serializer<UserData?> {

    /**
     * A store with no file yet reads as null, not as an empty UserData.
     */
    override val defaultValue: UserData? = null

    override suspend fun readFrom(input: InputStream): UserData? = try {
        // Reads the whole stream and decodes it as UTF-8 before parsing.
        Json.decodeFromString(UserDataSerializer, input.readBytes().decodeToString())
    } catch (e: SerializationException) {
        // DataStore treats a CorruptionException as a damaged file rather than as a plain read
        // error.
        throw CorruptionException("Cannot read user data", e)
    }

    override suspend fun writeTo(t: UserData?, output: OutputStream) {
        if (t != null) output.write(Json.encodeToString(UserDataSerializer, t).encodeToByteArray())
    }
}
