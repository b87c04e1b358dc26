/*
 * Carries a schedule's slug, meta, optional live configuration, items, init time and flexis, and
 * is Parcelable. Helpers parse meta.extraSettings as JSON through LibraryModule.gson on every call
 * and fall back to DEFAULT or false on failure. writeToParcel and createFromParcel share one field
 * order, so changing one means changing the other.
 */
package com.valnolio.inthegametv.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.domain.model.Flexi

data class Schedule(
    val slug: String?,
    val meta: Meta,
    val liveConf: LiveConfig?,
    val schedule: List<ScheduleItem>?,
    val initTime: Long,
    val flexis: List<Flexi> = emptyList()
) : Parcelable {

    @Suppress("TooGenericExceptionCaught")
    fun androidMemorySpecs(): AndroidMemorySpecs {
        return try {
            // A null extraSettings becomes an empty string, for which Gson returns null, so
            // DEFAULT is used. A holder without androidMemorySpecs also gives DEFAULT, while
            // malformed JSON throws into the catch.
            return LibraryModule.gson.fromJson(meta.extraSettings ?: "", AndroidMemorySpecsHolder::class.java)?.androidMemorySpecs ?: AndroidMemorySpecs.DEFAULT
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                if (LibraryModule.enableLogs) {
                    e.printStackTrace()
                }
            }
            AndroidMemorySpecs.DEFAULT
        }
    }

    fun getPauseAdClocks(): List<ScheduleItem> {
        // Keeps only items whose startAnchor is exactly "pause"; a null schedule gives an empty
        // list.
        return schedule?.filter { it.startAnchor == "pause" } ?: emptyList()
    }

    @Suppress("TooGenericExceptionCaught")
    fun shouldSendLogs(id: String?): Boolean {
        return try {
            // A null extraSettings gives a null preference, so reading logs throws and the catch
            // returns false. With send true, users ["a"] admits only id "a", an empty list admits
            // any id, and a null list admits none.
            val preference = LibraryModule.gson.fromJson(meta.extraSettings, LoggerPrefs::class.java)
            // Sending is enabled for the listed users, or for everyone when the list is empty
            preference.logs.send == true &&
                (preference.logs.users?.contains(id) == true || preference.logs.users?.isEmpty() == true)
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            false
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun shouldShowQuickLogs(): Boolean {
        return try {
            val preference = LibraryModule.gson.fromJson(meta.extraSettings, LoggerPrefs::class.java)
            // Only an explicit true enables this; false or null both read as off.
            preference.logs.show == true
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            false
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun shouldUploadVast(): Boolean {
        return try {
            val preference = LibraryModule.gson.fromJson(meta.extraSettings, LoggerPrefs::class.java)
            preference.logs.uploadVAST == true
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            false
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Layout: slug, then meta's four strings inline, then a 1/0 presence flag before liveConf.
        // The schedule gets a flag and then a count before its items. initTime follows, then a
        // flexi count with no flag, so an empty flexis list writes only 0.
        parcel.writeString(slug)
        meta.writeToParcel(parcel, flags)
        if (liveConf != null) {
            parcel.writeInt(1)
            liveConf.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
        if (schedule != null) {
            parcel.writeInt(1)
            parcel.writeInt(schedule.size)
            for (item in schedule) {
                item.writeToParcel(parcel, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(initTime)
        parcel.writeInt(flexis.size)
        for (flexi in flexis) {
            flexi.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Schedule> {
        override fun createFromParcel(parcel: Parcel): Schedule {
            val slug = parcel.readString()
            val meta = Meta.CREATOR.createFromParcel(parcel)
            // Each read mirrors the write order; a nonzero flag means the value follows, and any
            // mismatch would shift every later read.
            val liveConf = if (parcel.readInt() != 0) LiveConfig.CREATOR.createFromParcel(parcel) else null
            val schedule = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<ScheduleItem>(size).apply {
                    repeat(size) { add(ScheduleItem.CREATOR.createFromParcel(parcel)) }
                }
            } else {
                null
            }
            val initTime = parcel.readLong()
            val flexisSize = parcel.readInt()
            val flexis = ArrayList<Flexi>(flexisSize)
            repeat(flexisSize) { flexis.add(Flexi.CREATOR.createFromParcel(parcel)) }
            return Schedule(slug, meta, liveConf, schedule, initTime, flexis)
        }

        override fun newArray(size: Int): Array<Schedule?> {
            return arrayOfNulls(size)
        }
    }
}
