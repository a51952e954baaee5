/*
 * Maps a NewJobEntity, parsed by Gson from JSON, into a NewJobListItem and checks a few fields. It
 * then writes the item to a Parcel and reads it back through CREATOR to show that the round trip
 * keeps status, flags, containers and nulls.
 */
package com.zenlenix.hcs.ui.model.mapper

import android.os.Parcel
import com.google.gson.Gson
import com.zenlenix.hcs.entity.JobStatus
import com.zenlenix.hcs.entity.NewJobEntity
import com.zenlenix.hcs.ui.model.NewJobListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewJobListItemMapperTest {

    private fun job(status: Int) = Gson().fromJson(
        """{"id":7,"jobCode":"J-7","locationFrom":"Laem Chabang","locationTo":"Bangkok","locationToLatitude":13.7,
           "jobStatus":$status,"isBroadcastTripcard":true,"assignmentSequence":2,
           "containers":[{"jobId":7,"containerNumber":"MSKU1234565","sealNumber":"S1"}]}""",
        NewJobEntity::class.java
    )

    @Test
    fun mapsAJobToItsTripCardAndSurvivesAParcel() {
        val item = NewJobListItemMapper().map(job(JobStatus.Acknowledged.entityId))
        assertEquals(JobStatus.Acknowledged, item.status)
        assertEquals("Bangkok", item.locationTo)
        assertEquals(13.7, item.locationToLatitude, 0.0)

        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        // Writing leaves the parcel's position at its end; rewinding to 0 lets createFromParcel
        // read from the start.
        parcel.setDataPosition(0)
        val copy = NewJobListItem.CREATOR.createFromParcel(parcel)
        assertEquals(7, copy.id)
        assertEquals(JobStatus.Acknowledged, copy.status)
        assertEquals(true, copy.isBroadcastTripcard)
        assertEquals("MSKU1234565", copy.containers!![0]!!.containerNumber)
        assertEquals(2, copy.assignmentSequence)
        // The JSON has no neededBy, so it stays null through both the mapping and the parcel.
        assertNull(copy.neededBy)
    }

    @Test
    fun anUnknownStatusIsRefused() {
        // A jobStatus of 6 must make map throw; any Exception subclass passes.
        assertThrows(Exception::class.java) { NewJobListItemMapper().map(job(6)) }
    }
}
