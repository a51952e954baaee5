/*
 * Lets RecyclerView diffing match container type rows by id, then treat a row as unchanged only
 * when the two objects are equal with ==.
 */
package com.zenlenix.hcs.entity

import androidx.recyclerview.widget.DiffUtil

object ContainerTypeDiffUtil : DiffUtil.ItemCallback<ContainerTypeResponse>() {
    override fun areItemsTheSame(
        oldItem: ContainerTypeResponse, newItem: ContainerTypeResponse
    ): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(
        oldItem: ContainerTypeResponse, newItem: ContainerTypeResponse
    ): Boolean {
        return oldItem == newItem
    }
}
