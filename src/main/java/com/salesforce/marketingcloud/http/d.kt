/*
 * Holds one HTTP response: status code, body, message, start and end times, and headers, with
 * accessors, a success check and an elapsed-time calculation. Instances are built through the
 * nested builder a or the companion's a(message, code) shortcut. As a Parcelable, they are written
 * by writeToParcel and read back by creator c in the same field order.
 */
package com.salesforce.marketingcloud.http

import android.os.Parcel
import android.os.Parcelable
import java.util.LinkedHashMap

internal class d(
    code: Int,
    body: String?,
    message: String?,
    startTimeMillis: Long,
    endTimeMillis: Long,
    headers: Map<String, List<String>>
) : Parcelable {

    private val code: Int = code
    private val body: String? = body
    private val message: String? = message
    /**
     * d holds the start time and e the end time, but f() returns the start and c() the end.
     */
    private val d: Long = startTimeMillis
    private val e: Long = endTimeMillis
    private val f: Map<String, List<String>> = headers

    fun a(): String? = this.body

    fun b(): Int = this.code

    fun c(): Long = this.e

    fun d(): Map<String, List<String>> = this.f

    fun e(): String? = this.message

    fun f(): Long = this.d

    // True for 2xx status codes.
    fun g(): Boolean = this.code in 200..299

    /**
     * Example: a start of 1000 and an end of 1250 give 250 ms.
     */
    fun h(): Long = this.e - this.d

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.code)
        parcel.writeString(this.body)
        parcel.writeString(this.message)
        parcel.writeLong(this.d)
        parcel.writeLong(this.e)

        // The count comes first so the creator knows how many key and list pairs to read.
        parcel.writeInt(this.f.size)
        this.f.forEach {
            parcel.writeString(it.key)
            parcel.writeStringList(it.value)
        }
    }

    /**
     * Unset fields default to code 0, a null body and message, zero times and an empty header map.
     */
    class a {
        private var a: Int = 0
        private var b: String? = null
        private var c: String? = null
        private var d: Long = 0
        private var e: Long = 0
        private var f: Map<String, List<String>>? = null

        fun a(code: Int): a {
            this.a = code
            return this
        }

        fun a(body: String): a {
            this.b = body
            return this
        }

        fun b(message: String): a {
            this.c = message
            return this
        }

        fun b(startTimeMillis: Long): a {
            this.d = startTimeMillis
            return this
        }

        /**
         * The overload is chosen by argument type: a(Int) sets the code, a(Long) the end time,
         * b(String) the message and b(Long) the start time.
         */
        fun a(endTimeMillis: Long): a {
            this.e = endTimeMillis
            return this
        }

        fun a(headers: Map<String, List<String>>): a {
            this.f = headers
            return this
        }

        fun a(): d = com.salesforce.marketingcloud.http.d(
            this.a,
            this.b,
            this.c,
            this.d,
            this.e,
            this.f.orEmpty()
        )
    }

    companion object b {

        fun a(): a = d.a()

        @JvmStatic
        fun a(message: String, code: Int): d {
            val now = System.currentTimeMillis()
            return a()
                .a(code)
                .b(message)
                .b(now)
                .a(now)
                .a()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<d> = c()
    }

    class c : Parcelable.Creator<d> {
        override fun createFromParcel(parcel: Parcel): d {

            val statusCode = parcel.readInt()
            val body = parcel.readString()
            val message = parcel.readString()
            val startTimeMillis = parcel.readLong()
            val endTimeMillis = parcel.readLong()

            // Pairs are read in the order writeToParcel wrote them, and the LinkedHashMap keeps
            // that order.
            val size = parcel.readInt()
            val headers = LinkedHashMap<String?, List<String>?>(size)
            repeat(size) {
                headers[parcel.readString()] = parcel.createStringArrayList()
            }

            return d(
                statusCode,
                body,
                message,
                startTimeMillis,
                endTimeMillis,
                headers as Map<String, List<String>>
            )
        }

        override fun newArray(size: Int): Array<d?> = arrayOfNulls(size)
    }
}
