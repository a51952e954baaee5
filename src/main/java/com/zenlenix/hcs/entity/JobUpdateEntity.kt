/*
 * Bundles, under one integer id, the widgets used to edit four values of one entry: container
 * type, container number, seal number and tare weight. Each value has an input widget, an error
 * text view, a text view for the updated value and two view groups, and tare weight also has a
 * separate line view.
 */
package com.zenlenix.hcs.entity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group

/**
 * Being a data class, its equality and hash code cover the id and every view reference, and any
 * view may be null.
 */
data class JobUpdateEntity(
    val id : Int,
    val containerType :  AppCompatAutoCompleteTextView?,
    val conTypeError : AppCompatTextView?,
    val containerNo :  AppCompatAutoCompleteTextView?,
    val tvContainerError :  TextView?,
    val sealNo : EditText?,
    val tvSealError : TextView?,
    val tareWeight : AppCompatEditText?,
    val tareWeightError :  AppCompatTextView?,
    val containerTypeLabel : AppCompatTextView?,
    val containerTypeEditGp :  Group?,
    val containerTypeInputGp : Group?,
    val containerNoUpdated :  AppCompatTextView?,
    val containerNoEditGp :  Group?,
    val containerNoInputGp : Group?,
    val sealNoUpdated :  AppCompatTextView?,
    val sealNoEditGp :  Group?,
    val sealNoInputGp : Group?,
    val tareWeightUpdated :  AppCompatTextView?,
    val tareWeightEditGp :  Group?,
    val tareWeightInputGp : Group?,
    val tareWeightLine : View?
)
