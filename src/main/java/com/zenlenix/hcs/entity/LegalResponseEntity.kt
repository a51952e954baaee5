/*
 * Holds a list of DocumentEntity objects as one response wrapper.
 */
package com.zenlenix.hcs.entity

class LegalResponseEntity (val documents : List<DocumentEntity>)
