/*
 * Wraps a list of container types; the list itself may be null.
 */
package com.zenlenix.hcs.entity

class ContainerTypeList(val containers: List<ContainerTypeEntity>?)
