/*
 * Wraps a success flag and a mutable list of TripFormsEntity that holders can change in place.
 */
package com.zenlenix.hcs.entity

class TripFormsResponseEntity(val success: Boolean, val tripForms: MutableList<TripFormsEntity>)
