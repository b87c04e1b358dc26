/*
 * Encodes a nullable string as a square black-and-white QR code bitmap on the Default dispatcher.
 * ZXing's QRCodeWriter builds a bit matrix with no margin and low error correction, and each
 * matrix cell is then copied pixel by pixel into an ARGB_8888 bitmap.
 */
package com.valnolio.inthegametv.utils

import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.graphics.createBitmap
import androidx.core.graphics.set
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.valnolio.inthegametv.di.LibraryModule
import java.util.EnumMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object QRUtils {

    suspend fun String?.genBlackWhiteQR(size: Int = 500): Bitmap? = withContext(Dispatchers.Default) {
        // A null receiver gives null without encoding anything.
        if (this@genBlackWhiteQR == null) return@withContext null
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.MARGIN] = 0
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L

        val bitMatrix =
            try {
                QRCodeWriter().encode(
                    this@genBlackWhiteQR,
                    BarcodeFormat.QR_CODE,
                    size,
                    size,
                    hints
                )
            } catch (e: Exception) {
                if (LibraryModule.enableLogs)
                    e.printStackTrace()
                // Any encoding failure makes the whole call return null instead of throwing.
                return@withContext null
            }

        val bitmap = createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // The loops read only the first size by size cells of the matrix, matching the bitmap's
        // dimensions.
        for (x in 0 until size) {
            for (y in 0 until size) {
                bitmap[x, y] = if (bitMatrix[x, y]) Color.BLACK else Color.WHITE
            }
        }
        bitmap
    }


}
