/*
 * Enumerates job states, each tied to an integer id from 0 to 5, and converts ids back to states.
 */
package com.zenlenix.hcs.entity

enum class JobStatus(val entityId: Int){
    Pending(0),
    Sent(1),
    Acknowledged(2),
    OnGoing(3),
    Ended(4),
    Broadcasted(5);

    companion object {
        /**
         * Compares the id with each constant's entityId; null or any value outside 0 to 5 throws,
         * so 6 fails every branch.
         */
        fun fromEntityId(entityId: Int?): JobStatus {
            return when {
                entityId == Sent.entityId -> Sent
                entityId == Acknowledged.entityId -> Acknowledged
                entityId == OnGoing.entityId -> OnGoing
                entityId == Ended.entityId -> Ended
                entityId == Broadcasted.entityId -> Broadcasted
                entityId == Pending.entityId -> Pending
                else -> throw Exception("[JobStatus] Wrong entity id")
            }
        }
    }
}
