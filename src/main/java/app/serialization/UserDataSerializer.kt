/*
 * Delegates serialize, deserialize and the descriptor to UserData.serializer(), so the encoded
 * format is exactly that serializer's, while this object can be named wherever an explicit
 * KSerializer for UserData is required.
 */
package app.serialization

import com.telnotra.dmpclient.model.UserData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Сериализатор UserData: все поля (userid, audiences, deviceId, externalId, prec)
 * необязательны и допускают null.
 */
object UserDataSerializer : KSerializer<UserData> {

    override val descriptor: SerialDescriptor = UserData.serializer().descriptor

    override fun serialize(encoder: Encoder, value: UserData) {
        UserData.serializer().serialize(encoder, value)
    }

    override fun deserialize(decoder: Decoder): UserData {
        return UserData.serializer().deserialize(decoder)
    }
}
